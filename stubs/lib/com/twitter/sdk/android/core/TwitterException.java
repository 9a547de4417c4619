// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
