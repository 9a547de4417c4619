/*
 * Shows a single post and lets the user like, repost, share, report or unsubscribe from its
 * poster. onCreateView resolves the post id from the arguments, and SinglePostAsync fetches the
 * post and fills the views. Until that fetch succeeds, `info` stays null and the like, share and
 * repost handlers do nothing. Each action runs its own AsyncTask, and on success the task writes
 * the server's answer back into `info` and into the `islike` or `isreposted` flag; the next tap
 * reads both to pick its action. All tasks share one ProgressDialog, and navigation needs
 * `fragmentView`, which is set one main-loop pass after onCreateView.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;

import common.ConnectionDetector;
import common.DoubleTapInterface;
import common.DownloadImageTask;
import common.GivoApplication;
import common.MyView;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as imgnews's double-tap listener in onCreateView, so double-tapping the post image
 * reaches doubleTap below, alongside the click handling in onClick.
 */
public class SinglePost extends Fragment implements OnClickListener, DoubleTapInterface {
    /**
     * Request code for the share chooser started from onClick.
     */
    private static final int SHareCode = 50;
    View rootView;
    /**
     * Host activity, captured in onCreateView. Every task uses it for the ProgressDialog, toasts,
     * saved preferences and the activity-level header text.
     */
    Activity context;
    /**
     * Root view of this fragment, read from getView() after onCreateView returns. Navigation uses
     * its parent's id as the container to replace.
     */
    View fragmentView;
    TextView descnews, tvUserName, tvName, txtcount;
    MyView imgnews;
    ImageView likenews, imgProfile, back_btn, imgProfiletxt, imgOverlay, share, repost, btnFollowing;
    Animation anim;
    /**
     * `info` is the "data" object from the latest successful SINGLEPOST response and stays null
     * until then. `jsonsingle` is the post parsed from the "singlepost" argument, and is set only
     * when no repost_id was passed.
     */
    JSONObject info, jsonsingle;
    /**
     * One dialog shared by all tasks: each task shows it in onPreExecute and dismisses it at the
     * end of onPostExecute, whether or not the request succeeded.
     */
    ProgressDialog dialog;
    ProgressBar progress;
    /**
     * Local like state, set after a successful like or unlike and after each fetch. onClick and
     * doubleTap read it together with info's "is_liked", because a like made from the button does
     * not update info.
     */
    private boolean islike = false;
    /**
     * Local repost state, set by the fetch and by RepostNews and UnRepostNews. The repost button
     * reads it together with info's "is_reposted".
     */
    private boolean isreposted = false;
    /**
     * Holds the post id sent as "nsid" or "id" in every post request: repost_id when that argument
     * is given, otherwise the "nsid" of the passed post.
     */
    String charityid;
    ConnectionDetector cd;
    /**
     * Link put into the share intent, taken from the latest successful fetch. It is null before
     * then, although the share handler only runs once `info` is set.
     */
    private String share_url;
    /**
     * Starts as the passed post's "nscharityid" (null on the repost_id path) and is overwritten by
     * every successful fetch. profileNavigation and Unsetcharity read it.
     */
    private String nsCharityId;

