/*
 * Shows a user's subscriptions in three sections (charities, hashtags and channels) and lets the
 * user subscribe or unsubscribe from each row. onCreateView either fetches the lists from the
 * server through SubscribeListing, which pull-to-refresh also triggers, or copies the arrays
 * already held in static fields on HomeActivity. Each section keeps a list of JSONObjects that its
 * adapter holds by reference. The subscribe and unsubscribe tasks post to the server, then change
 * that row's "is_sub" value in the list and ask the adapter to redraw, so the button text follows
 * the server's answer. One ProgressDialog field is shown and dismissed by every task. Tapping a
 * name or image replaces this fragment's container with a detail fragment and adds it to the back
 * stack.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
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
 * Implements OnClickListener only for the activity's back arrow. Row buttons, names, images and
 * dialog buttons all use their own anonymous listeners.
 */
public class SubscriptionCharityProfileNew extends Fragment implements OnClickListener {
    View view;
    /**
     * The host activity, captured in onCreateView. Adapters and tasks use it for layout inflaters,
     * saved preferences, image loading and toasts, so none of them may run before onCreateView has
     * set it.
     */
    Activity context;
    ConnectionDetector cd;
    /**
     * filtericon and back_btn are found in the activity's layout, not in this fragment's. Changes
     * made to them here stay in effect after the user leaves this screen.
     */
    ImageView filtericon, back_btn;
    /**
     * header_text is also taken from the activity layout, which is why onResume and the loaders
     * keep setting it back to "Subscriptions".
     */
    TextView header_text, topresult, hashtagTv, topchannel, topresultTV;
    PullToRefreshScrollView scroll_view;
    String urls = "";
    private int page = 1;
    private boolean issubscribe = false;
    /**
     * One progress dialog shared by every AsyncTask in this class. Each task shows it before its
     * request and dismisses it when the response arrives. If two tasks overlap, the first response
     * to arrive closes the dialog for both.
     */
    private ProgressDialog dialog;
    private boolean isLoadMore = true;
    private ArrayList<String> emailList = new ArrayList<String>();
    ListView lstcharity;
    LinearLayout llNorecords;
    /**
     * Raw arrays from the latest load, taken either from HomeActivity's static fields or from the
     * SubscribeListing response. Their elements are copied one by one into the three lists below.
     */
    JSONArray charity, hashtag, channel;
    CustomListView list_items, list_hashtag, list_channel;
    /**
     * jsonList, jsonchannel and jsonhashtag are passed by reference into MyAdapter, ChannelAdapter
     * and HashAdapter. Clearing or editing them here changes what those adapters show once they
     * are notified.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    ArrayList<JSONObject> jsonchannel = new ArrayList<JSONObject>();
    ArrayList<JSONObject> jsonhashtag = new ArrayList<JSONObject>();
    /**
     * Root view of this fragment, captured by a posted runnable after onCreateView returns. Every
     * row click handler reads its parent to get the id of the container to replace, so it must be
     * set before any row is tapped.
     */
    private View fragmentView;
    /**
     * json and pos are written by the charity unsubscribe confirmation just before UnSetCharity
     * starts.
     */
    private JSONObject json = null;
    private int pos = -1;
    MyAdapter myAdapter;
    ChannelAdapter myChannel;
    HashAdapter myhashtag;
    /**
     * The host activity cast to HomeActivity. The tasks set its subscription-change flags after
     * successful requests. The cast throws ClassCastException if this fragment is attached to any
     * other activity.
     */
    private HomeActivity home;
    JSONObject dataArray;
    /**
     * Loaded once in onCreateView and replayed on the pressed row button after successful
     * requests.
     */
    Animation animBounce;
    Button subscribe, btnDone, subscribe_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.subscription_charity, container, false);
        context = getActivity();
        home = (HomeActivity) getActivity();
        cd = new ConnectionDetector(context);
        // Built once and reused by every task. It is not cancelable, so the user cannot dismiss it
        // while a request is running.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.Processing));
        dialog.setMessage(getResources().getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        scroll_view = (PullToRefreshScrollView) view.findViewById(R.id.scroll_view);
        // Compares the saved friend id with the user's own id, ignoring case, to pick the screen
        // name passed to GivoApplication.setScreen. For example, idfrnd "42" and userid "42" give
        // "My Subscriptions View", and idfrnd "17" with userid "42" gives the other-user name. A
        // missing preference reads as an empty string.
        if (Utils.getSavedPreferences(context, "idfrnd", "").equalsIgnoreCase(Utils.getSavedPreferences(context, "userid", "")))
            GivoApplication.setScreen("My Subscriptions View");
        else
            GivoApplication.setScreen("Other User Subscriptions View");
        animBounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        hashtagTv = (TextView) view.findViewById(R.id.hashtag);
        topchannel = (TextView) view.findViewById(R.id.topchannel);
        topresultTV = (TextView) view.findViewById(R.id.topresult);
        // These lookups go through getActivity() because the header widgets live in the activity
        // layout. Each returns null if that layout lacks the id, and the setText and setVisibility
        // calls below would then throw.
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        header_text = (TextView) getActivity().findViewById(R.id.header_text);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        header_text.setText("Subscriptions");
        back_btn.setVisibility(View.VISIBLE);
        filtericon.setVisibility(View.GONE);
        // Registers this fragment as the back arrow's listener, replacing whatever listener the
        // arrow had before. onClick routes it to onBackPressed.
        back_btn.setOnClickListener(this);
        list_items = (CustomListView) view.findViewById(R.id.list_items);
        list_hashtag = (CustomListView) view.findViewById(R.id.list_hashtag);
        list_channel = (CustomListView) view.findViewById(R.id.list_channel);
        lstcharity = (ListView) view.findViewById(R.id.lstcharity);
        topresult = (TextView) view.findViewById(R.id.topresult);
        llNorecords = (LinearLayout) view.findViewById(R.id.Norecords);
        Utils.hideSoftKeyboardOne(getActivity());
        list_items.setExpanded(true);
        list_hashtag.setExpanded(true);
        list_channel.setExpanded(true);
        // Posting to the main thread defers the load until after onCreateView has returned. The
        // body calls getArguments().containsKey, so the fragment must be created with an arguments
        // bundle.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The "fromOtherProfile" key only selects the mode; its value is never read. With
                // the key, the lists are fetched from the server and pull-to-refresh is wired.
                // Without it, the arrays HomeActivity already holds are shown and no refresh
                // listener is set.
                if (getArguments().containsKey("fromOtherProfile")) {
                    Utils.write("====getArguments().containsKey(\"fromOtherProfile\")" + getArguments().containsKey("fromOtherProfile"));
                    if (cd.isConnectingToInternet()) {
                        // Without a connection only a toast appears and the sections keep their
                        // layout defaults. A later pull-to-refresh can still try again.
                        new SubscribeListing().execute();
                        header_text.setText("Subscriptions");
                    } else {
                        Utils.showToast(context, getResources().getString(R.string.network_connection));
                    }
                    // Each pull starts a fresh SubscribeListing. That task calls onRefreshComplete
                    // itself, so the spinner stops only when the response is handled.
                    scroll_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                            if (cd.isConnectingToInternet()) {
                                new SubscribeListing().execute();
                                header_text.setText("Subscriptions");
                            } else {
                                Utils.showToast(context, getResources().getString(R.string.network_connection));
                            }
                        }
                    });
                } else {
                    try {

                        Utils.write("====getArguments().Else)" + getArguments().containsKey("fromOtherProfile"));
                        // Reads HomeActivity's static arrays directly. If any of them is null or
                        // empty, its section header is hidden below.
                        charity = HomeActivity.dataArray;
                        channel = HomeActivity.dataChannel;
                        hashtag = HomeActivity.datahashtag;
                        // Cleared before refilling so that running this block again does not
                        // duplicate rows.
                        jsonList.clear();
                        jsonchannel.clear();
                        jsonhashtag.clear();
                        // All three sections follow the same pattern. A null or empty array hides
                        // the section label and attaches no adapter. Otherwise each element is
                        // appended and a fresh adapter is attached. An element that is not an
                        // object is logged and skipped, so an array of three with one bad entry
                        // gives two rows.
                        if (charity != null && charity.length() > 0) {
                            topresultTV.setVisibility(View.VISIBLE);
                            for (int i = 0; i < charity.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = charity.getJSONObject(i);
                                    jsonList.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The adapter receives jsonList itself, not a copy, so later changes
                            // to is_sub through jsonList are what the rows draw.
                            myAdapter = new MyAdapter(getActivity(), jsonList);
                            list_items.setAdapter(myAdapter);
                        } else {
                            topresultTV.setVisibility(View.GONE);
                        }
                        if (hashtag != null && hashtag.length() > 0) {
                            hashtagTv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < hashtag.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = hashtag.getJSONObject(i);
                                    jsonhashtag.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            myhashtag = new HashAdapter(getActivity(), jsonhashtag);
                            list_hashtag.setAdapter(myhashtag);
                        } else {
                            hashtagTv.setVisibility(View.GONE);
                        }
                        if (channel != null && channel.length() > 0) {
                            topchannel.setVisibility(View.VISIBLE);
                            for (int i = 0; i < channel.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = channel.getJSONObject(i);
                                    jsonchannel.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            myChannel = new ChannelAdapter(getActivity(), jsonchannel);
                            list_channel.setAdapter(myChannel);
                        } else {
                            topchannel.setVisibility(View.GONE);
                        }
                        Utils.write("======BUNDLE" + charity + "====DATA channelArray" + channel + "hastagArray:" + hashtag);
                        Utils.write("iffff===" + charity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Posted after the loading runnable on the same main-thread queue, so it runs after
        // onCreateView has returned, when getView() is no longer null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                fragmentView = getView();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks from any other view id fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    /**
     * Pops the topmost back-stack entry of the activity's support fragment manager, returning to
     * the screen that added this fragment.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();

    }

    /**
     * Confirmation dialog for unsubscribing from channel row i. It reads "title" and "image_url"
     * from jsonchannel at i, so i must be a valid index into that list. Done starts
     * UnsubscribeChannel with the row's "id"; Cancel only closes the dialog. The view parameter is
     * not used.
     */
    public void showsubscribe(final int i, View view, final Button btnFollowing) {
        final Dialog builder = new Dialog(getActivity());
        // requestWindowFeature must come before setContentView, or Android throws. A transparent
        // window background lets only the custom layout's own shape show.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);
        // If "title" or "image_url" is missing, the exception is printed and the dialog still
        // opens with whatever was set before the failure.
        try {
            titleTv.setText("Unsubscribe to " + jsonchannel.get(i).getString("title"));
            DownloadImageTask.loadImageFromURL(context, jsonchannel.get(i).getString("image_url"), imgProfile, R.drawable.defaultprofilepic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, so it is gone whether the request starts, fails the
                // connection check or hits a missing "id".
                builder.dismiss();

                if (cd.isConnectingToInternet()) {
                    try {

                        // The connection is checked a second time here; the network_check toast
                        // above covers the offline case seen when Done is pressed.
                        if (cd.isConnectingToInternet())
                            new UnsubscribeChannel(jsonchannel.get(i).getString("id"), i, btnFollowing).execute();
                        else
                            Utils.showToast(getActivity(), "No Network Connection.");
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
     * Hashtag version of the confirmation dialog. It titles the dialog from the row's "Name" key,
     * hides the image area and starts UnsubscribeHashtag with the row's "id". The index i must be
     * valid for jsonhashtag.
     */
    public void showsubscribetrending(final int i, View view, final Button btnFollowing) {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);

        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        // Hashtag rows have no picture, so the whole image block is hidden rather than left with a
        // placeholder.
        imgpro.setVisibility(View.GONE);
        try {
            titleTv.setText("Unsubscribe to " + jsonhashtag.get(i).getString("Name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();

                if (cd.isConnectingToInternet()) {
                    try {

                        if (cd.isConnectingToInternet())
                            new UnsubscribeHashtag(jsonhashtag.get(i).getString("id"), i, btnFollowing).execute();
                        else
                            Utils.showToast(getActivity(), "No Network Connection.");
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
     * Charity version of the confirmation dialog. It draws the same avatar as the MyAdapter row,
     * then on Done records the row and starts UnSetCharity with the row's "charityid".
     */
    public void showsubscribecharity(final int i, final View view, final Button btnFollowing) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        // A second image view holds the letter avatar. Exactly one of imgProfile and imgProfiletxt
        // is made visible below.
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);
        try {
            titleTv.setText("Unsubscribe to " + jsonList.get(i).getString("charityname"));
            String test = jsonList.get(i).getString("charityname").toUpperCase();
            // The logo URL is used when it is non-empty and not the literal text "null". Otherwise
            // the first letter of the upper-cased name is drawn on a round badge coloured by
            // "color", or an empty badge if the name is empty. For example, charityname "hope"
            // with charitylogo "null" and color "#3F51B5" gives an "H" on a blue circle.
            if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo")) && !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
                DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), imgProfile, R.drawable.defaultprofilepic);
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(test)) {
                char first = test.charAt(0);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            } else {
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        // Stores the tapped view's tag and the row index in fields before the
                        // request is started.
                        json = (JSONObject) view.getTag();
                        pos = i;
                        new UnSetCharity(jsonList.get(i).getString("charityid"), i, btnFollowing).execute();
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
     * Resetting the title on each resume matters because header_text belongs to the activity, and
     * fragments opened on top of this one may have changed it while this one sat on the back
     * stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.write("subscription");
        header_text.setText("Subscriptions");
    }

    /**
     * Posts userid, the hashtag's id and type "hashtag" to URL.UNSUBSCRIBED. On success it marks
     * the row "No" and redraws, so the button reads Subscribe again; otherwise it shows the
     * server's message.
     */
    private class UnsubscribeHashtag extends AsyncTask<String, Void, String> {
        String charityId = "";
        /**
         * Index into jsonhashtag captured when the task was created. If the list is reloaded
         * before the response, this index points into the new contents.
         */
        int position;
        Button btn;

        public UnsubscribeHashtag(String charityid, int i, Button btnFollowing) {
            charityId = charityid;
            position = i;
            btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the shared dialog's message. It stays "Please wait..." for later tasks
            // that do not set their own, such as SubscribeListing.
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread and only reads preferences and sends the request; all view
            // changes wait for onPostExecute.
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "hashtag"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.UNSUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                // The response must contain status, message and is_sub. A missing key throws
                // before the success check, so the row stays unchanged and no message is shown;
                // the dialog is still dismissed after the catch.
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");
                String is_sub = json.getString("is_sub");

                if (status.equalsIgnoreCase("success")) {
                    btn.startAnimation(animBounce);
                    // The same HomeActivity flag is set after both subscribing and unsubscribing a
                    // hashtag.
                    home.isHashtagSubcribed = true;
                    jsonhashtag.get(position).put("is_sub", "No");
                    myhashtag.notifyDataSetChanged(jsonhashtag);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Mirror of UnsubscribeHashtag that posts to URL.SUBSCRIBED. On success it also shows the
     * server's message as a toast.
     */
    private class SubscribeHashtag extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        Button btn;

        public SubscribeHashtag(String charityid, int i, Button btnFollowing) {
            charityId = charityid;
            position = i;
            btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "hashtag"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");
                String is_sub = json.getString("is_sub");

                if (status.equalsIgnoreCase("success")) {
                    btn.startAnimation(animBounce);
                    home.isHashtagSubcribed = true;
                    // HashAdapter tests is_sub only against "No". Any other stored value,
                    // including the one written here, draws the Subscribed state and makes the
                    // next tap open the unsubscribe dialog.
                    jsonhashtag.get(position).put("is_sub", "Yse");
                    Utils.showToast(getActivity(), message);
                    myhashtag.notifyDataSetChanged(jsonhashtag);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Posts userid, the channel's id and type "channel" to URL.UNSUBSCRIBED. On success it marks
     * the row "No", which ChannelAdapter draws as Subscribe.
     */
    private class UnsubscribeChannel extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        Button btn;

        public UnsubscribeChannel(String charityid, int i, Button btnFollowing) {
            charityId = charityid;
            position = i;
            btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "channel"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.UNSUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login UNSUBSCRIBE" + result);
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");
                String is_sub = json.getString("is_sub");

                if (status.equalsIgnoreCase("success")) {
                    // Besides the fragment's own issubscribe field, this sets the channel flag on
                    // HomeActivity.
                    issubscribe = true;
                    home.isCHannelSubs = true;
                    jsonchannel.get(position).put("is_sub", "No");
                    btn.startAnimation(animBounce);
                    myChannel.notifyDataSetChanged(jsonchannel);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Posts userid, the channel's id and type "channel" to URL.SUBSCRIBED. On success it writes
     * "Yes", the value ChannelAdapter draws as Subscribed.
     */
    private class SubscribeChannel extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        Button btn;

        public SubscribeChannel(String charityid, int i, Button btnFollowing) {
            charityId = charityid;
            position = i;
            btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "channel"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login SUBSCRIBE" + result);
            try {
                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                String message = json.getString("message");
                String is_sub = json.getString("is_sub");
                if (status.equalsIgnoreCase("success")) {
                    // Sets isCharitySubscribed on HomeActivity, the same flag the charity tasks
                    // set.
                    home.isCharitySubscribed = true;
                    btn.startAnimation(animBounce);
                    jsonchannel.get(position).put("is_sub", "Yes");
                    myChannel.notifyDataSetChanged(jsonchannel);
                    Utils.write("likenews=====");
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Adapter for hashtag rows. It reuses the row_channels layout with the left image area hidden,
     * so each row shows only the name and the subscribe button.
     */
    private class HashAdapter extends BaseAdapter {
        Context con;
        ArrayList<JSONObject> jsonhashtag;

        public HashAdapter(ArrayList<JSONObject> jsonhash) {
        }

        /**
         * The activity argument is not used; the fragment's context is kept instead. The list is
         * held by reference, so edits to the fragment's jsonhashtag appear after a notify.
         */
        public HashAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonchannel) {
            con = context;
            jsonhashtag = jsonchannel;
        }

        @Override
        public int getCount() {
            return jsonhashtag.size();
        }

        /**
         * getItem and getItemId return fixed values. Rows read their data straight from the list
         * by position instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Swaps in the given list and redraws. The callers pass the instance already held, so in
         * practice this only redraws.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonhashtag2) {
            jsonhashtag = jsonhashtag2;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, final View view, ViewGroup vg) {
            View row = view;
            final ViewHolder holder;
            // A row is inflated and given a ViewHolder tag only when there is no recycled view. A
            // recycled row's listeners are replaced further down on every successful bind.
            if (row == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_channels, vg, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.btnFollowing = (Button) row.findViewById(R.id.btnFollowing);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                Utils.write("====HASHATG====" + jsonhashtag);
                // "No" in any case draws the grey Subscribe button; every other value draws the
                // filled Subscribed button.
                if ("No".equalsIgnoreCase(jsonhashtag.get(i).getString("is_sub"))) {
                    Utils.write("====HASHATG====IF" + jsonhashtag);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setText("Subscribe");
                } else {
                    Utils.write("====HASHATG====ELSE" + jsonhashtag);
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                    holder.btnFollowing.setText("Subscribed");
                }
                holder.tvUserName.setText(jsonhashtag.get(i).getString("Name"));
                holder.left.setVisibility(View.GONE);
                // The click re-reads is_sub at tap time instead of using the value seen at bind
                // time. After a task updates the list, the same button acts on the new state even
                // before a redraw.
                holder.btnFollowing.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.write("Click=====");
                        try {
                            if ("No".equalsIgnoreCase(jsonhashtag.get(i).getString("is_sub"))) {
                                if (cd.isConnectingToInternet())
                                    new SubscribeHashtag(jsonhashtag.get(i).getString("id"), i, holder.btnFollowing).execute();
                                else
                                    Utils.showToast(getActivity(), "No Network Connection.");
                            } else {
                                showsubscribetrending(i, view, holder.btnFollowing);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Opens HashtagActivity with the whole row JSON as the "singlepost" string. It
                // replaces the container holding this fragment and adds the change to the back
                // stack, so Back returns here.
                holder.tvUserName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        // The four animations are, in order, enter, exit, pop-enter and pop-exit,
                        // so returning via Back animates in the reverse direction.
                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        HashtagActivity name = new HashtagActivity();
                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonhashtag.get(i).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }

        private class ViewHolder {
            TextView tvUserName;
            RelativeLayout left;
            ImageView imgProfile;
            Button btnFollowing;
        }


    }

    /**
     * Adapter for channel rows, each showing the channel image, title and subscribe button. The
     * field initialiser is overwritten by the constructor's list.
     */
    private class ChannelAdapter extends BaseAdapter {
        Context con;
        ArrayList<JSONObject> jsonchannel = new ArrayList<JSONObject>();

        public ChannelAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonchannel2) {
            jsonchannel = jsonchannel2;
            con = context;

        }

        @Override
        public int getCount() {
            return jsonchannel.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonlist) {
            jsonchannel = jsonlist;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int i, final View view, ViewGroup vg) {
            View row = view;
            final ViewHolder holder;
            if (row == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_channels, vg, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.btnFollowing = (Button) row.findViewById(R.id.btnFollowing);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                // The test is the opposite of HashAdapter's: only "Yes" in any case draws
                // Subscribed, and everything else draws Subscribe.
                if ("Yes".equalsIgnoreCase(jsonchannel.get(i).getString("is_sub"))) {
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setText("Subscribed");
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                } else {
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setText("Subscribe");
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                }
                holder.tvUserName.setText(jsonchannel.get(i).getString("title"));
                holder.left.setVisibility(View.VISIBLE);
                // The image is requested again on every bind, with defaultprofilepic passed as the
                // default resource.
                DownloadImageTask.loadImageFromURL(context, jsonchannel.get(i).getString("image_url"), holder.imgProfile, R.drawable.defaultprofilepic);
                holder.btnFollowing.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bounce plays on every tap, before the outcome is known; the tasks
                        // play it again after a success.
                        holder.btnFollowing.startAnimation(animBounce);
                        try {
                            Utils.write("issubscribe==" + jsonchannel.get(i).getString("is_sub"));
                            // "No" subscribes straight away. Any other value opens the
                            // confirmation dialog first, and a missing is_sub key is only printed.
                            if ("No".equalsIgnoreCase(jsonchannel.get(i).getString("is_sub"))) {
                                if (cd.isConnectingToInternet())
                                    new SubscribeChannel(jsonchannel.get(i).getString("id"), i, holder.btnFollowing).execute();
                                else
                                    Utils.showToast(getActivity(), "No Network Connection.");
                            } else {
                                showsubscribe(i, view, holder.btnFollowing);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                holder.tvUserName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        ChannelPostActivity name = new ChannelPostActivity();
                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonchannel.get(i).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();
                    }
                });
                // The image goes to the same ChannelPostActivity screen as the title, with the
                // same arguments and back-stack name.
                holder.imgProfile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        ChannelPostActivity name = new ChannelPostActivity();
                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonchannel.get(i).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction.addToBackStack("singlepost");
                        fragmentTransaction.commit();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }

        private class ViewHolder {
            TextView tvUserName;
            RelativeLayout left;
            ImageView imgProfile;
            Button btnFollowing;
        }
    }

    /**
     * Adapter for charity rows, each showing a logo or letter avatar, the charity name and the
     * subscribe button. The one-argument constructor sets nothing, so only the two-argument form
     * gives a usable adapter.
     */
    private class MyAdapter extends BaseAdapter {
        Context con;
        ArrayList<JSONObject> jsonList;

        public MyAdapter(ArrayList<JSONObject> jsonList2) {
        }

        public MyAdapter(FragmentActivity activity, ArrayList<JSONObject> jsonlist) {
            jsonList = jsonlist;
            con = context;
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonchannel) {
            jsonList = jsonchannel;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup vg) {
            View row = view;
            final ViewHolder holder;
            if (row == null) {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_channels, vg, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.left = (RelativeLayout) row.findViewById(R.id.left);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);
                holder.btnFollowing = (Button) row.findViewById(R.id.btnFollowing);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                holder.left.setVisibility(View.VISIBLE);
                holder.tvUserName.setText(jsonList.get(i).getString("charityname"));
                // Upper-cased once so the letter avatar below uses a capital; for example "hope"
                // gives "HOPE" and the letter 'H'.
                String test = jsonList.get(i).getString("charityname").toUpperCase();
                // The same avatar rules as the unsubscribe dialog, except that rows pass oval_bg
                // rather than defaultprofilepic as the image default.
                if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo")) && !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), holder.imgProfile, R.drawable.oval_bg);
                    holder.imgProfile.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(test)) {
                    char first = test.charAt(0);
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                    holder.imgProfile.setVisibility(View.GONE);
                    holder.imgProfiletxt.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setImageDrawable(drawable);
                } else {
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                    holder.imgProfile.setVisibility(View.GONE);
                    holder.imgProfiletxt.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setImageDrawable(drawable);
                }
                // A missing is_sub key throws here. The catch then skips the rest of the bind,
                // including the listener setup, so a recycled row keeps the listeners from its
                // previous position.
                if (jsonList.get(i).getString("is_sub").equalsIgnoreCase("Yes")) {
                    Utils.write("is_sub===" + jsonList.get(i).getString("is_sub"));
                    holder.btnFollowing.setBackgroundResource(R.drawable.rounded_button);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.white_color));
                    holder.btnFollowing.setText("Subscribed");
                } else {
                    Utils.write("is_subno===" + jsonList.get(i).getString("is_sub"));
                    holder.btnFollowing.setBackgroundResource(R.drawable.roundedgrey);
                    holder.btnFollowing.setTextColor(getResources().getColor(R.color.subscribed_color));
                    holder.btnFollowing.setText("Subscribe");
                }
                holder.btnFollowing.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        try {
                            // Exactly "No", ignoring case, starts SetCharity; anything else opens
                            // the unsubscribe dialog. The lower-case "yes" that SetCharity writes
                            // still matches the "Yes" drawing test above.
                            if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_sub"))) {
                                if (cd.isConnectingToInternet())
                                    new SetCharity(jsonList.get(i).getString("charityid"), i, holder.btnFollowing).execute();
                                else
                                    Utils.showToast(getActivity(), "No Network Connection.");
                            } else {
                                showsubscribecharity(i, view, holder.btnFollowing);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The name, the logo and the letter avatar all open CharityProfileNew with
                // "myprofile" set to "MyProfile" and "message" set to the charityid. Only enter
                // and exit animations are given, so popping back has none.
                holder.tvUserName.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                        CharityProfileNew name = new CharityProfileNew();
                        Bundle b = new Bundle();
                        b.putString("myprofile", "MyProfile");
                        try {
                            b.putString("message", jsonList.get(i).getString("charityid"));
                            Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction2.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction2.addToBackStack("charityprofile");
                        fragmentTransaction2.commit();
                    }
                });
                holder.imgProfile.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                        CharityProfileNew name = new CharityProfileNew();
                        Bundle b = new Bundle();
                        b.putString("myprofile", "MyProfile");
                        try {
                            b.putString("message", jsonList.get(i).getString("charityid"));
                            Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction3.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction3.addToBackStack("charityprofile");
                        fragmentTransaction3.commit();
                    }
                });
                holder.imgProfiletxt.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        android.support.v4.app.FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                        android.support.v4.app.FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                        CharityProfileNew name = new CharityProfileNew();
                        Bundle b = new Bundle();
                        b.putString("myprofile", "MyProfile");
                        try {
                            b.putString("message", jsonList.get(i).getString("charityid"));
                            Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        fragmentTransaction3.replace(((ViewGroup) (SubscriptionCharityProfileNew.this.fragmentView.getParent())).getId(), name);
                        fragmentTransaction3.addToBackStack("charityprofile");
                        fragmentTransaction3.commit();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }

        private class ViewHolder {
            TextView tvUserName;
            RelativeLayout left;
            ImageView imgProfile;
            ImageView imgProfiletxt;
            Button btnFollowing;
        }
    }

    /**
     * Fetches the subscription lists for the saved friend id and rebuilds all three sections. It
     * runs on first load and on every pull-to-refresh in the server-backed mode.
     */
    private class SubscribeListing extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared dialog with whatever message it last had: the pleaseWait text from
            // onCreateView, or "Please wait..." once any subscribe task has run.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            // friendid comes from the saved "idfrnd" preference; when it equals the user's own id,
            // the user's own subscriptions are listed.
            nameValuePair.add(new BasicNameValuePair("friendid", Utils.getSavedPreferences(context, "idfrnd", "")));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SUBSCRIBELIST);
            return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBELIST, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin OTHER PROFILE : RESULT" + result);
            // The lists are cleared before the response is checked, and the attached adapters are
            // told at once. A failed or non-success response therefore leaves the lists empty.
            jsonList.clear();
            jsonchannel.clear();
            jsonhashtag.clear();
            if (myAdapter != null)
                myAdapter.notifyDataSetChanged();
            if (myChannel != null)
                myChannel.notifyDataSetChanged();
            if (myhashtag != null)
                myhashtag.notifyDataSetChanged();
            // The refresh spinner is stopped whether or not the request succeeded.
            if (scroll_view.isRefreshing()) {
                scroll_view.onRefreshComplete();
            }
            // Treats the exact text "Simple HTTP Connection Error", ignoring case, as a failed
            // request and shows a toast instead of parsing.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        // getJSONObject throws if "data" is missing, and the catch leaves all
                        // sections empty. optJSONArray returns null for a missing or non-array
                        // key, and that section is then hidden.
                        dataArray = obj.getJSONObject("data");
                        channel = dataArray.optJSONArray("channeldetail");
                        charity = dataArray.optJSONArray("charitydetail");
                        hashtag = dataArray.optJSONArray("hashtagdetail");
                        header_text.setText("Subscriptions");
                        if (charity != null && charity.length() > 0) {
                            topresultTV.setVisibility(View.VISIBLE);
                            for (int i = 0; i < charity.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = charity.getJSONObject(i);
                                    jsonList.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new adapter is attached on every load, each bound to the same list
                            // instance the fragment edits.
                            myAdapter = new MyAdapter(getActivity(), jsonList);
                            list_items.setAdapter(myAdapter);
                        } else {
                            topresultTV.setVisibility(View.GONE);
                        }
                        if (hashtag != null && hashtag.length() > 0) {
                            hashtagTv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < hashtag.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = hashtag.getJSONObject(i);
                                    jsonhashtag.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            myhashtag = new HashAdapter(getActivity(), jsonhashtag);
                            list_hashtag.setAdapter(myhashtag);
                        } else {
                            hashtagTv.setVisibility(View.GONE);
                        }
                        if (channel != null && channel.length() > 0) {
                            topchannel.setVisibility(View.VISIBLE);
                            for (int i = 0; i < channel.length(); i++) {
                                JSONObject json = null;
                                try {
                                    json = channel.getJSONObject(i);
                                    jsonchannel.add(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            myChannel = new ChannelAdapter(getActivity(), jsonchannel);
                            list_channel.setAdapter(myChannel);
                        } else {
                            topchannel.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Dismissed once all sections are built, and also after the failure toast or a parse
            // error, since those paths fall through to here.
            if (dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Posts userid and charityid to URL.unset_charity_support. On success it marks the row "No"
     * only when the response's "subscribed" value is "0", then redraws.
     */
    private class UnSetCharity extends AsyncTask<String, Void, String> {
        String charityId = "";
        String subscribe;
        String msg = "";
        int position;
        Button btn;

        public UnSetCharity(String charityid, int i, Button btnFollowing) {
            charityId = charityid;
            position = i;
            btn = btnFollowing;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin UNSET" + result);
            // The dialog closes before parsing, so it is gone for every outcome that reaches this
            // point.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    msg = obj.getString("message");
                    // A non-success status shows nothing in this task; the server's message is
                    // only kept in msg.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        btn.startAnimation(animBounce);
                        home.isCharitySubscribed = true;
                        try {
                            // A missing "subscribed" key is printed and skipped, but the adapter
                            // still redraws with the row unchanged. For example, subscribed "1" on
                            // a success also leaves is_sub as it was.
                            if (obj.getString("subscribed").equalsIgnoreCase("0")) {
                                jsonList.get(position).put("is_sub", "No");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        myAdapter.notifyDataSetChanged(jsonList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts userid and charityid to URL.SETCHARITY. On success it writes "yes" to the row only
     * when the response's "subscribed" value is "1"; on failure it shows the server's message.
     */
    private class SetCharity extends AsyncTask<String, Void, String> {
        String charityId = "";
        String subscribe;
        String msg = "";
        int position;
        Button btnFollowing;

        public SetCharity(String charityid, int i, Button btnFollowing2) {
            charityId = charityid;
            position = i;
            btnFollowing = btnFollowing2;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SETCHARITY);
            return SimpleHTTPConnection.sendByPOST(URL.SETCHARITY, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin SET " + result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    msg = obj.getString("message");
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        btnFollowing.startAnimation(animBounce);
                        home.isCharitySubscribed = true;
                        try {
                            if (obj.getString("subscribed").equalsIgnoreCase("1")) {
                                // The lower-case "yes" still draws as Subscribed, because
                                // MyAdapter compares with equalsIgnoreCase.
                                jsonList.get(position).put("is_sub", "yes");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Redraws even if the "subscribed" check did not change the row, so the
                        // button then shows its previous state.
                        myAdapter.notifyDataSetChanged(jsonList);
                    } else
                        Utils.showToast(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
