/*
 * Shows a paged, pull-to-refresh list of story posts fetched from the server as JSON, and lets the
 * user like, repost, report, unsubscribe from and share each post. onCreateView starts a NewsFeed
 * task, and its onPostExecute appends the returned "data" objects to jsonList, which MyAdapter
 * renders row by row in getView. Row buttons open dialogs or start small AsyncTasks that post to
 * the server; on success the like and repost tasks write the returned flags back into the same
 * jsonList entry and refresh the adapter. The tasks share jsonList, page_count, iscomplete and one
 * ProgressDialog. Sharing runs saveBitmap, then addPermission, then onRequestPermissionsResult
 * when a request is needed, then initialize. Long descriptions are collapsed and expanded through
 * makeTextViewResizable and its clickable label.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import common.ConnectionDetector;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a HomeActivity, because onCreateView, NewsFeed.onPostExecute and
 * onResume all cast the activity or context to it and call its header methods; any other host
 * fails with a ClassCastException.
 */
public class StoriesProject extends Fragment {

    View rootview;
    Context context;
    /**
     * A single progress dialog is shared by all the network tasks in this class: each one shows it
     * in onPreExecute and dismisses it in onPostExecute, and most of them also set the "Please
     * wait..." message and make it non-cancelable.
     */
    ProgressDialog dialog;
    /**
     * dataArray holds the array most recently parsed from a response ("data" in NewsFeed, "info"
     * in CharityProfileDonor); the rows themselves are read only from jsonList.
     */
    JSONArray dataArray, charitypost, projectArray;
    /**
     * Sent as the charityid parameter when NewsFeed runs in profile mode and by
     * CharityProfileDonor.
     */
    String charityid;
    private String filePath = "";
    /**
     * One-based page number sent as page_no. A pull-to-refresh sets it back to 1, and reaching the
     * last visible item adds 1 before the next NewsFeed runs.
     */
    private int page_count = 1;
    PullToRefreshListView newsfeed;
    HomeActivity home;
    /**
     * Backing list for the feed, one JSONObject per post. MyAdapter holds this same list object,
     * and the row listeners and tasks index into it by list position, so entries must not be
     * reordered while a task that captured a position is running.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    String totalLike;
    /**
     * Set to true when a NewsFeed response has a status other than "success", which stops
     * scroll-triggered paging. It is set back to false only when a page adds at least one post.
     */
    private boolean iscomplete;
    /**
     * Records, per row position, the viewMore flag last passed to makeTextViewResizable.
     */
    private HashMap<Integer, Boolean> arrBool = new HashMap<>();
    MyAdapter myAdapter;
    private ImageView filtericon;
    /**
     * Set to "yes" by onResume and cleared to "" whenever NewsFeed attaches a new adapter;
     * NewsFeed reads it to decide between rebuilding the adapter and notifying the existing one.
     */
    private String in_not_null_adapter = "";
    /**
     * Static, so the last captured row image is shared across instances of this fragment and stays
     * set after a later capture fails; the background write in initialize reads it.
     */
    public static Bitmap myBitmap;
    /**
     * shareView and platform hold the arguments of a pending share, because the permission result
     * callback receives only the request code and grant results.
     */
    View shareView;
    String platform;
    /**
     * Request code passed with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Endpoint chosen by NewsFeed on each run, either the profile endpoint or the news feed
     * endpoint.
     */
    String urlService = "";
    ConnectionDetector cd;

    public StoriesProject() {
    }

