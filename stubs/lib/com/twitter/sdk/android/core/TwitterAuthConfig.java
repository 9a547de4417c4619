// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        // These keys are kept but never used. The kit signs its requests with them.
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
