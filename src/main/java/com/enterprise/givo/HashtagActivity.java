/*
 * Shows the posts tagged with one hashtag as a pull-to-refresh list and lets the user subscribe to
 * the hashtag and act on each post. The tag id comes from the fragment arguments, PostHashtag
 * loads the posts into jsonList, and MyAdapter draws that same list. Each row action, such as
 * like, repost, report or share, opens a confirmation dialog or starts its own AsyncTask that
 * posts to the server and, on success, edits the row's JSONObject in jsonList and refreshes the
 * adapter. All tasks share one ProgressDialog, and the subscribe, back and header views belong to
 * the host activity, not to this fragment's layout.
 */
package com.enterprise.givo;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

/**
 * The fragment registers itself as click listener on two views it borrows from the host activity,
 * back_btn and subscribeBtn. It hides them again when it leaves, because they outlive the
 * fragment.
 */
public class HashtagActivity extends Fragment implements OnClickListener {
    JSONArray jsonArrayhash;
    /**
     * tagid is the hashtag id used by every request in this fragment: it goes out as "tag_id" for
     * the listing and as "id" for subscribe and unsubscribe. totalLike holds the "total_likes"
     * string from the latest like or unlike reply.
     */
    String tagid, totalLike;
    /**
     * One ProgressDialog shared by every task. Each task shows it in onPreExecute and dismisses it
     * at the end of onPostExecute, so overlapping tasks share one spinner and the first to finish
     * hides it.
     */
    ProgressDialog dialog;
    /**
     * One JSONObject per post, in server order. The adapter is handed this same list object, so
     * tasks that edit a row here only need to call notifyDataSetChanged for the change to show.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    PullToRefreshListView newsfeed;
    /**
     * The host activity, captured once in onCreateView. It is used for dialogs, toasts, image
     * loading and the header lookup.
     */
    Activity context;
    ImageView back_btn;
    TextView header_text;
    /**
     * Set only when the host is a HomeActivity and null otherwise, which is why every use checks
     * for null first.
     */
    private HomeActivity home;
    /**
     * anim plays the enlarge animation on the thumb overlay after a double-tap like, and anim1
     * bounces the subscribe button after its state changes.
     */
    Animation anim, anim1;
    /**
     * Request code passed to startActivityForResult when the share chooser opens.
     */
    private static final int SHareCode = 50;
    /**
     * Overwritten by the listing loop and by every getView call, so it only holds the last value
     * written. The share click reads the button's tag instead.
     */
    private String share_url;
    /**
     * Filled by the runnable posted in onCreateView. Navigation takes its parent's id as the
     * container to replace, so it must be set before any row click that opens another screen.
     */
    View fragmentView;
    /**
     * Starts false and is set to true by the first getView call, so the delayed refresh in getView
     * is scheduled only once per fragment instance.
     */
    private boolean firstTimeReadMore = false;
    /**
     * Null until the first successful listing. onCreateView resets it so that a recreated view
     * gets a new adapter attached to its new list view.
     */
    MyAdapter myAdapter;
    ConnectionDetector cd;
    View rootView;
    /**
     * hashTagObj is the "hastagInfo" object from the latest successful listing. Its "is_sub" value
     * is kept in step with subScribe_statusStr by the subscribe tasks. jsonsingle is the parsed
     * "singlepost" argument.
     */
    JSONObject hashTagObj, jsonsingle;
    Button subscribeBtn1;
    /**
     * Holds "Yes" or "No" as sent by the server, compared without regard to case. Any value other
     * than "No" makes a subscribe click open the unsubscribe confirmation instead of subscribing.
     */
    private String subScribe_statusStr;

