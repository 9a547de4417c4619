/*
 * Lets the user link or unlink Facebook and Twitter accounts to their app account on the server,
 * keeping the two button images and saved link flags in step with each outcome. Facebook linking
 * starts the LoginToSocial activity; an OK result comes back through onActivityResult, which reads
 * the profile extras and loads friend ids through the Graph API before LoginFBAsync posts them.
 * Twitter linking runs through the Twitter login button callback, which fetches friends with a
 * custom Retrofit service before LinkTwitter posts them. Unlinking for either network goes through
 * a confirmation dialog and the shared FbUnlik task.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.gson.annotations.SerializedName;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import common.ConnectionDetector;
import common.Constants;
import common.LoginToSocial;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Fragment that links or unlinks the user's Facebook and Twitter accounts. Link state is kept in
 * saved preferences: key "linkf" for Facebook and key "linkt" for Twitter, each holding "Yes" or
 * "No", and the button images (coloured vs grey) mirror those values.
 */
public class LinkToSocial extends Fragment implements View.OnClickListener {

    View rootview;
    ConnectionDetector cd;
    Activity context;
    ImageView fbbutton;
    Button btnskip;
    private String facebookId,First_name;
    private String last_name;
    private String name;
    private String birthdate;
    private String gender;
    private String email;
    /**
     * Friend ids from the last Graph response; rebuilt on each response that has a "data" array
     * and read by LoginFBAsync, which skips it while null.
     */
    private ArrayList<String> arrFacebookId;
    /**
     * Twitter friend id strings from the last friends/list reply; LinkTwitter iterates it in the
     * background, so it must be filled before that task starts.
     */
    private ArrayList<String> arrId;
    private String twitterUserId;
    private ImageView twitterButton;
    /**
     * True for one second after an unlink dialog opens, so a quick second tap does not open
     * another dialog.
     */
    private boolean isShowingFBDialog;
    private TwitterLoginButton loginButton;
    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    public LinkToSocial() {
        // Required empty public constructor
    }


    /**
     * The Twitter image button triggers this login button with performClick, and onActivityResult
     * forwards non-Facebook results to it so its login callback fires.
     */
    private TwitterLoginButton btntwitter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers the Twitter kit with Fabric on every view creation, ahead of the login button
        // and API client calls below that depend on it.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(getActivity(), new Twitter(authConfig));

        rootview = inflater.inflate(R.layout.fragment_link_to_social, container, false);
        fbbutton = (ImageView) rootview.findViewById(R.id.fbbutton);
        btnskip = (Button) rootview.findViewById(R.id.btnskip);
        // Kept in a field because the dialogs, progress dialogs and preference writes in the inner
        // tasks use it after this method returns.
        context = getActivity();

        fbbutton.setOnClickListener(this);
        btnskip.setOnClickListener(this);

        cd = new ConnectionDetector(context);

        btntwitter = (TwitterLoginButton) rootview.findViewById(R.id.btntwitter);
        Utils.write("FACEBOOK LINK : "+ Utils.getSavedPreferences(getActivity(), "linkf",""));
        // The stored value is "Yes" or "No"; the case-insensitive match lets "Yes" pick the
        // coloured image, and the empty default counts as not linked.
        if (Utils.getSavedPreferences(getActivity(), "linkf","").equalsIgnoreCase("YES"))
        {
            Utils.write("FBBBBBBBBBB=====");
            fbbutton.setImageResource(R.drawable.facebook);
        }
        else
        {
            fbbutton.setImageResource(R.drawable.facebookgrey);
            Utils.write("FBBBBBBBBBB=====ElseCase1");
        }
        // On login, the follow-up calls run asynchronously: getUserData stores the Twitter id, and
        // the friends list is fetched in parallel. LinkTwitter reads twitterUserId, which is taken
        // from the session before either call starts.
        btntwitter.setCallback(new Callback<TwitterSession>() {
            // The session and its user fields are kept on the fragment because getUserData builds
            // its API client from session.
            @Override
            public void success(Result<TwitterSession> result) {

                // Do something with result, which provides a TwitterSession for making API calls
                session = result.data;
                username = session.getUserName();
                 userid = session.getUserId();

                TwitterAuthToken authToken = session.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;

                String loginMessage = "@" + session.getUserName() + " logged in! (#" + session.getUserId() + ")";

                // Taken from the numeric session id; getUserData replaces it with the idStr from
                // verifyCredentials when that reply arrives, which may be after LinkTwitter has
                // already read it.
                twitterUserId = String.valueOf(userid);
                getUserData();
                MyTwitterApiClient customApiClient = new MyTwitterApiClient(session);
                // Asks friends/list for this user id with screen_name null, skip_status and
                // include_user_entities true, and count 100; only the first page is requested,
                // since no cursor is passed.
                customApiClient.getCustomService().show(userid, null, true, true, 100, new Callback<Followers>() {
                    @Override
                    public void success(Result<Followers> result) {

                        Log.i("Get success", "" + result.data.users.size());
                        // A fresh list on each reply, so a repeat login replaces earlier friend
                        // ids instead of appending to them.
                        arrId = new ArrayList<>();
                            for (int i = 0; i < result.data.users.size(); i++) {
                                arrId.add( result.data.users.get(i).idStr);
                        }
                        Utils.write("FOLLOWERSSSSSS"+String.valueOf(arrId));
                             // Started only after arrId is filled, because LinkTwitter reads it in
                             // doInBackground.
                             new LinkTwitter().execute();

                    }

                    // On failure nothing is shown and no link request is sent, so the grey button
                    // and "linkt" stay as they were.
                    @Override
                    public void failure(TwitterException exception) {
                    }
                });


            }

            @Override
            public void failure(TwitterException exception) {
                Toast.makeText(getActivity(),"Login with Twitter failure", Toast.LENGTH_SHORT).show();
            }

        });

