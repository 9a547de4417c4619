/*
 * Runs a Facebook login from an activity started for a result. onCreate logs the app's signing-key
 * hashes, makes sure the SDK is initialized, logs out any earlier session and starts a web-only
 * login. The login outcome comes back through onActivityResult to the CallbackManager and then to
 * the registered callback. On success a Graph "me" request fetches the profile, and its callback
 * copies id, name, email, gender, first and last name, and birthday or verified into result extras
 * before finishing with RESULT_OK. Cancel or error shows a toast and finishes.
 */
package common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that logs in with Facebook and returns the profile data as its result
 */
public class LoginToSocial extends Activity {

    /**
     * Set in facebook(); onActivityResult forwards login results to it.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    /**
     * Read from the launching intent and only logged.
     */
    String name, imagevalue;
    /**
     * Filled from picture.data.url of the Graph reply.
     */
    String profilePicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        imagevalue = getIntent().getStringExtra("imagevalue");
        Utils.write("====imagevalue" + imagevalue);
        Utils.write("====name" + name);
        GetKeyhash();
        // Initializes the SDK before the LoginManager calls that follow.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        // Logging out first makes each launch ask for a fresh login instead of reusing a stored
        // session.
        LoginManager.getInstance().logOut();
        facebook();
    }

    private void facebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager =
                CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult result) {
                        Utils.write("FB==" + "11===" + "response" + result);
                        // The profile request runs asynchronously; this activity stays open until
                        // its callback finishes it.
                        GraphRequest req = GraphRequest.newMeRequest(
                                result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        Utils.write("====response" + response);
                                        Utils.write("====object" + object);

                                        // RESULT_OK is returned even when reading fails part-way.
                                        // Extras put before the failing field stay and later ones
                                        // are missing, e.g. a reply without name carries only
                                        // social_id.
                                        Intent intent = new Intent();
                                        try {

                                            intent.putExtra("social_id", object.getString("id"));
                                            intent.putExtra("name", object.getString("name"));
                                            // Optional fields get an empty string when absent, so
                                            // the caller finds these keys once id and name have
                                            // been read.
                                            if (object.has("email")) {
                                                intent.putExtra("email", object.getString("email"));
                                            } else {
                                                intent.putExtra("email", "");
                                            }

                                            if (object.has("gender")) {
                                                intent.putExtra("gender", object.getString("gender"));
                                            } else {
                                                intent.putExtra("gender", "");
                                            }
                                            if (object.has("last_name")) {
                                                intent.putExtra("last_name", object.getString("last_name"));
                                            } else {
                                                intent.putExtra("last_name", "");
                                            }
                                            if (object.has("first_name")) {
                                                intent.putExtra("first_name", object.getString("first_name"));
                                            } else {
                                                intent.putExtra("first_name", "");
                                            }
                                            if (object.has("picture")) {
                                                profilePicUrl = object.getJSONObject("picture").getJSONObject("data").getString("url");
                                            }
                                            // When birthday is absent, the verified field is put
                                            // instead. If verified is missing too, getString
                                            // throws and the friends list is skipped.
                                            if (object.has("birthday")) {
                                                intent.putExtra("birthday", object.getString("birthday"));
                                            } else {
                                                intent.putExtra("verified", object.getString("verified"));
                                            }
                                            // Friend ids are collected and logged; they are not
                                            // added to the result.
                                            if (object.has("friends")) {
                                                JSONObject jsonObject = object.optJSONObject("friends");
                                                if (jsonObject != null && jsonObject.has("data")) {
                                                    JSONArray array = jsonObject.optJSONArray("data");
                                                    List<String> idFriends = new ArrayList<String>();
                                                    if (array != null && array.length() > 0) {
                                                        for (int i = 0; i < array.length(); i++) {
                                                            // Each friend entry needs an id, or getString throws
                                                            // and reading ends.
                                                            idFriends.add(array.getJSONObject(i).getString("id"));
                                                        }
                                                    }
                                                    Utils.write("===idFriends" + idFriends);
                                                    Utils.write("===idFriendsLength" + idFriends.size());
                                                }

                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Finishing here returns the intent to the activity that
                                        // started this one.
                                        setResult(RESULT_OK, intent);
                                        LoginToSocial.this.finish();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Names every field the me request returns, including the large profile
                        // picture and friends.
                        parameters.putString(
                                "fields",
                                "id,name,first_name,last_name,email,gender,birthday,verified,picture.type(large),friends");
                        parameters.putString(
                                "limit",
                                "5000");
                        req.setParameters(parameters);
                        req.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginToSocial.this, "Request Cancelled.", Toast.LENGTH_SHORT).show();
                        // Finishing without setResult leaves the default RESULT_CANCELED for the
                        // caller.
                        LoginToSocial.this.finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Toast.makeText(LoginToSocial.this, "Some error getting from facebook.", Toast.LENGTH_SHORT).show();
                        Utils.write("======FacebookError" + error);
                        LoginToSocial.this.finish();
                    }

                });
        LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
        // WEB_ONLY logs in through a web dialog rather than the installed Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        // Read permissions matching the requested fields: profile, email, birthday and friends.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            // Forwarding lets the SDK deliver the login outcome to the callback registered in
            // facebook().
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // A RESULT_OK reply to request code 113 also closes this activity.
        if (resultCode == RESULT_OK && requestCode == 113) {
            finish();
        }

    }

    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of this package, the key hash
     * format that Facebook app settings use; lookup failures are ignored.
     */
    private void GetKeyhash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
