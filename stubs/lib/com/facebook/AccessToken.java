// Stand-in for the Facebook Android SDK (com.facebook), which is served only as an aar tied to
// Facebook's servers. It is not the SDK's code: it holds only what the app calls, and talks to no
// server. Nobody is signed in until a test calls AccessToken.signInTestAccount.
package com.facebook;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The token of one sign-in of an account. The account is the Graph user object a test gives to
 * signInTestAccount ("id", "name", "email", ..., and "friends": {"data": [{"id": ...}, ...]}).
 * A token stays valid until another account, or none, is signed in.
 */
public final class AccessToken {

    private static JSONObject testAccount;
    private static AccessToken currentAccessToken;

    final JSONObject account;
    private final String token = UUID.randomUUID().toString();

    private AccessToken(JSONObject account) {
        this.account = account;
    }

    /**
     * Test hook: signs the given account in (null signs everyone out). Until a test calls it,
     * every login reports cancel.
     */
    public static synchronized void signInTestAccount(JSONObject account) {
        testAccount = account;
        currentAccessToken = account == null ? null : new AccessToken(account);
    }

    /**
     * For LoginManager: a login with the signed-in account makes a new current token; with no
     * account signed in it gives null.
     */
    public static synchronized AccessToken logIn() {
        currentAccessToken = testAccount == null ? null : new AccessToken(testAccount);
        return currentAccessToken;
    }

    /**
     * For LoginManager: forgets the current token; the account stays signed in for the next login.
     */
    public static synchronized void logOut() {
        currentAccessToken = null;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public boolean isExpired() {
        // The library compares an expiry date; here a token expires only when another account, or
        // none, is signed in.
        synchronized (AccessToken.class) {
            return account != testAccount;
        }
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + "}";
    }
}
