/*
 * Shows the user's own profile page. A MyProfileWeb task posts the saved user id and a page number
 * to the profile endpoint. set_data turns the JSON reply into the name fields, avatar,
 * subscription count, favourite-charity badge and donation rows, and copies many values into saved
 * preferences and HomeActivity's static arrays. HomeActivity's is_profile_loaded and three
 * subscription flags decide whether a new view refetches or redraws from the cached reply:
 * start_service sets is_profile_loaded, a successful load clears the three flags, and onDestroy
 * clears is_profile_loaded when it cancels a load. Clicks replace the content frame with other
 * fragments, and donation rows first ask the server whether a charity still exists before opening
 * it.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import common.ConnectionDetector;
import common.Constants;
import common.CustomListView;
import common.DownloadImageTask;
import common.GivoApplication;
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
 * One onClick switch serves every view that registers this fragment as its listener in
 * onCreateView.
 */
public class MyProfile extends Fragment implements OnClickListener {

    TextView subscription, Following;

    /**
     * The pull-to-refresh wrapper. Its inner ScrollView, reached through getRefreshableView, is
     * what gets scrolled to the top.
     */
    private PullToRefreshScrollView scrollView;
    View focus_view;
    /**************Other Declaration******************/
    String removebtn = "", img = "", id = "";
    /**
     * name and img are tested together in onActivityResult. When both are empty, the profile is
     * reloaded and the badge is reset to the plus icon; otherwise they draw the badge.
     */
    String name = "";
    String phonenumber = "1234";
    /**
     * Sent as page_no with each profile request. Nothing here changes it, so every request asks
     * for page 1.
     */
    int page = 1;
    /**
     * The full name from the last parsed reply, handed to the header in onResume. It is null until
     * set_data first succeeds in this instance.
     */
    String fullnameu;

    /**
     * Donation rows taken from donationdetail. The adapter holds this same list object, so the
     * clear at the start of set_data also empties the adapter's data until the list is refilled.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<>();
    /**
     * Rebuilt in set_data in the same order as HomeActivity.dataArray, so an index into one
     * matches the other.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<>();
    Activity context;
    ConnectionDetector cd;
    /**
     * A single non-cancelable progress dialog shared by all three tasks. Each task shows it in
     * onPreExecute and dismisses it when it finishes or fails.
     */
    ProgressDialog dialog;
    HomeActivity homeActivity;
    /**
     * Only the profile task is kept here, so that a running one can be cancelled before a new one
     * starts.
     */
    MyProfileWeb myAsyncTask;

    View rootView;
    /**
     * Parsed from Total_charity_follow in set_data. It is zero until a load succeeds, so a click
     * on the subscription count shows the no-subscription toast before then.
     */
    private int followCount;

    // Header
    private ImageView back_btn, filtericon;
    private TextView header_text;
    private String donation = "";
    /**
     * The last reply that parsed as JSON, whatever its status. Passing null to set_data throws
     * inside its try; the catch swallows the error and leaves the views as inflated.
     */
    JSONObject obj;

