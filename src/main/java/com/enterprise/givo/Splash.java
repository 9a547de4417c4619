package com.enterprise.givo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import common.Utils;

/**
 * Launcher: a logged-in user (a saved "userid") goes to HomeActivity, anyone else to Login.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty saved "userid" counts as logged out.
        boolean loggedIn = !TextUtils.isEmpty(Utils.getSavedPreferences(this, "userid", ""));
        startActivity(new Intent(this, loggedIn ? HomeActivity.class : Login.class));
        // Finishing here keeps the launcher out of the back stack, so Back from the next screen
        // leaves the app.
        finish();
    }
}
