/*
 * Shows a paged, pull-to-refresh feed of story posts for one charity, whose id comes from the
 * fragment arguments, and lets the user like, repost, share, report or unsubscribe from each post.
 * CharityProfileDonor posts the user id, charity id and page number, appends each object of the
 * response's charityPost array to jsonList, and binds that same list to the MyAdapter rows. Each
 * row action opens a small dialog or starts an AsyncTask, which posts to the server, writes
 * returned values such as is_liked, total_likes or is_reposted into jsonList at the row's
 * position, and refreshes the adapter. Every task except ShareAsync uses the single ProgressDialog
 * built in onCreateView, so they depend on onCreateView having run first. Tapping a profile image,
 * a user name or the full-story link pushes another fragment onto the back stack.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesProfile extends Fragment implements View.OnClickListener {
    /**
     * Last total_likes string returned by LikeNews or UnLikeNews; it is copied into the row's JSON
     * right after it is set, so it only ever holds the most recent answer.
     */
    String totalLike;
    private ImageView back_btn;
    View v;
    /**
     * Enlarge animation loaded once in onCreateView and replayed on a row's overlay image whenever
     * a like or a double tap shows the thumb.
     */
    Animation anim;
    TextView text_count;
    JSONArray dataArray;
    View rootview;
    /**
     * One progress dialog shared by the page load and by every row task except ShareAsync. Each
     * task shows it in onPreExecute and dismisses it at the end of onPostExecute, so two
     * overlapping tasks share one visible dialog and the first to finish closes it.
     */
    ProgressDialog dialog;
    /**
     * Set only when the host activity is a HomeActivity and null otherwise; both profile-image
     * listeners check it before clearing its flag.
     */
    HomeActivity home;
    TextView mNoRecordTextView;
    Context context;
    JSONArray charitypost;
    /**
     * Charity id from the arguments. It is sent to the server to pick the feed, and when it equals
     * "42" the header gets a fixed title and every row hides its follow button.
     */
    String charityid;
    /**
     * Null until the first successful page load creates it. Callers that may run before that, such
     * as the refresh listener, check for null before using it.
     */
    MyAdapter myAdapter;
    PullToRefreshListView newsfeed;
    ConnectionDetector cd;
    /**
     * One-based page number sent as page_no. It is reset to 1 on the first load and on every
     * refresh, and increased by one before each load-more request.
     */
    private int page_count = 1;
    /**
     * Every loaded post in page order. The adapter holds this same list, so a row position i and
     * the index into jsonList are the same number.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    private ImageView filtericon;
    /**
     * Guards the load-more listener: while true, reaching the last row starts no further request.
     */
    private boolean iscomplete;
    private String in_not_null_adapter = "";
    /**
     * Set by the first row bound, so the delayed full refresh in getView is posted only once per
     * fragment instance.
     */
    private boolean firstTimeReadMore = false;
    /**
     * Seconds since the epoch taken in onCreateView; each shared URL gets "/" and this value
     * appended, so every share from one visit carries the same suffix.
     */
    String timestamp = "";
    private String share_url;
    /**
     * Request code passed with the share chooser in startActivityForResult.
     */
    private static final int SHareCode = 50;
    /**
     * Request code for the storage permission; onRequestPermissionsResult acts only on this value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Saved by addPermission so initialize can run with the same view and platform after the
     * permission answer arrives.
     */
    View shareView;
    String platform;
    private String filePath = "";
    /**
     * Static copy of the last captured view, written on the main thread in initialize and read by
     * its background writer. Being static, it is shared by every instance of this fragment.
     */
    public static Bitmap myBitmap;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; the
     * charity id and name reach the fragment through setArguments instead.
     */
    public StoriesProfile() {
    }

    /**
     * Inflates the feed layout, takes over the activity's header text, back button and filter
     * icon, builds the dialog and connection checker, wires refresh and load-more, and starts the
     * first page load. The arguments must hold "charityid", because it is read and compared at
     * once without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_stories, container, false);
        newsfeed = (PullToRefreshListView) rootview.findViewById(R.id.lst_newsfeed);
        mNoRecordTextView = (TextView) rootview.findViewById(R.id.mNoRecordTextView);
        // The back button belongs to the activity layout, not this fragment, so it is looked up
        // through getActivity and made visible while this screen is shown.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);
        context = getActivity();
        if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();
        // getView still returns null here because onCreateView has not returned yet; the runnable
        // posted below reads it again later.
        v = getView();
        ((TextView) getActivity().findViewById(R.id.header_text)).setText("Stories");
        // Whole seconds, since integer division drops the milliseconds: 12345678 ms becomes
        // "12345".
        Long tsLong = System.currentTimeMillis() / 1000;
        timestamp = tsLong.toString();
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        // Loaded once here and reused for every like and double tap instead of loading a new
        // animation per tap.
        anim = AnimationUtils.loadAnimation(getActivity(),
                R.anim.enlarge_img_anim);
        if (filtericon != null) {
            // The filter icon exists only in some activity layouts, hence the null check before
            // hiding it.
            filtericon.setVisibility(View.GONE);
        }
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        charityid = getArguments().getString("charityid");
        // The title follows the arguments: charity "42" gets a fixed title, otherwise the
        // "charityname" argument if present, otherwise "Stories". onResume makes the same choice
        // so the title comes back after a pushed fragment is popped.
        if (charityid.equalsIgnoreCase("42")) {
            ((TextView) getActivity().findViewById(R.id.header_text)).setText("Givo");
        } else {
            if (getArguments() != null && getArguments().containsKey("charityname")) {
                ((TextView) getActivity().findViewById(R.id.header_text)).setText(getArguments().getString("charityname"));
            } else {
                ((TextView) getActivity().findViewById(R.id.header_text)).setText("Stories");
            }
        }
        // Forces the next successful load to create a new adapter and attach it to this fragment's
        // list view.
        myAdapter = null;
        // With no connection nothing is requested and the list stays empty until the user pulls to
        // refresh.
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            jsonList.clear();
            new CharityProfileDonor().execute();
        } else {
            Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        }
        // Pull to refresh restarts from page 1. The list is cleared and the adapter told before
        // the request, so old rows vanish at once and the new first page is appended to an empty
        // list.
        newsfeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                jsonList.clear();
                if (myAdapter != null) myAdapter.notifyDataSetChanged(jsonList);
                new CharityProfileDonor().execute();
            }
        });
        // Loads another page only when the row count is an exact multiple of 10, taking that as a
        // sign that the last page was full. For example 20 rows move page_count from 2 to 3 and
        // request it, while 17 rows request nothing more.
        newsfeed.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    if (jsonList.size() % 10 == 0) {
                        page_count++;
                        new CharityProfileDonor().execute();
                    }
                }
            }
        });
        // Posted to run after onCreateView has returned the root view, so getView can hand back
        // that view. clickReadFullStory later uses v's parent as the container for the fragments
        // it opens.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                v = getView();
            }
        });

        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Only the activity's back button is registered with this listener, so its id is the only
        // case handled.
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    //create on-view-click using screen-shot concept
    public void showDialog(final View row, String type) {
        // Offers a share of row as an image. The share button captures the row through saveBitmap
        // with a fixed platform string and then closes the dialog; the other two buttons only
        // close it.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the dialog layout's own background shows
        // around its content.
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.share_post_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBitmap(row, "facebook");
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
     * Offers Unsubscribe and Report Post for row i, reusing the subscribe dialog layout with
     * relabelled buttons. Both actions need a connection and show a toast without one, and the
     * dialog is dismissed after either button in every case.
     */
    public void showDialogFlag(final int i, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.post_subscribe_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report Post");
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Unsubscribe only opens when the row has an "nscharityid" key; a row
                        // without it just closes the menu.
                        if (jsonList.get(i).has("nscharityid")) {
                            showUnsubscribe(i, v, "charity");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
                }
                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Reporting goes through a second confirmation dialog here, unlike
                        // showDialogFlagone, which starts ReportPost at once.
                        showDialogReport(i, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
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
     * Same two choices as showDialogFlag but built on the share dialog layout. Unsubscribing
     * passes type "channel", so the confirmed action runs UnsubscribeChannel with the row's
     * channelid, and Report Post starts ReportPost directly with no second confirmation.
     */
    public void showDialogFlagone(final int i, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.share_post_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report Post");
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // The key test is on "nscharityid" even for the channel path, so a row
                        // without that key offers no unsubscribe.
                        if (jsonList.get(i).has("nscharityid")) {
                            showUnsubscribe(i, v, "channel");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
                }
                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        new ReportPost(jsonList.get(i).getString("nsid"), i).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), "No Network Connection.");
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
     * Entry point for capturing a view as an image; the platform string is only carried through to
     * initialize.
     */
    public void saveBitmap(final View shareview, final String platform) {
        addPermission(shareview, platform);
    }

    /**
     * The view and platform are stored in fields before anything else because on API 23 and later
     * the permission answer arrives later in onRequestPermissionsResult, which reads them back.
     * Below API 23 the install-time permission is enough and the capture runs at once.
     */
    private void addPermission(View shareview, String platform) {

        this.platform = platform;
        shareView = shareview;
        if (Build.VERSION.SDK_INT >= 23) {
            // The storage permission is requested only when it has not been granted yet.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The request code must match the check in onRequestPermissionsResult. The view and
                // platform were saved in fields first so the capture can resume from there.
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                // Permission already granted, so the capture runs now without a prompt.
                initialize(shareview, platform);
            }
        } else {
            initialize(shareview, platform);
        }

    }

    /**
     * Acts only on the request code used in addPermission. A denied request, or a cancelled one
     * with an empty grantResults array, only logs, so nothing is captured or shared.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initialize(shareView, platform);
            } else {
                Log.e("Permission", "Denied");
            }
        }
    }

    /**
     * Copies the view's rendered image into myBitmap on the main thread, writes it as a PNG on a
     * background thread, and afterwards opens a text share chooser. The platform argument is
     * received but the chooser text does not depend on it.
     */
    private void initialize(final View shareview,String platform) {
        try {
            // The drawing cache must be enabled and built before getDrawingCache returns the
            // rendered view.
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            // If the capture throws, myBitmap stays null and the background write below is
            // skipped.
            myBitmap = null;
            // createBitmap copies the cache, so the saved image stays the same even if the view
            // redraws while the file is being written.
            myBitmap = Bitmap.createBitmap(shareview.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // File work happens in doInBackground; the stream it opens is flushed and closed later
            // in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... voids) {
                    if (myBitmap == null) {
                        return null;
                    }
                    // The storage root is used as the folder, and mkdir runs only when it does not
                    // exist.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The name is a fixed prefix plus the current time in milliseconds, so a time
                    // of 1234 ms gives a name ending in "1234.png" and two shares rarely collide.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so the quality value 80 has no effect on the written
                        // file.
                        myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                // Kept as fields of the anonymous task so onPostExecute can reach the file and the
                // stream opened in doInBackground.
                public File imagepath;

                FileOutputStream out;

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    try {
                        // out stays null when there was no bitmap or the file could not be opened,
                        // and then there is nothing to flush or close.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Only plain text with a fixed subject is put in the intent; the image
                        // file written above is not added to it.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET keeps the chosen app's screen out of
                        // this task when the task is later reset from the launcher.
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                        String uploadId1 = "links.example?id=" + "1235657";
                        String enter_code = "type=activation";
                        // The shared text is a fixed query string joined by "&" to a type
                        // parameter.
                        String uploadId = uploadId1 + "&" + enter_code;
                        share.putExtra(Intent.EXTRA_TEXT, uploadId);
                        // Any failure to start the chooser, such as the fragment no longer being
                        // attached, is swallowed.
                        startActivity(Intent.createChooser(share, "Share link!"));
                    } catch (Exception ignored) {
                    }
                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the user to repost row i. Confirming closes the dialog first and then, if online, runs
     * RepostNews with the row's nsid; without a connection a toast is shown instead.
     */
    public void showDialog(int i, View v) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Repost");
        String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
        // Html.fromHtml turns the font and bold tags into spans, so for a charity named X the
        // title reads "Repost X 's post to follower?" with X bold and in the accent colour.
        titleTv.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                        new RepostNews(jsonList.get(i).getString("nsid"), i).execute();
                    } else {
                        Utils.showToast(getActivity(), "No Network Connection.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * Counterpart of the repost dialog: confirming runs UnRepostNews for the row's nsid. The
     * repost button in getView chooses this dialog whenever is_reposted is anything other than
     * "No".
     */
    public void showDialogRemove(int i, View v) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Remove");
        String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
        titleTv.setText(Html.fromHtml("Remove " + next + " 's post to follower?"));
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                        new UnRepostNews(jsonList.get(i).getString("nsid"), i).execute();
                    } else {
                        Utils.showToast(getActivity(), "No Network Connection.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * Last viewMore flag recorded per row position, written on each call to makeTextViewResizable.
     */
    private HashMap<Integer, Boolean> arrBool = new HashMap<Integer, Boolean>();

    /**
     * Cuts a long post text and appends expandText as a clickable label. The text is set to query
     * first; if the TextView already has a layout, lines are measured at once, and a global layout
     * listener measures again after the next layout pass. Four or fewer lines stay whole. Above
     * maxLine lines the text is cut near the end of line maxLine; otherwise it is cut at the end
     * of the last line. addClickablePartTextViewResizable then turns the label into a link.
     */
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, final boolean viewMore, final int position) {
        arrBool.put(position, viewMore);
        tv.setText(query.toString().trim());
        // The first text set becomes the tag and is what the label restores when clicked; later
        // calls keep that first tag rather than replacing it.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        if (tv != null && tv.getLayout() != null) {
            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + position);
            // Four lines or fewer need no label, whatever maxLine is.
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                return;
            } else {
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    // Labels and ellipses from an earlier call are stripped so repeated calls do
                    // not stack them; this also removes any "..." written in the post itself.
                    String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                    tv.setText(newText);
                    // getLineEnd(maxLine - 1) is the character index just past line maxLine, so
                    // with maxLine 5 it is the end of the fifth line.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    Utils.write("==lineEndIndex..2.." + lineEndIndex);
                    String text = "";
                    if (viewMore) {
                        if (tv.getText().toString().trim().length() > 40) {
                            // For long text, the cut backs off by the label length plus 10
                            // characters, so "... " and the label still fit on the last line. For
                            // example, with lineEndIndex 150 and a 15-character label, the text is
                            // cut at 125. The index would go negative for very short lines, so it
                            // is held at zero.
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                        } else {
                            // For text of 40 characters or fewer the cut falls one character
                            // before the line end.
                            text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                        }
                    } else if (tv.getText().toString().trim().length() > 40) {
                        // With viewMore false the cut backs off only by the label length, without
                        // the extra 10 characters used above.
                        text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                    } else {
                        text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                    }
                    tv.setText(text);
                    // LinkMovementMethod is what makes the ClickableSpan react to taps inside the
                    // TextView.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                } else {
                    String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                    tv.setText(newText);
                    // Here the text has five or more lines and either maxLine is 0 or less or the
                    // count does not exceed maxLine, so everything up to the last line end is kept
                    // and the label is appended after "... " when viewMore is true and after a
                    // single space otherwise.
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                    Utils.write("==lineEndIndex..3.." + lineEndIndex);
                    String text = "";
                    if (viewMore) {
                        text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                    } else {
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    }
                    tv.setText("");
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                    return;
                }
            }

        }

        // The listener measures after layout, when getLayout is no longer null, and removes itself
        // on its first call so it runs only once per call of this method.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older versions only offer the
                // deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                Utils.write("===countmakeTextViewResizableViewTreeObserver" + tv.getLineCount() + "===pos" + position);
                // The same cut rules as in the block above are applied to the freshly measured
                // layout.
                if (tv.getLineCount() <= 4) {
                    Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                    return;
                } else {
                    if (maxLine > 0 && tv.getLineCount() > maxLine) {
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                        tv.setText(newText);
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        Utils.write("==lineEndIndex..2.." + lineEndIndex);
                        String text = "";
                        if (viewMore) {
                            if (tv.getText().toString().trim().length() > 40) {
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                            }
                        } else if (tv.getText().toString().trim().length() > 40) {
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                        }
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                    } else {
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                        tv.setText(newText);
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                        Utils.write("==lineEndIndex..3.." + lineEndIndex);
                        String text = "";
                        if (viewMore) {
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        }
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                    }
                }

            }
        });
        // Reached when no layout existed at the top or when the text was cut above maxLine there,
        // since that branch does not return; the same rules then run against the current layout.
        if (tv != null && tv.getLayout() != null) {
            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + position);
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                return;
            } else {
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                    tv.setText(newText);
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    Utils.write("==lineEndIndex..2.." + lineEndIndex);
                    String text = "";
                    if (viewMore) {
                        if (tv.getText().toString().trim().length() > 40) {
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                        }
                    } else if (tv.getText().toString().trim().length() > 40) {
                        text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                    } else {
                        text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                    }
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                } else {
                    String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                    tv.setText(newText);
                    int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                    Utils.write("==lineEndIndex..3.." + lineEndIndex);
                    String text = "";
                    if (viewMore) {
                        text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                    } else {
                        text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                    }
                    tv.setText("");
                    tv.setText(text);
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    tv.setText(
                            addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, position), TextView.BufferType.SPANNABLE);
                }
            }

        }
    }

    /**
     * Builds a spannable copy of strSpanned and, when it contains spanableText, marks the first
     * occurrence as clickable, coloured and bold. A click with viewMore true asks the adapter to
     * open the full post; with viewMore false it restores the full text from the tag and cuts it
     * again at 5 lines with the read-full-story label, so the next click opens the post. Text
     * without the label comes back with no spans.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query, final String strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final boolean viewMore, final int pos) {
        String str = strSpanned;
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        if (strSpanned.contains(spanableText)) {
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    if (viewMore) {
                        myAdapter.clickReadFullStory(pos, "");
                    } else {
                        // Setting the same layout params again requests a new layout, so the
                        // restored full text is measured afresh.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Passing true here means the next tap on the new label opens the
                        // single-post screen instead of expanding again.
                        makeTextViewResizable(tv, query, 5, getString(R.string.readFullStory), true, pos);
                        Utils.write("======VisibleImage");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The span's own underline and link colour are replaced so the label matches
                    // the app's inner text colour.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.textInnercolor));
                }
            };

            ssb.setSpan(clickableSpan, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getActivity(), R.color.textInnercolor)),
                    str.indexOf(spanableText),
                    str.indexOf(spanableText)
                            + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // INCLUSIVE flags let the bold style grow over text inserted at either edge of the
            // label, while the click and colour spans use EXCLUSIVE flags and do not grow.
            ssb.setSpan(styleSpan, str.indexOf(spanableText), str.indexOf(spanableText)
                    + spanableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return ssb;

    }

    /**
     * Confirms a report for row i; confirming runs ReportPost with the row's nsid. No connection
     * check happens here, because showDialogFlag only opens this dialog when online.
     */
    public void showDialogReport(int i, final View v) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Ok");
        titleTv.setText("Report Post?");
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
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
                    new ReportPost(jsonList.get(i).getString("nsid"), i).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        // The header view is shared with pushed fragments, which set their own titles, so the
        // title is chosen again every time this fragment returns to the foreground, using the same
        // rule as onCreateView.
        super.onResume();
        in_not_null_adapter = "yes";
        Utils.write("=========ON RESUMEStories");
        if (charityid.equalsIgnoreCase("42")) {
            ((TextView) getActivity().findViewById(R.id.header_text)).setText("Givo");
        } else {
            Utils.write("=========ON RESUMEStors");
            if (getArguments() != null && getArguments().containsKey("charityname")) {
                ((TextView) getActivity().findViewById(R.id.header_text)).setText(getArguments().getString("charityname"));
            } else {
                Utils.write("=========ON RESs");
                ((TextView) getActivity().findViewById(R.id.header_text)).setText("Stories");
            }

        }
    }


    /**
     * Hides the activity's back button and pops the top back-stack entry. With an empty back stack
     * nothing happens and the button stays visible.
     */
    public void onBackPressed() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            back_btn.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Confirms an unsubscribe for row i and fills the dialog's header image. With a "projInfo"
     * argument, or a row whose nscharityid is neither "0" nor empty, the charity name and logo are
     * shown, falling back to a round letter badge in the row's color; otherwise the row's
     * channel_name and image are used. The type argument, not the shown image, decides which
     * request the confirmation runs.
     */
    public void showUnsubscribe(final int i, View v, final String type) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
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
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);
        // Default state before the branches: the combined image holder hidden and both images
        // shown until a branch picks one.
        imgpro.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
        imgProfiletxt.setVisibility(View.VISIBLE);
        doneTv.setText("Unsubscribe");
        if (getArguments() != null && getArguments().containsKey("projInfo")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Unsubscribe " + next + "?"));
            if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo"))) {
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
                DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
            } else{
                String test = jsonList.get(i).getString("charityname").toUpperCase();
                // A round badge with the first letter of the upper-cased name, so "help" gives
                // "H"; an empty name gives a badge with no letter, both filled with the row's
                // color.
                if (test.length() > 0) {
                    char ch = test.charAt(0);
                    TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(ch), Color.parseColor(jsonList.get(i).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                } else {
                    TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                }
            }
        } else {
            // A charity is taken as present when nscharityid is neither "0" nor empty; for example
            // "0" makes the dialog show the channel's name and image instead.
            if (jsonList.get(i).getString("nscharityid") != null && !jsonList.get(i).getString("nscharityid").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonList.get(i).getString("nscharityid"))) {
                Utils.write("=============IF CASE REPOST");
                String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
                titleTv.setText(Html.fromHtml("Unsubscribe " + next + "?"));
                // The holder hidden by default above is shown again for the charity case.
                imgpro.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    Utils.write("=============IF CASE ");
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
                } else {
                    Utils.write("=============ELse CASE REPOST");
                    String test = jsonList.get(i).getString("charityname").toUpperCase();
                    if (test.length() > 0) {
                        char ch = test.charAt(0);
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(ch), Color.parseColor(jsonList.get(i).getString("color")));
                        imgProfile.setVisibility(View.GONE);
                        imgProfiletxt.setVisibility(View.VISIBLE);
                        imgProfiletxt.setImageDrawable(drawable);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                        imgProfile.setVisibility(View.GONE);
                        imgProfiletxt.setVisibility(View.VISIBLE);
                        imgProfiletxt.setImageDrawable(drawable);
                    }
                }
            } else {
                Utils.write("=============ELse CASE : ");
                String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("channel_name") + "</font></b>";
                titleTv.setText(Html.fromHtml("Unsubscribe " + next + "?"));
                if (!TextUtils.isEmpty(jsonList.get(i).getString("image"))) {
                    imgProfile.setVisibility(View.VISIBLE);
                    imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("image"), imgProfile,R.drawable.oval_bg);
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
                // The dialog is closed before the request starts, so the task's progress dialog
                // replaces it on screen.
                builder.dismiss();
                try {
                    Utils.write("==============TYPE : " + type);
                    // "charity" unsets the charity; any other type unsubscribes from the row's
                    // channel.
                    if (type.equalsIgnoreCase("charity")) {
                        new Unsetcharity(jsonList.get(i).getString("nscharityid"), i).execute();
                    } else {
                        new UnsubscribeChannel(jsonList.get(i).getString("channelid"), i).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * Binds each JSONObject in jsonList to a row_storiesprofile row and routes row taps to the
     * fragment's dialogs and tasks. It also receives double taps from the post image and
     * full-story requests from the expandable text through the two interfaces it implements.
     */
    private class MyAdapter extends ArrayAdapter implements DoubleTapInterface, ReadFullStoryInterface {
        Context con;
        /**
         * Shadows the fragment's list but always points to the same ArrayList, because the
         * constructor and notifyDataSetChanged(ArrayList) are only ever given the fragment's
         * jsonList.
         */
        ArrayList<JSONObject> jsonList;

        public MyAdapter(Context context, int textViewResourceId, ArrayList<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            this.con = context;
            this.jsonList = objects;
            Utils.write("JSON LIST : " + jsonList);
        }

        @Override
        public int getCount() {
            // Row count comes straight from the list, so appending a page and refreshing shows the
            // new rows.
            return jsonList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the JSONObject; rows read their data from jsonList by
            // index instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null. Every listener below is set again on each bind so that it
            // captures the current position i rather than the one the row was first built for.
            View row = convertView;
            final ViewHolder holder;
            if (row == null) {
                Utils.write("bbbnnnnnmmj");
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_storiesprofile, parent, false);
                holder = new ViewHolder();

                holder.share = (ImageView) row.findViewById(R.id.share);
                holder.btnFollowing = (ImageView) row.findViewById(R.id.btnFollowing);
                holder.btnFollowingone = (ImageView) row.findViewById(R.id.btnFollowingone);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);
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
                holder.progress = (ProgressBar) row.findViewById(R.id.progress);
                holder.imgOverlay.setVisibility(View.GONE);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            try {
                // share_url is stored on the share button's tag so a click shares this row's URL,
                // not the shared field, which holds whichever row was bound last.
                share_url = jsonList.get(i).getString("share_url");
                holder.share.setTag(share_url);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The share count is sent only when online, but the chooser opens in either
                    // case with the tag URL, "/" and the timestamp, so "u" with timestamp 12345
                    // becomes "u/12345".
                    if (cd.isConnectingToInternet()) {
                        try {
                            GivoApplication.tracker("Share", "Share_Post", jsonList.get(i).getString("nstitle"));
                            new ShareAsync(jsonList.get(i).getString("nsid"), i).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.showToast(getActivity(), "No Network Connection.");
                    }
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_TEXT, (String) v.getTag() + "/" + timestamp);
                    startActivityForResult(Intent.createChooser(i, "Share URL"),
                            SHareCode);
                }
            });

            // An empty listener still marks the image clickable, leaving taps to the double-tap
            // handling registered below.
            holder.imgnews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // Charity "42" rows never show the follow button; all others show it, and the
            // visibility is set on every bind because rows are reused.
            if (charityid.equalsIgnoreCase("42")) {
                holder.btnFollowing.setVisibility(View.GONE);
            } else {
                holder.btnFollowing.setVisibility(View.VISIBLE);
            }
            // Final copy so the anonymous listeners below can reach this row's views.
            final ViewHolder finalHolder = holder;
            holder.likenews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // is_liked "No", in any case, means not liked: the tap sends a like with
                        // hideLikeImg "No", which bounces the button, and any other value sends an
                        // unlike.
                        if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_liked"))) {
                            if (cd.isConnectingToInternet()) {
                                new LikeNews(jsonList.get(i).getString("nsid"), i, finalHolder.imgOverlay, "No", finalHolder.likenews).execute();
                            } else {
                                Utils.showToast(getActivity(), "No Network Connection.");
                            }
                        } else {
                            if (cd.isConnectingToInternet()) {
                                new UnLikeNews(jsonList.get(i).getString("nsid"), i, finalHolder.likenews).execute();
                            } else {
                                Utils.showToast(getActivity(), "No Network Connection.");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reset on every bind so a recycled row never keeps a thumb overlay left visible by
            // another post.
            holder.imgOverlay.setVisibility(View.GONE);
            // Registers this adapter as the double-tap receiver for the image, passing the
            // position together with the overlay and like views it will animate.
            holder.imgnews.setmDoubleTapInterface(this, i, holder.imgOverlay, holder.likenews);
            holder.repost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // is_reposted "No" opens the repost dialog; any other value opens the
                        // remove dialog.
                        if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_reposted"))) {
                            showDialog(i, v);
                        } else {
                            showDialogRemove(i, v);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    parent.findViewById(R.id.newsTitle);
                    View tag = (View) v.getTag();
                    // Opens the Unsubscribe and Report Post menu for this row.
                    showDialogFlag(i, v);
                }
            });
            holder.btnFollowingone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    parent.findViewById(R.id.newsTitle);
                    View tag = (View) v.getTag();
                    showDialogFlagone(i, v);
                }
            });

            try {
                Utils.write("NEWS ID : " + jsonList.get(i).getString("nsid") + "" +
                        "IS LIKED : " + jsonList.get(i).getString("is_liked") + " LIKES COUNT : " + jsonList.get(i).getString("total_likes"));
                // Icons follow the row's stored flags, so a task that updates jsonList and
                // refreshes changes them on the next bind.
                if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_liked"))) {
                    holder.likenews.setImageResource(R.drawable.likebefore);
                } else {
                    holder.likenews.setImageResource(R.drawable.likeafter);
                }
                if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_reposted"))) {
                    holder.repost.setImageResource(R.drawable.repostbefore);
                } else {
                    holder.repost.setImageResource(R.drawable.repostafter);
                }
                holder.tvUserName.setText(jsonList.get(i).getString("charityname"));
                holder.tvName.setText(jsonList.get(i).getString("nstitle"));
                holder.txtcount.setText(jsonList.get(i).getString("total_likes"));
                // charitylogo counts as absent when empty or the text "null", which org.json
                // returns for a JSON null; a round letter badge in the row's color then replaces
                // the logo.
                if (!jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null") &&
                        !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("")) {
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), holder.imgProfile, R.drawable.defaultpic);
                    holder.imgProfile.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                } else {
                    if (jsonList.get(i).getString("charityname").length() > 0) {
                        char ch = jsonList.get(i).getString("charityname").toUpperCase().charAt(0);
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(ch), Color.parseColor(jsonList.get(i).getString("color")));
                        holder.imgProfile.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setImageDrawable(drawable);
                    } else {
                        TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                        holder.imgProfile.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setImageDrawable(drawable);
                    }

                }
                if (!TextUtils.isEmpty(jsonList.get(i).getString("image_url"))) {
                    try {
                        // The default picture is set first so a recycled row does not show the
                        // previous post's image while the new one loads behind the progress bar.
                        holder.imgnews.setImageResource(R.drawable.defaultpic);
                        DownloadImageTask.loadImageFromURL_progress(getActivity(), jsonList.get(i).getString("image_url"), holder.imgnews, R.drawable.defaultpic, holder.progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.imgnews.setImageResource(R.drawable.defaultpic);
                }
                // The live date and a "-" are prefixed to the content, then Java escape sequences
                // in the text such as \n are turned into real characters. makeExpandable gets the
                // same prefix and the hashtag array, which is null when the "hashtagInfo" key is
                // missing.
                String hourStr = jsonList.get(i).getString("nslivedatetime") + "-";
                holder.descnews.setText(StringEscapeUtils.unescapeJava(hourStr + jsonList.get(i).getString("nscontent")));
                holder.descnews.makeExpandable(5, hourStr, this, i, jsonList.get(i).optJSONArray("hashtagInfo"));
                // One full refresh is scheduled 500 ms after the first bind of this fragment;
                // later binds skip it because the flag stays true.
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

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tapping the user name behaves exactly like tapping the profile image.
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.imgProfile.performClick();
                }
            });
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Cleared before navigating; the flag belongs to HomeActivity.
                        if (home != null) home.isCharity_Profile_loaded=false;
                        // An nscharityid that is empty, "42", "nil", "null" or "0" opens another
                        // StoriesProfile with that id as "charityid"; any other id opens
                        // CharityProfileNew with it under "message". Both replace the framelayout
                        // content and are added to the back stack as "charityprofile".
                        if (TextUtils.isEmpty(jsonList.get(i).getString("nscharityid")) || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("42") || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("nil") || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("null") || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("0")) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            StoriesProfile name = new StoriesProfile();
                            Bundle b = new Bundle();
                            try {
                                b.putString("charityid", jsonList.get(i).getString("nscharityid"));
                                b.putString("charityid", jsonList.get(i).getString("nscharityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("nscharityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction.replace(R.id.framelayout, name);
                            fragmentTransaction.addToBackStack("charityprofile");
                            fragmentTransaction.commit();
                        } else {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                b.putString("message", jsonList.get(i).getString("nscharityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("nscharityid"));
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
            // Same navigation as the profile image, for the letter badge shown when a row has no
            // logo.
            holder.imgProfiletxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (home != null) home.isCharity_Profile_loaded=false;
                        if (TextUtils.isEmpty(jsonList.get(i).getString("nscharityid")) || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("42")
                                || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("nil")
                                || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("null")
                                || jsonList.get(i).getString("nscharityid").equalsIgnoreCase("0")) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            StoriesProfile name = new StoriesProfile();
                            Bundle b = new Bundle();
                            try {
                                b.putString("charityid", jsonList.get(i).getString("nscharityid"));
                                b.putString("charityid", jsonList.get(i).getString("nscharityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("nscharityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction.replace(R.id.framelayout, name);
                            fragmentTransaction.addToBackStack("charityprofile");
                            fragmentTransaction.commit();
                        } else {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                b.putString("message", jsonList.get(i).getString("nscharityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("nscharityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction.replace(R.id.framelayout, name);
                            fragmentTransaction.addToBackStack("charityprofile");
                            fragmentTransaction.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return row;
        }

        /**
         * Takes the list reference and redraws; callers always pass the fragment's jsonList.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList) {
            this.jsonList = jsonList;
            notifyDataSetChanged();
        }

        /**
         * A double tap on an unliked post sends a like with hideLikeImg "Yes", so LikeNews shows
         * the thumb overlay. On a post already liked it only plays the overlay for 2 seconds, so a
         * double tap never unlikes.
         */
        @Override
        public void doubleTap(int i, ImageView img, ImageView likeImg) {
            try {
                if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_liked"))) {
                    if (cd.isConnectingToInternet()) {
                        new LikeNews(jsonList.get(i).getString("nsid"), i, img, "Yes", likeImg).execute();
                    } else {
                        Utils.showToast(getActivity(), "No Network Connection.");
                    }
                } else {
                    img.setVisibility(View.VISIBLE);
                    img.startAnimation(anim);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        public void run() {
                            Utils.write("======Run ");
                            img.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * An empty rePost opens SinglePost with the row's whole JSON as a string under
         * "singlepost"; a non-empty one opens HashtagActivity with it as "repost_id". Both replace
         * the container that holds this fragment's root view, found through v's parent, so v must
         * already have been set by the runnable posted in onCreateView.
         */
        @Override
        public void clickReadFullStory(int pos, String rePost) {
            if (rePost.isEmpty()) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                SinglePost name = new SinglePost();
                Bundle b = new Bundle();
                try {
                    b.putString("singlepost", jsonList.get(pos).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                fragmentTransaction.replace(((ViewGroup) (v.getParent())).getId(), name);
                fragmentTransaction.addToBackStack("singlepost");
                fragmentTransaction.commit();
            } else {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                HashtagActivity name = new HashtagActivity();
                Bundle b = new Bundle();
                try {
                    b.putString("repost_id", rePost);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                fragmentTransaction.replace(((ViewGroup) (v.getParent())).getId(), name);
                fragmentTransaction.addToBackStack("singlepost");
                fragmentTransaction.commit();
            }
        }

        /**
         * Row views cached once per inflated row and reached again through the row's tag on every
         * later bind.
         */
        public class ViewHolder {
            ImageView likenews;
            ImageView repost;
            ImageView btnFollowing, btnFollowingone, imgProfiletxt, imgProfile;
            ImageView imgProfilecharity;
            LinearLayout llchannel, llreposted;
            ExpandableTextView descnews;
            MyView imgnews;
            ImageView share;
            public ImageView imgOverlay;
            TextView repostedthis, tvName, txtcount, tvUserName, tvUserchannel, tvNamenscharity;
            public ProgressBar progress;
        }
    }

    /**
     * Loads one page of posts: shows the shared dialog, posts the saved userid, charityid and
     * page_no to the profile endpoint, then on the main thread appends the page to jsonList and
     * updates the empty-state text.
     */
    private class CharityProfileDonor extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            nameValuePair.add(new BasicNameValuePair("page_no", "" + page_count));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.CHARITYPROFILEDONOR);
            // sendByPOST runs on the background thread; the string it returns is handed to
            // onPostExecute.
            return SimpleHTTPConnection.sendByPOST(URL.CHARITYPROFILEDONOR, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Ends the pull-to-refresh spinner whether the load succeeded or not.
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }
            // The exact string "Simple HTTP Connection Error" is taken as the failure marker from
            // SimpleHTTPConnection; any other result is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only status "success" appends rows; any other status leaves jsonList as it
                    // was, though the empty-state check below still runs.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        JSONObject infodata = obj.getJSONObject("data");
                        dataArray = infodata.getJSONArray("info");
                        charitypost = infodata.getJSONArray("charityPost");
                        Utils.write("arrray===" + charitypost);
                        // Rows are appended in server order after those already loaded, so page 2
                        // follows page 1 and positions of earlier rows do not change.
                        for (int i = 0; i < charitypost.length(); i++) {
                            jsonList.add(charitypost.getJSONObject(i));
                        }
                        // The first successful load creates and attaches the adapter; later loads
                        // only refresh the one already attached.
                        if (myAdapter == null) {
                            myAdapter = new MyAdapter(context, 0, jsonList);
                            newsfeed.setAdapter(myAdapter);
                        } else {
                            myAdapter.notifyDataSetChanged(jsonList);
                        }
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    Utils.write("=======JSON SIZE" + jsonList.size());
                    // An empty list after a load shows the no-record text, and any rows make the
                    // list visible and hide the text. On the connection-error path this check does
                    // not run.
                    if (jsonList.size() == 0) {
                        mNoRecordTextView.setVisibility(View.VISIBLE);
                    } else {
                        newsfeed.setVisibility(View.VISIBLE);
                        mNoRecordTextView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON only closes the dialog; the list is left
                    // as it was.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends likestatus "1" for one post under the shared dialog. On status "true" it plays either
     * a bounce of the like button or a 2-second thumb overlay, then copies total_likes and
     * is_liked from the response into the row at pos and refreshes. Any failure is only printed.
     */
    private class LikeNews extends AsyncTask<String, Void, String> {

        /**
         * Post id sent to the server as nsid.
         */
        String charityId = "";
        int pos;
        ImageView img;
        ImageView imageView;
        // "No" bounces the like button, anything else shows the overlay thumb
        String hideLikeImg = "";

        /**
         * Argument order differs from the fields: the third argument is the overlay, stored as
         * imageView, and the fifth is the like button, stored as img.
         */
        public LikeNews(String charityid, int i, ImageView imageView, String no, ImageView img) {
            this.charityId = charityid;
            this.pos = i;
            this.img = img;
            hideLikeImg = no;
            this.imageView = imageView;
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
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "1"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.LIKENEWS);
            return SimpleHTTPConnection.sendByPOST(URL.LIKENEWS, nameValuePair);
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
                // is_liked is read before the status test, so a response without it ends in the
                // catch and the row is not updated.
                String like_status = response.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {
                    totalLike = response.getString("total_likes");
                    // Taps pass "No" and get a bounce; double taps pass "Yes" and get the overlay
                    // thumb for 2 seconds.
                    if (!hideLikeImg.equalsIgnoreCase("No")) {
                        imageView.setImageResource(R.drawable.thumb_img);
                        imageView.setVisibility(View.VISIBLE);
                        this.imageView.startAnimation(anim);
                        final Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                Utils.write("======Run ");
                                imageView.setVisibility(View.GONE);
                            }
                        }, 2000);
                    } else {
                        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    }
                    // The row's JSON is edited in place, so the next bind draws the new count and
                    // icon.
                    jsonList.get(pos).put("total_likes", totalLike);
                    jsonList.get(pos).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.write("likenews=====");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Same request as LikeNews with likestatus "0". Unlike LikeNews it shows the server message on
     * a status other than "true", and it reads total_likes before the status test, so a response
     * without that key ends in the catch.
     */
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;
        ImageView likenews;

        public UnLikeNews(String charityid, int i, ImageView likenews) {
            this.charityId = charityid;
            this.pos = i;
            this.likenews = likenews;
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
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("likestatus", "0"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.LIKENEWS);
            return SimpleHTTPConnection.sendByPOST(URL.LIKENEWS, nameValuePair);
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
                totalLike = response.getString("total_likes");
                String like_status = response.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {
                    totalLike = response.getString("total_likes");
                    // The server's count and flag replace the row's values, so the icon switches
                    // back to the not-liked picture on the next bind.
                    jsonList.get(pos).put("total_likes", totalLike);
                    jsonList.get(pos).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    likenews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Posts flag "0" for the post to the repost endpoint, while UnRepostNews posts flag "1" to the
     * same one. These two check for status "success", whereas the like tasks check for "true".
     */
    private class RepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public RepostNews(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "0"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPOSTNEWS);
            return SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS, nameValuePair);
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
                String like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    // The server's is_reposted value decides the icon and which dialog the next
                    // tap on the repost button opens.
                    jsonList.get(pos).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Removes a repost with flag "1"; response handling matches RepostNews, including the toast on
     * both success and failure.
     */
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public UnRepostNews(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            nameValuePair.add(new BasicNameValuePair("flag", "1"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPOSTNEWS);
            return SimpleHTTPConnection.sendByPOST(URL.REPOSTNEWS, nameValuePair);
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
                String like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    jsonList.get(pos).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Posts the charity id to the unset endpoint and shows the server message whatever the status.
     * No row data changes, so the list looks the same afterwards.
     */
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public Unsetcharity(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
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
                    Utils.showToast(getActivity(), msg);
                } else {
                    Utils.showToast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private class Unsetcharityone extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public Unsetcharityone(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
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
                    Utils.showToast(getActivity(), msg);
                    new UnsubscribeChannel(jsonList.get(pos).getString("channelid"), pos).execute();
                } else {
                    Utils.showToast(getActivity(), msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Posts the channel id with type "channel" and shows the server message whatever the status.
     * Unlike the other row tasks it does not touch a running pull to refresh.
     */
    private class UnsubscribeChannel extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public UnsubscribeChannel(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            Utils.write("result+login" + result);
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String message = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(getActivity(), message);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Posts the post's nsid to the report endpoint and shows the server message; rows stay as they
     * are.
     */
    private class ReportPost extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public ReportPost(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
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
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPORTPOST);
            return SimpleHTTPConnection.sendByPOST(URL.REPORTPOST, nameValuePair);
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
                    Utils.showToast(getActivity(), msg);
                } else {
                    Utils.showToast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Records a share of the post with type "post" and sharedBy "user". It shows no dialog, so it
     * runs alongside the share chooser that opens at the same moment.
     */
    private class ShareAsync extends AsyncTask<String, Void, String> {
        String charityId = "";
        int pos;

        public ShareAsync(String charityid, int i) {
            this.charityId = charityid;
            this.pos = i;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "post"));
            nameValuePair.add(new BasicNameValuePair("sharedBy", "user"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SharePost);
            return SimpleHTTPConnection.sendByPOST(URL.SharePost, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("share_result" + result);
            try {
                // The response is only parsed; nothing from it is shown or stored.
                JSONObject jobject = new JSONObject(result);
                String message = jobject.getString("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