    ImageView tickright, imgProfiletxt;
    ImageView btnsetting, charitylogo, imgProfile, exclamation;
    TextView charityname, statusAnonym;
    CustumAdapter adapter;
    CustomListView listView;
    TextView currentlysupporting, username, fullname;
    String user = "";
    JSONObject info = new JSONObject();
    /**
     * The uppercased first letter of the favourite charity's name, used for its round text avatar.
     */
    char first;
    /**
     * Handles the "RECEIVE_CLICK_PROFILE" broadcast by scrolling the page back to the top.
     * onResume registers it and onPause unregisters it, so it only acts while this fragment is
     * resumed.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Utils.write("===========LIST ITEM  : 2131689766");

            // scrollView is assigned in onCreateView, so it is null only if the broadcast arrives
            // before a view exists.
            if (scrollView != null)
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + scrollView);
                        // fullScroll moves to the top and may shift focus. scrollTo then pins the
                        // offset at exactly 0.
                        scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
                        scrollView.getRefreshableView().scrollTo(0, 0);
                    }
                });

        }
    };

    /**
     * Binds the views, wires the listeners, hides header controls that belong to other screens,
     * then either fetches the profile or redraws the cached reply.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_my_profile, container,
                false);

        btnsetting = (ImageView) rootView.findViewById(R.id.btnsetting);

        context = getActivity();
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // HomeActivity. Every flag and static array used below lives on that class.
        homeActivity = (HomeActivity) getActivity();
        GivoApplication.setScreen("My Profile View");
        currentlysupporting = (TextView) rootView.findViewById(R.id.currentlysupporting);
        statusAnonym = (TextView) rootView.findViewById(R.id.statusAnonym);
        listView = (CustomListView) rootView.findViewById(R.id.listView);
        listView.setExpanded(true);
        username = (TextView) rootView.findViewById(R.id.username);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);
        fullname = (TextView) rootView.findViewById(R.id.fullname);
        imgProfile = (ImageView) rootView.findViewById(R.id.imgProfile);
        imgProfiletxt = (ImageView) rootView.findViewById(R.id.imgProfiletxt);
        charityname = (TextView) rootView.findViewById(R.id.charityname);
        charitylogo = (ImageView) rootView.findViewById(R.id.charitylogo);
        exclamation = (ImageView) rootView.findViewById(R.id.exclamation);
        charitylogo.setOnClickListener(this);
        subscription = (TextView) rootView.findViewById(R.id.subscription);
        Following = (TextView) rootView.findViewById(R.id.Following);
        // tickright belongs to the activity layout and is used without a null check, so that
        // layout must contain it or the hide below throws.
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        Utils.write("imgeeee" + Utils.getSavedPreferences(context, "userimage", ""));
        Utils.write("NOSUB===" + Utils.getSavedPreferences(context, "nosub", ""));

        scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);

        btnsetting.setOnClickListener(this);
        currentlysupporting.setOnClickListener(this);
        imgProfiletxt.setOnClickListener(this);
        subscription.setOnClickListener(this);
        Following.setOnClickListener(this);
        // A non-cancelable dialog stops the user from dismissing it mid-request. Only the tasks
        // close it.
        dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        tickright.setVisibility(View.GONE);

        this.context = context;
        cd = new ConnectionDetector(context);

        // These header views come from the activity layout and may be absent, which is why each
        // one is null-checked before it is hidden.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        header_text = (TextView) getActivity().findViewById(R.id.header_text);

        if (back_btn != null)
            back_btn.setVisibility(View.GONE);

        if (filtericon != null)
            filtericon.setVisibility(View.GONE);

        Utils.write("=================ON CREATE PROFILE");

        Utils.write("inmy profle");




        // The first visit always fetches the profile, as does the next one after Settings or Home's
        // return from a push's profile cleared is_profile_loaded. Later visits refetch only if a charity,
        // channel or hashtag subscription changed, and otherwise redraw from the cached obj. The
        // cached obj is an instance field, so a newly created fragment holds null there.
        if (!homeActivity.is_profile_loaded) {

            start_service();
        } else {

            if (homeActivity.isCharitySubscribed || homeActivity.isCHannelSubs || homeActivity.isHashtagSubcribed) {

                start_service();
            } else {
                set_data(obj);
            }
        }


        listView.requestDisallowInterceptTouchEvent(true);

        // A pull reloads the profile even when is_profile_loaded is already true. It does not
        // touch that flag.
        scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {


            @Override

            public void onRefresh(
                    final PullToRefreshBase<ScrollView> refreshView) {


                // Do work to refresh the list here.
                if (cd.isConnectingToInternet()) {

                    if (myAsyncTask != null
                            && myAsyncTask.getStatus() == Status.RUNNING) {
                        // cancel(true) interrupts the background call. A cancelled AsyncTask skips
                        // onPostExecute, so the old reply never reaches set_data.
                        myAsyncTask.cancel(true);
                        // The cancelled task will not close the dialog itself, because its
                        // onPostExecute is skipped, so it is closed here before the new task shows
                        // it again.
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }
                    myAsyncTask = new MyProfileWeb();
                    myAsyncTask.execute();

                } else {

                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }

            }
        });

        return rootView;
    }


    /**
     * Starts a profile load when online and marks the profile as loaded before the reply arrives.
     * Offline, the flag stays as it was, so the next onResume tries again.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {

            if (myAsyncTask != null
                    && myAsyncTask.getStatus() == Status.RUNNING) {
                myAsyncTask.cancel(true);
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }

            // The flag is set even if the request later fails. A failed load is then retried only
            // by a pull, by onDestroy cancelling a running task, or by HomeActivity clearing the
            // flag.
            homeActivity.is_profile_loaded = true;
            myAsyncTask = new MyProfileWeb();
            myAsyncTask.execute();

        } else {
            Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Utils.write("=========ON RESUME PROFILE");
        // fullnameu is still null here on the first resume, because the load started in
        // onCreateView has not finished yet.
        homeActivity.setHeader(fullnameu);
        // Home clears the flag on its return from a push's profile, while this tab may stay on screen.
        if (!homeActivity.is_profile_loaded) {
            start_service();
        }
        // Registered through the activity and unregistered in onPause through getActivity(), which
        // is the same object, so each registration has a matching removal.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_PROFILE"));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens Settings in the main frame with slide animations. It is added to the back
            // stack, so Back returns to this profile.
            case R.id.btnsetting: {
                if (cd.isConnectingToInternet()) {

                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right)
                            .replace(R.id.framelayout, new Setting(), null)
                            .addToBackStack(null).commit();
                } else {
                    Utils.showToast(context, "No network connection");

                }
            }
            break;

            // The logo opens a charity only while charityname is visible, which means set_data or
            // onActivityResult found a favourite with a name.
            case R.id.charitylogo:
                if (charityname.getVisibility() == View.VISIBLE) {

                    // This one charity id opens StoriesProfile in the container that holds this
                    // fragment's view. Every other id opens CharityProfileNew in framelayout.
                    if (id.equalsIgnoreCase("42")) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        StoriesProfile name = new StoriesProfile();
                        Bundle b = new Bundle();

                        b.putString("charityid", id);

                        name.setArguments(b);
                        fragmentTransaction.replace(((ViewGroup) getView().getParent()).getId(), name);
                        fragmentTransaction.addToBackStack("charityprofile");
                        fragmentTransaction.commit();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        CharityProfileNew name = new CharityProfileNew();
                        Bundle b = new Bundle();
                        b.putString("myprofile", "MyProfile");
                        b.putString("message", id);
                        Utils.write("friendid====" + id);
                        name.setArguments(b);
                        fragmentTransaction.replace(R.id.framelayout, name);
                        fragmentTransaction.addToBackStack("charityprofile");
                        fragmentTransaction.commit();
                    }
                    break;
                }
                // With no charity shown, the logo opens the currently supporting list

            case R.id.currentlysupporting:


                if (cd.isConnectingToInternet()) {

                    // dataArray is the static charitydetail array that set_data stores. When it is
                    // empty, a popup offers a charity search instead of the list.
                    if (HomeActivity.dataArray.length() == 0) {
                        toastcorrectpass();
                    } else {
                        Intent intent = new Intent(context, CurrentlySupporting.class);
                        // The array travels as a JSON string because intent extras cannot carry a
                        // JSONArray.
                        intent.putExtra("charityArray", HomeActivity.dataArray.toString());
                        Utils.write("iffqnfkq==" + HomeActivity.dataArray);
                        // Started from the fragment so that the result with code 123 comes back to
                        // this fragment's onActivityResult.
                        startActivityForResult(intent, 123);
                    }
                } else {
                    Utils.showToast(context, "No network connection");
                }
                break;

            // The text avatar stands in for the logo when the favourite has no image. It always
            // opens CharityProfileNew with id, without the visibility test or the special id that
            // charitylogo checks.
            case R.id.imgProfiletxt: {
                FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                CharityProfileNew namep = new CharityProfileNew();
                Bundle b = new Bundle();
                b.putString("myprofile", "MyProfile");
                b.putString("message", id);
                Utils.write("friendid====" + id);
                namep.setArguments(b);
                fragmentTransaction3.replace(R.id.framelayout, namep);
                fragmentTransaction3.addToBackStack("charityprofile");

                fragmentTransaction3.commit();
            }
            break;

            // Unlike the other targets, this one opens without a network check.
            case R.id.Following: {
                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                ConnectionFragment name = new ConnectionFragment();
                fragmentTransaction2.replace(R.id.framelayout, name);
                fragmentTransaction2.addToBackStack("SubscriptionCharityProfile");
                fragmentTransaction2.commit();
            }
            break;

            case R.id.subscription:
                if (cd.isConnectingToInternet()) {
                    Utils.write("====DATA ARRAY " + followCount);
                    // followCount comes from Total_charity_follow. A value of zero shows a toast
                    // instead of opening the subscriptions screen.
                    if (followCount != 0) {
                        FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        SubscriptionCharityProfileNew name = new SubscriptionCharityProfileNew();
                        Bundle bundle = new Bundle();
                        bundle.putString("fromOtherProfile", "fromOtherProfile");
                        // Copies the user's own id into the idfrnd preference before the
                        // subscriptions screen opens.
                        Utils.savePreferences(context, "idfrnd", Utils.getSavedPreferences(context, "userid", ""));
                        name.setArguments(bundle);
                        fragmentTransaction1.replace(R.id.framelayout, name);
                        fragmentTransaction1.addToBackStack("SubscriptionCharityProfile");
                        fragmentTransaction1.commit();
                    } else {
                        Utils.showToast(getActivity(), "No charity subscribed yet.");
                    }

                } else {
                    Utils.showToast(context, "No network connection");
                }
                break;
            default:
                break;
        }

    }

    /**
     * back_btn is assigned in onCreateView, so on the first attach it is still null. The hide only
     * takes effect when this same instance is attached again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (back_btn != null)
            back_btn.setVisibility(View.GONE);
    }


    /**
     * Posts userid and page_no to URL.MYPROFILE off the UI thread, then parses and draws the reply
     * on the UI thread.
     */
    private class MyProfileWeb extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        protected String doInBackground(String... arg0) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("page_no", page + ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.MYPROFILE);
            // The result is the response body. onPostExecute treats the literal "Simple HTTP
            // Connection Error" as a failed request.
            return SimpleHTTPConnection.sendByPOST(URL.MYPROFILE,
                    nameValuePair);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            if (dialog.isShowing())
                dialog.dismiss();

