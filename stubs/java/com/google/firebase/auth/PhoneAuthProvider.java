// Stand-in for Firebase Auth (com.google.firebase.auth, a sign-in service), phone sign-in only: no
// network; verifyPhoneNumber makes a six-digit code, prints it to System.out as the SMS would bring
// it and calls onCodeSent on the main looper; signInWithCredential succeeds only with that code.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Phone sign-in. Each verifyPhoneNumber call (first send or resend) starts a session with a new
 * verification id and a new six-digit code; the "SMS" is a line on System.out:
 * "SMS to +91...: your code is 123456". Codes of earlier sessions stay valid for their own ids.
 */
public class PhoneAuthProvider {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** verification id -> code sent for it. */
    private static final Map<String, String> SENT_CODES = new HashMap<>();

    private PhoneAuthProvider() {
    }

    /** Token handed with onCodeSent; passing it back in the options asks for a resend. */
    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }

    /**
     * Sends a code to options' phone number and calls onCodeSent(verificationId, token) on the main
     * looper. A number not of the form "+" and 8 to 15 digits gets onVerificationFailed with
     * FirebaseAuthInvalidCredentialsException (ERROR_INVALID_PHONE_NUMBER) instead. Callbacks are
     * dropped if the options' activity has been destroyed by then.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final String number = options.phoneNumber.trim();
        Runnable delivery;
        if (!number.matches("\\+[0-9]{8,15}")) {
            final FirebaseException failure = new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The format of the phone number provided is incorrect: " + number);
            delivery = new Runnable() {
                @Override
                public void run() {
                    options.callbacks.onVerificationFailed(failure);
                }
            };
        } else {
            final String verificationId = UUID.randomUUID().toString();
            final String code = String.format("%06d", RANDOM.nextInt(1000000));
            synchronized (SENT_CODES) {
                SENT_CODES.put(verificationId, code);
            }
            System.out.println("SMS to " + number + ": your code is " + code);
            delivery = new Runnable() {
                @Override
                public void run() {
                    options.callbacks.onCodeSent(verificationId, new ForceResendingToken());
                }
            };
        }
        final Runnable run = delivery;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = options.activity;
                if (activity != null && activity.isDestroyed()) return;
                run.run();
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Null if the credential's code is the one sent for its verification id, else the failure. */
    static Exception check(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "Only phone credentials are supported.");
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String sent;
        synchronized (SENT_CODES) {
            sent = phone.getVerificationId() == null ? null : SENT_CODES.get(phone.getVerificationId());
        }
        if (sent == null) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_ID",
                    "The verification ID used to create the phone auth credential is invalid.");
        }
        if (!sent.equals(phone.getSmsCode())) {
            return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid.");
        }
        return null;
    }
}
