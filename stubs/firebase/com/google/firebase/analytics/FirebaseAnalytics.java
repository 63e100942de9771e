// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). The real SDK cannot
// start here without the vendor's generated project configuration and servers. It holds only what
// the app calls, and records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }
}
