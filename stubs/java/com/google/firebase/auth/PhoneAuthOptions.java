// Stand-in for Firebase Auth (com.google.firebase.auth, a sign-in service), phone sign-in only: no
// network; verifyPhoneNumber makes a six-digit code, prints it to System.out as the SMS would bring
// it and calls onCodeSent on the main looper; signInWithCredential succeeds only with that code.
package com.google.firebase.auth;

import android.app.Activity;

import java.util.concurrent.TimeUnit;

/** What PhoneAuthProvider.verifyPhoneNumber needs: the number, the callbacks and so on. */
public final class PhoneAuthOptions {
    final String phoneNumber;
    final Activity activity;
    final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    private PhoneAuthOptions(Builder builder) {
        this.phoneNumber = builder.phoneNumber;
        this.activity = builder.activity;
        this.callbacks = builder.callbacks;
    }

    public static Builder newBuilder(FirebaseAuth auth) {
        return new Builder(auth);
    }

    public static final class Builder {
        private String phoneNumber;
        private Activity activity;
        private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

        private Builder(FirebaseAuth auth) {
        }

        public Builder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Builder setTimeout(Long timeout, TimeUnit unit) {
            return this;
        }

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder setForceResendingToken(PhoneAuthProvider.ForceResendingToken token) {
            return this;
        }

        public PhoneAuthOptions build() {
            return new PhoneAuthOptions(this);
        }
    }
}
