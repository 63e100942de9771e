// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics). The real SDK
// cannot start here without the vendor's generated project configuration and servers. It holds
// only what the app calls: log lines go to the Android log instead of a crash report.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("FirebaseCrashlytics", message);
    }
}
