/*
 * Shows the signed-in user's followers as a paged, pull-to-refresh list and lets the user follow
 * or unfollow each one, open their profile, or invite friends through Facebook or phone contacts.
 * UserAsync posts the saved user id and a 1-based page number to the followers endpoint and
 * appends each page's JSON rows to jsonarr, the single list that the adapter, the row taps and the
 * follow task all read by position. The iscomplete flag is shared by the scroll listener and
 * UserAsync. It keeps scroll-triggered page requests from overlapping and stops paging once an
 * empty page arrives. SetCharity posts a follow or unfollow request, then flips the row's
 * user_follows value and refreshes the list so that row's button redraws.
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class FollowersFrag extends Fragment implements View.OnClickListener {
    Activity context;
    PullToRefreshListView userList;
    ProgressDialog progressDialog;
    CustumAdapter adapter;
    ConnectionDetector cd;
    /**
     * Page number sent as page_no. It starts at 1, is reset to 1 by a refresh and is raised by one
     * for each scroll-triggered fetch.
     */
    private int page_count = 1;
    /**
     * True while a page request is in flight, because UserAsync.onPreExecute sets it, and true
     * again after an empty page. The scroll listener fetches nothing while it is true.
     */
    boolean iscomplete = false;
    /**
     * Rows from every loaded page, in server order. Adapter rows, follow taps and profile taps all
     * index into this list by list position, and it is cleared only when a successful page-1
     * response arrives.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    TextView emptyView;
    TextView no_recordsTv;
    private int pos = -1;
    View view;
    LinearLayout invitefbfriend,invitephonecontact,llNorecords,llinvitefriend;
    Button invitefrnd;
    Animation animation ;
    /**
     * appLinkUrl is read again from saved preferences each time the Facebook invite runs.
     */
    String appLinkUrl, previewImageUrl;
    /**
     * Permission that must be granted before the contact invite screen opens.
     */
    String[] requestPermission={Manifest.permission.READ_CONTACTS};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.connections_listing, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);
        userList = (PullToRefreshListView) view.findViewById(R.id.list_items);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        invitefbfriend=(LinearLayout)view.findViewById(R.id.invitefbfriend);
        invitephonecontact=(LinearLayout)view.findViewById(R.id.invitephonecontact);
        llNorecords=(LinearLayout)view.findViewById(R.id.llNorecords);
        llinvitefriend = (LinearLayout) view.findViewById(R.id.llinvitefriend);
        invitefrnd = (Button) view.findViewById(R.id.invitefrnd);
        // One progress dialog is shared by page loads and follow requests, and each task dismisses
        // it in onPostExecute.
        progressDialog = new ProgressDialog(context);
        invitephonecontact.setOnClickListener(this);
        invitefbfriend.setOnClickListener(this);
        llNorecords.setOnClickListener(this);
        invitefrnd.setOnClickListener(this);

        // Loaded once and reused for every successful follow or unfollow; SetCharity replaces its
        // listener each time.
        animation = AnimationUtils.loadAnimation(context, R.anim.bounce);

        userList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh starts again from page 1, which replaces the rows.
                page_count = 1;
                new UserAsync().execute();
            }
        });

        userList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // fetch the next page only while full pages of 10 keep arriving
                if (!iscomplete && jsonarr.size() % 10 == 0) {
                    page_count += 1;
                    new UserAsync().execute();
                }
            }
        });

        // Only the first load checks connectivity; refresh and paging requests start without this
        // check.
        if (cd.isConnectingToInternet()) {
            new UserAsync().execute();
        } else {

            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Taps on the no-records panel reach the default case and only log.
        switch (v.getId()) {
            case R.id.invitefrnd:
                Utils.write("inviteee=====");
                // Swaps the no-records panel for the panel with the invite options.
                llinvitefriend.setVisibility(View.VISIBLE);
                llNorecords.setVisibility(View.GONE);
                break;

            case R.id.invitefbfriend:
                Utils.write("fbclick====");

                // The SDK is initialized only if it is not already, and any current Facebook login
                // is cleared before the invite is set up.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getActivity());
                }
                LoginManager.getInstance().logOut();
                Handler handler = new Handler();
                // The invite is built 300 ms later on the main thread, using the invite link saved
                // at that moment. If AppInviteDialog.canShow() is false, the tap shows nothing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appLinkUrl = Utils.getSavedPreferences(context, Constants.Invite_URl, "");
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl(appLinkUrl)
                                    .build();
                            AppInviteDialog.show(FollowersFrag.this.getActivity(), content);
                        }
                    }
                }, 300);
                break;

            case R.id.invitephonecontact:
                Utils.write("phoneclick===");
                // The contact invite screen opens only when the helper returns true for
                // READ_CONTACTS; any other result means this tap opens nothing.
                if(Utils.checkAndRequestPermissions(getActivity(),requestPermission,Constants.REQUEST_ID_CONTACT_PERMISSION)) {
                    Intent contact = new Intent(getActivity(), InviteContact.class);
                    startActivity(contact);
                }
                break;

            default:
                Utils.write("default=======");
                break;
        }
    }

    /**
     * Fetches one page of followers for page_count and merges it into jsonarr on the main thread.
     */
    class UserAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // During a pull-to-refresh the list shows its own indicator, so the blocking dialog
            // appears only for the first load and for paging.
            if (!userList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Setting iscomplete here blocks further scroll-triggered fetches until this response
            // is handled.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The page number is read on the worker thread when the request is built, after the
            // listener has already updated it.
            nameValuePairs.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", page_count + ""));

            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.Followers);
            return SimpleHTTPConnection.sendByPOST(URL.Followers, nameValuePairs);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Ends the pull indicator for every response, failed ones included.
            userList.onRefreshComplete();

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.dismiss();

            Utils.write("==LIST FOR Followers======" + result);
            // A null result, a non-success status or a parse error leaves iscomplete true from
            // onPreExecute, so scrolling requests nothing more until a pull-to-refresh loads page
            // 1 again.
            if (result != null) {

                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsondata = json.getJSONArray("data");
                        // Clearing only for page 1 lets later pages append. For example, a refresh
                        // that returns 10 rows after 25 were shown leaves exactly 10.
                        if (page_count == 1) {
                            jsonarr.clear();
                        }

                        // A non-empty page re-enables paging. An empty page ends it, and shows the
                        // no-records panel only if no rows are loaded at all.
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                            llNorecords.setVisibility(View.GONE);
                        } else {
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                llNorecords.setVisibility(View.VISIBLE);
                            }

                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The adapter is created on the first successful response and wraps
                        // jsonarr itself, so later pages need only notifyDataSetChanged to show
                        // the appended rows.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success status shows the no-records panel but leaves rows already
                        // in jsonarr in place.
                        llNorecords.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders one row per entry of the list it was given. getView reads row data from the
     * fragment's jsonarr, which is that same list wherever this adapter is built here.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {

        ArrayList<JSONObject> json;
        Context context;
        private Holder holder;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.row_channels);
            this.context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            // ArrayAdapter's own item store stays empty because no items are passed to super, so
            // the row count must come from the given list.
            return json.size();
        }

        /**
         * Only swaps the list reference; unlike the no-argument notifyDataSetChanged, it does not
         * redraw the list.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View holder stored on each inflated row with setTag, so recycled rows skip the
         * findViewById lookups.
         */
        public class Holder {

            ImageView imgProfile;
            TextView tvUserName;
            TextView tvName;
            Button btnFollowing;
            LinearLayout user_name_layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            holder = null;
            // New rows are inflated from connections_row and tagged with a fresh holder; recycled
            // rows reuse the holder from their tag.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = View.inflate(getActivity()
                        , R.layout.connections_row, null);
                holder = new Holder();

                holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);

                holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.btnFollowing = (Button) convertView.findViewById(R.id.btnFollowing);
                holder.user_name_layout = (LinearLayout) convertView.findViewById(R.id.user_name_layout);
                // tvName is made visible once at inflate time, and recycled rows keep that
                // visibility.
                holder.tvName.setVisibility(View.VISIBLE);
                convertView.setTag(holder);

            } else {
                // reuse views
                holder = (Holder) convertView.getTag();
            }
            try {
                // A user_follows value of "0" means not followed, and the button reads "Follow" in
                // grey; any other value gives the "Following" style. If the key is missing, the
                // exception is logged and the button keeps the look it had.
                if (jsonarr.get(position).getString("user_follows").equalsIgnoreCase("0")) {
                    holder.btnFollowing.setText("Follow");
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                } else {
                    holder.btnFollowing.setText("Following");
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Listeners are reattached on every getView call, so a recycled row acts on its
            // current position rather than the one it was first built for.
            holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.write("BUTTON TEXT : " + ((Button) v).getText());
                    try {
                        // The button's current label decides the action. "Follow" sends a follow
                        // request at once, while "Following" first asks for confirmation in
                        // showsubscribe.
                        if (((Button) v).getText().toString().equalsIgnoreCase("Follow")) {
                            if (cd.isConnectingToInternet()) {
                                Utils.write("Follow");
                                // The label "Follow" is passed as the status, which SetCharity
                                // maps to the follow endpoint.
                                new SetCharity(jsonarr.get(position).getString("userid"), position, "Follow", (Button)v).execute();
                            } else {
                                Utils.showToast(getActivity(), "No internet connection.");
                            }
                        } else {
                            showsubscribe(position, v, (Button) v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Tapping the picture opens OtherProfile for this row's userid, passed under the
            // "message" key. The transaction replaces the framelayout container and is added to
            // the back stack, so Back returns to this list.
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v4.app.FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                    OtherProfile newsFragment = new OtherProfile();
                    Bundle b = new Bundle();
                    try {
                        b.putString("message", jsonarr.get(position).getString("userid"));
                        Utils.write("friendid====" + jsonarr.get(position).getString("userid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newsFragment.setArguments(b);
                    fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                    fragmentTransaction4.addToBackStack("other");
                    fragmentTransaction4.commit();
                }
            });
            // Same profile navigation as the picture tap, for the name area.
            holder.user_name_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v4.app.FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction4 = fragmentManager4.beginTransaction();
                    OtherProfile newsFragment = new OtherProfile();
                    Bundle b = new Bundle();
                    try {
                        b.putString("message", jsonarr.get(position).getString("userid"));
                        Utils.write("friendid====" + jsonarr.get(position).getString("userid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    newsFragment.setArguments(b);
                    fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                    fragmentTransaction4.addToBackStack("other");
                    fragmentTransaction4.commit();
                }
            });

            try {
                // The picture loads only when userimage is non-empty, with defaultprofilepic as
                // the placeholder.
                if(!TextUtils.isEmpty(jsonarr.get(position).getString("userimage"))
                ){
                DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("userimage"), holder.imgProfile,
                        R.drawable.defaultprofilepic);
            }
                // A missing key ends this block early and leaves the remaining fields as they
                // were.
                holder.tvUserName.setText(jsonarr.get(position).getString("username"));
                holder.tvName.setText(jsonarr.get(position).getString("fullname"));
            } catch (Exception e) {
                e.printStackTrace();
            }
              return convertView;
        }
    }

    /**
     * Builds the unfollow confirmation from the logout_dialog layout: the title reads "Unfollow
     * <username>?", the done label becomes "Unfollow" and the profile picture area is shown. Only
     * the done button sends a request; Cancel just closes the dialog.
     */
    public void showsubscribe(final int i, final View view, final Button btnFollowing) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
            // Row i is read from jsonarr when the dialog opens. A missing field is logged, and the
            // dialog still shows.
            titleTv.setText("Unfollow " + jsonarr.get(i).getString("username") + "?");
            DownloadImageTask.loadImageFromURL(context, jsonarr.get(i).getString("userimage"), imgProfile,
                    R.drawable.defaultprofilepic);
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
            public void onClick(View view) {
                // The dialog closes before the connectivity check, so a tap while offline
                // dismisses it and shows only a toast.
                builder.dismiss();

                if (cd.isConnectingToInternet()) {
                    try {
                        if (cd.isConnectingToInternet()) {
                            Utils.write("Following");
                            // "Following" is the row's current state, which SetCharity maps to the
                            // unfollow endpoint.
                            new SetCharity(jsonarr.get(i).getString("userid"), i, "Following", btnFollowing).execute();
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

    /**
     * Sends one follow or unfollow request for a single row. On success it updates that row in
     * jsonarr and animates its button.
     */
    private class SetCharity extends AsyncTask<String, Void, String> {
        /**
         * charityId holds the friend's user id, sent as friendid; followStatus is the button label
         * at the time of the tap.
         */
        String charityId = "",followStatus="";
        int position;
        Button btn;


        /**
         * position indexes jsonarr and btn is the tapped button; both are used after the response
         * arrives.
         */
        public SetCharity(String charityid, int i,String followStatus,Button btnFollowing) {
            this.charityId = charityid;
            this.position = i;
            this.followStatus=followStatus;
            this.btn=btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

                String url = "";
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // "Follow" selects the follow endpoint and "Following" the unfollow one, matched
                // without regard to case. Any other status leaves url empty.
                if ("Follow".equalsIgnoreCase(followStatus)) {
                    Utils.write("Follow======");
                    url = URL.FOLLOWFRIENDIN;
                } else if ("Following".equalsIgnoreCase(followStatus)) {
                    Utils.write("Unfollow=====");
                    url = URL.UNFOLLOWFRIENDIN;

                }
                nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
                nameValuePair.add(new BasicNameValuePair("friendid", charityId));
                Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + url);
                return SimpleHTTPConnection.sendByPOST(url, nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // Closes the pull indicator only if a refresh is showing at that moment.
            if (userList.isRefreshing()) {
                userList.onRefreshComplete();
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // The connection helper's error text is matched exactly, so it shows a retry toast
            // instead of being parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    // getString("message") throws when the key is absent, which skips the success
                    // handling as if the request had failed.
                    JSONObject obj = new JSONObject(result);
                    String message = obj.getString("message");
                    // Any status other than success leaves the row and its button unchanged.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        Utils.write("=======SUCCESS"+position);
                        btn.setVisibility(View.VISIBLE);
                        animation.setAnimationListener(new Animation.AnimationListener() {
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

                        btn.setAnimation(animation);
                        animation.startNow() ;
                        btn.startAnimation(animation);
                        try {
                            // The stored flag is the opposite of the state at tap time: following
                            // sets user_follows to "1" and unfollowing sets "0". The redraw
                            // through getView then relabels the button.
                            if ("Follow".equalsIgnoreCase(followStatus)) {
                                jsonarr.get(position).put("user_follows", "1");
                            } else {
                                jsonarr.get(position).put("user_follows", "0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Redrawing the rows is what changes the button's label and colors; the
                        // animation alone does not.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            userList.setAdapter(adapter);

                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                        }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }}}