    /**
     * Inflates the list layout, sets the header, creates the shared dialog and connection checker,
     * starts the first page load when online, and wires the pull-to-refresh and end-of-list
     * listeners that drive all later loads.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_stories, container, false);
        newsfeed = (PullToRefreshListView) rootview.findViewById(R.id.lst_newsfeed);
        context = getActivity();
        // The cast ties this fragment to HomeActivity, whose header_text and setHeader are used
        // straight away.
        home = (HomeActivity) getActivity();
        home.header_text.setText("Stories");
        // The filter icon is looked up in the activity's layout, not in this fragment's view, and
        // is hidden only if that layout has one.
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        if (filtericon != null)
            filtericon.setVisibility(View.GONE);
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        ((HomeActivity) context).setHeader("Stories");
        // With no connection no load is started, so the list stays empty until the user pulls to
        // refresh.
        if (cd.isConnectingToInternet())
            new NewsFeed().execute();
        else Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        // A pull-to-refresh starts over from page 1; the spinner it shows is stopped in
        // NewsFeed.onPostExecute through onRefreshComplete.
        newsfeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                // The adapter holds this same list object, so clearing it empties the adapter too;
                // the notify tells the ListView at once, so it does not keep drawing rows for
                // positions that no longer exist while the reload is in flight.
                jsonList.clear();
                if (myAdapter != null)
                    myAdapter.notifyDataSetChanged();
                new NewsFeed().execute();
            }
        });
        // Paging: when the last row comes into view, the next page is requested unless the server
        // has already reported the end of the feed.
        newsfeed.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    // A list size divisible by 10 is taken to mean the last page came back full.
                    // For example, after two pages of 10 the size is 20 and page 3 is requested;
                    // after a final page of 7 the size is 17 and nothing more is loaded. An empty
                    // list also passes, since 0 % 10 is 0.
                    if (jsonList.size() % 10 == 0) {
                        page_count++;
                        new NewsFeed().execute();
                    }
                }
            }
        });
        return rootview;
    }

    /**
     * Shows the share dialog for a row. Only the share button does work: it captures the given row
     * view through saveBitmap and closes the dialog. The other two buttons just close it.
     */
    public void showDialog(final View row, String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.share_post_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Options dialog for posts that are not tied to a channel (opened by btnFollowing). It reuses
     * the share dialog layout with its buttons relabelled, so "Unsubscribe" sits on deleteBtm and
     * "Report Post" on shareBtn.
     */
    public void showDialogFlag(final int i, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.share_post_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report Post");
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Posts with no nscharityid key start no request; the dialog still closes
                        // below.
                        if (jsonList.get(i).has("nscharityid"))
                            new Unsetcharity(jsonList.get(i).getString("nscharityid"), i).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Utils.showToast(getActivity(), "No Network Connection.");
                // The dialog closes whether or not a request was started, including when the
                // device is offline.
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
                } else
                    Utils.showToast(getActivity(), "No Network Connection.");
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
     * Same dialog as showDialogFlag, but used for channel posts (opened by btnFollowingone). Its
     * unsubscribe runs Unsetcharityone, which on success also unsubscribes from the post's
     * channel.
     */
    public void showDialogFlagone(final int i, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.share_post_dialog);
        TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report Post");
        deleteBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    try {
                        if (jsonList.get(i).has("nscharityid"))
                            new Unsetcharityone(jsonList.get(i).getString("nscharityid"), i).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else
                    Utils.showToast(getActivity(), "No Network Connection.");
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
                } else
                    Utils.showToast(getActivity(), "No Network Connection.");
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
     * Entry point for sharing a captured row; all the work happens in addPermission and
     * initialize.
     */
    public void saveBitmap(View shareview, String platform) {

        addPermission(shareview, platform);

    }

    /**
     * Stores the row and platform in fields before any permission request, so
     * onRequestPermissionsResult can resume the same share later.
     */
    private void addPermission(View shareview, String platform) {
        this.platform = platform;
        this.shareView = shareview;
        // On API 23 and above, storage permission is requested when it has not been granted.
        // Otherwise the capture runs at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // When the permission is missing, nothing is captured here; the capture happens only
            // if the result callback later reports a grant.
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_EXTERNAL_STORAGE);
            } else initialize(shareview, platform);
        } else {
            initialize(shareview, platform);
        }
    }

    /**
     * Resumes a share that was waiting on the storage permission, using the row saved in
     * shareView. A denial is only logged, so no image is captured and no share sheet appears.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // An empty grantResults array, which is returned when the request is interrupted,
                // is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize(shareView, platform);
                } else {
                    Log.e("Permission", "Denied");
                }
                break;
        }
    }

    /**
     * Captures the row into myBitmap on the UI thread, writes it as a PNG on a background thread,
     * then opens a share chooser back on the UI thread. The capture and the write each have their
     * own catch, so a failed capture still goes on to the write and share steps.
     */
    private void initialize(View shareview, String platform) {
        try {
            // The drawing cache must be turned on and built before getDrawingCache returns the
            // row's pixels; createBitmap then makes a separate bitmap from that cache.
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            myBitmap = Bitmap.createBitmap(shareview.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Anonymous task whose fields carry the open stream and file from doInBackground to
            // onPostExecute.
            new AsyncTask<Void, Void, Void>() {
                FileOutputStream out;
                public File imagepath;

                @Override
                protected Void doInBackground(Void... params) {
                    // The file goes in the root of primary external storage, which is why the
                    // write permission is required first.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The name is "GIVO" followed by the current time in milliseconds, so repeated
                    // shares create separate files rather than overwriting one.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // With no bitmap the file is still created, but it stays empty. The
                        // quality argument 80 has no effect, because PNG is lossless.
                        if (myBitmap != null) myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    try {
                        // out is null when the file could not be opened; in that case the share
                        // below still runs.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Sends a plain-text ACTION_SEND through the system chooser; if the
                        // chooser cannot start, the exception is swallowed and nothing is shown.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                        share.putExtra(Intent.EXTRA_TEXT, "share.example?id=1235657&type=activation");
                        startActivity(Intent.createChooser(share, "Share link!"));
                    } catch (Exception e) {
                    }
                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a confirmation dialog from defaul_dialog with fixed "Delete" title and prompt texts;
     * both of its buttons dismiss it.
     */
    public void showDialogDelete(final int removePostion, String nId, String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        headerTV.setVisibility(View.VISIBLE);
        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");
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
            }
        });
        builder.show();
    }

    /**
     * Confirms a repost. The charity name is read before the dialog is shown, so a post without
     * "charityname" throws JSONException to the caller and no dialog appears.
     */
    public void showDialog(final int i, View v) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Repost");
        // The name is wrapped in bold coloured HTML. For a charity named "Hope Fund" the title
        // reads "Repost Hope Fund 's post to follower?", with the name bold and orange.
        String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
        titleTv.setText(Html.fromHtml("Repost" + " " + next + " " + "'" + "s post to follower?"));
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
                // The dialog is dismissed first, so it is gone whether the repost starts or the
                // offline toast is shown.
                builder.dismiss();
                try {
                    if (cd.isConnectingToInternet())
                        new RepostNews(jsonList.get(i).getString("nsid"), i).execute();
                    else
                        Utils.showToast(getActivity(), "No Network Connection.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        builder.show();
    }

    /**
     * Mirror of the repost dialog that confirms removing a repost; its done button runs
     * UnRepostNews instead of RepostNews.
     */
    public void showDialogRemove(final int i, View v) throws JSONException {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Remove");
        String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("charityname") + "</font></b>";
        titleTv.setText(Html.fromHtml("Remove" + " " + next + " " + "'" + "s post to follower?"));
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
                    if (cd.isConnectingToInternet())
                        new UnRepostNews(jsonList.get(i).getString("nsid"), i).execute();
                    else
                        Utils.showToast(getActivity(), "No Network Connection.");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        builder.show();
    }

    /**
     * Collapses or expands a description. It sets the trimmed text, then applies the same
     * measuring step up to three times: once now if a layout already exists, once in a one-shot
     * global-layout listener after the next layout, and once more at the end. Text of 4 lines or
     * fewer is left whole. Longer text is cut to maxLine lines when a positive maxLine is
     * exceeded; otherwise the whole text is kept. In both cases the label is appended and made
     * clickable.
     */
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, boolean viewMore, final int pos) {
        // Remembers the mode requested for this row position; true means the collapsed form with
        // the "read full story" label.
        arrBool.put(pos, viewMore);
        tv.setText(query.toString().trim());

        // The tag is set only the first time this TextView is seen and is never reset here; the
        // clickable label restores the text from it before switching modes.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        // getLayout is null until the view has been measured, as with a freshly inflated row; in
        // that case only the listener path below does the work.
        if (tv != null && tv.getLayout() != null) {
            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + pos);
            // Four lines or fewer get no label and are left as plain text.
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                return;
            } else {
                {
                    // Collapse branch: a positive maxLine means the caller wants truncation, and
                    // it applies only when the text has more lines than that.
                    if (maxLine > 0 && tv.getLineCount() > maxLine) {
                        // Both labels and every "..." are removed before measuring, so a label
                        // left from an earlier pass is not counted in the cut. Any "..." inside
                        // the story itself is removed as well.
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");

                        tv.setText(newText);
                        // getLineEnd is zero-based, so maxLine - 1 is the last line to keep; with
                        // maxLine 5 this is the character offset just after the fifth line.
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        Utils.write("==lineEndIndex..2.." + lineEndIndex);
                        String text;
                        // In collapsed mode the cut leaves extra room so that "... " and the label
                        // fit on the last kept line.
                        if (viewMore) {
                            if (tv.getText().toString().trim().length() > 40) {
                                // The cut leaves room for the label plus 10 characters. For
                                // example, if line 5 ends at index 300 and the label is 14
                                // characters, characters 0 to 285 are kept, followed by "... " and
                                // the label. The end index is held at zero for very short
                                // lines.
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                            } else {
                                // Text of 40 characters or fewer (after trimming) just drops the
                                // last character of the kept part before the ellipsis and label.
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                            }

                        } else {
                            // In expanded mode with a long text, only the label's length is cut
                            // back. For example, with a line end at 300 and a 9-character label,
                            // characters 0 to 290 are kept.
                            if (tv.getText().toString().trim().length() > 40) {
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                            }

                        }
                        // The plain truncated text is set first so it can be read back as a String
                        // and then rebuilt as a span. LinkMovementMethod is needed for the
                        // ClickableSpan on the label to receive taps.
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                        viewMore, pos), TextView.BufferType.SPANNABLE);
                    } else {
                        // Non-collapsing branch, reached when maxLine is not positive (expanded
                        // mode passes -5) or the text has no more lines than maxLine. The whole
                        // text is kept, and the label is appended after it.
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                        tv.setText(newText);
                        // The end of the last line covers the whole text. A 5-line story with
                        // maxLine 5 therefore lands here and gets "... " plus the label after its
                        // full text.
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                        Utils.write("==lineEndIndex..3.." + lineEndIndex);
                        String text;
                        // The collapsed label follows "... ", while the expanded label follows a
                        // single space.
                        if (viewMore) {
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        }
                        tv.setText("");
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                                        viewMore, pos), TextView.BufferType.SPANNABLE);
                        return;
                    }
                }
            }
        }
        // Runs the same measuring step after the next layout pass, for rows whose TextView had no
        // layout or line count yet when this method was called.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();

                // The listener removes itself before doing anything, so it runs once; the API is
                // chosen by SDK level because removeOnGlobalLayoutListener exists only from
                // JELLY_BEAN on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                Utils.write("===countmakeTextViewResizableViewTreeObserver" + tv.getLineCount() + "===pos" + pos);
                // Same rule as the first pass: four lines or fewer are left as they are.
                if (tv.getLineCount() <= 4) {
                    Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                } else {
                    {
                        if (maxLine > 0 && tv.getLineCount() > maxLine) {
                            String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                            tv.setText(newText);
                            int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                            Utils.write("==lineEndIndex..2.." + lineEndIndex);
                            String text;
                            if (viewMore) {
                                if (tv.getText().toString().trim().length() > 40) {
                                    text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                                } else {
                                    text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                                }

                            } else {

                                if (tv.getText().toString().trim().length() > 40) {
                                    text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                                } else {
                                    text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                                }

                            }
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                            viewMore, pos), TextView.BufferType.SPANNABLE);
                        } else {
                            String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                            tv.setText(newText);
                            int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                            Utils.write("==lineEndIndex..3.." + lineEndIndex);
                            String text;
                            if (viewMore) {
                                text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                            }
                            tv.setText(text);
                            tv.setMovementMethod(LinkMovementMethod.getInstance());
                            tv.setText(
                                    addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                                            viewMore, pos), TextView.BufferType.SPANNABLE);
                        }
                    }
                }
            }
        });


        // With a layout present, this point is reached only after the first block took the
        // collapse branch, since its other cases return; this pass then measures the already
        // collapsed text again. Without a layout the check fails and only the listener acts.
        if (tv != null && tv.getLayout() != null) {
            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + pos);
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
            } else {
                {
                    if (maxLine > 0 && tv.getLineCount() > maxLine) {
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                        tv.setText(newText);
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        Utils.write("==lineEndIndex..2.." + lineEndIndex);
                        String text;
                        if (viewMore) {
                            if (tv.getText().toString().trim().length() > 40) {
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;
                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                            }

                        } else {
                            if (tv.getText().toString().trim().length() > 40) {
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + "... " + expandText;
                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;
                            }


                        }
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                        viewMore, pos), TextView.BufferType.SPANNABLE);
                    } else {
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                        tv.setText(newText);
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                        Utils.write("==lineEndIndex..3.." + lineEndIndex);
                        String text;
                        if (viewMore) {
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        } else {
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;

                        }
                        tv.setText("");
                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                                        viewMore, pos), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        }
    }

    /**
     * Turns the first occurrence of the label in strSpanned into a bold, coloured, underlined tap
     * target that switches the TextView between collapsed and expanded by calling
     * makeTextViewResizable again. If the label is not found, the text comes back with no spans.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query, final String strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final boolean viewMore, int pos) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // A cut can drop part or all of the label when the text is very short; then nothing is
        // clickable.
        if (strSpanned.contains(spanableText)) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // viewMore true means the text is collapsed now, so a tap expands it and swaps
                    // in the HideFullStory label; otherwise it collapses again with the
                    // readFullStory label.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // The -5 fails the maxLine > 0 test, which forces the non-collapsing
                        // branch, so the whole text is shown with the hide label.
                        makeTextViewResizable(tv, query, -5, getString(R.string.HideFullStory), false, pos);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapsing goes back to the same 5-line limit that getView uses.
                        makeTextViewResizable(tv, query, 5, getString(R.string.readFullStory), true, pos);
                        Utils.write("======VisibleImage");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.textInnercolor));
                }
            };
            // All three spans cover the same range, from the label's first index to that index
            // plus its length.
            ssb.setSpan(clickableSpan, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText)
                    + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.textInnercolor)), strSpanned.indexOf(spanableText),
                    strSpanned.indexOf(spanableText) + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bold span is inclusive at both ends, so text inserted at either edge of the
            // label would also be bold.
            ssb.setSpan(styleSpan, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText)
                    + spanableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return ssb;
    }

    /**
     * Posts the user id and charityid to the profile endpoint and, on success, appends each object
     * of data.projects to jsonList and keeps data.info in dataArray.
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
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.CHARITYPROFILEDONOR);
            return SimpleHTTPConnection.sendByPOST(URL.CHARITYPROFILEDONOR, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONObject jsonObject;
            Utils.write("ResultLogin" + result);
            if (dialog.isShowing())
                dialog.dismiss();
            // A response equal to "Simple HTTP Connection Error", ignoring case, is treated as a
            // failed request and shown as a retry toast; anything else is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    jsonObject = new JSONObject(result);
                    // Only a "success" status adds items; any other status, or a parse error, just
                    // closes the dialog.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject infodata = jsonObject.getJSONObject("data");
                        dataArray = infodata.getJSONArray("info");
                        projectArray = infodata.getJSONArray("projects");
                        Utils.write("arrray===" + projectArray);
                        for (int i = 0; i < projectArray.length(); i++) {
                            jsonList.add(projectArray.getJSONObject(i));
                        }
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                } catch (JSONException e) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }

    //Channel Un Subscribe Post
    private class UnsubscribeChannel extends AsyncTask<String, Void, String> {
        /**
         * Unsubscribes the user from a channel: posts the id with type "channel" to UNSUBSCRIBED.
         * It is started only by Unsetcharityone after a successful charity unsubscribe, and it
         * never changes jsonList.
         */
        String charityId = "";
        int position;

        public UnsubscribeChannel(String charityid, int position) {
            this.charityId = charityid;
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
            JSONObject response = null;
            String status = null;
            String message = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                message = response.getString("message");
                // The server message is shown for both success and failure; a missing status or
                // message key throws, and then no toast appears.
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(getActivity(), message);
                } else {
                    Utils.showToast(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed even when parsing failed, so a bad response does not leave
            // the screen blocked.
            dialog.dismiss();
        }
    }

    /**
     * Removes the user's support for a charity and, when that succeeds, goes on to unsubscribe
     * from the post's channel. It is used for channel posts, where both ids are present.
     */
    private class Unsetcharityone extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public Unsetcharityone(String charityid, int position) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            // Also stops the pull-to-refresh spinner if one is running at this point.
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String msg = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                msg = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(getActivity(), msg);
                    // The channel id is read from the post at the saved position; if jsonList
                    // changed meanwhile, this may name another post or throw, and the exception is
                    // swallowed below.
                    new UnsubscribeChannel((jsonList.get(position).getString("channelid")), position).execute();

                } else {
                    Utils.showToast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Same charity unsubscribe request as Unsetcharityone, but without the follow-up channel
     * request; it only shows the server message.
     */
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public Unsetcharity(String charityid, int position) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String msg = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                msg = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(getActivity(), msg);
                } else {
                    Utils.showToast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Reports a post. Despite its name, the charityId field holds the post's nsid, which is sent
     * as "nsid".
     */
    private class ReportPost extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public ReportPost(String charityid, int position) {
            this.charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("nsid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.REPORTPOST);
            return SimpleHTTPConnection.sendByPOST(URL.REPORTPOST, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String msg = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                msg = response.getString("message");
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(getActivity(), msg);
                } else {
                    Utils.showToast(getActivity(), msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Posts flag "1" for the post's nsid to REPOSTNEWS. On success it copies the returned
     * is_reposted value into the post, so the next bind draws the matching repost icon.
     */
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public UnRepostNews(String charityid, int position) {
            this.charityId = charityid;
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
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String message = null;
            String like_status = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                message = response.getString("message");
                // is_reposted is read before the status is checked, so a response without it
                // throws and shows no toast, even on failure.
                like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    // position indexes jsonList as it was when the task started; if a refresh has
                    // cleared the list since, get throws and the catch below swallows it.
                    jsonList.get(position).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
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
     * Same request as UnRepostNews but with flag "0"; it is started from the repost confirmation
     * dialog when is_reposted is "No".
     */
    private class RepostNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public RepostNews(String charityid, int position) {
            this.charityId = charityid;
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
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String message = null;
            String like_status = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                message = response.getString("message");
                like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    jsonList.get(position).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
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
     * Posts likestatus "0" for the post's nsid to LIKENEWS. On success it stores the returned
     * total_likes and is_liked on the post and refreshes the list.
     */
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public UnLikeNews(String charityid, int position) {
            this.charityId = charityid;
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
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String message = null;
            String like_status = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                message = response.getString("message");
                // total_likes and is_liked are read before the status check, so a response missing
                // either one ends in the catch block with no toast.
                totalLike = response.getString("total_likes");
                like_status = response.getString("is_liked");
                // Unlike the repost tasks, the like endpoints' success is tested against the
                // status "true", not "success".
                if (status.equalsIgnoreCase("true")) {
                    totalLike = response.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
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
     * Posts likestatus "1" for the post's nsid to LIKENEWS; getView starts it when is_liked is
     * "No" and starts UnLikeNews otherwise.
     */
    private class LikeNews extends AsyncTask<String, Void, String> {
        String charityId = "";
        int position;

        public LikeNews(String charityid, int position) {
            this.charityId = charityid;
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
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            JSONObject response = null;
            String status = null;
            String message = null;
            String like_status = null;
            try {
                response = new JSONObject(result);
                status = response.getString("status");
                message = response.getString("message");
                like_status = response.getString("is_liked");
                // Here total_likes is read only after a "true" status, so a failure response
                // without it still shows its message.
                if (status.equalsIgnoreCase("true")) {
                    totalLike = response.getString("total_likes");
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    Utils.showToast(getActivity(), message);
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
     * Loads one page of posts into jsonList and either attaches a new adapter or notifies the
     * current one. It runs for the first load, for pull-to-refresh and for paging; page_count
     * picks the page.
     */
    private class NewsFeed extends AsyncTask<String, Void, String> {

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
            // With a "fromWhere" argument equal to "profileInfo", the profile endpoint is used and
            // charityid is sent as well; otherwise the general news feed endpoint is used.
            if (getArguments() != null && getArguments().containsKey("fromWhere") && getArguments().getString("fromWhere").equalsIgnoreCase("profileInfo")) {
                urlService = URL.CHARITYPROFILEDONOR;
                nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            } else {
                urlService = URL.NEWSFEED;
            }
            // Both endpoints also get the saved user id (empty when none is saved) and the current
            // page number.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            Utils.write("userID=====" + Utils.getSavedPreferences(context, "userid", ""));
            nameValuePair.add(new BasicNameValuePair("page_no", page_count + ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + urlService);
            return SimpleHTTPConnection.sendByPOST(urlService, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);
            // Stops the pull-to-refresh spinner before the result is handled.
            if (newsfeed.isRefreshing())
                newsfeed.onRefreshComplete();
            // Page 1 replaces the list rather than adding to it, so a refresh whose response
            // arrives late still does not repeat posts.
            if (page_count == 1)
                jsonList.clear();

            JSONObject response;
            try {
                response = new JSONObject(result);
                // A non-success status marks the feed as complete, which stops further scroll
                // paging until a later page adds posts.
                if (response.getString("status").equalsIgnoreCase("success")) {
                    newsfeed.setVisibility(View.VISIBLE);
                    dataArray = response.getJSONArray("data");
                    // A success with an empty array adds nothing and leaves iscomplete as it was.
                    if (dataArray.length() > 0) {
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonList.add(dataArray.getJSONObject(i));
                            iscomplete = false;
                        }
                    }
                } else
                    iscomplete = true;

                Utils.write("adapter value" + myAdapter);
                // The adapter is rebuilt on the first load, and also whenever in_not_null_adapter
                // is "yes". onResume sets that value and attaching an adapter clears it, so only
                // the first load after a resume attaches a new adapter; later loads notify the
                // existing one.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);
                    in_not_null_adapter = "";
                } else if (in_not_null_adapter != null && in_not_null_adapter.equalsIgnoreCase("yes")) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);
                    in_not_null_adapter = "";
                } else
                    myAdapter.notifyDataSetChanged(jsonList);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is dismissed and the header reset even when parsing failed; on failure
            // the list keeps whatever it held.
            dialog.dismiss();
            ((HomeActivity) context).setHeader("Stories");
        }
    }


    /**
     * Adapter over the fragment's jsonList that builds each row with row_stories, binds the post's
     * fields and attaches the like, repost, share, flag and profile listeners.
     */
    private class MyAdapter extends ArrayAdapter {
        ArrayList<JSONObject> jsonList;
        Context con;

        public MyAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
            // Resource 0 is passed because getView inflates its own layout and never asks the base
            // class for a view.
            super(context, resource, objects);
            con = context;
            // The same list object as the fragment's jsonList is kept, so changes made there show
            // up here once notifyDataSetChanged is called.
            jsonList = objects;
            Utils.write("JSON LIST : " + jsonList);
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        /**
         * Returns the position itself, not the post; the code here always reads posts from
         * jsonList by index.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the recycled row's ViewHolder when there is one, then attaches fresh listeners on
         * every bind, so each listener captures the current position i.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = view;
            if (row == null) {
                Utils.write("bbbnnnnnmmj");
                LayoutInflater inflter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflter.inflate(R.layout.row_stories, viewGroup, false);
                holder = new ViewHolder();
                holder.share = (ImageView) row.findViewById(R.id.share);
                holder.btnFollowing = (ImageView) row.findViewById(R.id.btnFollowing);
                holder.btnFollowingone = (ImageView) row.findViewById(R.id.btnFollowingone);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.likenews = (ImageView) row.findViewById(R.id.likenews);
                holder.repost = (ImageView) row.findViewById(R.id.repost);
                holder.imgProfilecharity = (ImageView) row.findViewById(R.id.imgProfilecharity);
                holder.imgnews = (ImageView) row.findViewById(R.id.imgnews);
                holder.descnews = (TextView) row.findViewById(R.id.descnews);
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) row.findViewById(R.id.tvName);
                holder.tvUserchannel = (TextView) row.findViewById(R.id.tvUserchannel);
                holder.tvNamenscharity = (TextView) row.findViewById(R.id.tvNamenscharity);
                holder.txtcount = (TextView) row.findViewById(R.id.txtcount);
                holder.repostedthis = (TextView) row.findViewById(R.id.repostedthis);
                holder.llchannel = (LinearLayout) row.findViewById(R.id.llchannel);
                holder.llreposted = (LinearLayout) row.findViewById(R.id.llreposted);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // The share button carries its whole row as its tag, so the capture covers the entire
            // story row, not just the button.
            holder.share.setTag(row);
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    TextView descnews = (TextView) parent.findViewById(R.id.newsTitle);
                    final View row = (View) v.getTag();
                    saveBitmap(row, "News");

                }
            });
            holder.imgnews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // Tapping the name (and the profile image below) opens CharityProfileNew for the
            // post's nscharityid, passed as "message", in R.id.framelayout; the back-stack entry
            // lets Back return to this list.
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    CharityProfileNew name = new CharityProfileNew();
                    Bundle b = new Bundle();
                    try {
                        b.putString("message", jsonList.get(i).getString("nscharityid"));
                        Utils.write("friendid====" + (jsonList.get(i).getString("nscharityid")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    name.setArguments(b);
                    fragmentTransaction.replace(R.id.framelayout, name);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                }
            });
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    CharityProfileNew name = new CharityProfileNew();
                    Bundle b = new Bundle();
                    try {
                        b.putString("message", jsonList.get(i).getString("nscharityid"));
                        Utils.write("friendid====" + (jsonList.get(i).getString("nscharityid")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    name.setArguments(b);
                    fragmentTransaction.replace(R.id.framelayout, name);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                }
            });
            holder.likenews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only "No" (any case) counts as not liked; any other value starts an
                        // unlike request.
                        if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_liked"))) {
                            if (cd.isConnectingToInternet())
                                new LikeNews(jsonList.get(i).getString("nsid"), i).execute();
                            else
                                Utils.showToast(getActivity(), "No Network Connection.");
                        } else {
                            if (cd.isConnectingToInternet())
                                new UnLikeNews(jsonList.get(i).getString("nsid"), i).execute();
                            else
                                Utils.showToast(getActivity(), "No Network Connection.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.repost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A post not yet reposted gets the repost confirmation; any other
                        // is_reposted value gets the remove confirmation.
                        if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_reposted")))
                            showDialog(i, v);
                        else
                            showDialogRemove(i, v);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Two flag buttons exist per row, and the channel check below shows exactly one of
            // them, which chooses between the charity-only and the charity-plus-channel
            // unsubscribe.
            holder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    TextView descnews = (TextView) parent.findViewById(R.id.newsTitle);
                    View tag = (View) v.getTag();
                    showDialogFlag(i, v);
                }
            });
            holder.btnFollowingone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    TextView descnews = (TextView) parent.findViewById(R.id.newsTitle);
                    View tag = (View) v.getTag();
                    showDialogFlagone(i, v);
                }
            });
            try {
                // The like icon follows the same "No" rule as the click handler, so the icon and
                // the request that a tap starts stay in step.
                if (jsonList.get(i).getString("is_liked") != null) {
                    if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_liked")))
                        holder.likenews.setImageResource(R.drawable.likebefore);
                    else
                        holder.likenews.setImageResource(R.drawable.likeafter);
                }
                if ("No".equalsIgnoreCase(jsonList.get(i).getString("is_reposted")))
                    holder.repost.setImageResource(R.drawable.repostbefore);
                else
                    holder.repost.setImageResource(R.drawable.repostafter);
                // Missing values come through getString as the text "null", so both "null" and
                // empty fall back to the charity name.
                if (!(jsonList.get(i).getString("channel_name")).equalsIgnoreCase("null")
                        && !(jsonList.get(i).getString("channel_name")).equalsIgnoreCase(""))
                    holder.tvUserName.setText(jsonList.get(i).getString("channel_name"));
                else
                    holder.tvUserName.setText(jsonList.get(i).getString("charityname"));
                // A row counts as a channel post only when both channelid and nscharityid are
                // non-empty and neither "0" nor "nil", and channel_name is neither empty nor
                // "null".
                if (!(jsonList.get(i).getString("channelid")).equalsIgnoreCase("0")
                        && !(jsonList.get(i).getString("nscharityid")).equalsIgnoreCase("0")
                        && !TextUtils.isEmpty(jsonList.get(i).getString("nscharityid"))
                        && !TextUtils.isEmpty(jsonList.get(i).getString("channelid"))
                        && !"nil".equalsIgnoreCase(jsonList.get(i).getString("channelid"))
                        && !TextUtils.isEmpty(jsonList.get(i).getString("channel_name"))
                        && !"null".equalsIgnoreCase(jsonList.get(i).getString("channel_name"))
                        && !"nil".equalsIgnoreCase(jsonList.get(i).getString("nscharityid"))) {
                    holder.llchannel.setVisibility(View.VISIBLE);
                    // For channel posts the name is reset to the charity name, overriding the
                    // channel name chosen above; the channel is shown instead as "Via <name>"
                    // under the charity logo.
                    holder.tvUserName.setText(jsonList.get(i).getString("charityname"));
                    Utils.write("=======IF CASE : Channel ID");
                    Picasso.with(context).load(jsonList.get(i).getString("charitylogo")).placeholder(R.drawable.defaultprofilepic).into(holder.imgProfilecharity);
                    String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("channel_name") + "</font></b>";
                    holder.tvUserchannel.setText(Html.fromHtml("Via" + " " + next));
                    holder.btnFollowingone.setVisibility(View.VISIBLE);
                    holder.btnFollowing.setVisibility(View.GONE);
                    Utils.write("=======ELSE CASE : Channel ID");
                } else {
                    Utils.write("=========ELSE CASE");
                    holder.llchannel.setVisibility(View.GONE);
                    holder.btnFollowing.setVisibility(View.VISIBLE);
                    holder.btnFollowingone.setVisibility(View.GONE);
                }
                // An empty reposted_by hides the repost line; otherwise the line shows the post
                // time, the reposter's name in bold orange, and optionally a count.
                if (!TextUtils.isEmpty(jsonList.get(i).getString("reposted_by"))) {
                    Utils.write("========IF CASE REPOSTED BY");
                    holder.llreposted.setVisibility(View.VISIBLE);
                    String next = "<b><font color='#ffba53'>" + jsonList.get(i).getString("reposted_by") + "</font></b>";
                    holder.descnews.setText(jsonList.get(i).getString("nscontent"));
                    // For example, with nslivedatetime "2h", reposted_by "Name" and total_news 3
                    // the line reads "2h-Name and 3 other(s) reposted this"; with total_news 0 it
                    // reads "2h-Name reposted this".
                    if (jsonList.get(i).getInt("total_news") > 0) {
                        Utils.write("========ELSE CASE REPOSTED BY");
                        holder.repostedthis.setText(
                                Html.fromHtml(jsonList.get(i).getString("nslivedatetime") + "-" + next
                                        + " " + "and" + " " + jsonList.get(i).getInt("total_news") + " " + "other(s) reposted this"));
                    } else {
                        holder.repostedthis.setText(
                                Html.fromHtml(jsonList.get(i).getString("nslivedatetime") + "-" + next + " " + "reposted this"));
                        Utils.write("========IF CASE REPOSTED BY");
                    }
                } else
                    holder.llreposted.setVisibility(View.GONE);
                holder.tvName.setText(jsonList.get(i).getString("nstitle"));
                holder.txtcount.setText(jsonList.get(i).getString("total_likes"));
                // The story image loads through Glide, while the two profile images use Picasso;
                // each shows defaultprofilepic until its image arrives.
                Glide.with(context).load(jsonList.get(i).getString("image_url")).placeholder(R.drawable.defaultprofilepic).into(holder.imgnews);
                // The profile image uses "image" unless it is empty or "null", and falls back to
                // the charity logo otherwise.
                if (!(jsonList.get(i).getString("image")).equalsIgnoreCase("null")
                        && !(jsonList.get(i).getString("image")).equalsIgnoreCase("")) {
                    Utils.write("img===" + jsonList.get(i).getString("image"));
                    Picasso.with(context).load(jsonList.get(i).getString("image")).placeholder(R.drawable.defaultprofilepic).into(holder.imgProfile);
                } else {
                    Utils.write("imglogo===" + jsonList.get(i).getString("charitylogo"));
                    Picasso.with(context).load(jsonList.get(i).getString("charitylogo")).placeholder(R.drawable.defaultprofilepic).into(holder.imgProfile);
                }
                // The description is rebuilt here as "nslivedatetime-nscontent" and collapsed to 5
                // lines with the read-full label, which replaces the plain nscontent set in the
                // repost branch.
                makeTextViewResizable(holder.descnews,
                        jsonList.get(i).getString("nslivedatetime") + "-" + jsonList.get(i).getString("nscontent"),
                        5, getString(R.string.readFullStory), true, i);
                Utils.write("img===" + jsonList.get(i).getString("image"));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideSoftKeyboardOne(getActivity());
                    }
                });

            } catch (JSONException e) {
                // A missing key stops binding at that point, so the rest of the row keeps whatever
                // a recycled view showed before.
                e.printStackTrace();
            }
            return row;
        }

        /**
         * Swaps the adapter's list reference and redraws; the tasks here always pass the
         * fragment's own jsonList.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> newList) {
            jsonList = newList;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            ImageView imgnews, imgProfile, imgProfilecharity, share, btnFollowing, repost, likenews, btnFollowingone;
            TextView descnews, txtcount, tvUserName, tvName, tvUserchannel, tvNamenscharity, repostedthis;
            LinearLayout llchannel, llreposted;
        }
    }

    /**
     * Marks the adapter to be rebuilt by the next NewsFeed result and resets the activity title.
     * It does not start a load itself.
     */
    @Override
    public void onResume() {
        super.onResume();
        in_not_null_adapter = "yes";
        Utils.write("=========ON RESUMEStories");
        ((HomeActivity) getActivity()).setTitle("Stories");
    }
}
