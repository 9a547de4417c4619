/*
 * Shows a paged, pull-to-refresh list of friends' activity rows fetched from a server, plus panels
 * for inviting friends through a Facebook app invite or phone contacts. onCreateView either starts
 * the first UserAsync request or, when HomeActivity says the list was already loaded, rebinds to
 * the rows and page number cached on HomeActivity. Each UserAsync posts the user id and
 * page_count, then appends the returned "info" rows to both the fragment's jsonarr and
 * home.jsonarr, clearing both first when page_count is 1. iscomplete keeps the last-item listener
 * from starting another page while one is in flight or after an empty page. CustumAdapter draws
 * each JSON row as images plus an HTML sentence picked by its "type" and "category", and its click
 * listeners swap the framelayout container to profile, post, channel or hashtag fragments. A
 * broadcast receiver, registered between onResume and onPause, scrolls the list back to the top.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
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
 * Fragment that is also the click listener for the three invite controls wired in onCreateView.
 */
public class FriendActivityfrag extends Fragment implements View.OnClickListener {

    PullToRefreshListView list_items;
    /**
     * Created lazily over whichever list backs the view: jsonarr after a fresh fetch, or
     * home.jsonarr when the fragment is rebuilt from the activity's cache.
     */
    CustumAdapter adapter;
    LinearLayout llNorecords,llinvitefriend,invitefbfriend,invitephonecontact;
    Activity context;
    HomeActivity home;
    View view;
    TextView no_recordsTv,emptyView,txtcurrently;
    ConnectionDetector cd;
    Button invitefrnd;
    String appLinkUrl,previewImageUrl;
    private TextDrawable drawable;
    /**
     * Sent as page_no. Pull-to-refresh resets it to 1 and the last-item listener raises it; after
     * each response it is copied to home.friendActivityfrag_page_count so a recreated fragment
     * resumes from it.
     */
    private int page_count = 1;
    ProgressDialog progressDialog;
    /**
     * True while a request is in flight, and also after an empty or failed page; the last-item
     * listener loads more only while it is false.
     */
    boolean iscomplete = false;
    View fragView;
    /**
     * Rows fetched by this fragment instance, in server order; each one is also added to
     * home.jsonarr as it arrives.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    /**
     * Passed to Utils.checkAndRequestPermissions before the contact invite screen is opened.
     */
    String[] requestPermission = {"android.permission.READ_CONTACTS"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.connections_listing, container, false);
        context = getActivity();

        cd = new ConnectionDetector(context);
        list_items = (PullToRefreshListView) view.findViewById(R.id.list_items);

        // The host must be a HomeActivity: the row cache, the saved page count and the loaded flag
        // all live there, and the cast fails for any other activity.
        home = (HomeActivity) getActivity();
        home.setHeader("Friends");
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        llNorecords = (LinearLayout) view.findViewById(R.id.llNorecords);
        invitefrnd = (Button) view.findViewById(R.id.invitefrnd);
        llinvitefriend = (LinearLayout) view.findViewById(R.id.llinvitefriend);
        invitefbfriend = (LinearLayout) view.findViewById(R.id.invitefbfriend);
        txtcurrently =(TextView) view.findViewById(R.id.txtcurrently);
        invitephonecontact = (LinearLayout) view.findViewById(R.id.invitephonecontact);

        invitephonecontact.setOnClickListener(this);
        invitefbfriend.setOnClickListener(this);

        invitefrnd.setOnClickListener(this);
        invitefrnd = (Button) view.findViewById(R.id.invitefrnd);

        progressDialog = new ProgressDialog(context);

