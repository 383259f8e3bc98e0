// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK), which cannot be had here. It only remembers the
// application context; the stand-in sign-in service (LoginManager) reads its settings through it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {}

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) applicationContext = context.getApplicationContext();
    }

    public static synchronized Context getApplicationContext() {
        // Returns null before sdkInitialize, where the SDK throws instead.
        return applicationContext;
    }
}