    /**
     * Hashtag entries (each with "Name" and "id") from the passed post. It is replaced by the
     * fetched post's list when that list is non-empty.
     */
    JSONArray mHashtagInfo;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout without attaching it; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.layout_stories, container, false);
        context = getActivity();
        descnews = (TextView) rootView.findViewById(R.id.descnews);

        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        tvUserName.setOnClickListener(this);

        tvName = (TextView) rootView.findViewById(R.id.tvName);
        txtcount = (TextView) rootView.findViewById(R.id.txtcount);
        imgProfile = (ImageView) rootView.findViewById(R.id.imgProfile);
        imgProfiletxt = (ImageView) rootView.findViewById(R.id.imgProfiletxt);
        imgOverlay = (ImageView) rootView.findViewById(R.id.imgOverlay);
        imgnews = (MyView) rootView.findViewById(R.id.imgnews);
        likenews = (ImageView) rootView.findViewById(R.id.likenews);
        share = (ImageView) rootView.findViewById(R.id.share);
        repost = (ImageView) rootView.findViewById(R.id.repost);
        // The back button belongs to the activity's layout, not this fragment's. It is shown here
        // and hidden again in onBackPressed, so it must be looked up through getActivity().
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);

        GivoApplication.setScreen("Single Post");

        imgOverlay.setVisibility(View.GONE);

        // Hands the overlay and the like icon to the image view along with this listener;
        // doubleTap later receives the overlay as its `img` argument.
        imgnews.setmDoubleTapInterface(this, 1, imgOverlay, likenews);

        btnFollowing = (ImageView) rootView.findViewById(R.id.btnFollowing);
        btnFollowing.setVisibility(View.VISIBLE);
        progress = (ProgressBar) rootView.findViewById(R.id.progress);
        btnFollowing.setOnClickListener(this);
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        likenews.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);
        anim = AnimationUtils.loadAnimation(context, R.anim.enlarge_img_anim);
        imgProfile.setOnClickListener(this);
        imgProfiletxt.setOnClickListener(this);
        // getView() returns null until onCreateView has returned. Posting the read defers it to
        // the next main-loop pass, after the view is attached. Navigation that runs earlier would
        // find fragmentView null.
        Handler handler= new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragmentView= getView();
            }
        });

        // A non-empty repost_id wins over the "singlepost" argument. On that path jsonsingle,
        // mHashtagInfo and nsCharityId stay null until the fetch fills in `info` and nsCharityId.
        if (getArguments().containsKey("repost_id") && getArguments().getString("repost_id") != null
                && !TextUtils.isEmpty(getArguments().getString("repost_id"))) {
            charityid = getArguments().getString("repost_id");
            Utils.write("====IF CASE" + charityid);
        } else {
            try {
                Utils.write("====CHarity Data SIngle Post" + jsonsingle);
                // If parsing or a key lookup throws, the fields assigned before the failing key
                // keep their values and the rest stay null. The fetch below still runs with
                // whatever charityid holds.
                jsonsingle = new JSONObject(getArguments().getString("singlepost"));
                mHashtagInfo = jsonsingle.optJSONArray("hashtagInfo");
                charityid = jsonsingle.getString("nsid");
                nsCharityId = jsonsingle.getString("nscharityid");
            } catch (JSONException e) {
                Log.getStackTraceString(e);
            }
        }

        Utils.write("==========CharityID " + charityid);

        // The post is only requested while a connection is reported. Otherwise a toast is shown
        // and the inflated views stay empty, with `info` null, so like, share and repost taps are
        // ignored.
        if (cd.isConnectingToInternet()) {
            new SinglePostAsync(charityid).execute();
        } else {
            Utils.showToast(context, getResources().getString(R.string.network_connection));
        }

        return rootView;
    }

    /**
     * Hides the activity's back button before popping, since otherwise it would stay visible on
     * the previous screen.
     */
    public void onBackPressed() {
        back_btn.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        // The profile image, the letter avatar and the user name all lead to the same
        // profileNavigation. The follow button opens the options dialog.
        switch (v.getId()) {

            case R.id.imgProfile:
                profileNavigation();
                break;
            case R.id.imgProfiletxt:
                profileNavigation();
                break;

            case R.id.btnFollowing:
                showDialogFlag();
                break;
            case R.id.tvUserName:
                profileNavigation();
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.share:
                // Share, repost and like are ignored until a fetch has set `info`, because each of
                // them reads keys from it.
                if (info == null) break;
                try {
                    GivoApplication.tracker("Share", "Share_Post", info.getString("nstitle"));
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                // The server is told about the share in the background, but the chooser opens
                // right away and opens even without a connection. The shared text is share_url
                // from the last fetch.
                if (cd.isConnectingToInternet()) {
                    new ShareAsync(charityid).execute();
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
                }
                Intent i = new Intent(
                        android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, share_url);
                startActivityForResult(Intent.createChooser(i, "Share URL"), SHareCode);
                break;
            case R.id.repost:
                if (info == null) break;
                try {
                    // The repost dialog shows only if the server's last answer said "No" and no
                    // repost has succeeded since. Any other state offers removal.
                    if("No".equalsIgnoreCase(info.getString("is_reposted"))&&!isreposted){
                        Utils.write("isreposted======="+isreposted);
                        showDialog();
                    }else{
                        showDialogRemove();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.likenews:
                // Like is sent only when the server said "No" and no like has succeeded since; any
                // other state sends unlike. For example, the fetch says "No", and a tap likes the
                // post and sets islike true but leaves info at "No". The next tap sees islike true
                // and unlikes, which sets islike false and copies the server's answer into info.
                if (info == null) break;
                try {
                    if ("No".equalsIgnoreCase(info.getString("is_liked")) && !(islike == true)) {
                        Utils.write("like===" + islike);
                        if (cd.isConnectingToInternet()) {
                            new LikeNews(charityid, imgOverlay, "No").execute();
                        } else {
                            Utils.showToast(context, "No Network Connection.");
                        }
                    } else {
                        Utils.write("unlike===" + islike);
                        if (cd.isConnectingToInternet()) {
                            new UnLikeNews(charityid).execute();
                        } else {
                            Utils.showToast(context, "No Network Connection.");
                        }
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                break;
        }

    }

    /**
     * Options dialog from the follow button. "Unsubscribe" opens showUnsubscribe for type
     * "charity", and "Report" opens the report confirmation. Both check the connection first and
     * then dismiss this dialog either way.
     */
    public void showDialogFlag() {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.post_subscribe_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);

        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");

        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report");

        deleteBtm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    // Exceptions from building the unsubscribe dialog are caught here, including
                    // JSONException for a missing key and IllegalArgumentException from
                    // Color.parseColor on a bad "color". When one is thrown, no dialog appears.
                    try {
                        showUnsubscribe(v, "charity");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(context, "No Network Connection.");

                }

                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        showDialogReport();
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                } else {
                    Utils.showToast(context, "No Network Connection.");

                }
                builder.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Confirmation dialog for reporting. "Ok" dismisses it and starts ReportPost, which sends the
     * current charityid; cancel only dismisses.
     */
    public void showDialogReport() throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Ok");

        titleTv.setText("Report Post?");

        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                try {
                    new ReportPost().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();

    }

    @Override
    public void doubleTap(int position, ImageView img, ImageView likenews) {
        if (info == null) return;
        try {
            if ("No".equalsIgnoreCase(info.getString("is_liked"))&& (islike == false)) {
                // The overlay is cleared and shown before the request, and LikeNews swaps in the
                // thumb image only on success.
                img.setImageResource(R.drawable.transparent);
                img.setVisibility(View.VISIBLE);
                if (cd.isConnectingToInternet()) {
                    new LikeNews(charityid, img, "Yes").execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }
            } else {
                img.setImageResource(R.drawable.thumb_img);
                img.setVisibility(View.VISIBLE);
                img.startAnimation(anim);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("======Run ");
                        img.setVisibility(View.GONE);
                    }
                }, 200);

            }

        } catch (JSONException e) {
            Log.getStackTraceString(e);
        }

    }
    /**
     * Makes each listed hashtag in the text clickable. Each entry's lowercased "Name" is compiled
     * as a regular expression, so characters with regex meaning act as pattern syntax. Every match
     * in the unescaped, lowercased text gets a span carrying that entry's "id". For example, Name
     * "#food" in "Love #Food" matches at 5 to 10, and the span covers "#Food".
     */
    void clickHasTag(SpannableStringBuilder  builder,String mFullText, JSONArray hashtagInfo) throws JSONException {
        if (mFullText.toString().contains("#")){
            if (hashtagInfo != null && hashtagInfo.length() > 0) {
                for (int count=0; count<hashtagInfo.length(); count++){
                    Pattern word = Pattern.compile(  hashtagInfo.getJSONObject(count).getString("Name").toLowerCase());
                    // Indices come from the unescaped text, which matches the builder that the
                    // caller built from the same unescaped content. Lowercasing does not change
                    // the length of plain ASCII text, so the spans line up with the builder's
                    // characters.
                    Matcher match = word.matcher(StringEscapeUtils.unescapeJava(mFullText.toLowerCase()));
                    while (match.find()) {
                        Utils.write("===----Found at index"+match.start()+ " - "+(match.end()-1));
                        builder.setSpan(new myClickableSpan(hashtagInfo.getJSONObject(count).getString("id")), match.start(), match.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                // The text is only replaced when the content has a '#' and the list is non-empty.
                // The builder holds the content without the time prefix, so the prefix set by
                // SinglePostAsync disappears once spans are applied.
                descnews.setText(builder, TextView.BufferType.SPANNABLE);
                // LinkMovementMethod is what routes taps on the text to the spans' onClick.
                descnews.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Repost confirmation. Confirming starts RepostNews, which sends flag "0" for the current post
     * id. A missing "charityname" or "channel_name" key throws JSONException to the caller in
     * onClick.
     */
    public void showDialog() throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Repost");

        // The poster's name as the screen shows it (the charity, else the channel) goes into HTML
        // unescaped, so markup inside the name is rendered by Html.fromHtml.
        String test2 = "<b><font color='#ffba53'>"
                + (TextUtils.isEmpty(info.getString("charityname")) ? info.getString("channel_name") : info.getString("charityname")) + "</font></b>";

        // The name is shown first in bold and colored, and the rest of the sentence follows in
        // plain text.
        titleTv.setText(Html.fromHtml("Repost " + test2
                + " 's post to follower?"));

        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                    new RepostNews(charityid).execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }

            }
        });

        builder.show();

    }

    /**
     * Mirror of showDialog for undoing a repost. Confirming starts UnRepostNews, which sends flag
     * "1" to the same endpoint. The name is chosen the same way: charityname, or channel_name when
     * that is empty.
     */
    public void showDialogRemove() throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Remove");

        String test2 = "<b><font color='#ffba53'>"
                + (TextUtils.isEmpty(info.getString("charityname")) ? info.getString("channel_name") : info.getString("charityname")) + "</font></b>";

        titleTv.setText(Html.fromHtml("Remove repost of " + test2
                + " 's post to follower?"));

        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                    new UnRepostNews(charityid).execute();
                } else {
                    Utils.showToast(context, "No Network Connection.");
                }

            }
        });

        builder.show();

    }

    /**
     * Unsubscribe confirmation with the poster's avatar. The layout's avatar block is hidden first
     * and only shown again on the charity branch. Only type "charity" starts a request
     * (Unsetcharity), and any other type just closes the dialog.
     */
    public void showUnsubscribe(View v, final String type) throws JSONException {

        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        RelativeLayout imgpro = (RelativeLayout) builder
                .findViewById(R.id.imgpro);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
        imgpro.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
        imgProfiletxt.setVisibility(View.VISIBLE);
        doneTv.setText("Unsubscribe");
        String test = "";
        // The charity branch needs an "nscharityid" that is non-empty and not "0". Otherwise the
        // channel name and "image" are used, and no letter avatar is drawn.
        if (info.getString("nscharityid") != null
                && !info.getString("nscharityid").equalsIgnoreCase("0")
                && !TextUtils.isEmpty(info.getString("nscharityid"))) {
            Utils.write("=============IF CASE REPOST");
            test = "<b><font color='#ffba53'>"
                    + info.getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Unsubscribe " + test + "?"));
            imgpro.setVisibility(View.VISIBLE);
            // A non-empty logo is loaded into imgProfile. Without one, a round drawable shows the
            // first letter of the uppercased name, or no letter if the name is empty, filled with
            // the post's "color".
            if (!TextUtils.isEmpty(info.getString("charitylogo"))) {
                imgProfile.setVisibility(View.VISIBLE);

                Utils.write("=============IF CASE ");

                imgProfiletxt.setVisibility(View.GONE);
                DownloadImageTask.loadImageFromURL(context,
                        info.getString("charitylogo"), imgProfile,
                        R.drawable.oval_bg);
            } else {
                Utils.write("=============ELse CASE REPOST");
                String test1 = info.getString("charityname").toUpperCase();
                if (!TextUtils.isEmpty(test1)) {
                    char first = test1.charAt(0);

                    TextDrawable drawable = TextDrawable
                            .builder()
                            .buildRound(
                                    String.valueOf(first),
                                    Color.parseColor(info.getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                } else {

                    // Color.parseColor throws IllegalArgumentException for a value it cannot
                    // parse, so the dialog is not shown and the caller prints the exception.
                    TextDrawable drawable = TextDrawable.builder().buildRound(
                            "",
                            Color.parseColor(info.getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                }
            }
        } else {
            Utils.write("=============ELse CASE : "
            );
            test = "<b><font color='#ffba53'>"
                    + info.getString("channel_name") + "</font></b>";
            titleTv.setText(Html.fromHtml("Unsubscribe " + test + "?"));
            if (!TextUtils.isEmpty(info.getString("image"))) {
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
                DownloadImageTask.loadImageFromURL(context,
                        info.getString("image"), imgProfile, R.drawable.oval_bg);
            }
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
                try {
                    Utils.write("==============TYPE : " + type);
                    if (type.equalsIgnoreCase("charity")) {
                        new Unsetcharity().execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.show();

    }

    /**
     * Picks a profile screen from nsCharityId. TextUtils.isEmpty also covers null, and the literal
     * strings "null" and "0" count as no charity. The value "42" opens StoriesProfile, any other
     * id opens CharityProfileNew, and no charity opens ChannelPostActivity with the post's JSON.
     */
    public void profileNavigation() {
        if (!TextUtils.isEmpty(nsCharityId)
                && !nsCharityId.equalsIgnoreCase("null")
                && !nsCharityId.equalsIgnoreCase("0")
                && nsCharityId != null) {

            // Both charity destinations replace the view that contains this fragment, found
            // through fragmentView's parent. They therefore need the posted getView() read from
            // onCreateView to have run.
            if (!nsCharityId.equalsIgnoreCase("42")) {

                FragmentManager fragmentManager3 = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3
                        .beginTransaction();
                // Only enter and exit animations are given here, so popping back to this post
                // plays no custom pop animation, unlike the other two paths.
                fragmentTransaction3
                        .setCustomAnimations(
                                R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left);
                CharityProfileNew name_ = new CharityProfileNew();
                Bundle b_ = new Bundle();
                b_.putString("myprofile", "MyProfile");
                try {
                    // The id is taken from the fetched post when there is one, and from
                    // nsCharityId otherwise.
                    b_.putString("message", info != null ? info.getString("nscharityid") : nsCharityId);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                name_.setArguments(b_);
                fragmentTransaction3.replace(
                        ((ViewGroup) (fragmentView.getParent())).getId(), name_);
                fragmentTransaction3.addToBackStack("charityprofile");
                fragmentTransaction3.commit();
            } else {
                FragmentManager fragmentManager3 = getActivity()
                        .getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3
                        .beginTransaction();
                fragmentTransaction3.setCustomAnimations(
                        R.anim.animation_enter_from_right,
                        R.anim.animation_leave_out_to_left,
                        R.anim.enter_from_left, R.anim.out_to_right);
                StoriesProfile name = new StoriesProfile();
                Bundle b = new Bundle();
                try {
                    b.putString("charityid", info != null ? info.getString("nscharityid") : nsCharityId);
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
                name.setArguments(b);
                fragmentTransaction3.replace(
                        ((ViewGroup) (fragmentView.getParent())).getId(), name);
                fragmentTransaction3.addToBackStack("charityprofile");
                fragmentTransaction3.commit();
            }
        } else {
            FragmentManager fragmentManager2 = getActivity()
                    .getSupportFragmentManager();
            FragmentTransaction fragmentTransaction2 = fragmentManager2
                    .beginTransaction();
            fragmentTransaction2.setCustomAnimations(
                    R.anim.animation_enter_from_right,
                    R.anim.animation_leave_out_to_left,
                    R.anim.enter_from_left, R.anim.out_to_right);
            ChannelPostActivity name = new ChannelPostActivity();
            Bundle b = new Bundle();
            try {
                // Passes the fetched post when loaded, else the post from the arguments. If both
                // are null, calling toString throws, the exception is printed, and the fragment
                // opens with an empty bundle.
                b.putString("singlepost", (info != null ? info : jsonsingle).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            name.setArguments(b);
            // Unlike the charity paths, this one replaces a fixed container id in the activity's
            // layout.
            fragmentTransaction2.replace(R.id.framelayout, name);
            fragmentTransaction2.addToBackStack("singlepost");
            fragmentTransaction2.commit();
        }
    }

    /**
     * The header TextView belongs to the activity, so returning to this fragment sets it again.
     * This happens only once the post is loaded and has a charity name; a channel-name header is
     * not restored here.
     */
    @Override  public void onResume() {
        super.onResume();
        try {
            if (info != null
                    && !TextUtils.isEmpty(info.getString("charityname"))) {
                ((TextView) context.findViewById(R.id.header_text)).setText(info
                        .getString("charityname"));
                tvUserName.setText(info.getString("charityname"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the server the post was shared by the user, sending userid, id, type "post" and
     * sharedBy "user" to URL.SharePost. The response is parsed, but nothing on screen depends on
     * it, and failures are only printed.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {
        String charityId = "";

        public ShareAsync(String charityid) {
            this.charityId = charityid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "post"));
            nameValuePair.add(new BasicNameValuePair("sharedBy", "user"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SharePost);
            String result = SimpleHTTPConnection.sendByPOST(URL.SharePost, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("share_result" + result);
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends userid and the post id to URL.REPORTPOST. The id is captured from charityid when the
     * task is created, and the server's message is shown whether the status is "success" or not.
     */
    private class ReportPost extends AsyncTask<String, Void, String> {
        String charityId = charityid;
        int index;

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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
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
            try {

                // A null or non-JSON result, or a missing key, lands in the catch block with no
                // toast. The dialog is still dismissed after it.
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
     * Undoes a repost by sending flag "1" to URL.REPOSTNEWS for the given post id. Only status
     * "success" changes state.
     */
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int index;

        public UnRepostNews(String charityid) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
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
            try {

                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    // On success the icon, the local flag and info's "is_reposted" are all
                    // updated, so the next repost tap offers showDialog again as long as the
                    // server answered "No".
                    repost.setImageResource(R.drawable.repostbefore);
                    isreposted = false;
                    info.put("is_reposted", response.getString("is_reposted"));
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context,message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Reposts by sending flag "0" to URL.REPOSTNEWS. On status "success" it sets isreposted true,
     * which makes the next repost tap open the removal dialog whatever info says. Otherwise it
     * shows the server's message.
     */
    private class RepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int index;

        public RepostNews(String charityid) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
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
            try {

                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {

                    repost.setImageResource(R.drawable.repostafter);
                    isreposted = true;
                    info.put("is_reposted", response.getString("is_reposted"));
                    repost.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {
                    Utils.showToast(context,message);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Sends likestatus "0" to URL.LIKENEWS. This endpoint reports success as status "true", not
     * "success", and also returns "is_liked" and "total_likes", which are read before the status
     * is checked. If either key is missing, nothing changes.
     */
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int index;

        public UnLikeNews(String charityid) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "0"));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.LIKENEWS);
            String result = SimpleHTTPConnection.sendByPOST(URL.LIKENEWS, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login+ UNLIKE" + result);
            try {

                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                String like_status = response.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {
                    likenews.setImageResource(R.drawable.likebefore);

                    // The like count comes from the server's total rather than being decremented
                    // locally.
                    txtcount.setText(response.getString("total_likes"));

                    islike = false;
                    info.put("is_liked", like_status);
                    likenews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));

                } else {

                    Utils.showToast(context,message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Sends likestatus "1" to URL.LIKENEWS. The likeStatus argument is never sent; it only picks
     * the feedback. "No" comes from the like button and gets a bounce, while any other value
     * ("Yes" from doubleTap) gets the 200 ms thumb overlay.
     */
    private class LikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        String likeStatus = "";
        int index;
        ImageView img;

        public LikeNews(String charityid, ImageView imgOverlay, String likeStatus) {
            this.charityId = charityid;
            this.img = imgOverlay;
            this.likeStatus = likeStatus;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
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
            Utils.write("result+login+SInglePost+like" + result);
            try {


                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                String like_status = response.getString("is_liked");
                // As in UnLikeNews, success here is status "true". The count and the filled icon
                // come first, then the feedback for the path that started the task.
                if (status.equalsIgnoreCase("true")) {
                    txtcount.setText(response.getString("total_likes"));

                    likenews.setImageResource(R.drawable.likeafter);


                if (!"No".equalsIgnoreCase(likeStatus)) {
                    img.setImageResource(R.drawable.thumb_img);
                    img.setVisibility(View.VISIBLE);
                    img.startAnimation(anim);
                    final Handler handler = new Handler();
                    // Only the double-tap path copies the server's "is_liked" into info. The
                    // button path relies on islike being set below to make the next tap unlike.
                    info.put("is_liked", like_status);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.write("======Run "
                                    + "");
                            img.setVisibility(View.GONE);
                        }
                    }, 200);

                } else {
                    likenews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                }
                // Set on every successful like, from either path, so a later button tap sends
                // unlike.
                islike = true;
            } else {
                    Utils.showToast(context,message);
            }

        } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Sends userid and nsCharityId, captured when the task is created, to
     * URL.unset_charity_support. The server's message is shown whatever the status, and no view or
     * field changes afterwards.
     */
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        String charityId = nsCharityId;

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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.unset_charity_support);
            String result = SimpleHTTPConnection.sendByPOST(
                    URL.unset_charity_support, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            try {

                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String msg = response.getString("message");
                if (status.equalsIgnoreCase("success")) {

                }

                Utils.showToast(context, msg);


            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }


    /**
     * Clickable span for one hashtag. A tap opens HashtagActivity, passing the hashtag's id under
     * the "repost_id" key, in the container that holds this fragment.
     */
    public class myClickableSpan extends ClickableSpan {
        String id = "";
        public myClickableSpan(String id){
            this.id = id;
        }

        @Override
        public void onClick(View widget) {
            FragmentManager fragmentManagerr;
            FragmentTransaction fragmentTransactionr;
            HashtagActivity singlePost = new HashtagActivity();
            Bundle bundle = new Bundle();
            bundle.putString("repost_id", id);
            singlePost.setArguments(bundle);

            singlePost.setArguments(bundle);
            fragmentManagerr = getActivity().getSupportFragmentManager();
            fragmentTransactionr = fragmentManagerr.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,  R.anim.enter_from_left,
                    R.anim.out_to_right);
            // Uses fragmentView's parent as the container, like profileNavigation, and adds an
            // unnamed back-stack entry so Back returns to this post.
            fragmentTransactionr.replace(((ViewGroup) (fragmentView.getParent())).getId(), singlePost);
            fragmentTransactionr.addToBackStack(null);
            fragmentTransactionr.commit();

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Links are drawn in the app's yellow without an underline, in place of the default
            // link color and underline.
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.btn_yellow));
        }
    }

    /**
     * Fetches the post by sending userid and nsid to URL.SINGLEPOST. On status "success" it fills
     * every view from "data" and resets the like and repost flags from the server. Other statuses
     * show the message; exceptions are printed, and views filled before the failure stay.
     */
    private class SinglePostAsync extends AsyncTask<String, Void, String> {
        String charityId = "";
        int index;

        public SinglePostAsync(String charityid) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SINGLEPOST);
            String result = SimpleHTTPConnection.sendByPOST(URL.SINGLEPOST, nameValuePair);
            return result;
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
                    // From here on, the handlers, onResume, the dialogs and profileNavigation all
                    // read this object.
                    info = response.getJSONObject("data");

                    // First shows the time, a hyphen and the unescaped content. clickHasTag may
                    // then replace this with the spanned content, which has no time prefix.
                    String hourStr = info.getString("nslivedatetime") + "-";
                    descnews.setText(hourStr + StringEscapeUtils.unescapeJava(info.getString("nscontent")));
                    try {
                        SpannableStringBuilder builder = new SpannableStringBuilder(StringEscapeUtils.unescapeJava(info.getString("nscontent")));
                        // The fetched post's hashtag list is preferred and also stored. Otherwise
                        // the list from the passed post is used, and when neither has entries no
                        // spans are added.
                        if(info.optJSONArray("hashtagInfo")!=null&&info.optJSONArray("hashtagInfo").length()>0) {
                            mHashtagInfo = info.optJSONArray("hashtagInfo");
                            clickHasTag(builder, info.getString("nscontent"), mHashtagInfo);
                        }else if (mHashtagInfo != null && mHashtagInfo.length() > 0) {
                            clickHasTag(builder, info.getString("nscontent"), mHashtagInfo);
                        }
                    } catch (JSONException e) {
                        Log.getStackTraceString(e);
                    }
                    // The header and name fall back to "channel_name" when "charityname" is empty,
                    // the same rule the repost dialogs use.
                    if (!TextUtils.isEmpty(info.getString("charityname"))) {
                        ((TextView) context.findViewById(R.id.header_text)).setText(info
                                .getString("charityname"));
                        tvUserName.setText(info.getString("charityname"));

                    } else {
                        ((TextView) context.findViewById(R.id.header_text)).setText(info
                                .getString("channel_name"));
                        tvUserName.setText(info.getString("channel_name"));

                    }
                    txtcount.setText(info.getString("total_likes"));
                    tvName.setText(info.getString("nstitle"));

                    // Replaces the value from the arguments, so profileNavigation and Unsetcharity
                    // use the fetched one. The follow button is hidden only when it equals "42".
                    nsCharityId = info.getString("nscharityid");
                    if (nsCharityId.equalsIgnoreCase("42")) {
                        btnFollowing.setVisibility(View.GONE);
                    } else {
                        btnFollowing.setVisibility(View.VISIBLE);
                    }

                    // Avatar choice, in order: the logo if it is non-empty and not the literal
                    // "null"; then a letter avatar if there is a charity name; then the channel
                    // "image". If none applies, the avatar views keep their inflated state.
                    if (!TextUtils.isEmpty(info.getString("charitylogo"))
                            && !info.getString("charitylogo").equalsIgnoreCase(
                            "null")) {
                        DownloadImageTask.loadImageFromURL(context,
                                info.getString("charitylogo"), imgProfile,
                                R.drawable.oval_bg);
                        imgProfile.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                    } else if (!TextUtils.isEmpty(info.getString("charityname")
                            .substring(0).toUpperCase())) {

                        String test = info.getString("charityname").toUpperCase();
                        if (!TextUtils.isEmpty(test)) {
                            char first = test.charAt(0);

                            Utils.write("======IF CASE : "
                                    + info.getString("charityname") + " :  "
                                    + test + " : " + test.toUpperCase());
                            // Uses the first letter of the uppercased name on a round background
                            // in the post's "color". A bad color string throws, and the rest of
                            // the fill is skipped.
                            TextDrawable drawable = TextDrawable
                                    .builder()
                                    .buildRound(
                                            String.valueOf(first),
                                            Color.parseColor(info
                                                    .getString("color")));
                            imgProfile.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        } else {

                            TextDrawable drawable = TextDrawable.builder().buildRound(
                                    "",
                                    Color.parseColor(info.getString("color")));
                            imgProfile.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        }
                    } else if (!TextUtils.isEmpty(info.getString("image"))) {
                        DownloadImageTask.loadImageFromURL(context,
                                info.getString("image"), imgProfile,
                                R.drawable.oval_bg);
                    }

                    if (!TextUtils.isEmpty(info.getString("image_url"))) {

                        try {
                            // The placeholder is set before the download starts, so a slow or
                            // failed load leaves the default picture; the progress bar is passed
                            // to the loader.
                            imgnews.setImageResource(R.drawable.defaultpic);
                            DownloadImageTask.loadImageFromURL_progress(context,
                                    info.getString("image_url"), imgnews,
                                    R.drawable.defaultpic, progress);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    share_url = info.getString("share_url");

                    // Server state overrides the local flags here, so a refetch forgets any like
                    // or repost that the server does not report.
                    if (info.getString("is_liked") != null) {
                        if ("No".equalsIgnoreCase(info.getString("is_liked"))) {
                            likenews.setImageResource(R.drawable.likebefore);
                            Utils.write("islike1===");
                            islike = false;
                        } else {
                            likenews.setImageResource(R.drawable.likeafter);
                            islike = true;
                        }
                    }

                    if ("No".equalsIgnoreCase(info.getString("is_reposted"))) {
                        repost.setImageResource(R.drawable.repostbefore);
                        isreposted = false;
                    } else {
                        repost.setImageResource(R.drawable.repostafter);
                        isreposted = true;
                    }

                } else {
                    Utils.showToast(context,message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the response parsed, so the dialog shown in onPreExecute always
            // closes.
            dialog.dismiss();
        }
    }
}
