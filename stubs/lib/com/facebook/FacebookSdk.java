// Stand-in for the Facebook Android SDK (com.facebook), which is served only as an aar tied to
// Facebook's servers. It is not the SDK's code: it holds only what the app calls, and talks to no
// server. Nobody is signed in until a test calls AccessToken.signInTestAccount.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
