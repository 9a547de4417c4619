/*
 * Shows a paged, pull-to-refresh list of users fetched by POSTing the saved user id and a page
 * number, with a Follow/Following button on each row and an empty-state panel that offers invites
 * through Facebook or phone contacts. UserAsync fetches a page and appends its rows to the shared
 * jsonarr list, and CustumAdapter draws rows straight from that same list. SetCharity posts a
 * follow or unfollow for one row, then writes the new user_follows flag back into that row's JSON
 * and redraws the list, so the button flips without a reload. page_count and iscomplete together
 * decide when scrolling to the end may fetch another page.
 */
package com.enterprise.givo;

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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
 * Each click target in the fragment's layout goes to onClick below; row buttons and profile taps
 * use their own listeners inside the adapter.
 */
public class FollowingFrag extends Fragment implements View.OnClickListener{
    /**
     * Pull-to-refresh list whose refresh and last-item callbacks drive paging through UserAsync.
     */
    PullToRefreshListView userList;
    View view;
    LinearLayout llNorecords;
    /**
     * Created lazily on the first successful load and then reused, so later loads only call
     * notifyDataSetChanged on it.
     */
    CustumAdapter adapter;
    Activity context;
    TextView emptyView;
    ConnectionDetector cd;
    TextView no_recordsTv;
    Button invitefrnd;
    /**
     * The 1-based page number sent as page_no; a refresh resets it to 1, and scrolling to the end
     * raises it by one.
     */
    private int page_count = 1;
    LinearLayout llinvitefriend,invitefbfriend,invitephonecontact;
    Animation anim;
    String appLinkUrl, previewImageUrl;
    /**
     * Set to true while a page request is running and after an empty page, so the last-item
     * listener neither overlaps requests nor asks past the end; a non-empty page sets it back to
     * false.
     */
    boolean iscomplete = false;
    /**
     * Holds the rows of all loaded pages in order; the adapter keeps a reference to this same
     * list, so appending to it and then notifying is enough to show new rows.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    /**
     * One dialog shared by UserAsync and SetCharity; each shows it before its request and
     * dismisses it when the response arrives.
     */
    ProgressDialog progressDialog;
    String requestPermission[] = {android.Manifest.permission.READ_CONTACTS};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.connections_listing, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);
        userList = (PullToRefreshListView) view.findViewById(R.id.list_items);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        invitefbfriend = (LinearLayout) view.findViewById(R.id.invitefbfriend);
        invitephonecontact = (LinearLayout) view.findViewById(R.id.invitephonecontact);
        llNorecords = (LinearLayout) view.findViewById(R.id.llNorecords);
        llinvitefriend = (LinearLayout) view.findViewById(R.id.llinvitefriend);
        invitefrnd = (Button) view.findViewById(R.id.invitefrnd);

        progressDialog = new ProgressDialog(context);
        // One bounce animation reused for every button that SetCharity animates after a successful
        // follow or unfollow.
        anim = AnimationUtils.loadAnimation(context, R.anim.bounce);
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
                // load the next page only when the last one came back full
                if (!iscomplete) {
                    // Pages are taken as full when the row count is a multiple of ten: with 10
                    // rows 10 % 10 == 0, so page 2 is asked for; if page 2 brings 4 rows, 14 % 10
                    // == 4 and no further page is loaded.
                    if (jsonarr.size() % 10 == 0) {
                        page_count += 1;
                        new UserAsync().execute();
                    }
                }
            }
        });
        // The first page is only requested when a connection is present; otherwise the list stays
        // empty and a toast is shown.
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
        switch (v.getId()){
            case R.id.invitephonecontact:
                Utils.write("phoneclick===");
                // The contact invite screen opens only when the permission check returns true.
                if (Utils.checkAndRequestPermissions(getActivity(), requestPermission, Constants.REQUEST_ID_CONTACT_PERMISSION)) {
                    Intent contact = new Intent(getActivity(), InviteContact.class);
                    startActivity(contact);
                    break;
                }
                break;
            case R.id.invitefbfriend:
                Utils.write("fbclick====");

                // The Facebook SDK is initialised on first use only, so later clicks skip that
                // step.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize( getActivity());
                }
                // Any Facebook login session is ended before the invite dialog is built.
                LoginManager.getInstance().logOut();
              new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                      // The invite link is read from saved preferences, falling back to an empty
                      // string, when the delayed task runs 300 ms after the click.
                      appLinkUrl = Utils.getSavedPreferences(context, Constants.Invite_URl,"");
                      previewImageUrl = URL.Preview_Img_Invite;
                      // The invite dialog is built and shown only when AppInviteDialog reports it
                      // can be shown; otherwise the click does nothing more.
                      if (AppInviteDialog.canShow()) {
                          AppInviteContent content = new AppInviteContent.Builder()
                                  .setApplinkUrl(appLinkUrl)
                                  .setPreviewImageUrl(previewImageUrl)
                                  .build();
                          AppInviteDialog.show(getActivity(), content);
                      }
                  }
              },300);
                break;
            case R.id.invitefrnd:
                Utils.write("inviteee=====");
                // Swaps the no-records panel for the panel with the Facebook and phone contact
                // invite options.
                llinvitefriend.setVisibility(View.VISIBLE);
                llNorecords.setVisibility(View.GONE);

                break;
            default:
                Utils.write("default=======");
                break;

        }

}

    /**
     * Builds a confirm dialog from the logout layout, relabelled Unfollow and Cancel, showing the
     * row's username and picture; Unfollow dismisses it and, when a connection is present, starts
     * SetCharity with status "Following", which posts to the unfollow endpoint. position must
     * index a row of jsonarr, and btnFollowing is the row button that is animated when the call
     * succeeds.
     */
    public void  showsubscribe(final int position, View view, final Button btnFollowing) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour drawable of 0 makes the dialog window background fully transparent, so only the
        // layout's own shape is drawn.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv,doneTv,titleTv;
        final ImageView imgProfile;
        RelativeLayout imgpro;
        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        doneTv = (TextView) builder.findViewById(R.id.doneTv);
        titleTv = (TextView) builder.findViewById(R.id.titleTv);
        imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        imgProfile = (ImageView)builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unfollow");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);

        try {
            // A row missing the username or userimage key throws here; the error is only printed
            // and the dialog still opens.
            titleTv.setText("Unfollow " +jsonarr.get(position).getString("username")+"?");
            DownloadImageTask.loadImageFromURL(context,  jsonarr.get(position).getString("userimage"),imgProfile, R.drawable.defaultprofilepic);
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
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        if (cd.isConnectingToInternet()){
                            Utils.write("Following");
                            new SetCharity(jsonarr.get(position).getString("userid"), position,"Following",btnFollowing).execute();
                        }else {
                            Utils.showToast(getActivity(),"No internet connection.");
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
     * Posts a follow or unfollow for one listed user and, on success, updates that row in jsonarr
     * so the button shows the new state. The status string chooses the endpoint: "Follow" posts to
     * the follow URL, "Following" to the unfollow URL.
     */
    private class SetCharity extends AsyncTask<String, Void, String> {
        Button btn;
        String charityId = "";
        int position;
        String followStatus = "";

        /**
         * charityid is the listed user's userid, sent as friendid; position is the row index in
         * jsonarr that is updated on success.
         */
        public SetCharity(String charityid, int position, String s, Button btnFollowing) {
            charityId = charityid;
            this.position = position;
            this.followStatus = s;
            this.btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = "";
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The comparison ignores case, so "follow" or "FOLLOWING" pick the same endpoints.
            if ("Follow".equalsIgnoreCase(followStatus)) {
                url = URL.FOLLOWFRIENDIN;
            } else if ("Following".equalsIgnoreCase(followStatus)) {
                url = URL.UNFOLLOWFRIENDIN;
            }

            // The request pairs the saved signed-in user id with the id of the user being followed
            // or unfollowed.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("friendid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + url);
            return SimpleHTTPConnection.sendByPOST(url, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("ResultLogin" + result);
            // A pull-to-refresh still spinning when this request ends is stopped here as well.
            if (userList.isRefreshing()) {
                userList.onRefreshComplete();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A result equal to this string is treated as a failed request and only a toast is
            // shown; any other result is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // A response without a message key throws JSONException here and skips all
                    // updates.
                    obj.getString("message");
                    // Only a status of "success", in any case, changes the row; other statuses
                    // leave the list as it was.
                    if (obj.getString("status").equalsIgnoreCase("success")) {

                        Utils.write("=======SUCCESS" + position);
                        btn.setVisibility(View.VISIBLE);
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
                        // The shared bounce animation is attached to this row's button and played
                        // at once.
                        btn.setAnimation(anim);
                        anim.startNow();
                        btn.startAnimation(anim);
                        try {
                            // The row flag is written back as "1" after a follow and "0" after an
                            // unfollow; getView reads this flag to choose the button text, so the
                            // next tap takes the opposite action.
                            if ("Follow".equalsIgnoreCase(followStatus)) {
                                jsonarr.get(position).put("user_follows","1");
                            } else {
                                jsonarr.get(position).put("user_follows","0");
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The adapter is normally present here, because rows can only be tapped
                        // after a load created it; either way the list redraws from jsonarr.
                        if(adapter == null){
                            adapter = new CustumAdapter(context,jsonarr);
                            userList.setAdapter(adapter);
                        }else
                            adapter.notifyDataSetChanged();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renders rows from a list of JSON user objects instead of ArrayAdapter's own storage;
     * getCount and getView read the json list directly, so the superclass item list stays empty.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        Context context;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.row_channels);
            this.context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }
        /**
         * Only swaps the list reference; nothing is redrawn until notifyDataSetChanged() is
         * called.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;

        }
        @Override
        public long getItemId(int position) {
            // A row's id is its position, as rows carry no stable id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Row views are inflated once and then recycled; the Holder kept in the view's tag
            // saves repeated findViewById lookups.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(getActivity(), R.layout.connections_row, null);
                holder = new Holder();
                holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.btnFollowing = (Button) convertView.findViewById(R.id.btnFollowing);
                holder.tvName = (TextView)convertView.findViewById(R.id.tvName);
                holder.user_name_layout = (LinearLayout)convertView.findViewById(R.id.user_name_layout);

                holder.tvName.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {

                holder = (Holder) convertView.getTag();
            }
            try {
                // A user_follows of "0" shows a grey Follow button; any other value shows
                // Following; a missing key throws and leaves the recycled row showing its old
                // values.
                String follow_status = json.get(position).getString("user_follows");
                if(follow_status.equalsIgnoreCase("0")) {
                    holder.btnFollowing.setText("Follow");
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                }else {
                    holder.btnFollowing.setText("Following");
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                }
                holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                        // The action is chosen from the button's current text: Follow posts
                        // straight away, while Following first asks for confirmation through
                        // showsubscribe.
                        if (((Button)v).getText().toString().equalsIgnoreCase("Follow")) {
                            if(cd.isConnectingToInternet()){
                                new SetCharity(json.get(position).getString("userid"), position,"Follow",(Button)v).execute();
                            }else {
                                Utils.showToast(getActivity(),"No internet connection.");
                            }

                        } else {
                            showsubscribe(position,v,(Button)v);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    }
                });
                // Tapping the picture opens OtherProfile for this row's user, passing the userid
                // under the key "message" and adding the step to the back stack so Back returns to
                // this list.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       FragmentManager  fragmentManager4 =  getActivity().getSupportFragmentManager();
                      FragmentTransaction  fragmentTransaction4 = fragmentManager4.beginTransaction();
                        OtherProfile newsFragment = new OtherProfile();
                        Bundle b = new Bundle();
                        try {
                            b.putString("message", json.get(position).getString("userid"));
                            Utils.write("friendid===="+json.get(position).getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsFragment.setArguments(b);
                        fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                        fragmentTransaction4.addToBackStack("other");
                        fragmentTransaction4.commit();
                    }
                });
                // Tapping the name area opens the same profile screen as tapping the picture.
                holder.user_name_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager  fragmentManager4 =  getActivity().getSupportFragmentManager();
                        FragmentTransaction  fragmentTransaction4 = fragmentManager4.beginTransaction();
                        OtherProfile newsFragment = new OtherProfile();
                        Bundle b = new Bundle();
                        try {
                            b.putString("message", json.get(position).getString("userid"));
                            Utils.write("friendid===="+json.get(position).getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsFragment.setArguments(b);
                        fragmentTransaction4.replace(R.id.framelayout, newsFragment);
                        fragmentTransaction4.addToBackStack("other");
                        fragmentTransaction4.commit();
                    }
                });
                // An empty image URL skips the download, so a recycled row may keep the picture it
                // showed before.
                if (!TextUtils.isEmpty(json.get(position).getString("userimage"))) {
                    DownloadImageTask.loadImageFromURL(context, json.get(position).getString("userimage"),
                            holder.imgProfile, R.drawable.defaultprofilepic);
                }
                holder.tvUserName.setText(json.get(position).getString("username"));
                holder.tvName.setText(json.get(position).getString("fullname"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the views of one row so recycled rows can be rebound without looking them up
         * again.
         */
        public class Holder {
            ImageView imgProfile;
            Button btnFollowing;
            TextView tvUserName, tvName;
            LinearLayout user_name_layout ;

        }
    }

    /**
     * Fetches one page of the list for page_count and merges it into jsonarr. Page 1 replaces all
     * rows; later pages are appended.
     */
    class UserAsync extends AsyncTask<Void, Void, String
            > {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During a pull-to-refresh the list's own spinner is the only indicator, so the
            // blocking dialog is shown only for other loads.
            if(!userList.isRefreshing()){
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Blocks the last-item listener from starting another page until this response has
            // been handled.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no",""+page_count));

            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.FollowingList);
            return SimpleHTTPConnection.sendByPOST(URL.FollowingList, nameValuePairs);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the refresh spinner whether the load came from a pull or not.
            userList.onRefreshComplete();
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======"+result);
            // A null result skips all updates, leaving iscomplete true, so scrolling to the end
            // loads no more pages until a refresh.
            if(result != null){
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsondata = json.getJSONArray("data");
                        // Rows are cleared only after a successful first-page response, so a
                        // failed refresh keeps the old rows on screen.
                        if(page_count == 1){
                            jsonarr.clear();
                        }
                        // A non-empty page re-enables paging; an empty page ends it. Example:
                        // pages 1 and 2 bring 10 rows each and page 3 brings none, so iscomplete
                        // stays true and 20 rows remain.
                        if(jsondata.length() > 0){
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                            llNorecords.setVisibility(View.GONE);
                        }else {
                            iscomplete = true;
                            // The no-records panel appears only when nothing at all has been
                            // loaded, not when a later page is empty.
                            if (jsonarr.size() == 0) {
                                llNorecords.setVisibility(View.VISIBLE);
                            }
                        }
                        Utils.write("===============jsonarr.size()"+jsonarr.size());
                        // The first successful load creates the adapter over jsonarr and attaches
                        // it; later loads reuse it and only notify.
                        if(adapter == null){
                            adapter = new CustumAdapter(context,jsonarr);
                            userList.setAdapter(adapter);
                        }else
                            adapter.notifyDataSetChanged();
                    }else {
                        // Any status other than "success" shows the no-records panel, even if
                        // earlier pages are still listed.
                        llNorecords.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
