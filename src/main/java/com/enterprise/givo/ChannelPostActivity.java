/*
 * Shows the posts of one channel in a pull-to-refresh list and lets the user like, repost, share,
 * report and subscribe to or unsubscribe from that channel or a post's charity. onCreateView works
 * out the channel id (tagid) and request key from its arguments, then PostHashtag posts them to
 * CHANNELPOST, refills the shared jsonList, builds MyAdapter on the first success, and sets the
 * header text and subscribe button from the returned channelInfo. Row controls open dialogs that
 * start AsyncTasks; most of them show the one shared ProgressDialog in onPreExecute and dismiss it
 * in onPostExecute. Server results are written back into the matching jsonList entry and the
 * adapter is redrawn. The header text, subscribe button and back button belong to the host
 * activity's layout, so the fragment changes views it does not own.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.DoubleTapInterface;
import common.DownloadImageTask;
import common.ExpandableTextView;
import common.GivoApplication;
import common.MyView;
import common.ReadFullStoryInterface;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPostActivity extends Fragment implements View.OnClickListener {
    /**
     * Inflated layout returned from onCreateView; the list and the empty-state text are looked up
     * inside it.
     */
    private View rootView;
    PullToRefreshListView newsfeed;
    /**
     * Host activity, taken once in onCreateView and used as the Context for dialogs, toasts, image
     * loads and lookups of activity-level views such as header_text.
     */
    Activity context;
    /**
     * Filled by a posted runnable after onCreateView returns; clickReadFullStory uses its parent's
     * id as the container to replace.
     */
    private View view;
    /**
     * Stays null until the first successful PostHashtag response; onCreateView resets it so a new
     * load builds and attaches a fresh adapter.
     */
    MyAdapter myAdapter;
    /**
     * One ProgressDialog shared by the loading, subscribe, like, repost, report and unset tasks.
     * Each task sets its message, shows it before the request and dismisses it after the response.
     */
    ProgressDialog dialog;
    ImageView back_btn;
    ConnectionDetector cd;
    /**
     * Id sent as "channelid" by PostHashtag and as "id" by SubscribeChannel and
     * UnsubscribeChannel. It is a channel id, or the featured id when key is "via".
     */
    String tagid;
    JSONArray jsonArrayhash;
    /**
     * Last total_likes value read from a like or unlike response; the row's own copy in jsonList
     * is what the list displays.
     */
    String totalLike;
    /**
     * Overwritten with each row's share_url during loading and binding, so it holds the most
     * recent row's value; the share button reads its own tag instead.
     */
    private String share_url;
    /**
     * Rows of the current load. MyAdapter receives this same list object, so clearing or filling
     * it here changes what the adapter shows.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<>();
    TextView header_text, mNoRecordTextView;
    /**
     * Found in the activity, not in rootView, so it outlives this fragment; onDetach and the
     * navigation handlers hide it when leaving.
     */
    Button subscribeBtn;
    /**
     * Non-null only when the host is HomeActivity; every use is guarded so the screen also works
     * in other hosts.
     */
    private HomeActivity home;

    /**
     * channelInfo object from the last PostHashtag response. Null until then, which is why the
     * subscribe tap skips the unsubscribe dialog before the first load.
     */
    private JSONObject channelInfo;
    String title = "";
    /**
     * Request code passed with the share chooser to startActivityForResult.
     */
    private static final int SHareCode = 50;
    /**
     * Subscription state of the screen's channel, copied from channelInfo.is_sub and updated after
     * subscribe or unsubscribe succeeds; "No" means a tap subscribes.
     */
    private String subScribe_statusStr = "";
    /**
     * Channel name from the last successful load, written back to the shared header on every
     * onResume.
     */
    String headerText = "";
    /**
     * Root view of this fragment, captured after creation; its parent's id is the container used
     * when opening charity and channel screens.
     */
    private View fragmentView;
    /**
     * Set on the first row bind so the delayed full redraw in getView runs only once per fragment
     * instance.
     */
    private boolean firstTimeReadMore = false;
    /**
     * Post or channel JSON parsed from the "singlepost" argument when no repost_id is given.
     */
    JSONObject jsonsingle;
    /**
     * Request key sent with the channel id: "via" when the screen was opened from a featured "Via"
     * label, otherwise "original".
     */
    private String key = "original";

    /**
     * Builds the screen and starts the first load. It needs arguments holding either a non-empty
     * "repost_id" or a "singlepost" JSON string, plus an optional "via" flag; the host layout must
     * contain subscribeBtn, back_btn and header_text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.newsfeed_hashtag, container, false);
        context = getActivity();
        if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();
        // getView() still returns null inside onCreateView, so reading it is posted to the main
        // looper and runs after this method has returned the view.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                fragmentView = getView();
            }
        });
        newsfeed = (PullToRefreshListView) rootView.findViewById(R.id.lst_newsfeed);
        mNoRecordTextView = (TextView) rootView.findViewById(R.id.mNoRecordTextView);
        // These two views come from the host activity's layout; a host without them would fail on
        // the setVisibility calls below.
        subscribeBtn = (Button) getActivity().findViewById(R.id.subscribeBtn);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        subscribeBtn.setVisibility(View.VISIBLE);
        subscribeBtn.setOnClickListener(this);
        GivoApplication.setScreen("Channel Post");
        // The static tabs of Main_Search_Charity may not have been created yet, so each is hidden
        // only when present.
        if (Main_Search_Charity.charity_tab != null) {
            Main_Search_Charity.charity_tab.setVisibility(View.GONE);
        }
        if (Main_Search_Charity.searchtab != null) {
            Main_Search_Charity.searchtab.setVisibility(View.GONE);
        }
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                view = getView();
            }
        });
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        // anim is the enlarge effect for the double-tap thumb overlay; anim1 is the bounce played
        // on the subscribe button after its state changes.
        anim = AnimationUtils.loadAnimation(context, R.anim.enlarge_img_anim);
        anim1 = AnimationUtils.loadAnimation(context, R.anim.bounce);
        // A non-empty repost_id takes priority and is used directly as the channel id with key
        // "original"; only otherwise is the singlepost JSON parsed.
        if (getArguments().containsKey("repost_id") && getArguments().getString("repost_id") != null
                && !TextUtils.isEmpty(getArguments().getString("repost_id"))) {
            tagid = getArguments().getString("repost_id");
            key = "original";
            Utils.write("====IF CASE" + tagid);
        } else {
            try {
                jsonsingle = new JSONObject(getArguments().getString("singlepost"));
                Utils.write("jsonnsingle===" + jsonsingle);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            Utils.write("iffff===" + jsonsingle);
            try {
                // A non-empty featuredArr means the post came through a featured channel. With via
                // "true", for featuredArr {latest_featured_id: "17"} the screen loads id "17" with
                // key "via"; with any other via value it loads the post's own channelid with key
                // "original".
                if (jsonsingle.has("featuredArr") && jsonsingle.getJSONObject("featuredArr") != null
                        && jsonsingle.getJSONObject("featuredArr").length() > 0) {
                    Utils.write("======JSOM SINGLE ELSE  : " + jsonsingle + "====VIA" + getArguments().getString("via"));
                    if ("true".equalsIgnoreCase(getArguments().getString("via"))) {
                        key = "via";
                        tagid = jsonsingle.getJSONObject("featuredArr").getString("latest_featured_id");
                    } else {
                        tagid = jsonsingle.getString("channelid");
                        key = "original";
                    }
                } else {
                    // Without featuredArr, channelid is preferred and id is the fallback; when
                    // neither key exists tagid stays null and that null is what gets sent.
                    if (jsonsingle.has("channelid")) {
                        tagid = jsonsingle.getString("channelid");
                        key = "original";
                    } else if (jsonsingle.has("id")) {
                        tagid = jsonsingle.getString("id");
                        key = "original";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The header is set first from channel_name and may then be replaced by Name or
                // title below, so a post carrying both shows Name or title until the load response
                // sets the channel name.
                if (jsonsingle.has("channel_name")) {
                    ((TextView) context.findViewById(R.id.header_text)).setText(jsonsingle.getString("channel_name"));
                    Utils.write("title===" + jsonsingle.getString("channel_name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // "Name" is checked before "title". Only the "title" branch stores the value in
                // the title field. The log line reads title before it is assigned, so it prints
                // the previous value.
                if (jsonsingle.has("Name")) {
                    ((TextView) context.findViewById(R.id.header_text)).setText(jsonsingle.getString("Name"));
                    Utils.write("title===" + jsonsingle.getString("Name"));
                } else if (jsonsingle.has("title")) {
                    ((TextView) context.findViewById(R.id.header_text)).setText(jsonsingle.getString("title"));
                    Utils.write("title==" + title);
                    title = jsonsingle.getString("title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Forces PostHashtag to create and attach a new adapter on its first success.
        myAdapter = null;
        if (cd.isConnectingToInternet()) {
            // Empties rows left from an earlier load before the request is started.
            jsonList.clear();
            new PostHashtag(tagid).execute();

        } else {
            Utils.showToast(context, "No Network Connection.");
        }
        // Pull-to-refresh reloads the same tagid; PostHashtag clears the list and stops the
        // refresh spinner itself when the response arrives.
        newsfeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {

                if (cd.isConnectingToInternet()) {
                    new PostHashtag(tagid).execute();

                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * home.is_channel_loaded is shared through the activity. Once any caller sets it, later calls
     * do nothing until it is reset elsewhere. The flag is set only when the device is online, so
     * an offline call can be retried. In a host other than HomeActivity every call fetches.
     */
    public void start_service() {
        if (home == null || !home.is_channel_loaded) {
            if (cd.isConnectingToInternet()) {
                jsonList.clear();
                if (home != null) home.is_channel_loaded = true;
                new PostHashtag(tagid).execute();
            } else {
                Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Utils.write("=============ON DETACH : HAHSTAG ACTIVITY ");
        subscribeBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Handles the two activity-level views this fragment registered itself on: back_btn and
        // subscribeBtn.
        switch (v.getId()) {
            case R.id.back_btn:
                subscribeBtn.setVisibility(View.GONE);
                onBackPressed();
                break;
            case R.id.subscribeBtn:
                Utils.write("=======status : " + subScribe_statusStr);
                // Only the exact value "No" (ignoring case) starts a subscribe request. Any other
                // value opens the unsubscribe confirmation, which reads channelInfo, so the tap
                // does nothing until the first successful load has set it.
                if ("No".equalsIgnoreCase(subScribe_statusStr)) {
                    if (cd.isConnectingToInternet()) {
                        new SubscribeChannel().execute();
                    } else {
                        Utils.showCustomToastInCenter(context, getString(R.string.network_check));
                    }
                } else if (channelInfo != null) {
                    showsubscribe();
                }

                break;
        }
    }

    /**
     * Hides the activity's back button before popping, because the screen underneath may not show
     * it. Pops the top entry of the activity's fragment back stack.
     */
    public void onBackPressed() {
        back_btn.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Confirms a repost of the row at position. The dialog names the row's charity, or its channel
     * when charityname is empty; a missing key makes getString throw JSONException to the caller.
     * Confirm starts RepostNews with the row's nsid.
     */
    public void showDialog(final int position, final View v, final ImageView repost) throws JSONException {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is a fully transparent colour, so only the dialog layout's own shape is
        // drawn.
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));

        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Repost");
        // The dialog names who posted the row, as the row does: its charity, else its channel.
        String next = "<b><font color='#ffba53'>" + (TextUtils.isEmpty(jsonList.get(position).getString("charityname"))
                ? jsonList.get(position).getString("channel_name") : jsonList.get(position).getString("charityname")) + "</font></b>";
        titleTv.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        TextView view2 = (TextView) builder.findViewById(R.id.headerTV);
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                try {

                    if (cd.isConnectingToInternet()) {
                        // The nsid is read when Repost is tapped, using the position captured when
                        // the dialog was built; offline shows a toast and sends nothing.
                        new RepostNews(jsonList.get(position).getString("nsid"), position, repost).execute();

                    } else {
                        Utils.showToast(context, "No Network Connection.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Same layout and naming rule as showDialog, but confirm starts UnRepostNews, which sends flag
     * "1" to the same repost endpoint.
     */
    public void showDialogRemove(final int position, final View view, final ImageView repost) throws JSONException {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));

        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Remove");
        String next = "<b><font color='#ffba53'>" + (TextUtils.isEmpty(jsonList.get(position).getString("charityname"))
                ? jsonList.get(position).getString("channel_name") : jsonList.get(position).getString("charityname")) + "</font></b>";
        titleTv.setText(Html.fromHtml("Remove reppost of  " + next + " 's post to follower?"));
        TextView view2 = (TextView) builder.findViewById(R.id.headerTV);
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
                try {

                    if (cd.isConnectingToInternet()) {
                        // Online check happens at confirm time, not when the dialog opens.
                        new UnRepostNews(jsonList.get(position).getString("nsid"), position, repost).execute();

                    } else {
                        Utils.showToast(context, "No Network Connection.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Options sheet for rows without a featured channel, opened from btnFollowing. Unsubscribe
     * picks the "charity" or "channel" confirmation from the row's nscharityid; Report opens a
     * second confirmation. Each button dismisses this sheet after starting its action.
     */
    public void showDialogFlag(final int position, final View v) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.post_subscribe_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report");
        deleteBtm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // has() is checked first so a row without nscharityid takes the channel
                        // path instead of throwing. Example: "0" or "" gives "channel", "25" gives
                        // "charity".
                        if (jsonList.get(position).has("nscharityid") && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")
                                && !TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))) {
                            showUnsubscribe(position, v, "charity");
                        } else {
                            showUnsubscribe(position, v, "channel");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
                builder.dismiss();
            }
        });
        // Report does not send anything here; it only opens the showDialogReport confirmation.
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    showDialogReport(position, v);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirms reporting the row at position; OK starts ReportPost with the row's nsid, and the
     * server message is shown as a toast when it answers.
     */
    public void showDialogReport(final int position, final View v) throws JSONException {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));

        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Ok");
        titleTv.setText("Report Post?");
        TextView view2 = (TextView) builder.findViewById(R.id.headerTV);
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
                try {
                    new ReportPost(jsonList.get(position).getString("nsid"), position).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();
    }

    /**
     * Confirms unsubscribing from the channel this screen shows, using the name and image in
     * channelInfo. onClick only calls it when channelInfo is set, so these reads have a source.
     * Confirm starts UnsubscribeChannel, which sends tagid.
     */
    public void showsubscribe() {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);
        try {
            // A channelInfo without channel_name or image throws here; the dialog is still shown,
            // just without that title or picture.
            titleTv.setText("Unsubscribe to " + channelInfo.getString("channel_name") + " ?");
            DownloadImageTask.loadImageFromURL(context, channelInfo.getString("image"), imgProfile, R.drawable.oval_bg);

        } catch (JSONException e1) {
            e1.printStackTrace();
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
                        if (cd.isConnectingToInternet()) {
                            new UnsubscribeChannel().execute();
                        } else {
                            Utils.showToast(context, "No Network Connection.");
                        }


                    } catch (Exception e) {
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
     * Options sheet for featured rows, opened from btnFollowingone. Unsubscribe opens the channel
     * confirmation only when the row has featuredArr; otherwise it just closes. Report sends
     * ReportPost at once, after an online check and without a second confirmation.
     */
    public void showDialogFlagone(final int position, final View v) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));

        builder.setContentView(R.layout.post_subscribe_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report");
        deleteBtm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {

                        // Any exception while building the confirmation is caught here, and the
                        // sheet is still dismissed below.
                        if (jsonList.get(position).has("featuredArr")) {
                            showUnsubscribe(position, v, "channel");
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
                builder.dismiss();

            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        new ReportPost(jsonList.get(position).getString("nsid"), position).execute();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
                builder.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();

            }
        });
        builder.show();
    }

    /**
     * This builds the unsubscribe confirmation. type "charity" takes its name and logo from the
     * charity fields. Any other type uses latest_channel_* from featuredArr when nscharityid is
     * set, and otherwise uses the row's own channel fields. The confirm action unsets the row's
     * charity, or unsubscribes from tagid, the channel this screen shows.
     */
    public void showUnsubscribe(final int position, final View v, String type) throws JSONException {
        // Every branch below reads nscharityid with getString, so a row without that key throws
        // JSONException to the caller; showDialogFlag catches it.
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView view2 = (TextView) builder.findViewById(R.id.headerTV);
        // Visibility is reset first, then each branch below shows the picture or letter avatar it
        // fills.
        imgpro.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
        imgProfiletxt.setVisibility(View.VISIBLE);
        doneTv.setText("Unsubscribe");
        // A charity is present when nscharityid is non-empty and not "0"; only then can the
        // "charity" type show charity details.
        if (jsonList.get(position).getString("nscharityid") != null && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")
                && !TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))) {
            imgpro.setVisibility(View.VISIBLE);
            Utils.write("=============IF CASE REPOST");
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            String next1;

            if (type.equalsIgnoreCase("charity")) {
                next1 = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
                if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    Utils.write("=============IF CASE ");
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
                } else {
                    Utils.write("=============ELse CASE REPOST");
                    // Letter avatar: the first character of the upper-cased charity name, drawn in
                    // the row's "color". For charityname "hope" the circle shows "H"; an empty
                    // name gets an empty circle in the same colour.
                    String test = jsonList.get(position).getString("charityname").toUpperCase();
                    if (!TextUtils.isEmpty(test)) {
                        char first = test.charAt(0);

                        TextDrawable drawable1 = TextDrawable.builder().buildRound(String.valueOf(first),
                                Color.parseColor(jsonList.get(position).getString("color")));
                        imgProfile.setVisibility(View.GONE);
                        imgProfiletxt.setVisibility(View.VISIBLE);
                        imgProfiletxt.setImageDrawable(drawable1);
                    } else {
                        TextDrawable drawable1 = TextDrawable.builder().buildRound("",
                                Color.parseColor(jsonList.get(position).getString("color")));
                        imgProfile.setVisibility(View.GONE);
                        imgProfiletxt.setVisibility(View.VISIBLE);
                        imgProfiletxt.setImageDrawable(drawable1);
                    }

                }

            } else {
                // A channel-type confirmation for a row that has a charity takes the name and
                // picture from featuredArr, so such a row must carry featuredArr or getJSONObject
                // throws.
                next1 = "<b><font color='#ffba53'>" + jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_name") + "</font></b>";
                if (!TextUtils.isEmpty(jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"), imgProfile, R.drawable.oval_bg);
                }
            }

            titleTv.setText(Html.fromHtml("Unsubscribe to" + next1 + "?"));

        } else {
            Utils.write("=============ELse CASE : ");
            // No charity: the featured channel is named when featuredArr exists, otherwise the
            // row's own channel_name and image.
            if (jsonList.get(position).has("featuredArr")) {
                String next1 = "<b><font color='#ffba53'>" + jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_name") + "</font></b>";
                titleTv.setText(Html.fromHtml("Unsubscribe to " + next1 + "?"));
                imgpro.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"), imgProfile, R.drawable.oval_bg);
                }
            } else {
                String next2 = "<b><font color='#ffba53'>" + jsonList.get(position).getString("channel_name") + "</font></b>";
                imgpro.setVisibility(View.VISIBLE);
                titleTv.setText(Html.fromHtml("Unsubscribe to " + next2 + "?"));
                if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), imgProfile, R.drawable.oval_bg);
                }
            }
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
                // The dialog is closed before the request starts, so the shared progress dialog is
                // the only one on screen.
                builder.dismiss();
                try {
                    Utils.write("==============TYPE : " + type);
                    // The charity path sends the row's charity id to unset_charity_support.
                    // Every other type unsubscribes from the channel shown on this screen.
                    if (type.equalsIgnoreCase("charity")) {
                        new Unsetcharity(jsonList.get(position).optString("nscharityid")).execute();

                    } else {
                        new UnsubscribeChannel().execute();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        builder.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) context.findViewById(R.id.header_text)).setText(headerText);
    }

    /**
     * Loaded in onCreateView and used by the adapter and by LikeNews and the subscribe tasks.
     */
    Animation anim, anim1;

    /**
     * Binds each JSONObject in its list to a row_stories view and wires every row control to this
     * fragment's dialogs and tasks. It also receives double-tap callbacks from the post image and
     * read-more callbacks from the expandable text. Its jsonList field hides the outer one but
     * refers to the same list object when PostHashtag builds it.
     */
    private class MyAdapter extends ArrayAdapter implements DoubleTapInterface, ReadFullStoryInterface {
        Context con;
        ArrayList<JSONObject> jsonList;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            con = context;
            jsonList = objects;
            Utils.write("JSON LIST : " + jsonList);
        }

        @Override
        public int getCount() {
            // The count comes from the adapter's own list reference, which
            // notifyDataSetChanged(ArrayList) replaces.
            return jsonList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the row; row data is always read from jsonList by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Holder pattern: views are inflated and looked up only for a new row. A recycled row
            // reuses the holder from its tag, so anything changed per row has to be set again on
            // every bind.
            ViewHolder holder;
            View vi = convertView;
            if (vi == null) {
                Utils.write("bbbnnnnnmmj");
                vi = View.inflate(con, R.layout.row_stories, null);
                holder = new ViewHolder();
                holder.share = (ImageView) vi.findViewById(R.id.share);
                holder.btnFollowing = (ImageView) vi.findViewById(R.id.btnFollowing);
                holder.btnFollowingone = (ImageView) vi.findViewById(R.id.btnFollowingone);
                holder.imgProfile = (ImageView) vi.findViewById(R.id.imgProfile);
                holder.likenews = (ImageView) vi.findViewById(R.id.likenews);
                holder.repost = (ImageView) vi.findViewById(R.id.repost);
                holder.imgProfilecharity = (ImageView) vi.findViewById(R.id.imgProfilecharity);
                holder.imgnews = (MyView) vi.findViewById(R.id.imgnews);
                holder.descnews = (ExpandableTextView) vi.findViewById(R.id.descnews);
                holder.tvUserName = (TextView) vi.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) vi.findViewById(R.id.tvName);
                holder.tvUserchannel = (TextView) vi.findViewById(R.id.tvUserchannel);
                holder.tvNamenscharity = (TextView) vi.findViewById(R.id.tvNamenscharity);
                holder.txtcount = (TextView) vi.findViewById(R.id.txtcount);
                holder.repostedthis = (TextView) vi.findViewById(R.id.repostedthis);
                holder.llchannel = (LinearLayout) vi.findViewById(R.id.llchannel);
                // These starting visibilities apply only when a row is inflated; recycled rows
                // keep whatever their last bind set.
                holder.llchannel.setVisibility(View.VISIBLE);
                holder.llreposted = (LinearLayout) vi.findViewById(R.id.llreposted);
                holder.imgOverlay = (ImageView) vi.findViewById(R.id.imgOverlay);
                holder.imgOverlay.setVisibility(View.GONE);
                holder.imgProfiletxt = (ImageView) vi.findViewById(R.id.imgProfiletxt);
                holder.imgProfiletxt.setVisibility(View.GONE);
                holder.llreposted = (LinearLayout) vi.findViewById(R.id.llreposted);
                holder.llreposted.setVisibility(View.GONE);
                holder.progress = (ProgressBar) vi.findViewById(R.id.progress);
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }
            try {
                // Each share button carries its own row's URL in its tag; the share click reads
                // v.getTag(), so it does not depend on the share_url field, which ends up holding
                // the last bound row's value.
                share_url = jsonList.get(position).getString("share_url");
                holder.share.setTag(share_url);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // A recycled row may still show the like overlay of a previous row, so it is hidden on
            // every bind.
            holder.imgOverlay.setVisibility(View.GONE);

            // Hands this adapter, the row index, the overlay and the like button to the image
            // view; a double tap on the image arrives in doubleTap below with these values.
            holder.imgnews.setmDoubleTapInterface(this, position, holder.imgOverlay, holder.likenews);
            final ViewHolder finalHolder = holder;
            holder.likenews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Toggles the like. is_liked "No" sends a like with hideAnim "No", so
                        // success bounces the heart icon; any other value sends an unlike.
                        if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                            if (cd.isConnectingToInternet()) {
                                new LikeNews(jsonList.get(position).getString("nsid"), position, finalHolder.imgOverlay, "No", finalHolder.likenews).execute();

                            } else {
                                Utils.showToast(context, "No Network Connection.");
                            }

                        } else {
                            if (cd.isConnectingToInternet()) {
                                new UnLikeNews(jsonList.get(position).getString("nsid"), position, finalHolder.likenews).execute();

                            } else {
                                Utils.showToast(context, "No Network Connection.");
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            try {
                holder.tvName.setText(jsonList.get(position).getString("nstitle"));
                // The live date and a "-" are prepended to the content. For nslivedatetime "X" and
                // nscontent "Y" the text becomes "X-Y". unescapeJava turns escape sequences stored
                // in the text, such as \n, into real characters.
                String date = jsonList.get(position).getString("nslivedatetime") + "-";
                holder.descnews.setText(StringEscapeUtils.unescapeJava(date + jsonList.get(position).getString("nscontent")));
                // makeExpandable also receives the date prefix and the row's hashtagInfo array;
                // optJSONArray gives null when that key is absent instead of throwing.
                holder.descnews.makeExpandable(5, date, this, position, jsonList.get(position).optJSONArray("hashtagInfo"));
                // Runs once per fragment: 500 ms after the first row is bound, all rows are
                // redrawn through notifyDataSetChanged(ArrayList). The flag stops later binds from
                // scheduling this again.
                if (!firstTimeReadMore) {
                    firstTimeReadMore = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            myAdapter.notifyDataSetChanged(jsonList);
                        }
                    }, 500);
                }
                // The placeholder is set on every bind, so a recycled row never keeps the image
                // of an earlier row. A new image is loaded only when image_url is not empty.
                if (!TextUtils.isEmpty(jsonList.get(position).getString("image_url"))) {
                    try {
                        holder.imgnews.setImageResource(R.drawable.defaultpic);
                        DownloadImageTask.loadImageFromURL_progress(context, jsonList.get(position).getString("image_url"), holder.imgnews, R.drawable.defaultpic, holder.progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    holder.imgnews.setImageResource(R.drawable.defaultpic);
                }

                // Featured rows show a "Via <channel>" label with that channel's image, and swap
                // btnFollowing for btnFollowingone so the options sheet is showDialogFlagone.
                if (jsonList.get(position).has("featuredArr") && jsonList.get(position).getJSONObject("featuredArr") != null
                        && jsonList.get(position).getJSONObject("featuredArr").length() > 0) {
                    JSONObject featuredArray = jsonList.get(position).getJSONObject("featuredArr");


                    DownloadImageTask.loadImageFromURL(context, featuredArray.getString("latest_channel_image"), holder.imgProfilecharity, R.drawable.oval_bg);

                    String next = "<b><font color='#ffba53'>" + featuredArray.getString("latest_channel_name") + "</font></b>";
                    holder.tvUserchannel.setText(Html.fromHtml("Via " + next));
                    holder.llchannel.setVisibility(View.VISIBLE);
                    holder.btnFollowingone.setVisibility(View.VISIBLE);
                    holder.btnFollowing.setVisibility(View.GONE);
                    // nscharityid counts as a charity only when it is non-empty and neither "null"
                    // nor "0"; then the charity's name and logo or letter avatar identify the post
                    // instead of the channel.
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))
                            && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null")
                            && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {

                        holder.tvUserName.setText(jsonList.get(position).getString("charityname"));
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo")) && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                            DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), holder.imgProfile, R.drawable.oval_bg);
                            holder.imgProfile.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setVisibility(View.GONE);
                        } else if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {
                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                            // An empty charity name gets a blank circle, as in the non-featured
                            // branch below.
                            String first = TextUtils.isEmpty(test) ? "" : String.valueOf(test.charAt(0));

                            TextDrawable drawable1 = TextDrawable.builder().buildRound(String.valueOf(first),
                                    Color.parseColor(jsonList.get(position).getString("color")));
                            holder.imgProfile.setVisibility(View.GONE);
                            holder.imgProfiletxt.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setImageDrawable(drawable1);
                        }

                    } else {
                        // No charity: the row is identified by its channel name and image; a
                        // missing image leaves the oval background as the picture's backdrop.
                        Utils.write("=====IMG PROFILE: ELSE");
                        holder.imgProfiletxt.setVisibility(View.GONE);
                        holder.imgProfile.setVisibility(View.VISIBLE);
                        holder.tvUserName.setText(jsonList.get(position).getString("channel_name"));
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                            DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), holder.imgProfile, R.drawable.oval_bg);
                        } else {
                            holder.imgProfile.setBackgroundResource(R.drawable.oval_bg);
                        }


                    }
                } else {
                    // Non-featured rows hide the "Via" strip and use btnFollowing, whose sheet is
                    // showDialogFlag.
                    Utils.write("=========ELSE CASE");

                    holder.llchannel.setVisibility(View.GONE);
                    holder.btnFollowingone.setVisibility(View.GONE);
                    holder.btnFollowing.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))
                            && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null")
                            && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {
                        holder.tvUserName.setText(jsonList.get(position).getString("charityname"));
                        // The string "null" is treated like an empty logo, so such rows fall
                        // through to the letter avatar when a colour is given.
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo"))
                                && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                            DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), holder.imgProfile, R.drawable.defaultpic);
                            holder.imgProfile.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setVisibility(View.GONE);
                        } else if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {
                            Utils.write("color======" + jsonList.get(position).getString("color"));
                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                            if (!TextUtils.isEmpty(test)) {
                                char first = test.charAt(0);

                                TextDrawable drawable1 = TextDrawable.builder().buildRound(String.valueOf(first),
                                        Color.parseColor(jsonList.get(position).getString("color")));
                                holder.imgProfile.setVisibility(View.GONE);
                                holder.imgProfiletxt.setVisibility(View.VISIBLE);
                                holder.imgProfiletxt.setImageDrawable(drawable1);
                            } else {
                                TextDrawable drawable1 = TextDrawable.builder().buildRound("",
                                        Color.parseColor(jsonList.get(position).getString("color")));
                                holder.imgProfile.setVisibility(View.GONE);
                                holder.imgProfiletxt.setVisibility(View.VISIBLE);
                                holder.imgProfiletxt.setImageDrawable(drawable1);
                            }

                        }

                    } else {
                        // No charity on a non-featured row: the channel name is shown and its
                        // image loads with defaultpic as placeholder, or the oval background is
                        // set when the image is empty.
                        holder.tvUserName.setText(jsonList.get(position).getString("channel_name"));
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                            DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), holder.imgProfile, R.drawable.defaultpic);
                            holder.imgProfile.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setVisibility(View.GONE);
                        } else {
                            holder.imgProfile.setImageResource(R.drawable.oval_bg);
                        }
                    }
                }
                // The profile picture and the user name both forward to imgProfiletxt's click, so
                // all three open the same screen.
                holder.imgProfile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The activity-level subscribe button is hidden before navigating, since
                        // the next screen does not own it.
                        subscribeBtn.setVisibility(View.GONE);
                        try {
                            Utils.write("==========CHARITY ID : " + jsonList.get(position).getString("nscharityid"));
                            finalHolder.imgProfiletxt.performClick();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                holder.tvUserName.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finalHolder.imgProfiletxt.performClick();
                            }
                        }
                );

                holder.imgProfiletxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            subscribeBtn.setVisibility(View.GONE);
                            // An nscharityid that is empty or equal to "42", "nil", "null" or "0"
                            // (ignoring case) counts as no charity and opens the row's channel;
                            // any other value opens the charity profile.
                            if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))
                                    && !jsonList.get(position).getString("nscharityid")
                                    .equalsIgnoreCase("42")
                                    && !jsonList.get(position)
                                    .getString("nscharityid")
                                    .equalsIgnoreCase("nil")
                                    && !jsonList.get(position)
                                    .getString("nscharityid")
                                    .equalsIgnoreCase("null")
                                    && !jsonList.get(position).getString("nscharityid")
                                    .equalsIgnoreCase("0")) {
                                if (jsonList.get(position).getString("nscharityid")
                                        .equalsIgnoreCase("42")) {

                                    FragmentManager fm3 = getActivity()
                                            .getSupportFragmentManager();

                                    FragmentTransaction ft3 = fm3
                                            .beginTransaction()
                                            .setCustomAnimations(
                                                    R.anim.animation_enter_from_right,
                                                    R.anim.animation_leave_out_to_left,
                                                    R.anim.enter_from_left,
                                                    R.anim.out_to_right);

                                    StoriesProfile name = new StoriesProfile();

                                    Bundle b = new Bundle();
                                    try {
                                        b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                        b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                        Utils.write("friendid===="
                                                + jsonList.get(position).getString("nscharityid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    name.setArguments(b);
                                    ft3.replace(R.id.framelayout, name);
                                    ft3.addToBackStack("charityprofile");
                                    ft3.commit();
                                } else {
                                    // Clearing the host's isCharity_Profile_loaded flag before
                                    // opening the profile lets the new CharityProfileNew load its
                                    // data; the charity id is passed under the "message" key.
                                    if (home != null) home.isCharity_Profile_loaded = false;
                                    FragmentManager fm2 = getActivity()
                                            .getSupportFragmentManager();

                                    FragmentTransaction ft2 = fm2
                                            .beginTransaction()
                                            .setCustomAnimations(
                                                    R.anim.animation_enter_from_right,
                                                    R.anim.animation_leave_out_to_left,
                                                    R.anim.enter_from_left,
                                                    R.anim.out_to_right);
                                    CharityProfileNew name = new CharityProfileNew();
                                    Bundle b = new Bundle();
                                    try {
                                        b.putString("message", jsonList.get(position).getString("nscharityid"));
                                        Utils.write("friendid===="
                                                + jsonList.get(position).getString("nscharityid"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    name.setArguments(b);
                                    // Replaces the fragment in whichever container holds this
                                    // fragment's view, found through fragmentView's parent, which
                                    // the posted runnable in onCreateView must already have set.
                                    ft2.replace(((ViewGroup) (fragmentView
                                            .getParent())).getId(), name);
                                    ft2.addToBackStack("charityprofile");
                                    ft2.commit();
                                }

                            } else {
                                FragmentManager fm2 = getActivity()
                                        .getSupportFragmentManager();

                                FragmentTransaction ft2 = fm2
                                        .beginTransaction()
                                        .setCustomAnimations(
                                                R.anim.animation_enter_from_right,
                                                R.anim.animation_leave_out_to_left,
                                                R.anim.enter_from_left,
                                                R.anim.out_to_right);
                                // Opens another instance of this screen for the row's own channel:
                                // via "false" makes the new onCreateView load channelid with key
                                // "original".
                                ChannelPostActivity name = new ChannelPostActivity();
                                Bundle b = new Bundle();
                                try {
                                    b.putString("singlepost", jsonList.get(position)
                                            .toString());
                                    b.putString("via", "false");
                                } catch (Exception e) {
                                    String ex = Log.getStackTraceString(e);
                                }

                                name.setArguments(b);
                                // This path uses R.id.framelayout as the container, unlike the
                                // charity profile path, which uses this fragment's parent.
                                ft2.replace(R.id.framelayout, name);
                                ft2.addToBackStack("singlepost");
                                ft2.commit();

                            }
                        } catch (Exception e) {
                            String crash_log = Log.getStackTraceString(e);
                        }

                    }
                });
                // The "Via" label opens this screen for the featured channel: via "true" makes the
                // new instance load featuredArr.latest_featured_id with key "via".
                holder.tvUserchannel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FragmentManager fm2 = getActivity()
                                .getSupportFragmentManager();
                        FragmentTransaction ft2 = fm2
                                .beginTransaction()
                                .setCustomAnimations(
                                        R.anim.animation_enter_from_right,
                                        R.anim.animation_leave_out_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.out_to_right);
                        ChannelPostActivity name = new ChannelPostActivity();
                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonList.get(position)
                                    .toString());
                            b.putString("via", "true");
                        } catch (Exception e) {
                            String ex = Log.getStackTraceString(e);
                        }
                        name.setArguments(b);
                        ft2.replace(((ViewGroup) (fragmentView
                                .getParent())).getId(), name);
                        ft2.addToBackStack("singlepost");
                        ft2.commit();
                    }
                });
                // The featured channel's picture opens the same "via" screen as the label above.
                holder.imgProfilecharity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fm2 = getActivity()
                                .getSupportFragmentManager();
                        FragmentTransaction ft2 = fm2
                                .beginTransaction()
                                .setCustomAnimations(
                                        R.anim.animation_enter_from_right,
                                        R.anim.animation_leave_out_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.out_to_right);
                        ChannelPostActivity name = new ChannelPostActivity();
                        Bundle b = new Bundle();
                        try {
                            b.putString("singlepost", jsonList.get(position)
                                    .toString());
                            b.putString("via", "true");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        name.setArguments(b);
                        ft2.replace(((ViewGroup) (fragmentView
                                .getParent())).getId(), name);
                        ft2.addToBackStack("singlepost");
                        ft2.commit();
                    }
                });
                // Featured rows open the featured options sheet, which offers channel unsubscribe
                // and an immediate report.
                holder.btnFollowingone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        View item = (View) v.getParent();
                        item.findViewById(R.id.newsTitle);
                        View tm = (View) v.getTag();
                        showDialogFlagone(position, v);

                    }
                });

                // Count and icons come from the row, which the like and repost tasks update before
                // redrawing, so a redraw shows the server's latest values.
                holder.txtcount.setText(jsonList.get(position).getString("total_likes"));
                if (jsonList.get(position).getString("is_liked") != null) {

                    // Only "No" (ignoring case) shows the unliked icon; any other value shows the
                    // liked one.
                    if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                        holder.likenews.setImageResource(R.drawable.likebefore);

                    } else {
                        holder.likenews.setImageResource(R.drawable.likeafter);

                    }

                }

                // Same rule for reposts: only "No" shows the not-reposted icon.
                if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_reposted"))) {
                    holder.repost.setImageResource(R.drawable.repostbefore);
                } else {
                    holder.repost.setImageResource(R.drawable.repostafter);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Bound outside the try so the options button is wired even when a row key is missing
            // and the block above stopped early.
            holder.btnFollowing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    View item = (View) v.getParent();
                    item.findViewById(R.id.newsTitle);
                    View tm = (View) v.getTag();
                    showDialogFlag(position, v);


                }
            });

            // When online, the share is recorded with the analytics tracker and posted to the
            // server with the row's nsid. The system chooser opens either way, sharing the URL
            // kept in this button's tag.
            holder.share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (cd.isConnectingToInternet()) {
                        try {
                            GivoApplication.tracker("Share", "Share_Post", jsonList.get(position).getString("nstitle"));
                            new ShareAsync(jsonList.get(position).getString("nsid"), position).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else {
                        Utils.showToast(getActivity(), "No Network Connection.");
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, (String) v.getTag());
                    startActivityForResult(Intent.createChooser(shareIntent, "Share URL"), SHareCode);
                }
            });

            // is_reposted "No" asks to repost; any other value asks to remove the repost. The
            // row's repost icon is passed on so the task can bounce it on success.
            holder.repost.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_reposted"))) {

                            showDialog(position, v, finalHolder.repost);

                        } else {
                            showDialogRemove(position, v, finalHolder.repost);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


            return vi;
        }


        /**
         * Swaps the adapter's list reference and redraws. Callers pass the fragment's jsonList,
         * which is the same object the adapter already holds.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> newList) {
            jsonList = newList;
            notifyDataSetChanged();

        }

        /**
         * Views of one row, looked up once when it is inflated and kept in the row's tag.
         */
        public class ViewHolder {
            ImageView share, btnFollowing, imgProfile, likenews, imgProfilecharity, btnFollowingone, imgProfiletxt, repost;
            MyView imgnews;
            public ProgressBar progress;
            ExpandableTextView descnews;
            TextView tvUserName, tvName, tvUserchannel, tvNamenscharity, txtcount, repostedthis;
            public ImageView imgOverlay;
            LinearLayout llchannel, llreposted;

        }

        @Override
        public void doubleTap(int position, ImageView img, ImageView imgLike) {
            try {
                if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                    if (cd.isConnectingToInternet()) {
                        img.setVisibility(View.VISIBLE);
                        img.setImageResource(R.drawable.transparent);
                        new LikeNews(jsonList.get(position).getString("nsid"), position, img, "Yes", imgLike).execute();

                    } else {
                        Utils.showToast(context, "No Network Connection.");
                    }
                } else {
                    img.setImageResource(R.drawable.thumb_img);
                    img.setVisibility(View.VISIBLE);
                    img.startAnimation(anim);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.write("======Run ");
                            img.setVisibility(View.GONE);
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void clickReadFullStory(int position, String id) {
            subscribeBtn.setVisibility(View.GONE);
            if (id.isEmpty()) {
                Utils.write("========DataSend" + jsonList.get(position));
                SinglePost singlePost = new SinglePost();
                Bundle bundle = new Bundle();
                bundle.putString("singlepost", jsonList.get(position).toString());
                singlePost.setArguments(bundle);
                singlePost.setArguments(bundle);
                FragmentManager fm2 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction().setCustomAnimations
                        (R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left,
                                R.anim.enter_from_left,
                                R.anim.out_to_right);
                ft2.replace(((ViewGroup) (view
                        .getParent())).getId(), singlePost);
                ft2.addToBackStack(null);
                ft2.commit();
            } else {
                HashtagActivity singlePost = new HashtagActivity();
                Bundle bundle = new Bundle();
                bundle.putString("repost_id", id);
                singlePost.setArguments(bundle);
                singlePost.setArguments(bundle);
                FragmentManager fm2 = getActivity().getSupportFragmentManager();
                FragmentTransaction ft2 = fm2.beginTransaction().setCustomAnimations
                        (R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left,
                                R.anim.enter_from_left,
                                R.anim.out_to_right);
                ft2.replace(((ViewGroup) (view
                        .getParent())).getId(), singlePost);
                ft2.addToBackStack(null);
                ft2.commit();
            }
        }
    }

    /**
     * Reports a share to SharePost with userid, the post's nsid under "id", type "post" and
     * sharedBy "user". It shows no progress dialog, and the share chooser does not wait for it.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public ShareAsync(String s, int position) {
            this.charityId = s;
            this.pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();


            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "post"));
            nameValuePair.add(new BasicNameValuePair("sharedBy", "user"));


            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.SharePost);
            String result;

            // Runs on the AsyncTask worker thread; the result string is handed to onPostExecute on
            // the main thread.
            result = SimpleHTTPConnection.sendByPOST(URL.SharePost,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("share_result" + result);

            try {
                // Only the status is parsed; nothing on screen changes, and a missing or
                // unparsable response is only logged.
                JSONObject reader = new JSONObject(result);
                String Status = reader.getString("status");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Unsubscribes the user from the screen's channel (tagid, type "channel"). On success the
     * button returns to the white "Subscribe" style, and channelInfo.is_sub and
     * subScribe_statusStr become "No", so the next tap subscribes again.
     */
    private class UnsubscribeChannel extends AsyncTask<String, Void, String> {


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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            // tagid is read when the task runs, so it is the channel this screen loaded, not the
            // row that opened the dialog.
            nameValuePair.add(new BasicNameValuePair("id", tagid));
            nameValuePair.add(new BasicNameValuePair("type", "channel"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.UNSUBSCRIBED);

            String result = SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login+UnsubscribeChannel" + result);

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // The button's text, colour and background change together so its look matches
                    // subScribe_statusStr.
                    subscribeBtn.startAnimation(anim1);
                    subscribeBtn.setText("Subscribe");
                    subscribeBtn.setTextColor(getResources().getColor(R.color.color_bg));
                    subscribeBtn.setBackgroundResource(R.drawable.roundedwhite);
                    // isCHannelSubs on the host is set to true after both subscribe and
                    // unsubscribe, telling it that subscriptions changed.
                    if (home != null) home.isCHannelSubs = true;
                    channelInfo.put("is_sub", "No");
                    subScribe_statusStr = "No";
                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether parsing succeeded or not, so the shared dialog closes after every
            // response.
            dialog.dismiss();
        }

    }

    /**
     * Subscribes the user to tagid with type "channel". On success the button turns into the
     * bordered "Subscribed" style, and is_sub and subScribe_statusStr become "Yes", so the next
     * tap opens the unsubscribe confirmation.
     */
    private class SubscribeChannel extends AsyncTask<String, Void, String> {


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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", tagid));
            nameValuePair.add(new BasicNameValuePair("type", "channel"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.SUBSCRIBED);

            String result = SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.write("==========subscribeBtn.setText0ubscribed");
                    subscribeBtn.startAnimation(anim1);
                    subscribeBtn.setText("Subscribed");
                    subscribeBtn.setTextColor(getResources().getColor(R.color.white_color));
                    subscribeBtn.setBackgroundResource(R.drawable.roundedwhite_white_border);
                    if (home != null) home.isCHannelSubs = true;
                    channelInfo.put("is_sub", "Yes");
                    subScribe_statusStr = "Yes";
                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Posts the charity id to unset_charity_support and then starts UnsubscribeChannel whatever
     * status comes back.
     */
    private class Unsetcharityone extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public Unsetcharityone(String s, int position) {
            this.charityId = s;
            this.position = position;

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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.unset_charity_support);

            String result = SimpleHTTPConnection.sendByPOST(URL.unset_charity_support,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login+Unsetcharityone" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    new UnsubscribeChannel().execute();
                } else {
                    new UnsubscribeChannel().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Posts the user id and charity id to unset_charity_support and shows the server's message
     * whether or not the status is "success"; the list is not reloaded.
     */
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        String charityId = "";

        public Unsetcharity(String s) {
            this.charityId = s;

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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.unset_charity_support);

            String result = SimpleHTTPConnection.sendByPOST(URL.unset_charity_support,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            // Any running pull-to-refresh animation is stopped whenever a response arrives.
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(context, msg);
                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Loads one channel's posts. Its tagid field hides the fragment's and holds the id given to
     * the constructor, while key is read from the fragment when the request runs.
     */
    private class PostHashtag extends AsyncTask<String, Void, String> {
        String tagid = "";
        int position;

        public PostHashtag(String s) {
            this.tagid = s;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("channelid", tagid));
            nameValuePair.add(new BasicNameValuePair("key", key));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.CHANNELPOST);

            String result = SimpleHTTPConnection.sendByPOST(URL.CHANNELPOST,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }
            // The list is cleared before parsing, so a failed or unparsable response leaves it
            // empty. The adapter is told at once, so the list view never sees a stale count.
            jsonList.clear();
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                // channelInfo is read before status is checked, so the header and subscribe button
                // update whenever it is present; if it is missing the catch skips the rest and the
                // list stays empty.
                channelInfo = reader.getJSONObject("channelInfo");


                ((TextView) context.findViewById(R.id.header_text)).setText(channelInfo.getString("channel_name"));
                // Kept so onResume can restore the header after other screens change it.
                headerText = channelInfo.getString("channel_name");
                subScribe_statusStr = channelInfo.getString("is_sub");
                Utils.write("=====Subscribe BTN  :" + subScribe_statusStr);
                subscribeBtn.setVisibility(View.VISIBLE);

                // Only "Yes" (ignoring case) shows the subscribed style; any other value, such as
                // "No", shows "Subscribe", and onClick treats only "No" as "send subscribe".
                if ("Yes".equalsIgnoreCase(subScribe_statusStr)) {
                    subscribeBtn.setTextColor(getResources().getColor(R.color.white_color));
                    subscribeBtn.setBackgroundResource(R.drawable.roundedwhite_white_border);
                    subscribeBtn.setText("Subscribed");
                } else {
                    subscribeBtn.setTextColor(getResources().getColor(R.color.color_bg));
                    subscribeBtn.setBackgroundResource(R.drawable.roundedwhite);
                    subscribeBtn.setText("Subscribe");
                }

                if (status.equalsIgnoreCase("success")) {
                    // Each element is appended in order; one that is not an object is skipped with
                    // a logged error.
                    JSONArray jsonArray = reader.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            jsonList.add(jsonArray.getJSONObject(i));
                            share_url = jsonList.get(i).getString("share_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // The first success attaches a new adapter holding jsonList; later loads only
                    // redraw, since the adapter already holds the same list.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(context, 0, jsonList);
                        newsfeed.setAdapter(myAdapter);
                    } else {
                        myAdapter.notifyDataSetChanged(jsonList);
                    }
                    // An empty data array shows the "no record" text instead of the list; a
                    // non-success status does the same.
                    if (jsonArray.length() > 0) {
                        newsfeed.setVisibility(View.VISIBLE);
                        mNoRecordTextView.setVisibility(View.GONE);
                    } else {

                        newsfeed.setVisibility(View.GONE);
                        mNoRecordTextView.setVisibility(View.VISIBLE);
                    }


                } else {
                    mNoRecordTextView.setVisibility(View.VISIBLE);
                    newsfeed.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Reports one post: posts the user id and the post's nsid to REPORTPOST, then shows the
     * server's message as a toast on success or failure.
     */
    private class ReportPost extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public ReportPost(String s, int position) {
            this.charityId = s;
            this.position = position;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.REPORTPOST);

            String result = SimpleHTTPConnection.sendByPOST(URL.REPORTPOST,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(context, msg);
                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Reposts one post with flag "0". On success the server's is_reposted value is stored in the
     * row, the list is redrawn so the icon changes, a toast shows the message, and the repost icon
     * bounces.
     */
    private class RepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView repost;

        public RepostNews(String s, int position, ImageView repost) {
            this.charityId = s;
            this.position = position;
            this.repost = repost;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "0"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.REPOSTNEWS);

            String result = SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                // is_reposted is read before status is checked, so a response without it goes to
                // the catch and no message is shown.
                String like_status = reader.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    jsonList.get(position).put("is_reposted", like_status);

                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(context, msg);
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Removes a repost: same endpoint as RepostNews but flag "1". On success the row's is_reposted
     * is updated and the icon bounces without a toast.
     */
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView repost;

        public UnRepostNews(String s, int position, ImageView repost) {
            this.charityId = s;
            this.position = position;
            this.repost = repost;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "1"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.REPOSTNEWS);

            String result = SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                String like_status = reader.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    jsonList.get(position).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

    /**
     * Likes one post with likestatus "1". Success here is status "true", not "success". It stores
     * total_likes and is_liked in the row. hideAnim "No" (from the like button) bounces the heart
     * icon; any other value (from a double tap) shows the thumb overlay for 200 ms.
     */
    private class LikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView img;
        String hideAnim = "";
        ImageView imgLike;

        public LikeNews(String s, int position, ImageView img, String hideAnimFlag, ImageView imgLike) {
            charityId = s;
            this.position = position;
            this.img = img;
            this.hideAnim = hideAnimFlag;
            this.imgLike = imgLike;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "1"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.LIKENEWS);

            String result = SimpleHTTPConnection.sendByPOST(URL.LIKENEWS,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                // is_liked is required even when the like fails; without it the catch skips the
                // failure toast.
                String like_status = reader.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {
                    totalLike = reader.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);

                    // Example: a double tap passes "Yes", so the enlarge animation runs on the
                    // overlay and a posted runnable hides it after 200 ms.
                    if (!"No".equalsIgnoreCase(hideAnim)) {
                        img.setImageResource(R.drawable.thumb_img);
                        img.setVisibility(View.VISIBLE);
                        img.startAnimation(anim);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.write("======Run ");
                                img.setVisibility(View.GONE);
                            }
                        }, 200);
                    } else {

                        imgLike.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    }
                    // Redraws after the row is updated so the count and heart icon show the
                    // server's values.
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.write("likenews=====");

                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }
    /**
     * Unlikes one post with likestatus "0". Success is status "true"; the new count and is_liked
     * go into the row, the list is redrawn and the heart icon bounces.
     */
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView likenews;

        public UnLikeNews(String newsFeedId, int position, ImageView fadeInImg) {
            charityId = newsFeedId;
            this.position = position;
            this.likenews = fadeInImg;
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
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "0"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.LIKENEWS);

            String result = SimpleHTTPConnection.sendByPOST(URL.LIKENEWS,
                    nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {

                JSONObject reader = new JSONObject(result);
                String status = reader.getString("status");
                String msg = reader.getString("message");
                // total_likes and is_liked are read before the status check, so both must be
                // present for the failure toast to appear.
                totalLike = reader.getString("total_likes");
                String like_status = reader.getString("is_liked");

                if (status.equalsIgnoreCase("true")) {
                    totalLike = reader.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    likenews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                } else {
                    Utils.showToast(context, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }

    }

}
