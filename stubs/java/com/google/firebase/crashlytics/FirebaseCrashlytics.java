// Stand-in for Firebase Crashlytics (a crash-reporting service, not served here): a recorded
// exception is printed to standard error.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        System.err.println("Crashlytics: " + throwable);
    }
}
