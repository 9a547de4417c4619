/*
 * Shows a pull-to-refresh list of friends' donations fetched page by page from the server, and
 * offers Facebook and phone-contact invites. onCreateView either starts the first fetch or, when
 * HomeActivity's is_frienddonation_frag flag is already set, rebuilds the list from the donation
 * list and page count that HomeActivity keeps, so coming back to the tab does not call the server
 * again. UserAsync posts the page number, appends each returned item to both the local jsonarr and
 * home.jsonarr_dona, and then creates or refreshes CustumAdapter. Pull-to-refresh restarts at page
 * 1, and reaching the last row asks for the next page while iscomplete is false. A broadcast
 * received while the fragment is resumed scrolls the list to the top.
 */
package com.enterprise.givo;

import android.Manifest;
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
import android.support.v4.app.FragmentTransaction;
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

public class FriendDonationfrag extends Fragment implements View.OnClickListener {

    View view;

    TextView no_recordsTv;

    /**
     * Rows loaded by this fragment instance; UserAsync appends each page here, and the paging
     * check reads its size.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();

    /**
     * True while a request is running and after a page comes back empty; while it is true,
     * reaching the last row loads nothing. UserAsync sets it in onPreExecute and clears it only
     * when a page has items.
     */
    boolean iscomplete = false;

    /**
     * 1-based page number sent as page_no; a value of 1 makes onPostExecute rebuild the list from
     * scratch.
     */
    private int page_count = 1;

    ProgressDialog progressDialog;

    LinearLayout llNorecords;
    TextView txtcurrently;
    CustumAdapter adapter;

    PullToRefreshListView list_items;

    Activity context;



    /**
     * Host activity, also used as a cache: its jsonarr_dona, friendDonationfrag_page_count and
     * is_frienddonation_frag outlive this fragment's view.
     */
    HomeActivity home;

    LinearLayout llinvitefriend,invitefbfriend,invitephonecontact;