    /**
     * Inflates the feed layout, takes over the host's back and subscribe views, works out tagid
     * from the arguments, starts the first load when online, and installs the pull-to-refresh
     * handler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.newsfeed_hashtag, container, false);


        context = getActivity();
        // Any other host leaves home null, and code that touches HomeActivity flags then does
        // nothing.
        if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();

        newsfeed = (PullToRefreshListView) rootView.findViewById(R.id.lst_newsfeed);
        header_text = (TextView) rootView.findViewById(R.id.header_text);
        anim = AnimationUtils.loadAnimation(context, R.anim.enlarge_img_anim);
        anim1 = AnimationUtils.loadAnimation(context, R.anim.bounce);

        // The back button lives in the activity's layout, so it is found through getActivity().
        // onBackPressed hides it again.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        GivoApplication.setScreen(" Hashtag Post");


        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        // These are static views on Main_Search_Charity and can be null when that screen has not
        // created them, hence the separate null checks.
        if (Main_Search_Charity.charity_tab != null) {
            Main_Search_Charity.charity_tab.setVisibility(View.GONE);
        }
        if (Main_Search_Charity.searchtab != null) {
            Main_Search_Charity.searchtab.setVisibility(View.GONE);
        }


        // The subscribe button also belongs to the activity. It only becomes visible once a
        // listing load succeeds and has set the subscription state.
        subscribeBtn1 = (Button) getActivity().findViewById(R.id.subscribeBtn);
        subscribeBtn1.setOnClickListener(this);

        // getView() still returns null while onCreateView runs, because the fragment only stores
        // the returned view afterwards. Posting to the main looper defers the read until
        // onCreateView has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                fragmentView = getView();
            }
        });

        // Both objects are created once per view and shared by every dialog, task and row listener
        // below.
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);

        // A non-empty "repost_id" argument wins over "singlepost". clickReadFullStory opens a new
        // instance of this fragment that way. The arguments bundle must be present, because
        // getArguments() is used without a null check.
        if (getArguments().containsKey("repost_id") && getArguments().getString("repost_id") != null && !TextUtils.isEmpty(getArguments().getString("repost_id"))) {
            tagid = getArguments().getString("repost_id");
            Utils.write("====IF CASE" + tagid);
        } else {
            // Without a repost id, the post JSON passed as "singlepost" supplies the id. For
            // example, {"tag_id":"12","id":"7"} gives tagid "12", while {"id":"7"} gives "7".
            try {
                jsonsingle = new JSONObject(getArguments().getString("singlepost"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Utils.write("iffff===" + jsonsingle + "==" + getArguments().getString("singlepost"));


            try {
                if (jsonsingle.has("tag_id")) {
                    jsonList.clear();
                    tagid = jsonsingle.getString("tag_id");
                }

                else tagid = jsonsingle.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Clearing the adapter reference makes the first PostHashtag result build a new adapter
        // for this view's list instead of refreshing one bound to an earlier view.
        myAdapter = null;
        // When offline no load starts, so the list stays empty and the subscribe button stays
        // hidden until a refresh succeeds.
        if (cd.isConnectingToInternet()) {
            jsonList.clear();
            new PostHashtag(tagid).execute();
        } else {
            Utils.showToast(context, "No Network Connection.");
        }

        newsfeed.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                if (cd.isConnectingToInternet()) {
                    // Same clear-then-append rule as the initial load.
                    jsonList.clear();
                    // Notifying right after the clear makes the list view drop its old row count
                    // at once, so it does not ask getView for positions the emptied list no longer
                    // holds.
                    if (myAdapter != null) myAdapter.notifyDataSetChanged(jsonList);
                    // PostHashtag appends the fresh rows and calls onRefreshComplete in its
                    // onPostExecute, which ends the pull-to-refresh spinner.
                    new PostHashtag(tagid).execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
            }
        });

        return rootView;
    }

    /**
     * The subscribe button belongs to the activity, so it would stay on screen after this fragment
     * is gone unless it is hidden here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        subscribeBtn1.setVisibility(View.GONE);
    }

    /**
     * Handles clicks from the two activity views this fragment registered on. Rows use their own
     * anonymous listeners instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // The button is hidden before the pop so that the previous screen does not inherit
                // it.
                subscribeBtn1.setVisibility(View.GONE);
                onBackPressed();
                break;


            case R.id.subscribeBtn:

                // "No" means not subscribed, so the click subscribes at once without asking. Any
                // other state asks for confirmation first, through showsubscribe.
                if ("No".equalsIgnoreCase(subScribe_statusStr)) {
                    if (cd.isConnectingToInternet())
                        new SubscribeHashtag().execute();
                    else {
                        Utils.showCustomToastInCenter(context, getString(R.string.network_check));
                    }
                } else {
                    showsubscribe();
                }

                break;


            default:
                break;
        }

    }


    /**
     * Reuses the logout_dialog layout as an unsubscribe confirmation by relabelling its two text
     * buttons. Choosing Unsubscribe runs UnsubscribeHashtag for the current tagid.
     */
    public void showsubscribe() {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shape is
        // visible behind the dialog content.
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder
                .findViewById(R.id.doneTv);

        final TextView title = (TextView) builder
                .findViewById(R.id.titleTv);

        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        // The layout's imgpro block is not needed for this prompt and is hidden.
        imgpro.setVisibility(View.GONE);
        try {
            // The hashtag name comes from hashTagObj, which is only set after a successful
            // listing. If the key is missing, the title simply keeps its layout text.
            title.setText("Unsubscribe to " + hashTagObj.getString("hashtag") + " ?");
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
                // The dialog closes before the connectivity check, so it goes away whether or not
                // the request is sent.
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    new UnsubscribeHashtag().execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
            }
        });
        builder.show();

    }


    /**
     * Builds the repost confirmation for the row at position. Its title names the post's "Name" in
     * bold with a font color, rendered through Html.fromHtml. Confirming starts RepostNews with
     * the row's "nsid" and the row's repost icon, so that the icon can bounce when the task
     * succeeds. Throws JSONException when the row has no "Name", and the repost click listener
     * catches it.
     */
    public void showDialog(final int position, final View v, final ImageView repost) throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView title = (TextView) builder
                .findViewById(R.id.titleTv);
        final TextView doneTv = (TextView) builder
                .findViewById(R.id.doneTv);
        doneTv.setText("Repost");
        // The name is placed inside the HTML string without escaping, so any markup in the name is
        // rendered as markup too.
        String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("Name") + "</font></b>";
        title.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        final TextView header = (TextView) builder
                .findViewById(R.id.headerTV);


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
                        // "nsid" is read when the user confirms, not when the dialog opens. A row
                        // that has since been replaced by a refresh therefore gives the id of
                        // whatever post now sits at that position.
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
     * Mirror of showDialog for a post the user has already reposted: same layout and title format,
     * but confirming starts UnRepostNews, which sends flag "1" to the same endpoint.
     */
    public void showDialogRemove(final int position, final View v, final ImageView repost) throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView title = (TextView) builder
                .findViewById(R.id.titleTv);
        final TextView doneTv = (TextView) builder
                .findViewById(R.id.doneTv);
        doneTv.setText("Remove");
        String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("Name") + "</font></b>";
        title.setText(Html.fromHtml("Remove " + next + " 's post to follower?"));
        final TextView header = (TextView) builder
                .findViewById(R.id.headerTV);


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
     * Post menu opened from a row's btnFollowing. The two buttons of post_subscribe_dialog are
     * relabelled "Unsubscribe" and "Report Post", and Cancel only closes the menu.
     */
    public void showDialogFlag(final int position, final View v) {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.post_subscribe_dialog);
        final TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        final Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        final Button shareBtn = (Button) builder
                .findViewById(R.id.shareBtn);

        shareBtn.setText("Report Post");

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // optString returns an empty string when "nscharityid" is missing instead of
                    // throwing, so the request is still sent, just with an empty charityid.
                    new Unsetcharity(jsonList.get(position).optString("nscharityid")).execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }

                builder.dismiss();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The report confirmation opens before this menu is dismissed. The
                    // JSONException declared by showDialogReport is caught here.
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
     * Report confirmation built on logout_dialog. Ok starts ReportPost with the row's "nsid"; the
     * list itself is not changed by reporting.
     */
    public void showDialogReport(final int position, final View v) throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView title = (TextView) builder
                .findViewById(R.id.titleTv);
        final TextView doneTv = (TextView) builder
                .findViewById(R.id.doneTv);
        doneTv.setText("Ok");
        title.setText("Report Post?");
        final TextView header = (TextView) builder
                .findViewById(R.id.headerTV);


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
     * Called from the back button click; it does not override the activity's back handling. It
     * hides the activity's back button and pops the top back-stack entry, which returns to the
     * screen that added this fragment.
     */
    public void onBackPressed() {
        back_btn.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**
     * Tells the server that a post was shared, sending the post's nsid as "id" with type "post"
     * and sharedBy "user". It runs alongside the share chooser, and its reply only has its status
     * read, so nothing on screen changes.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public ShareAsync(String nsid, int position) {
            this.charityId = nsid;
            pos = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));

            nameValuePair.add(new BasicNameValuePair("type", "post"));
            nameValuePair.add(new BasicNameValuePair("sharedBy", "user"));


            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SharePost);
            return SimpleHTTPConnection.sendByPOST(URL.SharePost,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("share_result" + result);
            try {
                JSONObject response = new JSONObject(result);
                response.getString("status");

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Unsubscribes the user from the current tagid by posting type "hashtag" to URL.UNSUBSCRIBED.
     * On success it switches the button to the unsubscribed style and stores "No" in both
     * subScribe_statusStr and hashTagObj, so the next click subscribes again. Any other status
     * toasts the server message.
     */
    private class UnsubscribeHashtag extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", tagid));
            nameValuePair.add(new BasicNameValuePair("type", "hashtag"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.UNSUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {

                    subscribeBtn1.startAnimation(anim1);
                    subscribeBtn1.setText("Subscribe");
                    // SubscribeHashtag also sets this HomeActivity flag to true on success, so
                    // after either task the flag is true.
                    if (home != null) home.isHashtagSubcribed = true;

                    subscribeBtn1.setTextColor(getResources().getColor(R.color.color_bg));
                    subscribeBtn1.setBackgroundResource(R.drawable.roundedwhite);
                    subScribe_statusStr = "No";
                    // hashTagObj is updated as well, so that a later unsubscribe prompt and any
                    // other reader of "is_sub" agree with the button.
                    hashTagObj.put("is_sub", "No");

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Dismissal sits after the try block, so the spinner also goes away when the reply
            // cannot be parsed or lacks "status" or "message".
            dialog.dismiss();
        }
    }


    /**
     * Subscribes the user to the current tagid with the same parameters as UnsubscribeHashtag,
     * posted to URL.SUBSCRIBED instead. On success the button shows "Subscribed" in the bordered
     * style, and both state copies become "Yes".
     */
    private class SubscribeHashtag extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", tagid));

            nameValuePair.add(new BasicNameValuePair("type", "hashtag"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.SUBSCRIBED,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {

                    if (home != null) home.isHashtagSubcribed = true;

                    subscribeBtn1.startAnimation(anim1);
                    subscribeBtn1.setText("Subscribed");
                    subscribeBtn1.setTextColor(getResources().getColor(R.color.white_color));
                    subscribeBtn1.setBackgroundResource(R.drawable.roundedwhite_white_border);

                    // Keeps the stored hashtag info in step with the button, so the state survives
                    // in hashTagObj without a reload.
                    hashTagObj.put("is_sub", "Yes");

                    subScribe_statusStr = "Yes";

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            dialog.dismiss();

        }
    }


    /**
     * Sent from the post menu's Unsubscribe button. It posts the row's charity id as "charityid"
     * and only shows the server message.
     */
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        String charityId = "";

        public Unsetcharity(String tagid) {
            this.charityId = tagid;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            // A pull-to-refresh that is still running is ended here as well. Every task that
            // reports back to this list does the same, so whichever finishes first stops the
            // refresh spinner.
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String msg = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(context, msg);

                } else {
                    Utils.showToast(context, msg);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
            // Reached on success, on failure and after a parse error alike.
            dialog.dismiss();
        }
    }


    /**
     * Reports one post by posting the user id and the post's nsid to URL.REPORTPOST. The server's
     * message is toasted whatever the status, and no row data changes.
     */
    private class ReportPost extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public ReportPost(String tagid, int position) {
            this.charityId = tagid;
            this.position = position;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPORTPOST);
            return SimpleHTTPConnection.sendByPOST(URL.REPORTPOST,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String msg = response.getString("message");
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
     * Reposts a post by sending its nsid with flag "0" to URL.REPOSTNEWS. On success the server's
     * "is_reposted" value is written into the row and the list is refreshed, so getView switches
     * the icon between repostbefore and repostafter. The tapped icon then bounces.
     */
    private class RepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView repost;

        public RepostNews(String tagid, int position, ImageView repost) {
            this.charityId = tagid;
            this.position = position;
            // This is the holder's ImageView as it was at click time. If the row has been recycled
            // for another position in the meantime, the bounce plays on whichever post that view
            // now shows.
            this.repost = repost;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "0"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPOSTNEWS);
            return SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS,
                    nameValuePair);

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                // "is_reposted" is read before the status check, so a reply without it ends in the
                // catch and no toast is shown, even for a failure status.
                String like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {

                    jsonList.get(position).put("is_reposted", like_status);

                    // Passes the fragment's own list back, which keeps the adapter's reference
                    // pointing at the same list object.
                    myAdapter.notifyDataSetChanged(jsonList);
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Undo counterpart of RepostNews. It posts to the same URL.REPOSTNEWS with flag "1", and the
     * row takes whatever "is_reposted" value the server returns.
     */
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView repost;

        public UnRepostNews(String tagid, int position, ImageView repost) {
            this.charityId = tagid;
            this.position = position;
            this.repost = repost;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "1"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPOSTNEWS);
            return SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS,
                    nameValuePair);

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                String like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {


                    jsonList.get(position).put("is_reposted", like_status);

                    myAdapter.notifyDataSetChanged(jsonList);
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Removes a like by sending likestatus "0" to URL.LIKENEWS. Unlike the subscribe and repost
     * tasks, this endpoint signals success with status "true", not "success". On success the row
     * takes the server's "total_likes" and "is_liked", and the like icon bounces.
     */
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView imgnews;

        public UnLikeNews(String tagid, int position, ImageView imgnews) {
            this.charityId = tagid;
            this.position = position;
            this.imgnews = imgnews;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "0"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.LIKENEWS);
            return SimpleHTTPConnection.sendByPOST(URL.LIKENEWS,
                    nameValuePair);

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                // Read before the status check as well as inside the success branch, so a reply
                // without "total_likes" ends in the catch even when it reports an error.
                totalLike = response.getString("total_likes");

                String like_status = response.getString("is_liked");
                // Any status other than "true", such as "success", counts as a failure here and
                // only toasts the message.
                if (status.equalsIgnoreCase("true")) {

                    totalLike = response.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    imgnews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Adds a like by sending likestatus "1" to URL.LIKENEWS, with success signalled by "true".
     * doubleTapStatus decides the feedback. "No", passed by the like button, bounces the like
     * icon. Any other value, "Yes" from doubleTap, shows thumb_img in the row's overlay view with
     * the enlarge animation and hides it 200 ms later.
     */
    private class LikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;
        ImageView img;
        String doubleTapStatus;
        ImageView likeIMg;

        public LikeNews(String tagid, int position, ImageView imgOverlay, String doubleTapStatus, ImageView likeIMg) {
            this.charityId = tagid;
            this.position = position;
            this.doubleTapStatus = doubleTapStatus;
            this.img = imgOverlay;
            this.likeIMg = likeIMg;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "1"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.LIKENEWS);
            return SimpleHTTPConnection.sendByPOST(URL.LIKENEWS,
                    nameValuePair);

        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");

                String like_status = response.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {

                    totalLike = response.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    // For example, a double tap on an unliked post arrives with "Yes" and shows
                    // the thumb overlay, while tapping the like icon arrives with "No" and bounces
                    // the icon.
                    if (!"No".equalsIgnoreCase(doubleTapStatus)) {
                        img.setImageResource(R.drawable.thumb_img);
                        img.setVisibility(View.VISIBLE);
                        img.startAnimation(anim);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Utils.write("======Run ");
                                img.setVisibility(View.GONE);
                            }
                        }, 200);

                    } else {
                        likeIMg.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    }
                    // The refresh runs after the overlay starts animating. getView hides overlays
                    // when it binds a row, so a rebind of this row can cut the thumb short before
                    // the 200 ms delay ends.
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.write("likenews=====");


                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            dialog.dismiss();
        }
    }

    /**
     * Loads the posts of one hashtag by posting the user id and tag_id to URL.HASHTAGLISTING. On
     * success it sets the header text and the subscribe button from "hastagInfo", then appends
     * every object of "data" to jsonList. The tagid field here is the constructor argument and
     * shadows the fragment's field of the same name.
     */
    private class PostHashtag extends AsyncTask<String, Void, String> {
        String tagid = "";
        int position;

        public PostHashtag(String tagid) {
            this.tagid = tagid;
        }

        /**
         * The spinner cannot be cancelled by the user; only onPostExecute dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(
                    context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("tag_id", tagid));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.HASHTAGLISTING);
            return SimpleHTTPConnection.sendByPOST(URL.HASHTAGLISTING,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {

                    // Both keys are read before anything on screen changes. If either is missing,
                    // the catch skips the whole update and the list stays as it was, empty after a
                    // refresh.
                    JSONArray info = response.getJSONArray("data");

                    hashTagObj = response.getJSONObject("hastagInfo");


                    ((TextView) context.findViewById(R.id.header_text)).setText(hashTagObj.getString("hashtag"));

                    // The subscription state is replaced on every successful load. A
                    // pull-to-refresh therefore resyncs the button with the server.
                    subScribe_statusStr = hashTagObj.getString("is_sub");
                    Utils.write("=====Subscribe BTN  :" + subScribe_statusStr);
                    subscribeBtn1.setVisibility(View.VISIBLE);

                    // Only "Yes", in any case, gets the subscribed style; every other value,
                    // including an empty string, shows "Subscribe".
                    if ("Yes".equalsIgnoreCase(subScribe_statusStr)) {
                        subscribeBtn1.setTextColor(getResources().getColor(R.color.white_color));
                        subscribeBtn1.setBackgroundResource(R.drawable.roundedwhite_white_border);
                        subscribeBtn1.setText("Subscribed");
                    } else {
                        subscribeBtn1.setTextColor(getResources().getColor(R.color.color_bg));
                        subscribeBtn1.setBackgroundResource(R.drawable.roundedwhite);
                        subscribeBtn1.setText("Subscribe");
                    }


                    // The loop appends and never clears. Callers must therefore empty jsonList
                    // before starting the task, as onCreateView and the refresh handler do, or
                    // posts would be duplicated.
                    for (int position = 0; position < info.length(); position++) {
                        try {
                            jsonList.add(info.getJSONObject(position));
                            // Indexing jsonList with the loop counter reads the item just added
                            // only because the list started empty. A malformed item is skipped
                            // with its trace printed, but it has already been added.
                            share_url = jsonList.get(position).getString("share_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    // The first success creates the adapter around jsonList and attaches it. Later
                    // loads, such as refreshes, only tell the existing adapter that the list
                    // changed.
                    if (myAdapter == null) {
                        myAdapter = new MyAdapter(context, 0, jsonList);
                        newsfeed.setAdapter(myAdapter);
                    } else {
                        myAdapter.notifyDataSetChanged(jsonList);
                    }

                } else {
                    Utils.showToast(context, message);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

            // Dismissed on every path, including parse failures. A failure status leaves the list
            // unchanged, so after a refresh it stays empty.
            dialog.dismiss();
        }
    }

    /**
     * Adapter over the fragment's jsonList that builds row_newshashtag rows. It also serves as the
     * double-tap target of MyView and the read-more target of ExpandableTextView, through the two
     * implemented interfaces. It extends the raw ArrayAdapter type, which is why the constructor
     * suppresses unchecked warnings.
     */
    private class MyAdapter extends ArrayAdapter implements DoubleTapInterface, ReadFullStoryInterface {
        ArrayList<JSONObject> jsonList;
        Context con;

        @SuppressWarnings("unchecked")
        public MyAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
            super(context, resource, objects);
            con = context;
            // The adapter keeps its own reference to the list, and notifyDataSetChanged(list) can
            // replace it. Every caller in this file passes the fragment's jsonList, so both names
            // point at one list.
            jsonList = objects;
            Utils.write("JSON LIST : " + jsonList);
        }

        @Override
        public int getCount() {

            // The count comes from this adapter's own list reference, so it follows whatever list
            // notifyDataSetChanged(list) last set.
            return jsonList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position, boxed, not the row. The code here always reads rows from
            // jsonList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the child views of one inflated row. It is stored as the row's tag, so a recycled
         * row skips findViewById.
         */
        public class ViewHolder {

            TextView tvUserName, tvName, tvUserchannel, tvNamenscharity, txtcount, repostedthis;
            MyView imgnews;
            ImageView imgProfile, imgProfilecharity, repost, share, btnFollowing, btnFollowingone, likenews;
            public ImageView imgProfiletxt;
            ExpandableTextView descnews;
            LinearLayout llchannel, llreposted;
            private ImageView imgOverlay;
            public ProgressBar progress;

        }

        /**
         * Binds the post at position into a new or recycled row. Because a recycled row may have
         * shown another post, every listener is set again here, capturing this call's position and
         * holder, and every view whose state varies is set on each call.
         */
        @SuppressLint("NewApi")
        @SuppressWarnings("static-access")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder holder;

            // No view to reuse, so the row is inflated without a parent and its child views are
            // cached in a new holder.
            if (row == null) {
                Utils.write("bbbnnnnnmmj"
                );
                row = View.inflate(con, R.layout.row_newshashtag, null);
                holder = new ViewHolder();
                holder.share = (ImageView) row.findViewById(R.id.share);
                holder.btnFollowing = (ImageView) row.findViewById(R.id.btnFollowing);
                holder.btnFollowingone = (ImageView) row.findViewById(R.id.btnFollowingone);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.likenews = (ImageView) row.findViewById(R.id.likenews);
                holder.repost = (ImageView) row.findViewById(R.id.repost);
                holder.imgProfilecharity = (ImageView) row.findViewById(R.id.imgProfilecharity);
                holder.imgnews = (MyView) row.findViewById(R.id.imgnews);
                holder.descnews = (ExpandableTextView) row.findViewById(R.id.descnews);
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) row.findViewById(R.id.tvName);
                holder.tvUserchannel = (TextView) row.findViewById(R.id.tvUserchannel);
                holder.tvNamenscharity = (TextView) row.findViewById(R.id.tvNamenscharity);
                holder.txtcount = (TextView) row.findViewById(R.id.txtcount);
                holder.repostedthis = (TextView) row.findViewById(R.id.repostedthis);
                holder.llchannel = (LinearLayout) row.findViewById(R.id.llchannel);
                holder.llreposted = (LinearLayout) row.findViewById(R.id.llreposted);
                holder.imgOverlay = (ImageView) row.findViewById(R.id.imgOverlay);
                holder.imgOverlay.setVisibility(View.GONE);
                holder.progress = (ProgressBar) row.findViewById(R.id.progress);
                holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            try {
                // The button's tag carries this row's own URL, which the share click reads. The
                // share_url field only keeps the value of the last row bound.
                share_url = jsonList.get(position).getString("share_url");
                holder.share.setTag(share_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hidden on every bind so that a recycled row does not show a thumb overlay left from
            // another post's double tap.
            holder.imgOverlay.setVisibility(View.GONE);
            // MyView receives this adapter, the position and the row's overlay and like views, and
            // passes them back to doubleTap on a double tap.
            holder.imgnews.setmDoubleTapInterface(this, position, holder.imgOverlay, holder.likenews);
            holder.likenews.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The decision uses the row's "is_liked" at click time, so it reflects
                        // updates made by earlier like and unlike tasks. For example, "No" leads
                        // to LikeNews with "No" and a bounce, while "Yes" leads to UnLikeNews.
                        if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {

                            if (cd.isConnectingToInternet()) {
                                new LikeNews(jsonList.get(position).getString("nsid"), position, holder.imgOverlay, "No", holder.likenews).execute();
                            } else {
                                Utils.showToast(context, "No Network Connection.");
                            }
                        } else {
                            if (cd.isConnectingToInternet()) {
                                new UnLikeNews(jsonList.get(position).getString("nsid"), position, holder.likenews).execute();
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

                // The live date string and a dash prefix the content. For example, "5m" and
                // "Hello" give "5m-Hello". The same prefix is passed to makeExpandable.
                String hourStr = jsonList.get(position).getString("nslivedatetime") + "-";

                // unescapeJava turns Java escape sequences in the stored content, such as a
                // backslash followed by n, into the characters they stand for before display.
                holder.descnews.setText(StringEscapeUtils.unescapeJava(hourStr + jsonList.get(position).getString("nscontent")));


                // optJSONArray yields null when the row has no "hashtagInfo", so posts without
                // hashtags still get expanded. This adapter is passed as the
                // ReadFullStoryInterface that receives read-more clicks.
                holder.descnews.makeExpandable(5, hourStr, this, position, jsonList.get(position).optJSONArray("hashtagInfo"));


                // Only the first getView call of this fragment instance schedules a whole-list
                // refresh 500 ms later. The flag is never reset, so later binds and refreshes do
                // not schedule another.
                if (!firstTimeReadMore) {
                    firstTimeReadMore = true;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            myAdapter.notifyDataSetChanged(jsonList);
                        }
                    }, 500);
                }

                // The placeholder is set before the download so that a recycled row does not keep
                // showing the previous post's image while the new one loads. The progress bar is
                // passed to the loader.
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

                // Both profile views are reset before the branches. Only the badge case below
                // swaps them.
                holder.imgProfile.setVisibility(View.VISIBLE);
                holder.imgProfiletxt.setVisibility(View.GONE);
                // An empty id, the text "null" or "0" marks a channel post, which shows
                // channel_name and the channel image. Any other id marks a charity post, which
                // shows charityname with its logo, or a letter badge when the logo is empty.
                if (TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) || jsonList.get(position).getString("nscharityid") == null
                        || jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") || jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {
                    holder.tvUserName.setText(jsonList.get(position).getString("channel_name"));
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), holder.imgProfile, R.drawable.oval_bg);
                    }
                } else {
                    holder.tvUserName.setText(jsonList.get(position).getString("charityname"));

                    if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo"))) {
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), holder.imgProfile, R.drawable.oval_bg);
                    } else {

                        // For example, charityname "hope" gives "HOPE" and a round "H" badge
                        // filled with the row's "color". An empty name gives a badge with no
                        // letter. Color.parseColor must accept the "color" string.
                        String test = jsonList.get(position).getString("charityname").toUpperCase();
                        TextDrawable drawable3 = null;
                        if (!TextUtils.isEmpty(test)) {
                            char firstChar3 = test.charAt(0);
                            drawable3 = TextDrawable.builder()
                                    .buildRound(String.valueOf(firstChar3), Color.parseColor(jsonList.get(position).getString("color")));
                            // The badge view replaces the image view here. Visibility is reset
                            // before the branches, so a recycled row does not keep the last state.
                            holder.imgProfile.setVisibility(View.GONE);
                            holder.imgProfiletxt.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setImageDrawable(drawable3);
                        } else {
                            drawable3 = TextDrawable.builder()
                                    .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));

                            holder.imgProfile.setVisibility(View.GONE);
                            holder.imgProfiletxt.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setImageDrawable(drawable3);
                        }
                    }
                }
                // The count string is shown exactly as the server sent it.
                holder.txtcount.setText((jsonList.get(position).getString("total_likes")));

                // Any "is_liked" value other than "No" shows the liked icon.
                if (jsonList.get(position).getString("is_liked") != null) {
                    if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                        holder.likenews.setImageResource(R.drawable.likebefore);

                    } else {
                        holder.likenews.setImageResource(R.drawable.likeafter);
                    }
                }


                // Same rule for reposts: only "No" shows repostbefore.
                if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_reposted"))) {
                    holder.repost.setImageResource(R.drawable.repostbefore);

                } else {
                    holder.repost.setImageResource(R.drawable.repostafter);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


            // When online, the share is logged through GivoApplication.tracker and reported to the
            // server. The system chooser opens in either case, with the row's URL as plain text.
            holder.share.setOnClickListener(new OnClickListener() {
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

                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, (String) v.getTag());
                    // The chooser starts through the fragment with request code SHareCode.
                    startActivityForResult(Intent.createChooser(shareIntent, "Share URL"), SHareCode);
                }
            });


            // Which dialog opens depends on "is_reposted" at click time, which RepostNews and
            // UnRepostNews update after each success.
            holder.repost.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_reposted"))) {
                            showDialog(position, v, holder.repost);
                        } else {
                            showDialogRemove(position, v, holder.repost);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            try {
                // Rows whose nscharityid equals "42" get no post menu button. The same id is
                // routed to StoriesProfile by the profile click below.
                if (jsonList.get(position).getString("nscharityid").equalsIgnoreCase("42")) {
                    holder.btnFollowing.setVisibility(View.GONE);
                } else {
                    holder.btnFollowing.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.btnFollowing.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    @SuppressWarnings("unused")
                    View view = (View) v.getParent();
                    view.findViewById(R.id.newsTitle);

                    View postId = (View) v.getTag();
                    // Opens the post menu for this row's position.
                    showDialogFlag(position, v);
                }
            });


            // Picks the profile screen for the row's author. A charity id that is not empty,
            // "nil", "null" or "0" opens CharityProfileNew with the id under "message", except
            // "42", which opens StoriesProfile under "charityid". Any other row opens
            // ChannelPostActivity with the whole post JSON. Each screen replaces the container of
            // this fragment and joins the back stack, so back returns here.
            holder.imgProfile.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    try {
                        subscribeBtn1.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("nil") && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {

                            if (!jsonList.get(position).getString("nscharityid").equalsIgnoreCase("42")) {
                                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction2 = fragmentManager2
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                // Clears HomeActivity's isCharity_Profile_loaded flag before the
                                // charity profile is opened, when the host is a HomeActivity.
                                if (home != null) home.isCharity_Profile_loaded = false;
                                CharityProfileNew charityProfile = new CharityProfileNew();
                                Bundle bundle = new Bundle();
                                try {
                                    bundle.putString("message", jsonList.get(position).getString("nscharityid"));
                                    Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                charityProfile.setArguments(bundle);

                                // The container id comes from fragmentView, which the runnable
                                // posted in onCreateView must already have set.
                                fragmentTransaction2.replace(((ViewGroup) fragmentView.getParent()).getId(), charityProfile);
                                fragmentTransaction2.addToBackStack("charityprofile");
                                fragmentTransaction2.commit();

                            } else {
                                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction2 = fragmentManager2
                                        .beginTransaction()
                                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                                StoriesProfile storiesProfile = new StoriesProfile();
                                Bundle bundle = new Bundle();
                                try {
                                    bundle.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                    bundle.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                    Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                storiesProfile.setArguments(bundle);

                                fragmentTransaction2.replace(((ViewGroup) fragmentView.getParent()).getId(), storiesProfile);
                                fragmentTransaction2.addToBackStack("charityprofile");
                                fragmentTransaction2.commit();
                            }
                        } else {
                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction2 = fragmentManager2
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                            ChannelPostActivity channelPost = new ChannelPostActivity();
                            Bundle bundle = new Bundle();
                            try {
                                bundle.putString("singlepost", jsonList.get(position).toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            channelPost.setArguments(bundle);
                            fragmentTransaction2.replace(((ViewGroup) fragmentView.getParent()).getId(), channelPost);
                            fragmentTransaction2.addToBackStack("singlepost");
                            fragmentTransaction2.commit();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // The badge and the user name both forward to imgProfile's click, so all three parts
            // of the header open the same screen.
            holder.imgProfiletxt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        holder.imgProfile.performClick();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.tvUserName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    holder.imgProfile.performClick();

                }
            });
            return row;

        }

        /**
         * Points the adapter at the given list, then asks the base adapter to redraw. Callers pass
         * the fragment's jsonList, which keeps getCount and getView on the list the tasks edit.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList1) {
            this.jsonList = jsonList1;
            super.notifyDataSetChanged();
        }

        /**
         * Called by MyView on a double tap. An unliked post shows the overlay as transparent and
         * starts LikeNews with "Yes", which switches it to the thumb on success. A liked post only
         * plays the thumb animation for 200 ms and sends no request, so a double tap never removes
         * a like.
         */
        @Override
        public void doubleTap(int position, ImageView img, ImageView likeIMg) {
            try {

                if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                    img.setImageResource(R.drawable.transparent);
                    img.setVisibility(View.VISIBLE);

                    if (cd.isConnectingToInternet()) {
                        new LikeNews(jsonList.get(position).getString("nsid"), position, img, "Yes", likeIMg).execute();
                    } else {
                        Utils.showToast(context, "No Network Connection.");
                    }

                } else {
                    img.setImageResource(R.drawable.thumb_img);
                    img.setVisibility(View.VISIBLE);
                    img.startAnimation(anim);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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

        /**
         * Called by ExpandableTextView. An empty id opens SinglePost with the row's JSON under
         * "singlepost". Any other id opens a new HashtagActivity with that id under "repost_id",
         * which its onCreateView prefers over "singlepost". The subscribe button is hidden first;
         * the new hashtag screen shows it again once its own listing loads.
         */
        @Override
        public void clickReadFullStory(int position, String id) {
            subscribeBtn1.setVisibility(View.GONE);
            if (id.isEmpty()) {
                Utils.write("========DataSend" + String.valueOf(jsonList.get(position)));
                SinglePost singlePost = new SinglePost();
                Bundle bundle = new Bundle();
                bundle.putString("singlepost", jsonList.get(position).toString());
                singlePost.setArguments(bundle);
                singlePost.setArguments(bundle);
                FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransactionr = fragmentManagerr
                        .beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                fragmentTransactionr
                        .replace(((ViewGroup) fragmentView.getParent()).getId(), singlePost);
                // The entry has no name, so a plain back press or popBackStack returns to this
                // hashtag list.
                fragmentTransactionr.addToBackStack(null);
                fragmentTransactionr.commit();
            } else {
                HashtagActivity singlePost = new HashtagActivity();
                Bundle bundle = new Bundle();
                bundle.putString("repost_id", id);
                singlePost.setArguments(bundle);
                singlePost.setArguments(bundle);
                FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransactionr = fragmentManagerr
                        .beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                fragmentTransactionr
                        .replace(((ViewGroup) fragmentView.getParent()).getId(), singlePost);
                fragmentTransactionr.addToBackStack(null);
                fragmentTransactionr.commit();
            }
        }
    }
}
