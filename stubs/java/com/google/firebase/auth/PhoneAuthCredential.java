// Stand-in for Firebase Auth (com.google.firebase.auth, a sign-in service), phone sign-in only: no
// network; verifyPhoneNumber makes a six-digit code, prints it to System.out as the SMS would bring
// it and calls onCodeSent on the main looper; signInWithCredential succeeds only with that code.
package com.google.firebase.auth;

/** A verification id and the code the user typed; made by PhoneAuthProvider.getCredential. */
public class PhoneAuthCredential extends AuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }
}