            // Called for every reply, so the pull indicator stops whether or not a pull started
            // this load.
            scrollView.onRefreshComplete();

            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {

                try {

                    // obj is stored before the status test, so a parsed reply with a non-true
                    // status still becomes the cached reply that later redraws use.
                    obj = new JSONObject(result);

                    if (obj.getString("status").equalsIgnoreCase("true")) {
                        // The subscription flags are cleared only on a true status. After any
                        // other outcome they keep their values, and the next visit with
                        // is_profile_loaded set fetches again.
                        homeActivity.isCharitySubscribed = false;
                        homeActivity.isCHannelSubs = false;
                        homeActivity.isHashtagSubcribed = false;
                        set_data(obj);

                    } else {

                        if (dialog.isShowing())
                            dialog.dismiss();

                    }


                } catch (JSONException e) {

                    if (dialog.isShowing())
                        dialog.dismiss();

                    Log.getStackTraceString(e);
                }
            }

        }

    }

    /**
     * Copies one profile reply into the views, preferences and HomeActivity statics, step by step.
     * The single catch at the end swallows any missing key or bad value, so everything after the
     * failing step keeps its old state.
     */
    public void set_data(JSONObject obj) {


        // Cleared first because the list is refilled from donationdetail below. If a later key is
        // missing, the list stays empty while the adapter still holds it.
        jsonarr.clear();

        try {

            // This local shadows the info field, and the field is never touched here.
            JSONObject info = obj.getJSONObject("info");

            user = info.getString("username");
            // org.json returns the text "null" for a JSON null, so both an empty id and a null one
            // are saved as "No" under linkf.
            if (TextUtils.isEmpty(info.getString("facebookid")) || info.getString("facebookid").equalsIgnoreCase("null")) {
                Utils.savePreferences(context, "linkf", "No");
                Utils.write("faceNo==" + info.getString("facebookid"));
            } else {
                Utils.savePreferences(context, "linkf", "Yes");

                Utils.write("bbbbbb===" + Utils.getSavedPreferences(context, "linkf", ""));
                Utils.write("face==" + info.getString("facebookid"));

            }

            if (TextUtils.isEmpty(info.getString("twitterusername")) || info.getString("twitterusername").equalsIgnoreCase("null")) {
                Utils.savePreferences(context, "linkt", "No");
                Utils.write("TwitterLinksetting==" + Utils.getSavedPreferences(context, "linkt", ""));

                Utils.write("twitterno==" + info.getString("twitterusername"));

            } else {
                Utils.savePreferences(context, "linkt", "Yes");
                Utils.write("twitteryes==" + info.getString("twitterusername"));

            }


            String msginvite = info.getString("invitation_msg");
            Utils.write("msffff===" + msginvite);
            Utils.savePreferences(context, "invitation_msg", msginvite);
            Utils.write("InviteContact==" + Utils.getSavedPreferences(context, "invitation_msg", ""));
            // substring(0) yields the whole string, so only the lowercasing changes it. For
            // example, "JaneD" is shown as "janed".
            String userrr = user.substring(0).toLowerCase();
            username.setText(userrr);
            fullname.setText(info.getString("fullname"));
            Utils.write("fullnameinfo===" + info.getString("fullname"));
            fullnameu = info.getString("fullname");
            // The name is saved from the TextView. The adapter reads this preference to build each
            // donation sentence.
            Utils.savePreferences(context, "fullname", fullname.getText().toString());
            header_text.setText(info.getString("fullname"));
            Utils.savePreferences(context, "new_follower", info.getString("new_followers"));
            // The exclamation mark shows only when new_followers is exactly "1".
            if (Utils.getSavedPreferences(context, "new_follower", "").equalsIgnoreCase("1")) {
                exclamation.setVisibility(View.VISIBLE);
            } else {
                exclamation.setVisibility(View.GONE);
            }
            String userimg = info.getString("userimage");

            Utils.savePreferences(context, Constants.anonymDonation, info.getString("anondonations"));
            Utils.savePreferences(context, Constants.AnnonyStatus, info.getString("anonactivities"));
            Utils.savePreferences(context, Constants.PUSHNOTIFICATION, info.getString("pushnotification"));
            Utils.write("PushNotification====" + info.getString("pushnotification"));
            // The same Total_charity_follow value is parsed into followCount further down.
            subscription.setText("Subscriptions: " + info.getString("Total_charity_follow"));

            JSONArray projects = obj.getJSONArray("donationdetail");


            // jsonarr was just cleared and gets one entry per element of projects, in the same
            // order.
            if (projects.length() > 0) {

                for (int i = 0; i < projects.length(); i++) {

                    jsonarr.add(projects.getJSONObject(i));
                }


            } else {
                statusAnonym.setText("No Activity Yet");
                statusAnonym.setVisibility(View.VISIBLE);
            }
            Utils.write("=====jsonarrSize" + jsonarr.size());

            // jsonarr's size equals the length of projects, so this repeats the test above and
            // settles the final visibility of the empty-state text.
            if (jsonarr.size() > 0) {
                Utils.write("visibley");
                statusAnonym.setVisibility(View.GONE);
            } else {
                Utils.write("visibleno");
                statusAnonym.setText("No Activity Yet");
                statusAnonym.setVisibility(View.VISIBLE);
            }


            // An empty userimage leaves the previously saved image preference in place.
            if (!TextUtils.isEmpty(userimg)) {
                Utils.savePreferences(context, "userimage", userimg);

            }

            // A new adapter is built over the same jsonarr object on every call.
            adapter = new CustumAdapter(context, jsonarr);
            listView.setAdapter(adapter);


            // These static arrays are shared with other screens. The currentlysupporting click and
            // CurrentlySupporting read dataArray.
            HomeActivity.dataArray = obj.getJSONArray("charitydetail");
            HomeActivity.dataChannel = obj.getJSONArray("channeldetail");
            HomeActivity.datahashtag = obj.getJSONArray("hashtagDetail");
            // parseInt throws NumberFormatException on a non-numeric count, for example "" or
            // "null". The catch then skips everything below, including the currency and
            // favourite-charity steps.
            followCount = Integer.parseInt(info.getString("Total_charity_follow"));
            JSONObject currency = info.getJSONObject("currency");
            // This method only ever writes the Twitter key as "Yes".
            if (!TextUtils.isEmpty(info.getString("twitterusername"))) {
                Utils.savePreferences(context, "Twitter", "Yes");
            }
            Utils.savePreferences(context, Utils.Currency, currency.getString("currency_code"));
            Utils.savePreferences(context, Utils.CurrencyID, currency.getString("id"));
            Utils.savePreferences(context, Utils.CurrencySymbol, currency.getString("currency_code"));

            // With an image URL, the default picture is also passed to the loader as its fallback
            // drawable.
            if (info.getString("userimage").isEmpty()) {
                imgProfile.setImageResource(R.drawable.defaultprofilepic);

            } else {
                Utils.write("=======PROFILE IMAGE" + info.getString("userimage"));
                DownloadImageTask.loadImageFromURL(context, info.getString("userimage"), imgProfile, R.drawable.defaultprofilepic);

            }

            Utils.write("userrrimg" + info.getString("userimage"));
            Utils.write("USERRRRRR=====" + username.getText().toString());
            Utils.write("USERRRRRRddddd=====" + fullname.getText().toString());
            Utils.savePreferences(context, "username", username.getText().toString());
            Utils.write("fullname==" + Utils.getSavedPreferences(getActivity(), "fullname", ""));
            jsonList.clear();
            // Every charity is copied into jsonList, but the badge is drawn only for entries with
            // is_fav "1". If several are favourites, the last one sets the badge and id. If none
            // are, the badge views and id keep their earlier state.
            for (int i = 0; i < HomeActivity.dataArray.length(); i++) {
                jsonList.add(HomeActivity.dataArray.getJSONObject(i));

                if (HomeActivity.dataArray.getJSONObject(i).getString("is_fav").equalsIgnoreCase("1")) {
                    if (HomeActivity.dataArray.getJSONObject(i).getString("charityname").isEmpty()) {
                        charityname.setVisibility(View.GONE);
                    } else {
                        charityname.setVisibility(View.VISIBLE);
                        charityname.setText(HomeActivity.dataArray.getJSONObject(i).getString("charityname"));

                    }

                    // A logo that is empty or the text "null" falls back to a round text avatar in
                    // the charity's color. A color string that Color.parseColor rejects throws
                    // IllegalArgumentException, and the outer catch stops the method there.
                    if (HomeActivity.dataArray.getJSONObject(i).getString("charitylogo").equalsIgnoreCase("null") || HomeActivity.dataArray.getJSONObject(i).getString("charitylogo").equalsIgnoreCase("")) {
                        // For example, a charity named "hope" gives first = 'H', drawn on its
                        // color from jsonList.
                        if (!TextUtils.isEmpty(HomeActivity.dataArray.getJSONObject(i).getString("charityname"))) {
                            first = HomeActivity.dataArray.getJSONObject(i).getString("charityname").toUpperCase().charAt(0);
                            // jsonList is filled in step with dataArray, so index i matches here.
                            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                            charitylogo.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        } else {
                            // A favourite with no name and no logo still gets a round avatar in
                            // its color, with no letter on it.
                            TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                            charitylogo.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        }

                    } else {
                        // The plus drawable is what the loader shows when the logo cannot be
                        // loaded.
                        DownloadImageTask.loadImageFromURL(context, HomeActivity.dataArray.getJSONObject(i).getString("charitylogo"), charitylogo, R.drawable.plus);
                        charitylogo.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                    }

                    id = HomeActivity.dataArray.getJSONObject(i).getString("charityid");

                }

            }
            // Saves the charity count as text under nosub; three charities are stored as "3".
            int a = HomeActivity.dataArray.length();
            Utils.write("lengthha===" + a + "== : " + HomeActivity.dataArray.length());
            String x = String.valueOf(a);
            Utils.write("length===" + x);
            Utils.savePreferences(context, "nosub", x);


        } catch (Exception e) {

            Log.getStackTraceString(e);
        }
    }

    /**
     * Handles the return from CurrentlySupporting, started with request code 123. Results without
     * RESULT_OK or without data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            if (back_btn != null)
                back_btn.setVisibility(View.GONE);
            if (name.equalsIgnoreCase("") && img.equalsIgnoreCase("")) {
                // This reload runs asynchronously, so the badge reset below happens first and
                // set_data redraws the badge when the reply arrives.
                if (cd.isConnectingToInternet()) {

                    if (myAsyncTask != null
                            && myAsyncTask.getStatus() == Status.RUNNING) {
                        myAsyncTask.cancel(true);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                    }

                    myAsyncTask = new MyProfileWeb();
                    myAsyncTask.execute();

                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                }
            }
            // The chosen charity's id replaces id, so the badge click opens it.
            id = data.getStringExtra("charityid");
            Utils.write("id==" + id);
            if (name.equalsIgnoreCase("") && img.equalsIgnoreCase("")) {
                charityname.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.GONE);
                charitylogo.setVisibility(View.VISIBLE);
                // Shows the plus icon in the logo view while name and image are empty.
                Picasso.with(context)
                        .load(R.drawable.plus)
                        .into(charitylogo);
            } else {
                charityname.setVisibility(View.VISIBLE);
                charityname.setText(name);
                Glide.with(context).load(img).placeholder(R.drawable.plus).error(R.drawable.defaultprofilepic).into(charitylogo);
                Utils.savePreferences(context, "charityname", name);
                Utils.savePreferences(context, "charityimg", img);
                Utils.write("img===" + Utils.getSavedPreferences(context, "charityimg", img));
            }

        }
    }

    /**
     * Popup for a user with no charities. Cancel closes it; the invite button opens
     * Main_Search_Charity in suggested mode.
     */
    public void toastcorrectpass() {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.currently_popup);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel);
        Button invitefrnd = (Button) builder.findViewById(R.id.invitefrnd);
        TextView view1 = (TextView) builder.findViewById(R.id.titleTv);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        invitefrnd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                Main_Search_Charity main = new Main_Search_Charity();

                Bundle b = new Bundle();
                b.putString("message", "suggested");
                main.setArguments(b);
                fragmentTransaction3.replace(R.id.framelayout, main);
                // This transaction is not added to the back stack, so Back from the search does
                // not return to this profile.
                fragmentTransaction3.commit();
                builder.dismiss();


            }
        });

        builder.show();

    }

    /**
     * Asks whether to support the charity in name. "Yes" starts AddInFav with the current id and
     * closes the dialog.
     */
    public void showsubscribe() {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView view1 = (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);
        titleTv.setText("Support " + name + "?");
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddInFav().execute();
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts userid, the current id and set_as=1 to URL.ADDINFAV. Only a reply whose status is
     * "success" shows its message; other statuses close the dialog silently.
     */
    private class AddInFav extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        protected String doInBackground(String... arg0) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", id));
            nameValuePair.add(new BasicNameValuePair("set_as", "1"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACKsupporting" + nameValuePair
                    + URL.ADDINFAV);
            return SimpleHTTPConnection.sendByPOST(URL.ADDINFAV,
                    nameValuePair);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLoginsupporting" + result);

            if (dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {

                try {

                    // The status here is compared with "success", not with the "true" that the
                    // profile reply uses.
                    JSONObject obj = new JSONObject(result);

                    String STATUS = obj.getString("status");
                    String Message = obj.getString("message");

                    if (STATUS.equalsIgnoreCase("success")) {
                        Utils.showToast(context, Message);
                    }


                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a running profile load so onPostExecute does not touch views after the fragment
        // is gone; the next visit then loads the profile again.
        if (myAsyncTask != null && myAsyncTask.getStatus() == Status.RUNNING) {
            myAsyncTask.cancel(true);
            homeActivity.is_profile_loaded = false;
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

    }

    /**
     * Paired with the registration in onResume. Android throws if a receiver that was never
     * registered is unregistered, and every pause follows a resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }


    /**
     * Rows come from the json list, not from ArrayAdapter's own item storage. getCount and getView
     * read json directly.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {
        ArrayList<JSONObject> json;
        Context context;


        /**
         * json is the jsonarr object that set_data passes in, so changes set_data makes to that
         * list change the rows shown.
         */
        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.donation_inflate);
            context = con;

            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder holder;
            // Inflates a row and its Holder only when no recycled view is offered. Otherwise the
            // tag of the recycled view gives back its Holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.donation_inflate,
                        null);
                holder = new Holder();
                holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
                holder.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
                holder.imgProfiletxt = (ImageView) convertView.findViewById(R.id.imgProfiletxt);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }


            // Allows the donation sentence to wrap over several lines.
            holder.tvUserName.setSingleLine(false);
            // The position is stored on the view and read back in the listener, so the click uses
            // this bind's row.
            holder.imgProfile.setTag(position);
            holder.imgProfile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();

                    try {


                        // A charity that is neither blocking the user nor deleted is checked again
                        // on the server before its profile opens. Otherwise a toast explains which
                        // flag applies.
                        if (json.get(pos).getString("user_blocked").equalsIgnoreCase("0") && json.get(pos).getString("charity_deleted").equalsIgnoreCase("0")) {

                            if (cd.isConnectingToInternet()) {
                                try {
                                    Utils.write("cechekce_id" + json.get(pos).getString("charityid") + "pos" + pos);
                                    new CharityCheckedAsync(json.get(pos).getString("charityid"), pos, json).execute();

                                } catch (JSONException e) {
                                    Log.getStackTraceString(e);
                                }
                            } else {
                                Utils.showToast(getActivity(), "No Network Connection.");
                            }


                        } else {

                            // jsonarr is the same object as json for the adapter that set_data
                            // builds, so this reads the clicked row.
                            if (jsonarr.get(pos).getString("charity_deleted").equalsIgnoreCase("1")) {
                                Utils.showCustomToastInCenter(getActivity(), "This charity has been deleted.");
                            } else {
                                Utils.showCustomToastInCenter(getActivity(), "You are blocked by this chairty.");
                            }
                        }


                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                        Log.getStackTraceString(e);
                    }

                }
            });

            // The text avatar forwards its click to imgProfile so that the same checks run.
            holder.imgProfiletxt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.imgProfile.performClick();
                }
            });

            try {

                // The uppercased name supplies the avatar letter. For example, "hope" gives 'H'.
                String test = json.get(position).getString("charityname").toUpperCase();
                Utils.write("test===" + test);

                if (!TextUtils.isEmpty(json.get(position).getString("charitylogo"))
                        && !json.get(position).getString("charitylogo").equalsIgnoreCase("null")) {

                    DownloadImageTask.loadImageFromURL(context, json.get(position).getString("charitylogo"), holder.imgProfile, R.drawable.oval_bg);
                    holder.imgProfile.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                } else {

                    if (!TextUtils.isEmpty(test)) {
                        char chrt = test.charAt(0);
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(chrt), Color.parseColor(json.get(position).getString("color")));
                        holder.imgProfile.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setImageDrawable(drawable);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().buildRound(" ", Color.parseColor(json.get(position).getString("color")));
                        holder.imgProfile.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setImageDrawable(drawable);
                    }

                }

                String timeStr1 = json.get(position).getString("donationdatetime");
                String nextStr = json.get(position).getString("charityname");
                String nextstr1 = Utils.getSavedPreferences(getActivity(), "fullname", "");


                // The HTML only colors and bolds the three parts. Html.fromHtml drops the tags,
                // and the span offsets below count the plain text.
                String timeSt = ("<b><font color='#595959'>" + json.get(position).getString("donationdatetime") + "</font></b>");

                String next = ("<b><font color='#ffba53'>" + Utils.getSavedPreferences(getActivity(), "fullname", "") + "</font></b>");
                String next1 = ("<b><font color='#ffba53'>" + json.get(position).getString("charityname") + "</font></b>");
                // Both branches set donation to currency_code. currrency_symbol only decides which
                // log line runs.
                donation = json.get(position).getJSONObject("donationcurrency").getString("currrency_symbol");

                if (!donation.equalsIgnoreCase("null")) {
                    Utils.write("=======DONATION :" + json.get(position).getJSONObject("donationcurrency").getString("currrency_symbol"));
                    donation = json.get(position).getJSONObject("donationcurrency").getString("currency_code");
                } else {
                    Utils.write("=======DONATION  ELSE:" + json.get(position).getJSONObject("donationcurrency").getString("currrency_symbol"));
                    donation = json.get(position).getJSONObject("donationcurrency").getString("currency_code");
                }
                String amount = json.get(position).getString("donationamount");
                String donationString = "";
                // For example, "25.00" splits into "25" and "00" and is shown as "25", while
                // "25.50" keeps its fraction and is shown as sent.
                if (!TextUtils.isEmpty(json.get(position).getString("donationamount"))
                        && amount.split("\\.").length > 1) {
                    // An amount with no fractional part after split, like "25", is shown as
                    // sent.
                    donationString = String.valueOf(amount.split("\\.")[1]);
                    if (donationString.equalsIgnoreCase("00"))
                        amount = amount.split("\\.")[0];
                    else
                        amount = json.get(position).getString("donationamount");
                }

                String mp = json.get(position).getString("charityname");

                // The rendered text reads "<time> - <full name> donated <code> <amount> to
                // <charity>.", and the span offsets below assume exactly this layout.
                SpannableString ss = new SpannableString(Html.fromHtml(timeSt + " - " + next + " donated " + donation + " " + amount + " to " + next1 + "."));
                Utils.write("spnable====" + ss);

                // A tap on the charity name triggers the same click as the logo. updateDrawState
                // removes the link underline and applies the app color.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Utils.write("spnableclick====");
                        holder.imgProfile.performClick();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.color_bg));
                    }
                };
                Utils.write("timeSt" + timeSt.length() + "" + 3);
                Utils.write("timeSt2" + next.length() + " donated ".length());
                Utils.write("timeSt3" + donation.length());
                Utils.write("timeSt4" + amount.length() + " to ".length());
                Utils.write("timeSt5" + next1.length() + ".".length() + "  next" + nextStr.length());

                // Span covers the charity name in the plain text after the HTML is rendered
                if (nextStr.length() > 0) {
                    // Start = time + 3 (" - ") + full name + 9 (" donated ") + code + 1 + amount +
                    // 4 (" to "). With a 10-character time, a 7-character name, "USD" and "25",
                    // that gives 10+3+7+9+3+1+2+4 = 39, and the span covers the charity name from
                    // index 39 to 39 plus its length.
                    ss.setSpan(clickableSpan, (timeStr1.length() + 3) + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4, (timeStr1.length() + 3) + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4 + nextStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    // With an empty charity name, the start and end are equal, so the span covers
                    // no text.
                    ss.setSpan(clickableSpan, (timeStr1.length() + 3) + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4, (timeStr1.length() + 3) + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.tvUserName.setText(ss);

                // Without LinkMovementMethod, the TextView does not route taps to the
                // ClickableSpan.
                holder.tvUserName.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {

                Log.getStackTraceString(e);
            }
            return convertView;
        }


        /**
         * Caches a row's views in its tag so that recycled rows skip findViewById.
         */
        public class Holder {
            TextView tvUserName;
            ImageView imgProfile, imgProfiletxt;
        }
    }


    /**
     * Asks URL.CHECKIFCHARITYDELETED about one charity. A "success" status opens that charity's
     * profile; any other status shows the deleted-charity toast.
     */
    private class CharityCheckedAsync extends AsyncTask<String, Void, String> {

        String charityId = "";
        ArrayList<JSONObject> js = new ArrayList<>();
        int pos;

        public CharityCheckedAsync(String charityId, int pos, ArrayList<JSONObject> json) {
            this.charityId = charityId;
            this.pos = pos;
            // The rows are copied at click time, so a later set_data that clears jsonarr does not
            // change what pos refers to here.
            js.addAll(json);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();

            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.CHECKIFCHARITYDELETED);
            return SimpleHTTPConnection.sendByPOST(URL.CHECKIFCHARITYDELETED,
                    nameValuePair);
        }


        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("share_result" + result);
            // A failed request returns a string that is not JSON, so parsing throws. The catch
            // closes the progress dialog.
            try {

                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");


                if (status.equalsIgnoreCase("success")) {


                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                    CharityProfileNew name = new CharityProfileNew();
                    Bundle b = new Bundle();
                    b.putString("myprofile", "MyProfile");
                    // The id is read again from the copied row at pos, which matches the charityId
                    // the request sent.
                    b.putString("message", js.get(pos).getString("charityid"));
                    Utils.write("friendid====" + js.get(pos).getString("charityid"));
                    name.setArguments(b);
                    fragmentTransaction2.replace(R.id.framelayout, name);
                    fragmentTransaction2.addToBackStack("charityprofile");

                    fragmentTransaction2.commit();


                } else {

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    Utils.showToast(context, "This charity has been deleted.");
                }


            } catch (Exception e) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.getStackTraceString(e);
            }

        }
    }
}
