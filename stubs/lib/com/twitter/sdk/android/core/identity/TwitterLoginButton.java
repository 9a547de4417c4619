// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONObject;

/**
 * A click signs in the account a test has signed in and reports a new session to the callback;
 * with no such account it reports failure, as when the user cancels.
 */
public class TwitterLoginButton extends Button {

    private static volatile JSONObject testAccount;
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Twitter");
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kit's button throws IllegalStateException when no callback is set. This one
                // ignores the click.
                if (callback == null) {
                    return;
                }
                JSONObject account = testAccount;
                if (account == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    callback.success(new Result<TwitterSession>(new TwitterSession(account)));
                }
            }
        });
    }

    /**
     * Test hook: signs the given account in (null signs it out). Until a test calls it, every
     * click reports failure.
     */
    public static void signInTestAccount(JSONObject account) {
        testAccount = account;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * The click opens no sign-in screen, so no activity result belongs to the button.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
