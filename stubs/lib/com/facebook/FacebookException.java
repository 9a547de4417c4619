// Stand-in for the Facebook Android SDK (com.facebook), which is served only as an aar tied to
// Facebook's servers. It is not the SDK's code: it holds only what the app calls, and talks to no
// server. Nobody is signed in until a test calls AccessToken.signInTestAccount.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