    Button invitefrnd;
    TextView emptyView;

    ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.connections_listing, container, false);

        context = getActivity();
        cd=new ConnectionDetector(context);

        list_items = (PullToRefreshListView) view.findViewById(R.id.list_items);
        home = (HomeActivity) getActivity();
        home.setHeader("Friends");
        emptyView= (TextView) view.findViewById(R.id.emptyView);
        llNorecords = (LinearLayout) view.findViewById(R.id.llNorecords);
        invitefrnd= (Button) view.findViewById(R.id.invitefrnd);
        txtcurrently= (TextView) view.findViewById(R.id.txtcurrently);
        llinvitefriend= (LinearLayout) view.findViewById(R.id.llinvitefriend);
        invitefbfriend= (LinearLayout) view.findViewById(R.id.invitefbfriend);
        invitephonecontact= (LinearLayout) view.findViewById(R.id.invitephonecontact);
        invitephonecontact.setOnClickListener(this);
        invitefbfriend.setOnClickListener(this);
        invitefrnd.setOnClickListener(this);
        progressDialog = new ProgressDialog(context);

        list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Resetting to page 1 makes onPostExecute clear both lists before appending, so a
                // refresh replaces the rows rather than extending them.
                page_count = 1;
                jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new UserAsync().execute();
            }
        });
        list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    // Another page is requested only when the loaded count is a multiple of 10.
                    // For example, 20 rows moves page_count from 2 to 3, while at 27 rows nothing
                    // is requested.
                    if (jsonarr.size() % 10 == 0) {
                        page_count += 1;
                        new UserAsync().execute();
                    }
                }
            }
        });
        // On the first visit this fetches page 1 and sets the flag; later visits reuse
        // HomeActivity's saved rows and page count instead.
        if (!home.is_frienddonation_frag) {
            start_service();
        } else {
            page_count = home.friendDonationfrag_page_count;
            if (home.jsonarr_dona.size() > 0) {
                if (adapter == null) {
                    // This adapter wraps home.jsonarr_dona directly, not the local jsonarr, so it
                    // shows what earlier visits loaded.
                    adapter = new CustumAdapter(context, home.jsonarr_dona);
                    list_items.setAdapter(adapter);
                } else if (list_items.getRefreshableView().getAdapter() == null) {
                    list_items.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                // The cache flag is set but no rows were saved, so the empty-state panel is shown.
                llNorecords.setVisibility(View.VISIBLE);
                txtcurrently.setText("Currently no donations from friends!");
            }
        }
        return view;
    }


    /**
     * The cache flag is set only when a request actually starts; when offline only a toast
     * appears, so the next visit tries again.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {
            home.is_frienddonation_frag = true;
            new UserAsync().execute();
        } else {
            Utils.showCustomToastInCenter(context, this.getString(R.string.networkCheck));
        }
    }

    /**
     * READ_CONTACTS, checked before InviteContact is opened.
     */
    String[] requestPermission=new String[]{
            Manifest.permission.READ_CONTACTS,
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.invitefrnd:
                Utils.write("inviteee=====");
                // Swaps the empty-state panel for the invite choices.
                llinvitefriend.setVisibility(View.VISIBLE);
                llNorecords.setVisibility(View.GONE);


                break;
            case R.id.invitefbfriend:
                Utils.write("fbclick====");

                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getActivity());
                }
                // Logs out any current Facebook session first; the invite dialog is then built
                // after a 300 ms delay on the main thread.
                LoginManager.getInstance().logOut();

                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The invite link comes from saved preferences and defaults to an empty
                        // string; nothing is shown when AppInviteDialog.canShow() is false.
                        appLinkUrl = Utils.getSavedPreferences(context,Constants.Invite_URl,"");
                        previewImageUrl = URL.Preview_Img_Invite;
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
                // Returns whether the permission is already granted and requests it otherwise;
                // InviteContact is started here only in the granted case.
                boolean  isReadPermission = Utils.checkAndRequestPermissions(getActivity(),requestPermission, Constants.REQUEST_ID_CONTACT_PERMISSION);
                if (isReadPermission) {
                    Intent contact=new Intent(getActivity(),InviteContact.class);
                    startActivity(contact);

                }

                break;
            default:
                Utils.write("default=======");
                break;
        }
    }

    /**
     * Filled in by the delayed Facebook runnable just before the invite content is built.
     */
    String appLinkUrl, previewImageUrl;

    /**
     * Adapter over a list of donation JSON objects. It passes no items to ArrayAdapter and
     * overrides getCount with the list's size instead, so rows come from the list given to the
     * constructor, either the local jsonarr or home.jsonarr_dona.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {

        Context context;
        ArrayList<JSONObject> jsonarr;
        private Holder holder;

        CustumAdapter(Context context, ArrayList<JSONObject> jsonarr) {
            super(context, R.layout.row_friends);
            this.context = context;
            this.jsonarr = jsonarr;
        }


        @Override
        public int getCount() {
            return jsonarr.size();
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> list) {

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View rowView, ViewGroup parent) {
            // Views are looked up once per inflated row and kept in its tag, and recycled rows
            // reuse them. Both charity circles start hidden, and each row decides below which one
            // to show.
            holder = null;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_donation_frag, null);
                holder = new Holder();

                // initializing all views
                holder.userProfileImage = (ImageView) rowView.findViewById(R.id.userProfileImage);
                holder.charityImageCircle = (ImageView) rowView.findViewById(R.id.charityImageCircle);
                holder.charityImageCircle.setVisibility(View.GONE);
                holder.imgProfiletxtCircle = (ImageView) rowView.findViewById(R.id.imgProfiletxtCircle);
                holder.imgProfiletxtCircle.setVisibility(View.GONE);
                holder.descriptionTv = (TextView) rowView.findViewById(R.id.descriptionTv);

                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }
            try {

                // Reads userdetail.userimage, charityname, charitylogo, color, donationdatetime,
                // userdetail.fullname, donationamount and donationcurrency.currency_code. A
                // missing key or an unparsable colour throws, and the catch leaves the row with
                // whatever was set so far, which on a recycled row may still be the previous row's
                // content.
                DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getJSONObject("userdetail").getString("userimage"), holder.userProfileImage, R.drawable.defaultprofilepic);
                String test = jsonarr.get(position).getString("charityname").toUpperCase();

                // A logo counts as present unless it is empty or the literal text "null"; then the
                // logo image is shown, otherwise a round letter badge.
                if (!TextUtils.isEmpty(jsonarr.get(position).getString("charitylogo")) && !jsonarr.get(position).getString("charitylogo").equalsIgnoreCase("null") ) {
                    holder.charityImageCircle.setVisibility(View.VISIBLE);
                    holder.imgProfiletxtCircle.setVisibility(View.GONE);

                    DownloadImageTask.loadImageFromURL(context, jsonarr.get(position).getString("charitylogo"), holder.charityImageCircle, R.drawable.oval_bg);


                } else {
                    if (test.length() > 0) {

                        // The badge shows the first letter of the uppercased name, e.g. "red
                        // cross" gives "R", drawn on the colour string the server sent for the
                        // row.
                        char firstletter = test.charAt(0);
                        TextDrawable textDrawable = TextDrawable.builder().buildRound("" + firstletter, Color.parseColor(jsonarr.get(position).getString("color")));
                        holder.charityImageCircle.setVisibility(View.GONE);
                        holder.imgProfiletxtCircle.setVisibility(View.VISIBLE);
                        holder.imgProfiletxtCircle.setImageDrawable(textDrawable);
                    } else {
                        // With an empty charity name there is no letter; only the background
                        // colour is set, and the badge's visibility is not changed here.
                        holder.imgProfiletxtCircle.setBackgroundColor(Color.parseColor(jsonarr.get(position).getString("color")));
                    }
                }
                String timeSt = "<b><font color='#595959'>"+jsonarr.get(position).getString("donationdatetime")+"</font></b>";
                String nex = "<b><font color='#ffba53'>"+jsonarr.get(position).getJSONObject("userdetail").getString("fullname")+"</font></b>";
                String next1 = "<b><font color='#ffba53'>" + jsonarr.get(position).getString("charityname") + "</font></b>";
                String amount =  jsonarr.get(position).getString("donationamount");
                // For example, "25.00" becomes "25", while "25.50" and "25" stay as they are; an
                // empty amount skips this step.
                if (!TextUtils.isEmpty(jsonarr.get(position).getString("donationamount")))
                {
                    // drop a ".00" fraction; amounts without a fraction stay as they are
                    if(amount.split("\\.").length > 1 && amount.split("\\.")[1].equalsIgnoreCase("00"))
                    {
                        amount = amount.split("\\.")[0];
                    }
                    else{
                        amount = jsonarr.get(position).getString("donationamount") ;

                    }
                }
                // Html.fromHtml renders the bold coloured spans, giving text such as "<time> -
                // <name> donated <code>  25 to <charity>".
                holder.descriptionTv.setText(Html.fromHtml(timeSt+ " - "+nex+" donated "+jsonarr.get(position).getJSONObject("donationcurrency").getString("currency_code") + "  " + amount+ " to "+next1));


            } catch (Exception ex) {
                ex.printStackTrace();

            }

            // Listeners are attached again on every getView, so the captured position always
            // matches the row now bound. Both charity views open the same charity profile.
            holder.charityImageCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home.isCharity_Profile_loaded = false;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                    CharityProfileNew fragment1 = new CharityProfileNew();
                    Bundle args = new Bundle();
                    args.putString("myprofile", "MyProfile");
                    try {
                        // The charity id is passed under "message"; if the key is missing, the
                        // profile opens without it.
                        args.putString("message", jsonarr.get(position).getString("charityid"));
                        Utils.write("friendid====" + jsonarr.get(position).getString("charityid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment1.setArguments(args);
                    // Replaces the activity's main container and adds the step to the back stack,
                    // so Back returns to this list.
                    fragmentTransaction.replace(R.id.framelayout, fragment1);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                }
            });

            // Same navigation as the logo click, for rows that show the letter badge instead.
            holder.imgProfiletxtCircle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    home.isCharity_Profile_loaded = false;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                    CharityProfileNew fragment1 = new CharityProfileNew();
                    Bundle args = new Bundle();
                    args.putString("myprofile", "MyProfile");
                    try {
                        args.putString("message", jsonarr.get(position).getString("charityid"));
                        Utils.write("friendid====" + jsonarr.get(position).getString("charityid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment1.setArguments(args);
                    fragmentTransaction.replace(R.id.framelayout, fragment1);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                }
            });

            holder.userProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                    OtherProfile fragment1 = new OtherProfile();
                    Bundle args = new Bundle();
                    try {
                        // The donor's userdetail.userid is passed under "message" to OtherProfile.
                        args.putString("message", jsonarr.get(position).getJSONObject("userdetail").getString("userid"));
                        Utils.write("friendid====" + jsonarr.get(position).getJSONObject("userdetail").getString("userid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragment1.setArguments(args);

                    fragmentTransaction.replace(R.id.framelayout, fragment1);
                    fragmentTransaction.addToBackStack("otherprofile");
                    fragmentTransaction.commit();

                }
            });

            return rowView;
        }

        /**
         * Per-row view cache stored in the row's tag.
         */
        public class Holder {
            ImageView userProfileImage, charityImageCircle;
            public ImageView imgProfiletxtCircle;
            TextView descriptionTv;

        }
    }

    /**
     * Fetches one page, using the value page_count has when doInBackground runs.
     */
    class UserAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During pull-to-refresh the list's own indicator is shown instead of the blocking
            // dialog.
            if (!list_items.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);

            }
            // Blocks last-row paging until this response is handled, so scrolling cannot fire
            // duplicate requests for the same page.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            // The POST body holds the stored userid, type "donation" and page_no; the raw response
            // text is passed on to onPostExecute.
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("type", "donation"));
            nameValuePairs.add(new BasicNameValuePair("page_no","" + page_count));
            Utils.write("-=====NameValue_For_Likes" + nameValuePairs + URL.GETACTIVIESOFFRIEND);
            return SimpleHTTPConnection.sendByPOST(URL.GETACTIVIESOFFRIEND, nameValuePairs);

        }

        @Override
        protected void onPostExecute(String jsonnObj) {
            super.onPostExecute(jsonnObj);
            list_items.onRefreshComplete();
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Page 1 replaces everything, including the cached list on HomeActivity.
            if (page_count == 1) {
                jsonarr.clear();
                home.jsonarr_dona.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Saved so that a later visit continues paging from the same page.
            home.friendDonationfrag_page_count = page_count;

            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + jsonnObj);
            try {
                // A null response leaves iscomplete true, so paging stays blocked until a
                // pull-to-refresh, which does not check the flag.
                if (jsonnObj != null) {
                    JSONObject jsonObject = new JSONObject(jsonnObj);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                        JSONArray jsondata = jsonObject.getJSONArray("info");
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                // Each item goes into both lists so that the HomeActivity cache
                                // mirrors what this fragment shows.
                                jsonarr.add(jsondata.getJSONObject(i));
                                home.jsonarr_dona.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                            llNorecords.setVisibility(View.GONE);
                        } else {
                            // An empty page ends paging; the empty-state panel appears only if no
                            // rows were loaded at all.
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                llNorecords.setVisibility(View.VISIBLE);
                                txtcurrently.setText("Currently no donations from friends!");
                            }
                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // The first successful response creates the adapter over the local
                        // jsonarr.
                        if (adapter == null) {
                            adapter = new CustumAdapter(context, jsonarr);
                            list_items.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // For a non-success status the empty state is shown only on page 1; on
                        // later pages the loaded rows stay and iscomplete remains true.
                        if (page_count == 1) {
                            llNorecords.setVisibility(View.VISIBLE);
                            txtcurrently.setText("Currently no donations from friends!");
                        }
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Scrolls the list back to the top when RECEIVE_CLICK_FRIEND is broadcast; posting to the list
     * runs the scroll on the UI thread after any pending layout.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : " + list_items);
            if (list_items != null) {
                list_items.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + list_items);
                        final ListView lv = list_items.getRefreshableView();
                        lv.smoothScrollToPosition(0);
                    }
                });
            }
        }
    };
    /**
     * Registers the scroll-to-top receiver while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.write("ResumeCharity");
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_FRIEND"));
    }

    /**
     * Unregisters the scroll-to-top receiver when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        context.unregisterReceiver(broadcastReceiver);
    }


}
