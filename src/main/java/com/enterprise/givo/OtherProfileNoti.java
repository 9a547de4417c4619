/*
 * Shows another user's profile: their name, picture, follow state, favourite charity, subscription
 * count and donation history, and lets the viewer follow or unfollow them. MyProfileWeb posts the
 * viewed user's id and fills every view from the JSON reply, storing the charity list in
 * dataArray, the favourite charity's id in id and the name in fullusername. Click handlers and the
 * row adapter read those fields later. Charity profiles, subscriptions and settings open as
 * fragments in R.id.framelayout on the back stack. The friend id and the subscription count also
 * pass through saved preferences ("idfrnd", "nosub"), which the follow tasks and the button label
 * read back.
 */
package com.enterprise.givo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
import common.CustomListView;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherProfileNoti extends FragmentActivity implements
        OnClickListener {
    TextView username, fullname;
    private ImageView back_btn;
    ImageView imgProfile, btnsetting;
    private TextView header_text;
    String phonenumber = "1234";
    Context context;
    /**
     * Charity list from the last successful load, null until then; the subscription click checks
     * for null before using it.
     */
    JSONArray dataArray;
    /**
     * Donation rows shown by the list; the adapter holds this same list, so clearing and refilling
     * it changes what the adapter reports.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    /**
     * Never changed here, so every profile request asks for page 1.
     */
    int page = 1;
    /**
     * Static, so the flag outlives this activity instance; it is set to true just before the back
     * button leaves the screen.
     */
    public static boolean fromPeople;
    private ImageView filtericon;
    TextView statusAnonym;
    TextView charityname, currentlysupporting;

    ImageView charitylogo;
    ConnectionDetector cd;
    String name = "";
    String img = "";
    View rootView;
    ProgressDialog dialog;
    String idfrnd;
    RelativeLayout left;
    private PullToRefreshScrollView scrollView;
    CustumAdapter adapter;
    CustomListView listView;
    Button subscription;
    ImageView tickright;
    /**
     * id holds the charityid of the favourite charity found by the last load and stays "" until
     * one is found; fullusername is reused for the header when the fragment stack empties and
     * inside every donation row.
     */
    String fullusername, id;
    String urls;
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    int clickedPos = 0;
    Button Following;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_noti);
        btnsetting = (ImageView) findViewById(R.id.btnsetting);
        currentlysupporting = (TextView) findViewById(R.id.currentlysupporting);
        context = this;
        id = "";
        urls = "";
        username = (TextView) findViewById(R.id.username);
        fullname = (TextView) findViewById(R.id.fullname);
        imgProfile = (ImageView) findViewById(R.id.imgProfile);
        charityname = (TextView) findViewById(R.id.charityname);
        header_text = (TextView) findViewById(R.id.header_text);
        charitylogo = (ImageView) findViewById(R.id.charitylogo);
        statusAnonym = (TextView) findViewById(R.id.statusAnonym);


        listView = (CustomListView) findViewById(R.id.listView);
        left = (RelativeLayout) findViewById(R.id.left);


        charityname.setVisibility(View.GONE);
        currentlysupporting.setVisibility(View.GONE);
        left.setVisibility(View.GONE);

        listView.setExpanded(true);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        subscription = (Button) findViewById(R.id.subscription);
        Following = (Button) findViewById(R.id.Following);
        Following.setOnClickListener(this);


        Utils.write("imgeeee" + Utils.getSavedPreferences(context, "userimage", ""));

        Utils.write("NOSUB===" + Utils.getSavedPreferences(context, "nosub", ""));
        // Shows the count saved by the most recent load, which may belong to a profile viewed
        // earlier, until this screen's own request replaces it.
        subscription.setText("Subscriptions: " + Utils.getSavedPreferences(context, "nosub", ""));

        // The viewed user's id arrives as the "message" extra; it is also saved because the follow
        // tasks and the own-profile check read it from preferences rather than from this field.
        idfrnd = getIntent().getStringExtra("message");
        Utils.savePreferences(context, "idfrnd", idfrnd);

        btnsetting.setOnClickListener(this);
        charitylogo.setOnClickListener(this);
        subscription.setOnClickListener(this);

        // One non-cancelable dialog is shared by all three network tasks; each shows it before
        // sending and dismisses it when the reply arrives.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");

        dialog.setCancelable(false);

        cd = new ConnectionDetector(context);

        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        // The screens shown in R.id.framelayout set their own header and arrow; once the last of
        // them is gone, this profile takes both back.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    header_text.setText(fullusername);
                    back_btn.setVisibility(View.VISIBLE);
                    back_btn.setOnClickListener(OtherProfileNoti.this);
                }
            }
        });
        // onResume runs right after onCreate and repeats this load, so a fresh start sends the
        // profile request twice.
        if (cd.isConnectingToInternet()) {
            new MyProfileWeb().execute();
        } else {
            Utils.showToast(OtherProfileNoti.this,
                    getResources().getString(R.string.network_connection));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }
        if (cd.isConnectingToInternet()) {
            new MyProfileWeb().execute();
            // Set right after starting the task, so it shows the previously stored count;
            // onPostExecute rewrites the label when the new count is saved.
            subscription.setText("Subscriptions: " + Utils.getSavedPreferences(context, "nosub", ""));

        } else {
            Utils.showToast(OtherProfileNoti.this,
                    getResources().getString(R.string.network_connection));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Settings replaces whatever fills the container and goes on the back stack, so Back
            // pops it and the stack listener restores this header.
            case R.id.btnsetting:
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.framelayout, new Setting()).addToBackStack(null).commit();
                break;
            case R.id.currentlysupporting:
                // The charity list is handed over as its JSON text, and the result comes back
                // under request code 123.
                if (dataArray.length() == 0) {
                    Utils.showToast(OtherProfileNoti.this, "Please subscribe a charity.");
                } else {
                    Intent noti = new Intent(this, CurrentlySupporting.class);
                    noti.putExtra("charityArray", dataArray.toString());
                    Utils.write("iffqnfkq==" + dataArray);
                    Utils.write("iffqnfkq==" + dataArray);

                    startActivityForResult(noti, 123);
                }
                break;
            case R.id.charitylogo:
                // without a visible charity name this falls through to the back action
                if (charityname.getVisibility() == View.VISIBLE) {


                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();

                    // The target charity is the last is_fav entry found by MyProfileWeb; the
                    // "myprofile" key is passed alongside its id.
                    CharityProfile fragment = new CharityProfile();
                    Bundle b = new Bundle();
                    b.putString("myprofile", "MyProfile");
                    b.putString("message", id);
                    Utils.write("friendid====" + id);

                    fragment.setArguments(b);
                    fragmentTransaction.replace(R.id.framelayout, fragment);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                    break;
                }

            case R.id.back_btn:
                Utils.write("back=====");
                Utils.hideSoftKeyboardOne(OtherProfileNoti.this);
                fromPeople = true;
                onBackPressed();

                break;
            case R.id.Following:
                // The follow request goes out only when the logged-in id differs from the viewed
                // id; when neither preference is saved, both read as "" and the toast is shown
                // instead.
                if (!Utils.getSavedPreferences(context, "userid", "").equalsIgnoreCase(Utils.getSavedPreferences(context, "idfrnd", ""))) {
                    // The action depends on the button's current label, which the load and the two
                    // follow tasks keep in step with the server; any label other than "Follow"
                    // sends an unfollow.
                    if (Following.getText().toString().equalsIgnoreCase("Follow")) {
                        if (cd.isConnectingToInternet()) {
                            new FollowFriend().execute();
                        } else {
                            Utils.showToast(OtherProfileNoti.this,
                                    getString(R.string.network_connection));
                        }
                    } else {
                        if (cd.isConnectingToInternet()) {
                            new UnFollowFriend().execute();
                        } else {
                            Utils.showToast(OtherProfileNoti.this,
                                    getString(R.string.network_connection));
                        }
                    }
                } else {
                    Utils.showToast(OtherProfileNoti.this, "User cannot follow their own profile.");
                }
                break;
            case R.id.subscription:
                Utils.write("Subscribtion===");
                // dataArray stays null until a profile load succeeds, so the button can be tapped
                // before the reply arrives.
                if (dataArray == null || dataArray.length() == 0) {
                    Utils.showToast(OtherProfileNoti.this, "No charity subscribed yet.");
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();

                    SubscriptionCharityProfile fragment = new SubscriptionCharityProfile();
                    Bundle b = new Bundle();
                    b.putString("charityArray", dataArray.toString());
                    fragment.setArguments(b);
                    fragmentTransaction.replace(R.id.framelayout, fragment);
                    fragmentTransaction.addToBackStack("SubscriptionCharityProfile");
                    fragmentTransaction.commit();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // FragmentActivity pops the top fragment first if the back stack has one and only finishes
        // the activity when the stack is empty.
        super.onBackPressed();

    }

    /**
     * Fetches the viewed profile on a background thread and, on the UI thread, rebuilds every part
     * of the screen from the reply.
     */
    private class MyProfileWeb extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The keys are crossed: "friendid" carries the logged-in user's id and "userid"
            // carries the id of the profile being viewed.
            nameValuePair.add(new BasicNameValuePair("friendid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("userid", idfrnd));
            nameValuePair.add(new BasicNameValuePair("page_no", page + ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.MYPROFILE);
            return SimpleHTTPConnection.sendByPOST(URL.MYPROFILE, nameValuePair);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // SimpleHTTPConnection returns this fixed text on a transport failure, so it is
            // checked before any JSON parsing.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(OtherProfileNoti.this,
                        "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Success here is the string "true", while the follow endpoints report
                    // "success".
                    if (obj.getString("status").equalsIgnoreCase("true")) {
                        JSONObject info = obj.getJSONObject("info");
                        // substring(0) keeps the whole string; only the lower-casing changes it,
                        // so "JaneD" shows as "janed".
                        String userrr = info.getString("username").substring(0).toLowerCase();
                        username.setText(userrr);
                        fullname.setText(info.getString("fullname"));
                        header_text.setText(info.getString("fullname"));
                        fullusername = info.getString("fullname");

                        // Replaced on every load; the subscription, charity and supporting
                        // handlers read this array.
                        dataArray = obj.getJSONArray("charitydetail");
                        if (info.getString("userimage").isEmpty()) {
                            imgProfile.setImageResource(R.drawable.defaultprofilepic);
                        } else {
                            DownloadImageTask.loadImageFromURL(context, info.getString("userimage"), imgProfile, R.drawable.defaultprofilepic);

                        }
                        // "1" means the viewer already follows this user; any other value shows
                        // the Follow state, matching what FollowFriend and UnFollowFriend set.
                        if (info.getString("user_follows").equalsIgnoreCase("1")) {
                            Following.setBackgroundResource(R.drawable.rounded_button);
                            Following.setText("Following");
                            Following.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            Following.setBackgroundResource(R.drawable.follow_unpressed);
                            Following.setText("Follow");
                            Following.setTextColor(Color.parseColor("#ffba53"));
                        }
                        Utils.write("userrrimg" + info.getString("userimage"));
                        Utils.write("USERRRRRR=====" + username.getText().toString());
                        Utils.write("USERRRRRRddddd=====" + fullname.getText().toString());

                        JSONArray projects = obj.getJSONArray("donationdetail");

                        // the profile is reloaded on every resume, so start from an empty list
                        jsonarr.clear();
                        // Every entry of donationdetail becomes one row, in server order; the else
                        // branch only logs and changes nothing.
                        if (projects.length() > 0) {
                            for (int i = 0; i < projects.length(); i++) {
                                jsonarr.add(projects.getJSONObject(i));
                            }
                        } else if (jsonarr.size() == 0) {
                            Utils.write("=====ELseCaseResult");
                        }


                        // Private donations hide the list even when rows were loaded; otherwise
                        // the list is shown only if there is at least one row, and "No Activity
                        // Yet" is shown for zero rows.
                        if (info.getString("anondonations").equalsIgnoreCase("1")) {
                            statusAnonym.setText("Donations are set as private");
                            statusAnonym.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            if (jsonarr.size() > 0) {
                                statusAnonym.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            } else {
                                statusAnonym.setText("No Activity Yet");
                                statusAnonym.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }

                        }

                        // A new adapter is built on each load instead of notifying the old one, so
                        // the list always shows exactly the rows just loaded.
                        adapter = new CustumAdapter(context, jsonarr);
                        listView.setAdapter(adapter);

                        jsonList.clear();
                        // Each entry marked is_fav "1" shows the charity panel and overwrites id,
                        // the logo and the name, so with several favourites the last one in the
                        // array is the one shown and opened.
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonList.add(dataArray.getJSONObject(i));

                            if (jsonList.get(i).getString("is_fav").equalsIgnoreCase("1")) {
                                Utils.write("isfav===");
                                left.setVisibility(View.VISIBLE);
                                charityname.setVisibility(View.VISIBLE);
                                currentlysupporting.setVisibility(View.VISIBLE);

                                id = jsonList.get(i).getString("charityid");
                                DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), charitylogo,
                                        R.drawable.plus);
                                // An empty charity name hides the name view; since the charitylogo
                                // handler requires a visible name, tapping the logo then acts as
                                // Back.
                                if (dataArray.getJSONObject(i).getString("charityname").isEmpty()) {
                                    charityname.setVisibility(View.GONE);
                                } else {
                                    charityname.setVisibility(View.VISIBLE);
                                }
                                charityname.setText(jsonList.get(i).getString("charityname"));
                            } else {
                                Utils.write("currentlyyyy====");
                            }
                        }

                        // The subscription count is the number of charitydetail entries, for
                        // example three entries save "3" and the button reads "Subscriptions: 3".
                        int a = dataArray.length();
                        String x = String.valueOf(a);
                        Utils.write("length===" + x);
                        Utils.savePreferences(context, "nosub", x);
                        if (!TextUtils.isEmpty(Utils.getSavedPreferences(context, "nosub", ""))) {
                            Utils.write("nosubbb==" + Utils.getSavedPreferences(context, "nosub", ""));
                            subscription.setText("Subscriptions: " + Utils.getSavedPreferences(context, "nosub", ""));
                        }


                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Backed by the shared JSONObject list rather than the ArrayAdapter's own storage, so getCount
     * reads the list size and the superclass list stays empty.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        /**
         * Reassigned at the start of each getView call; it only holds the row currently being
         * bound.
         */
        private Holder holder;
        Context context;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.donation_inflate);
            context = con;
            this.json = json;
        }

        public int getCount() {

            return json.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            holder = null;

            // A new row is inflated only when there is no recycled view; a recycled row reuses the
            // Holder saved in its tag.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = View.inflate(context, R.layout.donation_inflate,
                        null);
                Utils.write("===============GETVIEW" + json);
                holder = new Holder();
                holder.tvUserName = (TextView) convertView
                        .findViewById(R.id.tvUserName);
                holder.imgProfile = (ImageView) convertView
                        .findViewById(R.id.imgProfile);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The listener is set on every bind so a recycled row opens the charity for its
            // current position, not the one it was first built for.
            holder.imgProfile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();

                    CharityProfile fragment = new CharityProfile();
                    Bundle b = new Bundle();
                    try {
                        // If charityid is missing the fragment still opens, with no "message"
                        // argument in its bundle.
                        b.putString("message", json.get(position).getString("charityid"));
                        Utils.write("friendid====" + json.get(position).getString("charityid"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment.setArguments(b);
                    fragmentTransaction.replace(R.id.framelayout, fragment);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                }
            });
            try {
                // Glide is called only for a non-empty logo; otherwise the image view is left as
                // it was.
                if (!TextUtils.isEmpty(json.get(position).getString("charitylogo"))) {
                    Glide
                            .with(context)
                            .load(json.get(position).getString("charitylogo"))
                            .into(holder.imgProfile);

                }

                // The row is built as HTML: the date in grey, then the viewed user's name and the
                // charity name in orange, in the form "date - name donated symbol  amount to
                // charity."
                String timeSt = "<b><font color='#595959'>" + json.get(position).getString("donationdatetime") + "</font></b>";

                // Uses fullusername from the last profile load, so every row names the user whose
                // profile is shown.
                String next = "<b><font color='#ffba53'>" + fullusername + "</font></b>";
                Utils.write("name===" + next);
                String next1 = "<b><font color='#ffba53'>" + json.get(position).getString("charityname") + "</font></b>";

                holder.tvUserName.setText(Html.fromHtml(timeSt
                        + " - "
                        + next
                        + " donated "
                        + json.get(position).getJSONObject("donationcurrency").getString("currrency_symbol")
                        + "  "
                        + json.get(position).getString("donationamount")
                        + " to " + next1 + "."));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class Holder {
            TextView tvUserName;
            ImageView imgProfile;

        }
    }

    /**
     * Sends a follow request from the logged-in user to the saved friend id and, on success,
     * switches the button to its Following look.
     */
    private class FollowFriend extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            // The friend id is read from preferences, written in onCreate, rather than from the
            // idfrnd field.
            nameValuePair.add(new BasicNameValuePair("friendid", Utils.getSavedPreferences(context, "idfrnd", "")));
            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.FOLLOWFRIENDIN);
            return SimpleHTTPConnection.sendByPOST(URL.FOLLOWFRIENDIN,
                    nameValuePair);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Same failure text check as the profile load; a null reply would not get past this
            // comparison.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(OtherProfileNoti.this,
                        "Request failed. Please try again later.");
            } else {

                try {
                    JSONObject obj = new JSONObject(result);

                    String msg = obj.getString("message");

                    // Only "success" changes the button; any other status shows the server's
                    // message and keeps the label, so the next tap sends the same request again.
                    if (obj.getString("status")
                            .equalsIgnoreCase("success")) {
                        Following.setBackgroundResource(R.drawable.rounded_button);
                        Following.setText("Following");
                        Following.setTextColor(Color.parseColor("#ffffff"));
                        Utils.showToast(OtherProfileNoti.this, msg);

                    } else {
                        Utils.showToast(OtherProfileNoti.this, msg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Mirrors FollowFriend on the unfollow endpoint, with the same two ids, and on success returns
     * the button to its Follow look.
     */
    private class UnFollowFriend extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("friendid", Utils.getSavedPreferences(context, "idfrnd", "")));
            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.UNFOLLOWFRIENDIN);
            return SimpleHTTPConnection.sendByPOST(URL.UNFOLLOWFRIENDIN,
                    nameValuePair);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Transport failures show a generic toast and leave the button unchanged.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(OtherProfileNoti.this,
                        "Request failed. Please try again later.");
            } else {

                try {
                    JSONObject obj = new JSONObject(result);

                    String msg = obj.getString("message");

                    // A non-success status shows the server's message and keeps the Following
                    // label, so the next tap tries to unfollow again.
                    if (obj.getString("status")
                            .equalsIgnoreCase("success")) {
                        Following.setBackgroundResource(R.drawable.follow_unpressed);
                        Following.setText("Follow");
                        Following.setTextColor(Color.parseColor("#ffba53"));
                        Utils.showToast(OtherProfileNoti.this, msg);
                    } else {
                        Utils.showToast(OtherProfileNoti.this, msg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }
    }
}