        twitterButton = (ImageView) rootview.findViewById(R.id.twitterBtn);
        if(Utils.getSavedPreferences(getActivity(), "linkt","").equalsIgnoreCase("YES")) {
            twitterButton.setImageResource(R.drawable.twitter);
        } else  {
            twitterButton.setImageResource(R.drawable.twittergrey);
        }
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A linked account opens the unlink confirmation; otherwise the click is handed to
                // the Twitter login button, which starts the SDK login flow.
                if (Utils.getSavedPreferences(getActivity(), "linkt","").equalsIgnoreCase("YES"))
                    showTwitter();
                else
                btntwitter.performClick();
            }
        });

        Utils.write("=====ifCase"+Utils.getSavedPreferences(context, "linkf",""));
        // Repeats the Facebook check and also sets notfacebook, which onClick uses to choose
        // between starting a login and offering to unlink.
        if("Yes".equalsIgnoreCase(Utils.getSavedPreferences(context, "linkf","")))
        {
            notfacebook=false;
            fbbutton.setImageResource(R.drawable.facebook);
            Utils.write("======IFFBBLueCase2If");
        }
        else
        {
            notfacebook=true;
            fbbutton.setImageResource(R.drawable.facebookgrey);
            Utils.write("======ElseFbjdjdjdFBCase2");
        }
        return rootview;
    }
    /**
     * True while Facebook is not linked; set in onCreateView from "linkf", set false by
     * LoginFBAsync on success and true by FbUnlik.
     */
    boolean notfacebook = true;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fbbutton:
                if((notfacebook)) {
                    Utils.write("======FacebookLink");
                    Intent intentLogin = new Intent(getActivity(), LoginToSocial.class);
                    // The result returns to onActivityResult under REQUEST_CODE_LOGIN_FB.
                    startActivityForResult(intentLogin, Constants.REQUEST_CODE_LOGIN_FB);
                }
                else{
                    Utils.write("======FacebookUnlink");
                    if (!isShowingFBDialog) {
                        showFacebook();
                        isShowingFBDialog = true;
                        // Clears the guard after 1000 ms whether or not the dialog has closed, so
                        // only taps within that first second are ignored.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isShowingFBDialog = false;
                            }
                        }, 1000);
                    }
                }
                break;
            // Skip casts the host to StartUpScreen and moves it to page 1, so this fragment must
            // be hosted by that activity.
            case R.id.btnskip:
                ((StartUpScreen) getActivity()).goToPage(1);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("==requestCode" + requestCode + "==resultCode" + resultCode + "==data" + data);
        Activity activity = getActivity();

        // Only an OK result for the Facebook request is handled here; every other request code or
        // result, including a cancelled Facebook login, goes to the Twitter login button.
        if (resultCode == Activity.RESULT_OK && requestCode == Constants.REQUEST_CODE_LOGIN_FB) {

                // The Graph callback that leads to LoginFBAsync is delivered after this method
                // returns, so facebookId set below is in place by the time it is read.
                loadFacebookFriends();
                Utils.write("============social_id" + data.getStringExtra("social_id"));
                Utils.write("============name" + data.getStringExtra("name"));
                Utils.write("============email" + data.getStringExtra("email"));
                Utils.write("============gender" + data.getStringExtra("gender"));
                Utils.write("============birthday" + data.getStringExtra("birthday"));

                try {

                    facebookId = data.getStringExtra("social_id");
                    // A missing, empty or literal "null" birthday is replaced by the text
                    // "YYYY/MM/DD".
                    if((data.getStringExtra("birthday") != null)
                            && ((! data.getStringExtra("birthday").isEmpty())
                            && (! data.getStringExtra("birthday").equalsIgnoreCase("null"))))
                    {
                        birthdate =data.getStringExtra("birthday");
                    }else
                    {
                        birthdate = "YYYY/MM/DD";
                    }
                    gender = data.getStringExtra("gender");
                    name = data.getStringExtra("name");
                    last_name =data.getStringExtra("last_name");
                    First_name =data.getStringExtra("first_name");

                    // A missing email throws here; the catch logs it, keeping the fields set above
                    // and leaving email at its previous value.
                    email = data.getStringExtra("email").toString().trim();

                    Utils.write("birthdate====>" + birthdate+last_name);
                    Utils.write("facebookId====>" + facebookId);
                    Utils.write("gender====>" + gender);
                    Utils.write("name====>" + name);
                    Utils.write("email====>" + email);

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }else {

            btntwitter.onActivityResult(requestCode, resultCode, data);
        }
    }

    TwitterSession session;
    Long userid;
    String username;
    /**
     * Calls verifyCredentials with include_entities true and skip_status false for the session
     * user, then stores the returned idStr in twitterUserId and the "twitterid" preference; a
     * failure is ignored.
     */
    void getUserData() {
        Twitter.getApiClient(session).getAccountService()
                .verifyCredentials(true, false, new Callback<User>() {
                    @Override
                    public void failure(TwitterException e) {
                    }

                    @Override
                    public void success(Result<User> userResult) {
                        //If it succeeds creating a User object from userResult.data
                        User user = userResult.data;
                        // Log.d throws on a null message, so a missing profile image URL or name
                        // ends the block before the id is saved; a missing description only skips
                        // the later logs.
                        try{
                            Log.d("imageurl", user.profileImageUrl);
                            Log.d("name", user.name);
                            twitterUserId = user.idStr;
                            Utils.savePreferences(context,"twitterid",twitterUserId);

                            Log.d("des", user.description);
                            Log.d("followers ", String.valueOf(user.followersCount));
                            Log.d("createdAt", user.createdAt);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void loadFacebookFriends() {
        Utils.write("hhhhhhhhhhhhhhhhhh");

        // Initialises the SDK before reading the current token so a stored token can be found.
        FacebookSdk.sdkInitialize(getActivity());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Needs a current, unexpired token; without one only a "Please login" toast appears and no
        // link request is sent.
        if (accessToken != null && !accessToken.isExpired()) {
            GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/friends", new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {

                    try {
                        if (response.getRawResponse() == null)
                            return;
                        JSONObject jsonObject = new JSONObject(response.getRawResponse());
                        JSONArray arr = jsonObject.optJSONArray("data");
                        if (arr == null)
                            return;
                        arrFacebookId = new ArrayList<>();
                        Utils.write("==response" + jsonObject.optJSONArray("data"));
                        // A response without a "data" array sends nothing to the server.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            arrFacebookId.add(obj.getString("id"));
                        }
                        // The link request starts only after the id list is built, because
                        // LoginFBAsync reads arrFacebookId, and only when a connection is
                        // detected.
                        if (cd.isConnectingToInternet())
                            new LoginFBAsync().execute();
                        else
                            Utils.showCustomToast(getActivity(), R.string.network_check);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // Requests only the id field with a limit of 5000 in one call; no further pages are
            // fetched.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id");
            parameters.putString("limit", "5000");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
         Toast.makeText(getActivity(), "Please login", Toast.LENGTH_LONG).show();
            Utils.write("Please login");
        }
    }

    /**
     * Yes posts the "facebook" unlink when a connection is detected, otherwise shows the network
     * message; Cancel only closes the dialog.
     */
    public void showFacebook() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) dialog.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        titleTv.setText("Unlink Facebook?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (cd.isConnectingToInternet())
                    new FbUnlik().execute("facebook");
                else
                    Utils.showCustomToastInCenter(context, getString(R.string.network_check));


            }
        });

        dialog.show();
    }

    /**
     * Same dialog as showFacebook, but Yes passes "twitter" to the shared FbUnlik task.
     */
    public void showTwitter() {
        final Dialog dialog = new Dialog(getActivity());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) dialog.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) dialog.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        titleTv.setText("Unlink Twitter?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (cd.isConnectingToInternet())
                    new FbUnlik().execute("twitter");
                else
                    Utils.showCustomToastInCenter(context, getString(R.string.network_check));


            }
        });

        dialog.show();
    }


    /**
     * Posts the media name and saved user id to the unlink endpoint, then greys the matching
     * button and stores "No" under "linkf" or "linkt". Any media value other than "facebook" takes
     * the Twitter branch. The branch depends only on mediaType, so any JSON reply with a status
     * field clears the link locally; a reply that fails to parse changes nothing.
     */
    private class FbUnlik extends AsyncTask<String, Void, String> {

        /**
         * Saved in doInBackground so onPostExecute knows which button and flag to reset.
         */
        String mediaType = "";
        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            // Not cancellable, so the user cannot dismiss it before the reply arrives.
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            mediaType = arg0[0];
            nameValuePair.add(new BasicNameValuePair("media", arg0[0]));
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.Facebook_Signup);

            String result = SimpleHTTPConnection.sendByPOST(URL.Unlink, nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result+login" + result);

            JSONObject obj;
            try {
                obj = new JSONObject(result);
                String status = obj.getString("status");
                if (mediaType.equalsIgnoreCase("facebook"))
                {
                    Utils.write("===============IfCaseFbGrey");
                    fbbutton.setImageResource(R.drawable.facebookgrey);
                    notfacebook=true;
                    Utils.savePreferences(context, "linkf","No");

                }

                else {
                    twitterButton.setImageResource(R.drawable.twittergrey);
                    Utils.savePreferences(context, "linkt","No");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so a parse error still closes the progress dialog.
            pdialog.dismiss();
        }
    }

    /**
     * Posts the saved app user id, twitterUserId under the "username" key, and each friend id as
     * an indexed field; for arrId ["12","34"] that adds twitter_arr[0]=12 and twitter_arr[1]=34. A
     * reply with status "exist" shows the server's message and leaves Twitter unlinked; any other
     * status colours the button and stores "Yes".
     */
    private class LinkTwitter extends AsyncTask<String, Void, String> {

        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("username", twitterUserId));

            for (int i = 0; i < arrId.size(); i++) {
                nameValuePair.add(new BasicNameValuePair("twitter_arr[" + i + "]", arrId.get(i)));
            }
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.Twitter_Link);
            String result = SimpleHTTPConnection.sendByPOST(URL.Twitter_Link, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result+login" + result);

            JSONObject obj;
            try {
                obj = new JSONObject(result);
                String status = obj.getString("status");
                if (status.equalsIgnoreCase("exist")) {
                    String message = obj.getString("message");
                    Utils.showToast(getActivity(), message);
                }else {
                    twitterButton.setImageResource(R.drawable.twitter);
                    Utils.savePreferences(context, "linkt","Yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdialog.dismiss();
        }
    }

    /**
     * Posts facebookId as "fbid", the saved app user id and each friend id as fb_arr[0], fb_arr[1]
     * and so on. A status of "exist" shows the server's message and leaves Facebook unlinked; any
     * other status colours the button, clears notfacebook and stores "Yes".
     */
    private class LoginFBAsync extends AsyncTask<String, Void, String> {

        ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("fbid", facebookId));
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));

            // arrFacebookId stays null until a Graph reply with a "data" array arrives; in that
            // case only the two ids are posted.
            if (arrFacebookId != null) {
                for (int i = 0; i < arrFacebookId.size(); i++) {
                    nameValuePair.add(new BasicNameValuePair("fb_arr[" + i + "]", arrFacebookId.get(i)));
                }
            }
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.Facebook_Signup);

            String result = SimpleHTTPConnection.sendByPOST(URL.Facebook_Link, nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result+login" + result);

            JSONObject obj;
            try {
                obj = new JSONObject(result);
                String status = obj.getString("status");
                if (status.equalsIgnoreCase("exist")) {
                    String message = obj.getString("message");
                    Utils.showToast(getActivity(), message);
                }else {
                    fbbutton.setImageResource(R.drawable.facebook);
                    notfacebook=false;
                    Utils.savePreferences(context, "linkf","Yes");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdialog.dismiss();
        }
    }


    /**
     * Retrofit interface for Twitter's friends/list endpoint; the trailing Callback makes the call
     * asynchronous, and null query values such as screen_name are left out of the URL.
     */
    interface CustomService {
        @GET("/1.1/friends/list.json")
        void show(@Query("user_id") Long id,
                  @Query("screen_name") String screenName,
                  @Query("skip_status") Boolean skipStatus,
                  @Query("include_user_entities") Boolean include_user_entities,
                  @Query("count") Integer count,
                  Callback<Followers> cb);
    }

    /**
     * Binds the API client to the logged-in session so getService builds CustomService with that
     * session's credentials.
     */
    class MyTwitterApiClient extends TwitterApiClient {
        public MyTwitterApiClient(TwitterSession session) {
            super(session);
        }

        public CustomService getCustomService() {
            return getService(CustomService.class);
        }
    }

    /**
     * Gson fills users from the reply's "users" array; other fields of the reply are not mapped.
     */
    public class Followers {
        @SerializedName("users")
        public final List<User> users;

        public Followers(List<User> users) {
            this.users = users;
        }
    }
}