        list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 before the request makes onPostExecute clear both the local
                // and cached lists, so the refreshed result replaces the old rows instead of
                // extending them.
                page_count = 1;
                // Clearing and notifying here empties the visible list at once rather than when
                // the response arrives.
                jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new UserAsync().execute();
            }
        });

        // getView() returns null until onCreateView has returned, so the lookup is posted to the
        // main looper and runs after creation finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                fragView = getView();
            }
        });


        list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // onPreExecute sets iscomplete, so scrolling to the bottom again while a page is
                // loading starts no duplicate request.
                if(!iscomplete) {
                    // Another page is asked for only when the row count is a multiple of ten: with
                    // 20 rows, 20 % 10 is 0 and page_count goes from 2 to 3; with 17 rows nothing
                    // is requested. A count of zero also passes this test.
                    if (jsonarr.size() % 10 == 0) {
                        page_count++;
                        new UserAsync().execute();
                    }
                }
            }
        });


        // On the first visit the flag is false and page 1 is fetched. Otherwise the fragment is
        // being recreated and rebinds to the rows held by HomeActivity without a network call.
        if (!home.is_friendfrag_loaded) {
            start_service();
        } else {
            // Restoring the counter makes the next last-item load ask for the page after the ones
            // already cached.
            page_count=home.friendActivityfrag_page_count;
            if(home.jsonarr.size()>0){
                if (adapter == null) {
                    // A new fragment instance has no adapter yet, so it is built directly over
                    // home.jsonarr, and later notifies redraw from that cached list.
                    adapter = new CustumAdapter(context, home.jsonarr);
                    list_items.setAdapter(adapter);
                }else if(list_items.getRefreshableView().getAdapter() == null){
                    list_items.setAdapter(adapter);
                }else {
                    adapter.notifyDataSetChanged();
                }
            }else{
                llNorecords.setVisibility(View.VISIBLE);
                txtcurrently.setText("Currently no activities from friends!");
            }
        }

        return view;
    }

    /**
     * The loaded flag is set only when a connection is present, so an offline first open leaves it
     * false and the next onCreateView fetches again. While offline only a toast is shown and no
     * request starts.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {
            home.is_friendfrag_loaded = true;
            new UserAsync().execute();
        }else{
            Utils.showCustomToastInCenter(context,getString(R.string.networkCheck));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Shows the invite options panel in place of the empty-list message.
            case R.id.invitefrnd:
                Utils.write("inviteee=====");
                llinvitefriend.setVisibility(View.VISIBLE);

                llNorecords.setVisibility(View.GONE);
                break;

            case R.id.invitefbfriend:
                Utils.write("fbclick====");

                // The SDK must be initialised before LoginManager and AppInviteDialog are used,
                // and sdkInitialize runs only when it has not been already.
                if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getActivity());}

                // Any Facebook login session is ended first, and the invite dialog is built 300 ms
                // later on the main thread.
                LoginManager.getInstance().logOut();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The invite link is read from saved preferences under
                        // Constants.Invite_URl and is empty if nothing was stored.
                        appLinkUrl = Utils.getSavedPreferences(context, Constants.Invite_URl,"");
                        previewImageUrl = "https://www.mydomain.com/my_invite_image.jpg";

                        // When canShow returns false, the tap shows nothing.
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

            case R.id.invitephonecontact:
                Utils.write("phoneclick===");
                // InviteContact starts only when the helper returns true for READ_CONTACTS, using
                // Constants.REQUEST_ID_CONTACT_PERMISSION as the request code; otherwise the tap
                // opens no screen.
                if (Utils.checkAndRequestPermissions(getActivity(), requestPermission, Constants.REQUEST_ID_CONTACT_PERMISSION)) {
                    Intent contact = new Intent(getActivity(),InviteContact.class);
                    startActivity(contact);
                }
                break;
            default:
                Utils.write("default=======");
                break;
        }
    }

    /**
     * Scrolls the list to its first row when a "RECEIVE_CLICK_FRIEND" broadcast arrives. The
     * scroll is posted to the list's own queue so it runs on the UI thread after any pending
     * layout.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : " + list_items);
            if(list_items!=null){
                list_items.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + list_items);
                        list_items.getRefreshableView().smoothScrollToPosition(0);
                    }
                });
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Utils.write("ResumeCharity");
        // Registered here and removed in onPause, so the receiver is active only while the
        // fragment is resumed. The two calls must stay paired, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_FRIEND"));
    }

    @Override
    public void onPause() {
        super.onPause();
        context.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Fetches one page of friend activity for the current page_count and merges it into both row
     * lists and the adapter.
     */
    class UserAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During a pull refresh the list header already shows progress, so the modal dialog
            // appears only for first loads and paging.
            if(!list_items.isRefreshing()){
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Set before the request so the last-item listener ignores scrolls until onPostExecute
            // reopens paging.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // userid falls back to an empty string when nothing is saved.
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid","")));
            nameValuePairs.add(new BasicNameValuePair("type","activity"));
            // page_count is read on the background thread when the request is built, so callers
            // must set it before execute(), as each caller here does.
            nameValuePairs.add(new BasicNameValuePair("page_no",page_count+""));
            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.GETACTIVIESOFFRIEND);
            // The raw response body goes to onPostExecute, and a null result skips all the parsing
            // there.
            return SimpleHTTPConnection.sendByPOST(URL.GETACTIVIESOFFRIEND, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the pull-to-refresh animation whether or not a refresh was running.
            list_items.onRefreshComplete();
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            // A page-1 response replaces everything, so the fragment's rows and the activity cache
            // are both emptied before anything is appended. This also covers a first load after a
            // restore.
            if(page_count == 1){
                jsonarr.clear();
                home.jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Saved on every response, including a failed one.
            home.friendActivityfrag_page_count = page_count;
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + result);
            try {
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    // Expects {"status":"success","info":[row, ...]}; any other status goes to the
                    // else branch below.
                    if(json.getString("status").equalsIgnoreCase("success")){
                        JSONArray jsondata = json.getJSONArray("info");
                        // Rows go on the end, so later pages follow earlier ones, and a non-empty
                        // page reopens paging.
                        if(jsondata.length()>0){
                            for(int i =0;i<jsondata.length();i++){
                                jsonarr.add(jsondata.getJSONObject(i));
                                home.jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                            llNorecords.setVisibility(View.GONE);
                        }else{
                            // An empty page marks the end of the list: iscomplete stays true, so
                            // scrolling to the bottom asks for nothing more. The empty message
                            // appears only if no rows were loaded at all.
                            iscomplete = true;

                            if(jsonarr.size() ==0){
                                Utils.write("===============jsonarr.size() IF");
                                llNorecords.setVisibility(View.VISIBLE);
                                txtcurrently.setText("Currently no activities from friends!");
                            }
                        }

                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The activity cache gets this page's rows as they are appended, so a
                        // restored view sees the same rows.
                        // The adapter keeps a reference to jsonarr rather than a copy, so
                        // notifying is enough to show appended rows.
                        if(adapter == null){
                            // The first successful response creates the adapter over jsonarr and
                            // attaches it to the list.
                            adapter = new CustumAdapter(context,jsonarr);
                            list_items.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else{


                        Utils.write("===============jsonarr.size() ELSE");
                        // A failed status shows the empty message only on page 1. On later pages
                        // the existing rows stay, and iscomplete remains true from onPreExecute.
                        if(page_count == 1){
                            llNorecords.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed body leaves the list as it was and iscomplete true.
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapter over a list of JSON rows. It uses none of ArrayAdapter's own item storage: the count
     * comes from the referenced list and each row is built straight from its JSON.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {


        Context context;
        ArrayList<JSONObject> jsonarr;
        /**
         * A single holder slot shared across rows, reassigned at the top of every getView call.
         */
        private Holder holder;


        /**
         * Keeps the given list by reference, so rows appended elsewhere appear after
         * notifyDataSetChanged().
         */
        CustumAdapter(Context con,ArrayList<JSONObject> json) {
            super(con, R.layout.row_friends);
            this.context = con;
            jsonarr=json;

        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
        }

        @Override
        public int getCount() {
            // The count is read live from the referenced list, so it grows as soon as rows are
            // appended, even before a notify.
            return this.jsonarr.size();
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * The views of one row, looked up once when the row is inflated and kept in the row's tag.
         */
        public class Holder {
            ImageView userProfileImage,charityImage,imgProfiletxt,charityImageCircle,imgProfiletxtCircle;
            TextView descriptionTv;
            RelativeLayout relL;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            holder = null;

            // New rows are inflated with their circle images and relL hidden, and the holder is
            // stored in the tag; recycled rows reuse the holder from their tag.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.row_friends, null);

                holder = new Holder();

                holder.userProfileImage = (ImageView) convertView.findViewById(R.id.userProfileImage);
                holder.charityImage = (ImageView) convertView.findViewById(R.id.charityImage);
                holder.imgProfiletxt = (ImageView) convertView.findViewById(R.id.imgProfiletxt);
                holder.charityImageCircle = (ImageView) convertView.findViewById(R.id.charityImageCircle);
                holder.charityImageCircle.setVisibility(View.GONE);
                holder.imgProfiletxtCircle = (ImageView) convertView.findViewById(R.id.imgProfiletxtCircle);
                holder.imgProfiletxtCircle.setVisibility(View.GONE);
                holder.descriptionTv = (TextView) convertView.findViewById(R.id.descriptionTv);
                holder.relL = (RelativeLayout) convertView.findViewById(R.id.relL);
                holder.relL.setVisibility(View.GONE);

                convertView.setTag(holder);
            }else {

                holder = (Holder) convertView.getTag();

            }
            try{

                // The user's avatar is loaded first for every row, with defaultprofilepic as the
                // fallback.
                DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getJSONObject("userdetail").getString("userimage"), holder.userProfileImage, R.drawable.defaultprofilepic);

                // Every optional image and relL is hidden before the branches below, because a
                // recycled row may still be showing views from an earlier row.
                holder.charityImage.setVisibility(View.GONE);
                holder.imgProfiletxt.setVisibility(View.GONE);
                holder.charityImageCircle.setVisibility(View.GONE);
                holder.imgProfiletxtCircle.setVisibility(View.GONE);
                holder.relL.setVisibility(View.GONE);

                // A "like" row shows its image_url as the square image whatever its category; only
                // rows of other types go on to the category checks.
                if (jsonarr.get(position).getString("type").equalsIgnoreCase("like")) {
                    DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("image_url"), holder.charityImage, R.drawable.defaultpic);
                    holder.charityImage.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                    holder.charityImageCircle.setVisibility(View.GONE);
                    holder.relL.setVisibility(View.GONE);
                    holder.imgProfiletxtCircle.setVisibility(View.GONE);
                    Utils.write("====CharityImageElse If: Type :" + jsonarr.get(position).getString("category"));

                }else if( jsonarr.get(position).getString("category").equalsIgnoreCase("charity")){

                    Utils.write("====CharityImage Category" + position + "===" + jsonarr.get(position).getString("charitylogo"));
                    Utils.write("====CharityImage" + position + "===" + jsonarr.get(position).getString("charitylogo"));


                 // org.json's getString turns a JSON null into the text "null", so that string is
                 // treated the same as an empty logo.
                 if (!TextUtils.isEmpty(jsonarr.get(position).getString("charitylogo")) && !jsonarr.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                        DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("charitylogo"), holder.charityImageCircle, R.drawable.oval_bg);
                        holder.charityImage.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.GONE);
                        holder.charityImageCircle.setVisibility(View.VISIBLE);
                        holder.imgProfiletxtCircle.setVisibility(View.GONE);
                        holder.relL.setVisibility(View.VISIBLE);
                    } else if (jsonarr.get(position).getString("charityname").length()>0) {
                     // Without a logo, a round badge shows the first letter of charityname,
                     // uppercased, on the row's "color"; a name of "hope" gives "H".
                     // Color.parseColor throws on an unparseable value, and the outer catch
                     // absorbs that.
                     drawable = TextDrawable.builder()
                             .buildRound((String.valueOf(jsonarr.get(position).getString("charityname").toUpperCase().charAt(0))), Color.parseColor(jsonarr.get(position).getString("color")));
                     holder.charityImageCircle.setVisibility(View.GONE);
                     holder.imgProfiletxtCircle.setVisibility(View.VISIBLE);
                     holder.charityImage.setVisibility(View.GONE);
                     holder.imgProfiletxt.setVisibility(View.GONE);
                     holder.imgProfiletxtCircle.setImageDrawable(drawable);
                     holder.relL.setVisibility(View.VISIBLE);
                    }else{
                        // With neither a logo nor a name, only the letter circle's background is
                        // tinted, and its visibility stays as reset above.
                        holder.imgProfiletxtCircle.setBackgroundColor(Color.parseColor(jsonarr.get(position).getString("color")));

                 }

                }else if( jsonarr.get(position).getString("category").equalsIgnoreCase("channel")){

                    Utils.write("==============Tesle if CHannel"+jsonarr.get(position).getString("category"));

                    // A channel without an image shows no picture.
                    if (!TextUtils.isEmpty(jsonarr.get(position).getString("image_url")) && !jsonarr.get(position).getString("image_url").equalsIgnoreCase("null")) {
                        DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("image_url"), holder.charityImageCircle, R.drawable.oval_bg);
                        holder.charityImage.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.GONE);
                        holder.charityImageCircle.setVisibility(View.VISIBLE);
                        holder.charityImage.setVisibility(View.GONE);
                        holder.relL.setVisibility(View.VISIBLE);
                    }

                }else if(jsonarr.get(position).getString("category").equalsIgnoreCase("hashtag")){

                    Utils.write("====CharityImageElse : Type :" + jsonarr.get(position).getString("category"));
                    // Hashtag rows use image_url as the square image, with defaultpic as the
                    // fallback.
                    DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("image_url"), holder.charityImage, R.drawable.defaultpic);
                    holder.charityImage.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                    holder.charityImageCircle.setVisibility(View.GONE);
                    holder.imgProfiletxtCircle.setVisibility(View.GONE);
                    holder.relL.setVisibility(View.GONE);
                    }




                    // The sentence is picked by category alone, separately from the image chain
                    // above, so a "like" row still gets its category's sentence. Rows in any other
                    // category leave descriptionTv unchanged.
                    if (jsonarr.get(position).getString("category").equalsIgnoreCase("charity")) {
                        String timeSt = jsonarr.get(position).getString("nslivedatetime");

                        // Names are wrapped in bold coloured font tags and the line is parsed by
                        // Html.fromHtml, giving "<time> - <user> subscribed to <charity>".
                        String charity = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("charityname") + "</font></b>";
                        String next = "<b><font color='#ffba53'>" + jsonarr.get(position).getJSONObject("userdetail").getString("fullname") + "</font></b>";
                        holder.descriptionTv.setText(Html.fromHtml(timeSt + " - " + next + " subscribed to " + charity));
                    }else if(jsonarr.get(position).getString("category").equalsIgnoreCase("post")) {
                        String timeS = jsonarr.get(position).getString("nslivedatetime");

                        // A post is credited to its charity when nscharityid is not empty, "null"
                        // or "0"; for example, a row whose nscharityid is "0" uses channel_name
                        // instead.
                        if (!TextUtils.isEmpty(jsonarr.get(position).getString("nscharityid")) && !jsonarr.get(position).getString("nscharityid").equalsIgnoreCase("null") && !jsonarr.get(position).getString("nscharityid").equalsIgnoreCase("0")){

                            Utils.write("=========IF"+ jsonarr.get(position).getString("charityname"));
                            String post = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("charityname") + "</font></b>";
                            String nex = "<b><font color='#ffba53'>" + jsonarr.get(position).getJSONObject("userdetail").getString("fullname") + "</font></b>";
                            holder.descriptionTv.setText(Html.fromHtml(timeS + " - " + nex + " liked  " + post+"'s Story"));

                        }else {
                            Utils.write("=========IF"+ jsonarr.get(position).getString("channel_name"));
                            String post = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("channel_name") + "</font></b>";
                            String nex = "<b><font color='#ffba53'>" + jsonarr.get(position).getJSONObject("userdetail").getString("fullname") + "</font></b>";
                            holder.descriptionTv.setText(Html.fromHtml(timeS + " - " + nex + " liked  " + post+"'s Story"));

                        }

                    }else if (jsonarr.get(position).getString("category").equalsIgnoreCase("channel")) {
                        String timeS = jsonarr.get(position).getString("nslivedatetime");

                        // Channel rows name the subscription by "title", whereas hashtag rows
                        // below use "Name".
                        String post = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("title") + "</font></b>";
                        String nex = "<b><font color='#ffba53'>" + jsonarr.get(position).getJSONObject("userdetail").getString("fullname") + "</font></b>";
                        holder.descriptionTv.setText(Html.fromHtml(timeS + " - " + nex + " subscribed to " + post));
                    }else if (jsonarr.get(position).getString("category").equalsIgnoreCase("hashtag")) {
                        String timeS = jsonarr.get(position).getString("nslivedatetime");
                        String post = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("Name") + "</font></b>";
                        String nex = "<b><font color='#ffba53'>" + jsonarr.get(position).getJSONObject("userdetail").getString("fullname") + "</font></b>";
                        holder.descriptionTv.setText(Html.fromHtml(timeS + " - " + nex + " subscribed to " + post));
                    }

                // Listeners are rebound on every getView, so the captured position matches the row
                // now shown in a recycled view.
                holder.userProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideSoftKeyboardOne(getActivity());

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        // Opens OtherProfile with the row's userdetail.userid under "message",
                        // replacing framelayout and pushing "other" on the back stack so Back
                        // returns to this list.
                        OtherProfile newsFragment=new OtherProfile();

                        Bundle b = new Bundle();
                try {
                    b.putString("message",jsonarr.get(position).getJSONObject("userdetail").getString("userid"));
                    Utils.write("friendid===="+jsonarr.get(position).getJSONObject("userdetail").getString("userid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    newsFragment.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, newsFragment);
                       fragmentTransaction.addToBackStack("other");
                        fragmentTransaction.commit();
                    }
                });


                // Charity rows open CharityProfileNew with their charityid, and channel rows open
                // ChannelPostActivity with the whole row; other categories do nothing.
                holder.charityImageCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            Utils.write("================Text DATA"+ jsonarr.get(position).getString("category"));
                        if (jsonarr.get(position).getString("category").equalsIgnoreCase("charity")) {

                            home.isCharity_Profile_loaded = false;

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            CharityProfileNew name=new CharityProfileNew();

                            Bundle b = new Bundle();
                            // CharityProfileNew receives "myprofile" as "MyProfile" along with the
                            // charity id under "message".
                            b.putString("myprofile","MyProfile");
                            try {
                                b.putString("message",jsonarr.get(position).getString("charityid"));
                                Utils.write("friendid===="+jsonarr.get(position).getString("charityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            name.setArguments(b);
                            fragmentTransaction.replace(R.id.framelayout, name);
                            fragmentTransaction.addToBackStack("charityprofile");
                            fragmentTransaction.commit();
                        }else if(jsonarr.get(position).getString("category").equalsIgnoreCase("channel")) {
                            Utils.write("hashtagclick====");
                            Utils.write("positionhash" + position);

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                            // Channel, post and hashtag screens slide in with custom enter and
                            // exit animations, while profile screens use the default transition.
                            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                            ChannelPostActivity name = new ChannelPostActivity();


                            Bundle b = new Bundle();
                            try {
                                // JSONObject.toString gives the row's JSON text, which the
                                // receiving screen gets under "singlepost".
                                b.putString("singlepost", jsonarr.get(position).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            name.setArguments(b);
                            fragmentTransaction.replace(R.id.framelayout, name);
                            fragmentTransaction.addToBackStack("singlepost");
                            fragmentTransaction.commit();
                        }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // The letter badge is made visible only in the charity branch of getView, so a tap
                // on it opens a charity profile.
                holder.imgProfiletxtCircle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utils.write("===========MY PROFILE");

                        home.isCharity_Profile_loaded = false;

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        CharityProfileNew name=new CharityProfileNew();

                        Bundle b = new Bundle();
                        b.putString("myprofile","MyProfile");
                        try {
                            b.putString("message",jsonarr.get(position).getString("charityid"));
                            Utils.write("friendid===="+jsonarr.get(position).getString("charityid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("charityprofile");
                        fragmentTransaction.commit();
                    }
                });

                // The square image opens a screen by category: a post opens SinglePost, a hashtag
                // HashtagActivity and a channel ChannelPostActivity, each with the full row JSON
                // under "singlepost", while a charity opens CharityProfileNew with its charityid.
                holder.charityImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                try {
                    if (jsonarr.get(position).getString("category").equalsIgnoreCase("post")) {
                        Utils.write("post====");
                        Utils.write("postclick====");

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                        SinglePost name = new SinglePost();


                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonarr.get(position).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();

                    } else if(jsonarr.get(position).getString("category").equalsIgnoreCase("hashtag")) {

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                        HashtagActivity name = new HashtagActivity();


                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonarr.get(position).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();

                    }else if(jsonarr.get(position).getString("category").equalsIgnoreCase("channel")) {

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                        ChannelPostActivity name = new ChannelPostActivity();


                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonarr.get(position).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();

                    }else if (jsonarr.get(position).getString("category").equalsIgnoreCase("charity")){


                        home.isCharity_Profile_loaded = false;

                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();


                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        CharityProfileNew name=new CharityProfileNew();

                        Bundle b = new Bundle();
                        b.putString("myprofile","MyProfile");
                        try {
                            b.putString("message",jsonarr.get(position).getString("charityid"));
                            Utils.write("friendid===="+jsonarr.get(position).getString("charityid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("charityprofile");
                        fragmentTransaction.commit();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                    }
                });

            }catch (Exception e){
                // Any missing key or bad colour in the row stops binding at that point, so the
                // rest of this row's text and listeners are not updated.
                e.printStackTrace();

            }

            // The row is returned even when binding stopped early, so the list never gets a null
            // view.
            return convertView;

        }


    }
}
