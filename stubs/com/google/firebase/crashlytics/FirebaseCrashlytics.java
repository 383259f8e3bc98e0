// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics, whose service cannot run here: messages and
// exceptions go to android.util.Log (tag "FirebaseCrashlytics") instead.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;

    private FirebaseCrashlytics() {}

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", String.valueOf(message));
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
