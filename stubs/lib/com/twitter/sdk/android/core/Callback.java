// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
