// Stand-in for the Facebook Android SDK (com.facebook), which is served only as an aar tied to
// Facebook's servers. It is not the SDK's code: it holds only what the app calls, and talks to no
// server. Nobody is signed in until a test calls AccessToken.signInTestAccount.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login opens no Facebook screen, so no activity result ever belongs to it: the
 * LoginManager reports to its callback directly.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
