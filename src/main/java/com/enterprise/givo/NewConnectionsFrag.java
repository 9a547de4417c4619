/*
 * Shows the list of people who recently started following the signed-in user, and offers ways to
 * invite friends. onCreateView wires the views and starts UserAsync, which posts the saved user id
 * and a page number and adds each returned page to jsonarr. CustumAdapter draws rows straight from
 * that same list. A row's button either runs SetCharity at once to follow, or opens the
 * showsubscribe confirmation before unfollowing. SetCharity then flips the row's user_follows flag
 * in jsonarr and refreshes the list. Both tasks share page_count, iscomplete, jsonarr, the adapter
 * and one ProgressDialog, and all of their callbacks run on the main thread.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.Constants;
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

/**
 * Acts as the click listener for the invite and empty-state views registered in onCreateView.
 */
public class NewConnectionsFrag extends Fragment implements View.OnClickListener {
    View view;
    Activity context;
    Animation anim;
    ConnectionDetector cd;
    /**
     * A 1-based page number sent as page_no. It is reset to 1 on create and on refresh, and raised
     * by one when the last row scrolls into view.
     */
    private int page_count = 1;
    LinearLayout llNorecords;
    /**
     * Set to true when a page request starts, and set back to false only when a non-empty page
     * arrives, so it also stops overlapping page loads.
     */
    boolean iscomplete = false;
    PullToRefreshListView userList;
    ProgressDialog progressDialog;
    CustumAdapter adapter;
    /**
     * The one list of row objects shared by the adapter, both tasks and the unfollow dialog; every
     * row position indexes into it.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    String appLinkUrl, previewImageUrl;
    TextView emptyView;
    LinearLayout llinvitefriend;
    TextView no_recordsTv;
    Button invitefrnd;
    /**
     * Passed to Utils.checkAndRequestPermissions before the phone-contacts invite screen opens.
     */
    String[] requestPermission = new String[]{Manifest.permission.READ_CONTACTS};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.connections_listing, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);
        userList = (PullToRefreshListView) view.findViewById(R.id.list_items);
        // The adapter is a field, so when this fragment's view is rebuilt on the same instance,
        // the rows loaded earlier are attached again before any new fetch.
        if (adapter != null) {
            userList.setAdapter(adapter);
        }
        // Starting from page 1 means the first response replaces any rows kept from before rather
        // than adding to them.
        page_count = 1;
        llinvitefriend = (LinearLayout) view.findViewById(R.id.llinvitefriend);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        invitefbfriend = (LinearLayout) view.findViewById(R.id.invitefbfriend);
        invitephonecontact = (LinearLayout) view.findViewById(R.id.invitephonecontact);
        llNorecords = (LinearLayout) view.findViewById(R.id.llNorecords);
        invitefrnd = (Button) view.findViewById(R.id.invitefrnd);
        // One dialog object is shown and dismissed by both UserAsync and SetCharity.
        progressDialog = new ProgressDialog(context);
        invitephonecontact.setOnClickListener(this);
        invitefbfriend.setOnClickListener(this);
        // The same bounce animation is reused on whichever follow button last changed state.
        anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // A pull-to-refresh starts again from page 1, which replaces the rows.
        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                new UserAsync().execute();
            }
        });
        userList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // pages hold 10 entries; only ask for the next page when the last one was full
                if (!iscomplete) {
                    // For example, with 20 rows, 20 % 10 == 0, so page_count goes from 2 to 3 and
                    // page 3 is requested; with 23 rows the last page was short and nothing is
                    // requested.
                    if (jsonarr.size() % 10 == 0) {
                        ++page_count;
                        new UserAsync().execute();
                    }
                }
            }
        });
        // The first load runs only when the detector reports a connection; otherwise a toast is
        // shown and the list keeps whatever the adapter already holds.
        if (cd.isConnectingToInternet()) {
            new UserAsync().execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
        invitephonecontact.setOnClickListener(this);
        invitefbfriend.setOnClickListener(this);
        llNorecords.setOnClickListener(this);
        invitefrnd.setOnClickListener(this);
        return view;
    }


    @Override
    public void onClick(View v) {

        // Chooses the action by view id; a tap on llNorecords has no case of its own and falls
        // through to default.
        switch (v.getId()) {
            case R.id.invitefrnd:
                Utils.write("inviteee=====");
                // Swaps the no-records panel for the panel that holds the Facebook and
                // phone-contact invite options.
                llinvitefriend.setVisibility(View.VISIBLE);
                llNorecords.setVisibility(View.GONE);
                break;
            case R.id.invitefbfriend:
                Utils.write("fbclick====");
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getActivity());
                }
                // Logs out of the Facebook login session before the invite dialog is scheduled.
                LoginManager.getInstance().logOut();
                final Handler handler = new Handler();
                // The invite dialog is shown 300 ms later on the main thread, through a Handler
                // created on that thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appLinkUrl = "https://www.mydomain.com/myapplink";
                        previewImageUrl = "https://www.mydomain.com/my_invite_image.jpg";
                        // When the SDK reports that the dialog cannot be shown, nothing appears
                        // and no message is given.
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl(appLinkUrl)
                                    .setPreviewImageUrl(previewImageUrl)
                                    .build();
                            AppInviteDialog.show(getActivity(), content);
                        }
                    }
                }, 300);
                break;
            case R.id.invitephonecontact:
                Utils.write("phoneclick===");
                // The InviteContact screen opens only when this helper returns true; otherwise the
                // helper is left to handle the permission request.
                if (Utils.checkAndRequestPermissions(getActivity(), requestPermission, Constants.REQUEST_ID_CONTACT_PERMISSION)) {
                    Intent contact = new Intent(getActivity(), InviteContact.class);
                    startActivity(contact);
                }
                break;
            default:
                Utils.write("default=======");
                break;
        }
    }

    LinearLayout invitefbfriend, invitephonecontact;


    /**
     * Fetches one page of new followers for page_count and merges it into jsonarr.
     */
    class UserAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // While a pull-to-refresh is running, the list shows its own indicator, so the modal
            // progress dialog is skipped.
            if (!userList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Raising the flag here keeps onLastItemVisible from starting a second request while
            // this one is in flight.
            iscomplete = true;

        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The user id comes from saved preferences and defaults to an empty string when none
            // is stored.
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.AllnewFollowers);
            String result = SimpleHTTPConnection.sendByPOST(URL.AllnewFollowers, nameValuePairs);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The pull indicator is stopped whether or not this load came from a refresh.
            userList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + result);
            // With a null result nothing changes and iscomplete stays true, so scrolling to the
            // end requests no more pages until a refresh.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The response is expected to be an object with a status string and, on
                    // success, a data array of row objects.
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsondata = json.getJSONArray("data");
                        // Page 1 replaces the list; later pages are added to the end of it.
                        if (page_count == 1) {
                            jsonarr.clear();
                        }
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                            llNorecords.setVisibility(View.GONE);
                        } else {
                            // An empty page marks the end of the data; the no-records panel
                            // appears only if no rows have been loaded at all.
                            iscomplete = true;

                            if (jsonarr.size() == 0) {
                                llNorecords.setVisibility(View.VISIBLE);
                            }
                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The adapter is built once over the jsonarr reference, so later pages
                        // only need a notify to be shown.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success status shows the no-records panel even when rows from
                        // earlier pages are already in the list.
                        llNorecords.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The base ArrayAdapter stores no items; getCount and getView read from the JSON list instead,
     * so the rows come only from that list.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        ArrayList<JSONObject> json = new ArrayList<JSONObject>();
        Context context;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.row_channels);
            context = con;
            // Only the reference is stored, so changes to jsonarr appear once notifyDataSetChanged
            // is called.
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        @Override
        public long getItemId(int position) {
            // The row id is just its position in the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a Holder kept in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.connections_row, null);
                holder = new Holder();
                holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.tvName.setVisibility(View.VISIBLE);
                holder.btnFollowing = (Button) convertView.findViewById(R.id.btnFollowing);
                holder.user_name_layout = (LinearLayout) convertView.findViewById(R.id.user_name_layout);
                holder.tvUserName.setTextColor(getResources().getColor(R.color.color_darkgray));
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            try {
                // The image is loaded only when userimage is non-empty, with defaultprofilepic
                // passed as the fallback drawable.
                if (!TextUtils.isEmpty(json.get(position).getString("userimage"))) {
                    DownloadImageTask.loadImageFromURL(context, json.get(position).getString("userimage"), holder.imgProfile, R.drawable.defaultprofilepic);
                }
                holder.tvUserName.setSingleLine(false);
                // tvName was made visible when the row was inflated, but every bind hides it
                // again.
                holder.tvName.setVisibility(View.GONE);
                // A user_follows value of "0" shows the grey Follow style; any other value shows
                // the filled Following style.
                if (json.get(position).getString("user_follows").equalsIgnoreCase("0")) {
                    holder.btnFollowing.setText("Follow");
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                } else {
                    holder.btnFollowing.setText("Following");
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                }

                // Builds HTML with the bold grey followdate, a dash, and the bold orange fullname,
                // followed by fixed text.
                String timeSt = "<b><font color='#595959'>" + json.get(position).getString("followdate") + "</font></b>";
                String next = "<b><font color='#ffba53'>" + json.get(position).getString("fullname") + "</font></b>";
                holder.tvUserName.setText(Html.fromHtml(timeSt + " - " + next + " started following you."));

                // The listener is set again on every bind, so it always uses this bind's position;
                // the button's current label decides what happens.
                holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (((Button) v).getText().toString().equalsIgnoreCase("Follow")) {
                                // Following someone goes straight to the server, while unfollowing
                                // first asks for confirmation in showsubscribe.
                                if (cd.isConnectingToInternet())
                                    new SetCharity(json.get(position).getString("userid"), position, "Follow", (Button) v).execute();
                                else
                                    Utils.showToast(getActivity(), "No internet connection.");
                            } else
                                showsubscribe(position, v, ((Button) v));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Opens OtherProfile with the row's userid under the key "message", replacing
                // framelayout's content and adding an "other" entry to the back stack.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                        OtherProfile newsFragment = new OtherProfile();
                        Bundle b = new Bundle();
                        try {
                            b.putString("message", json.get(position).getString("userid"));
                            Utils.write("friendid====" + json.get(position).getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsFragment.setArguments(b);
                        fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                        fragmentTransaction4.addToBackStack("other");
                        fragmentTransaction4.commit();
                    }
                });
                // The name area opens the same OtherProfile screen in the same way as the profile
                // image.
                holder.user_name_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                        OtherProfile newsFragment = new OtherProfile();
                        Bundle b = new Bundle();
                        try {
                            b.putString("message", json.get(position).getString("userid"));
                            Utils.write("friendid====" + json.get(position).getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsFragment.setArguments(b);
                        fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                        fragmentTransaction4.addToBackStack("other");
                        fragmentTransaction4.commit();
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;

        }

        public class Holder {
            ImageView imgProfile;
            TextView tvName, tvUserName;
            Button btnFollowing;
            LinearLayout user_name_layout;
        }
    }

    /**
     * Sends a follow or unfollow request for one user and then updates that user's row.
     * followStatus holds the button label at the time of the tap, which chooses the request to
     * send.
     */
    private class SetCharity extends AsyncTask<String, Void, String> {
        String charityId = "";
        /**
         * The index into jsonarr of the row whose flag is flipped on success.
         */
        int position;
        String followStatus = "";
        Button btn;

        public SetCharity(String charityid, int i, String followStatus, Button btnFollowing) {
            charityId = charityid;
            position = i;
            this.followStatus = followStatus;
            btn = btnFollowing;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress dialog; onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "";
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            // "Follow" posts to FOLLOWFRIENDIN and "Following" posts to UNFOLLOWFRIENDIN; any
            // other value leaves url empty.
            if ("Follow".equalsIgnoreCase(followStatus)) {
                url = URL.FOLLOWFRIENDIN;
            } else if ("Following".equalsIgnoreCase(followStatus)) {
                url = URL.UNFOLLOWFRIENDIN;
            }
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("friendid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + url);
            String result = SimpleHTTPConnection.sendByPOST(url, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            // Ends a pull-to-refresh if one is still running when this request finishes.
            if (userList.isRefreshing()) {
                userList.onRefreshComplete();
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // The connection helper's error text shows a retry toast; any other result is parsed
            // as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // getString throws when there is no message key, which sends control to the
                    // catch block before the status is checked.
                    obj.getString("message");
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        Utils.write("=======SUCCESS" + position);
                        btn.setVisibility(View.VISIBLE);

                        // The listener only logs each stage of the animation.
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                Utils.write("=====STartAnimation : ");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                Utils.write("=====onAnimationEnd : ");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                Utils.write("=====onAnimationRepeat : ");
                            }
                        });
                        // Plays the bounce animation on the button that started the request.
                        btn.setAnimation(anim);
                        anim.startNow();
                        btn.startAnimation(anim);

                        try {
                            // A successful follow sets user_follows to "1" and an unfollow sets it
                            // to "0". The rebind that follows reads this flag and switches the
                            // button's label and style.
                            if ("Follow".equalsIgnoreCase(followStatus)) {
                                jsonarr.get(position).put("user_follows", "1");
                            } else {
                                jsonarr.get(position).put("user_follows", "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If no page had loaded yet, the adapter is created here; otherwise the
                        // list is told to rebind.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Asks the user to confirm an unfollow for the row at position, using the logout_dialog layout
     * with new labels. Confirming starts SetCharity with "Following", which sends the unfollow
     * request.
     */
    public void showsubscribe(final int position, final View view, final Button btnFollowing) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and no title let the layout's own shapes show.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unfollow");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        try {
            // The title uses the row's username key, while the row text itself shows fullname; if
            // either key here is missing, the title and image are left as the layout set them.
            titleTv.setText("Unfollow " + jsonarr.get(position).getString("username") + "?");
            DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("userimage"), imgProfile, R.drawable.defaultprofilepic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();

            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so only the progress dialog is
                // shown while it runs.
                builder.dismiss();
                // When there is no connection, a centered toast appears instead of the request.
                if (cd.isConnectingToInternet()) {
                    try {
                        if (cd.isConnectingToInternet()) {
                            Utils.write("Following");
                            new SetCharity(jsonarr.get(position).getString("userid"), position, "Following", (btnFollowing)).execute();
                        } else {
                            Utils.showToast(getActivity(), "No internet connection.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.network_check));
                }
            }
        });
        builder.show();

    }
}
