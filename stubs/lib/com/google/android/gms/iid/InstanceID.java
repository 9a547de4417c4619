// Stand-in for InstanceID of Google Play services (play-services-iid), which no registry serves.
// It is not Google's code and talks to no server: a token is made on the device.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives a random token per sender and scope, made on first request and kept in the app's own
 * preferences, so it stays the same for the life of the install.
 */
public class InstanceID {

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
            String key = authorizedEntity + "|" + scope;
            String token = preferences.getString(key, null);
            // No IOException ever comes from here, unlike the real call, which fails when its
            // server can't be reached.
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
