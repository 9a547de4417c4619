// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core;

import org.json.JSONObject;

import java.util.UUID;

/**
 * One sign-in of an account. The account is the Twitter user object a test gives to
 * TwitterLoginButton.signInTestAccount ("id_str", "screen_name", "name", ..., and "friends": a
 * list of user objects).
 */
public class TwitterSession {

    final JSONObject account;
    private final TwitterAuthToken authToken =
            new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());

    public TwitterSession(JSONObject account) {
        this.account = account;
    }

    public long getUserId() {
        // A missing id_str throws here. The kit's session keeps the id as a long.
        return Long.parseLong(account.optString("id_str"));
    }

    public String getUserName() {
        return account.optString("screen_name");
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
