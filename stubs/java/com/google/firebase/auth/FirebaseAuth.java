// Stand-in for Firebase Auth (com.google.firebase.auth, a sign-in service), phone sign-in only: no
// network; verifyPhoneNumber makes a six-digit code, prints it to System.out as the SMS would bring
// it and calls onCodeSent on the main looper; signInWithCredential succeeds only with that code.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * Signs in with a phone credential. The task completes on the main looper: successfully when
     * the credential's code is the one sent for its verification id, otherwise with
     * FirebaseAuthInvalidCredentialsException (ERROR_INVALID_VERIFICATION_CODE or
     * ERROR_INVALID_VERIFICATION_ID).
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        final Exception failure = PhoneAuthProvider.check(credential);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    source.setResult(new AuthResult() {
                    });
                } else {
                    source.setException(failure);
                }
            }
        });
        return source.getTask();
    }
}
