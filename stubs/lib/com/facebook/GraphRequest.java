// Stand-in for the Facebook Android SDK (com.facebook), which is served only as an aar tied to
// Facebook's servers. It is not the SDK's code: it holds only what the app calls, and talks to no
// server. Nobody is signed in until a test calls AccessToken.signInTestAccount.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the Graph paths the app asks for from the signed-in account that its token belongs to:
 * "me" gives the account's fields named in the "fields" parameter, "me/friends" gives
 * {"data": the account's friends}, at most "limit" of them. An expired token or another path
 * gives an error object. The answer reaches the callback on the main thread.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.jsonObject, response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Computed at once on the calling thread, unlike the SDK, which sends the request off it;
        // only the callback is posted.
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        try {
            if (accessToken == null || accessToken.isExpired()) {
                return error("An active access token must be used to query information about the current user.");
            }
            JSONObject account = accessToken.account;
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            JSONObject answer = new JSONObject();
            if (path.equals("me")) {
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    // Modifiers after '.' or '{' are dropped and the stored value comes back
                    // whole, where the Graph API would apply them.
                    String name = field.split("[.{]")[0].trim();
                    if (account.has(name)) {
                        answer.put(name, account.get(name));
                    }
                }
            } else if (path.equals("me/friends")) {
                JSONObject friends = account.optJSONObject("friends");
                JSONArray all = friends == null ? null : friends.optJSONArray("data");
                JSONArray data = new JSONArray();
                int limit = Integer.parseInt(parameters.getString("limit", "25"));
                for (int i = 0; all != null && i < all.length() && i < limit; i++) {
                    data.put(all.get(i));
                }
                answer.put("data", data);
            } else {
                return error("Unknown path components: /" + path);
            }
            return new GraphResponse(answer, answer.toString());
        } catch (JSONException e) {
            return error(e.getMessage());
        }
    }

    private static GraphResponse error(String message) {
        try {
            return new GraphResponse(null, new JSONObject().put("error", new JSONObject().put("message", message)).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
