// Stand-in for Firebase Auth (com.google.firebase.auth, a sign-in service), phone sign-in only: no
// network; verifyPhoneNumber makes a six-digit code, prints it to System.out as the SMS would bring
// it and calls onCodeSent on the main looper; signInWithCredential succeeds only with that code.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
