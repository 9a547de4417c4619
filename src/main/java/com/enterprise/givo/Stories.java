/*
 * Shows a paged, pull-to-refresh list of story posts, either the general feed or, when the
 * fragment arguments hold projInfo, the posts of one fundraising project. NewsFeed posts the user
 * id and page number, appends the returned rows to jsonList, and MyAdapter binds each row to a
 * recycled view whose buttons start like, repost, share, report and unsubscribe requests. Each
 * request runs in an AsyncTask and, on success, edits the matching row in jsonList or clears the
 * list and fetches page 1 again, then refreshes the adapter. page_count, iscomplete and
 * in_not_null_adapter decide whether a fetch appends a page, replaces the rows or rebuilds the
 * adapter. HomeActivity's is_story_loaded flag lets a rebuilt view reuse rows this instance still
 * holds.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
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

public class Stories extends Fragment {

    /**
     * Request code passed to startActivityForResult when a row's share chooser opens.
     * onActivityResult in this class only logs the code, result and data that come back, so
     * nothing else reacts to it.
     */
    private static final int SHareCode = 50;
    /**
     * Pull-to-refresh wrapper around the feed ListView. The real ListView, used for adapters,
     * selection and saved state, is reached through getRefreshableView.
     */
    PullToRefreshListView newsfeed;
    /**
     * Height in pixels for project images, computed once in onCreateView as displayWidth / 2.74.
     * On a 1080-pixel-wide screen that is about 394.16, which getView truncates to 394 with
     * intValue.
     */
    Double d;
    View rootview;
    HomeActivity home;
    Context context;
    ConnectionDetector cd;
    /**
     * One progress dialog shared by every request task in this class. Each onPreExecute that uses
     * it shows it, and each onPostExecute dismisses it, so when two requests overlap the first to
     * finish hides it for both.
     */
    ProgressDialog dialog;
    /**
     * Data array of the most recent successful NewsFeed response. Its objects are appended to
     * jsonList in order, and it is replaced by the next successful fetch.
     */
    JSONArray dataArray;
    ImageView back_btn;
    TextView mNoRecordTextView;
    TextView text_count;
    /**
     * Like count read from the last like or unlike response. It is copied into the row's
     * total_likes before the adapter is refreshed.
     */
    String totalLike;
    /**
     * Row view waiting to be captured as an image. addPermission stores it together with platform
     * so that onRequestPermissionsResult can resume the share after the permission prompt, because
     * that callback receives neither value.
     */
    View shareView;
    /**
     * Stops load-more paging. NewsFeed sets it when a response status is not success and clears it
     * when a successful response carries at least one row. A successful but empty page leaves it
     * unchanged.
     */
    private boolean iscomplete;
    private String filePath = "";
    /**
     * Holds the share_url of whichever row getView bound last. The share button reads its own copy
     * from its tag, not from this field.
     */
    private String share_url;
    MyAdapter myAdapter;
    private ImageView filtericon;
    /**
     * Static, so one bitmap is shared by every instance of this fragment. initialize replaces it
     * with each new snapshot, and the background writer compresses whatever it holds at that
     * moment.
     */
    public static Bitmap myBitmap;
    /**
     * Enlarge animation, loaded once in onCreateView. It is replayed on the thumb overlay when a
     * double-tap like succeeds or when a post that is already liked is double-tapped.
     */
    Animation anim;
    /**
     * Request code for the storage permission prompt. onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    String platform;

    JSONArray charitypost;
    /**
     * Written with each row's nscharityid as getView binds it, and read later in the same getView
     * call to decide whether btnFollowing is shown. Between calls it only reflects the last bound
     * row.
     */
    String charityid = "";
    /**
     * Page number sent as page_no. Pull-to-refresh and the reloads after an unsubscribe reset it
     * to 1, and each load-more raises it by one before fetching.
     */
    private int page_count = 1;
    /**
     * Feed rows, one JSONObject per post, in the order the server returns them. MyAdapter is built
     * over this same list, so adding, clearing or editing a row changes what the adapter shows
     * once it is notified. As a fragment field it outlives the view, which lets onCreateView show
     * earlier rows without a request.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<>();
    /**
     * Maps a row position to the viewMore flag last passed to makeTextViewResizable for that row.
     * A later call for the same position overwrites the entry.
     */
    private HashMap<Integer, Boolean> arrBool = new HashMap<Integer, Boolean>();
    /**
     * Controls how NewsFeed installs its result. onResume sets it to yes, so the first fetch after
     * resuming builds a new adapter and restores staParcelable. Load-more clears it, so appended
     * pages only notify the existing adapter and the list keeps its scroll position.
     */
    private String in_not_null_adapter = "";
    /**
     * Endpoint chosen by the last NewsFeed run: the project posts URL when the arguments carry
     * projInfo, otherwise the general news feed URL.
     */
    String urlService = "";
    /**
     * Screen width in pixels, read in onCreateView. Project images take this width, with d as
     * their height.
     */
    int displayWidth;
    /**
     * List state captured in onCreateView and handed back to onRestoreInstanceState whenever an
     * adapter is installed anew.
     */
    private Parcelable staParcelable;
    /**
     * Becomes true the first time getView binds a story row in the general feed, which schedules
     * one extra binding pass 500 ms later. It is not reset in this class, so that pass happens
     * once per fragment instance.
     */
    boolean firstTimeReadMore = false;
    /**
     * Position of the last row whose profile, name or read-full-story link was tapped. A fetch
     * that installs a new adapter sets it back to 0.
     */
    private int firstItem = 0;
    public boolean isOnSearch = false;
    /**
     * Seconds since the epoch as a decimal string. It is fixed when the view is created and
     * appended after a slash to every link shared from a row.
     */
    String timestamp = "";

    /**
     * Builds the feed view and chooses between fetching and reusing rows. Project mode, marked by
     * a projInfo argument, fetches every time. The general feed fetches only when the host is not
     * a HomeActivity or reports is_story_loaded as false; otherwise it puts a new adapter over the
     * rows already in jsonList. It also points the host's header at this screen and installs the
     * refresh and load-more listeners, both of which run NewsFeed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_stories, container, false);
        newsfeed = (PullToRefreshListView) rootview.findViewById(R.id.lst_newsfeed);
        mNoRecordTextView = (TextView) rootview.findViewById(R.id.mNoRecordTextView);
        context = getActivity();
        // home stays null when the host activity is not a HomeActivity, which is why the loaded
        // flags are written through null checks.
        if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();

        GivoApplication.setScreen("Stories View");
        // filtericon, back_btn and header_text live in the host activity's layout rather than in
        // this fragment's, so they may be absent and are checked for null before use.
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        anim = AnimationUtils.loadAnimation(context, R.anim.enlarge_img_anim);
        // Integer division turns milliseconds into whole seconds, so 12,345 ms becomes 12. The
        // Long is then turned into the decimal string kept in timestamp.
        Long tsLong = System.currentTimeMillis() / 1000;
        timestamp = tsLong.toString();
        displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        d = displayWidth / 2.74;
        // Taken right after inflation, before any adapter is attached, so the snapshot holds the
        // new list's starting state rather than a scrolled position.
        staParcelable = newsfeed.getRefreshableView().onSaveInstanceState();
        if (filtericon != null) {

            filtericon.setVisibility(View.GONE);
        }

        if (back_btn != null) {
            // In project mode the header shows the projName argument, and the back button hands
            // control to the activity's back handling. The general feed hides the button and
            // titles the header Stories. onResume repeats this setup each time the fragment
            // returns to the front.
            if (getArguments() != null && getArguments().containsKey("projInfo")) {
                ((TextView) getActivity().findViewById(R.id.header_text)).setText(getArguments().getString("projName"));
                Utils.write("=========================TEXT CHARITY " + getArguments().getString("projName"));
                back_btn.setVisibility(View.VISIBLE);
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

            } else {
                back_btn.setVisibility(View.GONE);
                ((TextView) getActivity().findViewById(R.id.header_text)).setText("Stories");
            }

        }
        // The dialog and connection detector are created for each new view, so every task started
        // after this point shows and dismisses this dialog instance.
        dialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);

        // A new view has a freshly inflated ListView with no adapter, so the adapter reference is
        // dropped here and rebuilt either below or by the fetch.
        myAdapter = null;
        if (getArguments() != null && getArguments().containsKey("projInfo")) {
            start_service();
        } else {
            // A fetch starts when nothing is known to be loaded. When HomeActivity says the
            // stories are loaded, the rows this instance still holds in jsonList from its earlier
            // view are shown at once with no request.
            if (home == null || !(home.is_story_loaded)) {
                Utils.write("====ELSE CASE _2");
                start_service();
            } else {
                if (myAdapter == null) {
                    // The new adapter wraps the existing jsonList, and restoring staParcelable
                    // puts the list back into the state captured above.
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);
                    newsfeed.getRefreshableView().onRestoreInstanceState(staParcelable);
                    Utils.write("=======IF myAdapter == null");
                } else if (in_not_null_adapter != null && in_not_null_adapter.equalsIgnoreCase("yes")) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);
                    newsfeed.getRefreshableView().onRestoreInstanceState(staParcelable);
                    Utils.write("=======IF in_not_null_adapter != null == null");
                } else {
                    Utils.write("========= notifyDataSetChanged");
                    myAdapter.notifyDataSetChanged(jsonList);
                }

                Utils.write("========= notifyDataSetChanged IS TORY" + ((HomeActivity) getActivity()).isStory);
            }
            Utils.write("=============JSON" + jsonList.size());
            // With no rows the no-record label is shown; otherwise the list is made visible and
            // the label hidden, the same way NewsFeed handles it after a fetch.
            if (jsonList.size() == 0) {
                mNoRecordTextView.setVisibility(View.VISIBLE);
            } else {
                newsfeed.setVisibility(View.VISIBLE);
                mNoRecordTextView.setVisibility(View.GONE);
            }
            Utils.write("====ELSE CASE _3");
            Utils.write("cejcece" + jsonList);
        }
        // Pull-to-refresh restarts at page 1. The old rows stay in jsonList until
        // NewsFeed.onPostExecute clears them, so they remain on screen while the request runs.
        newsfeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                new NewsFeed().execute();

            }
        });
        Utils.write("====================FIRST POS  :" + firstItem);

        // Load-more runs each time the last row becomes visible. A further page is requested only
        // while iscomplete is false and the row count is a multiple of 10. With 20 rows loaded,
        // page_count goes from 2 to 3 and page 3 is fetched. With 17 rows the remainder is 7 and
        // nothing happens, which is how a short last page ends paging.
        newsfeed.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    if (jsonList.size() % 10 == 0) {
                        page_count++;
                        // Cleared so the next page is appended through notifyDataSetChanged on the
                        // existing adapter, instead of replacing the adapter and resetting the
                        // list's state.
                        in_not_null_adapter = "";
                        new NewsFeed().execute();
                    }
                }

            }
        });

        return rootview;
    }

    /**
     * Starts a fresh page-1 style load: it clears the rows and fetches. The plain feed is marked
     * loaded once a fetch succeeds. Offline, only a toast is shown and the existing rows are left
     * untouched.
     */
    public void start_service() {
        if (cd.isConnectingToInternet()) {
            jsonList.clear();
            // The flag is cleared here and set only after a successful plain-feed fetch.
            if (home != null && (getArguments() == null || !getArguments().containsKey("projInfo"))) home.is_story_loaded = false;

            new NewsFeed().execute();
        } else {
            // Offline, nothing is cleared or fetched; the network_connection string is only shown
            // as a toast.
            Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        }
    }

    /**
     * Pairs with the registerReceiver call in onResume. Unregistering a receiver that is not
     * registered throws IllegalArgumentException, so the two calls must stay balanced across the
     * lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Options dialog for a row view. shareBtn passes the row to saveBitmap with the platform
     * facebook, which snapshots it and starts the share flow. deleteBtm only closes the dialog.
     */
    public void showDialog(final View row, final String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.post_subscribe_dialog);
        final Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        final Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveBitmap(row, "facebook");
                builder.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Options dialog for a plain post, reusing the post_subscribe_dialog layout with its buttons
     * renamed to Unsubscribe and Report. Each action first checks connectivity and shows a toast
     * when offline, and the dialog closes after any tap.
     */
    public void showDialogFlag(final int position, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.post_subscribe_dialog);
        final TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        final Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        final Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report ");

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // A row is treated as a charity post when nscharityid exists, is not 0 and
                        // is not empty. An nscharityid of 0 or an empty string takes the channel
                        // path; any other value takes the charity path, which later calls
                        // Unsetcharity.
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
                    Utils.showToast(getActivity(), "No Network Connection.");
                }
                builder.dismiss();
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        // Reporting from this dialog goes through the confirmation in
                        // showDialogReport rather than straight to the request.
                        showDialogReport(position, v);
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
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();

    }

    /**
     * Options dialog for rows that carry a featuredArr channel, opened through btnFollowingone.
     * Unsubscribe acts only when the row still has featuredArr, and it always uses the channel
     * path. Unlike showDialogFlag, Report sends ReportPost at once with no confirmation step.
     */
    public void showDialogFlagone(final int position, final View v) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.post_subscribe_dialog);
        final TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        final Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        deleteBtm.setText("Unsubscribe");
        final Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);
        shareBtn.setText("Report");

        deleteBtm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        if (jsonList.get(position).has("featuredArr")) {
                            showUnsubscribe(position, v, "channel");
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
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    try {
                        new ReportPost(jsonList.get(position).getString("nsid"), position).execute();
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
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        builder.show();

    }


    /**
     * Entry point for sharing a row as an image. The permission check and all later work happen in
     * addPermission.
     */
    public void saveBitmap(View shareview, String platform) {
        addPermission(shareview, platform);

    }

    /**
     * Stores the view and platform in fields before anything else, because on API 23 and later the
     * flow may stop at the permission prompt and resume only in onRequestPermissionsResult.
     */
    private void addPermission(View shareview, String platform) {
        this.platform = platform;
        this.shareView = shareview;

        // On API 23 and later WRITE_EXTERNAL_STORAGE is requested when it has not been granted
        // yet, and the result comes back in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                initialize(shareview, platform);
            }
        } else {
            initialize(shareview, platform);

        }
    }

    /**
     * Resumes a share that was waiting for storage permission, using the view and platform stored
     * by addPermission. Only the first grant result is read, since exactly one permission is
     * requested. A denial or an empty result array only logs.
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
     * Captures the view into myBitmap, writes it as a PNG file on a background thread, then opens
     * the share chooser on the main thread. A failure while capturing is printed, and the writing
     * step still runs.
     */
    private void initialize(View shareview, String platform) {
        try {
            // Enabling and building the drawing cache renders the view into an off-screen bitmap.
            // createBitmap then copies it, so myBitmap stays valid after the view rebuilds or
            // drops that cache.
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            myBitmap = Bitmap.createBitmap(shareview.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            new AsyncTask<Void, Void, Void>() {
                public File imagepath;
                FileOutputStream out;

                @Override
                protected Void doInBackground(Void... params) {


                    // The file goes into the root of external storage; mkdir runs only when that
                    // directory does not exist.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");

                    if (!dir.exists()) {

                        dir.mkdir();
                    }

                    // The name is GIVO followed by the current time in milliseconds and .png, for
                    // example GIVO1234.png at 1234 ms, so each share creates a new file.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");

                    try {


                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so Android ignores the quality value of 80. When
                        // myBitmap is null the stream is still opened, which leaves an empty file.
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
                        // The stream is opened on the worker thread but flushed and closed here on
                        // the main thread. If the file could not be opened, out is null and is
                        // skipped.
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {

                        // The chooser sends a plain-text ACTION_SEND with a fixed subject and
                        // text. FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the chosen app's
                        // activity from this task when the task is reset. Any exception here,
                        // including IllegalStateException when the fragment is no longer attached,
                        // is absorbed by the empty catch.
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        share.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
                        share.putExtra(Intent.EXTRA_TEXT, "links.example?id=1235657&type=activation");
                        Stories.this.startActivity(Intent.createChooser(share, "Share link!"));
                    } catch (Exception e) {

                    }

                }
            }.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delete confirmation built on defaul_dialog, with headerTV made visible to carry the
     * question. Both buttons only close the dialog.
     */
    public void showDialogDelete(int removePostion, String nId, String type) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);

        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        final TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);

        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        headerTV.setVisibility(View.VISIBLE);

        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");

        cancelTv.setText("Cancel");


        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        builder.show();
    }

    // show the Repost Dialog
    public void showDialog(final int position, View v, final ImageView repost) throws JSONException {
        // Confirms a repost. The title names the source in bold orange HTML: the charity in
        // project mode, otherwise channel_name unless it is empty or the literal string null, in
        // which case charityname. On Repost the dialog closes and, when online, RepostNews sends
        // the row's nsid.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Repost");
        Utils.write("======Repost ");
        if (getArguments() != null && getArguments().containsKey("projInfo")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        } else if (!(jsonList.get(position).getString("channel_name")).equalsIgnoreCase("null") && !jsonList.get(position).getString("channel_name").equalsIgnoreCase("")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("channel_name") + "</font></b>";
            titleTv.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        } else {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Repost " + next + " 's post to follower?"));
        }
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);


        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
                try {
                    if (cd.isConnectingToInternet()) {
                        // The repost ImageView travels with the task, so the bounce animation
                        // plays on the icon that was tapped once the server confirms.
                        new RepostNews(jsonList.get(position).getString("nsid"), position, repost).execute();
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

    // UnSubscribe Dialog
    public void showUnsubscribe(final int position, View v, String type) throws JSONException {
        // Confirms an unsubscribe and shows whose feed it is. Project mode shows the charity.
        // Otherwise, a row with a usable nscharityid shows the charity for type charity and the
        // featured channel for any other type; a row without one shows the featured channel when
        // featuredArr exists, or else the row's own channel. The Unsubscribe button then calls
        // Unsetcharity for type charity and UnsubscribeChannel for every other type.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);

        // The imgpro container starts hidden and only the non-project branches show it. In project
        // mode the avatar views are set inside it, but the container stays gone.
        imgpro.setVisibility(View.GONE);
        imgProfile.setVisibility(View.VISIBLE);
        imgProfiletxt.setVisibility(View.VISIBLE);
        doneTv.setText("Unsubscribe");
        if (getArguments() != null && getArguments().containsKey("projInfo")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Unsubscribe to " + " " + next + "?"));

            // With a logo, the image view loads it. Without one, a round TextDrawable shows the
            // first letter of the upper-cased charity name on the row's color, so hope becomes a
            // circle with H; an empty name gives a blank circle.
            if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo"))) {
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
                DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
            } else {

                String test = jsonList.get(position).getString("charityname").toUpperCase();
                if (!TextUtils.isEmpty(test)) {
                    char first = test.charAt(0);
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                } else {
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                }
            }
        } else {

            // Same charity test as in showDialogFlag: nscharityid must differ from 0 and be
            // non-empty.
            if (jsonList.get(position).getString("nscharityid") != null && !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0") && !TextUtils.isEmpty(jsonList.get(position).getString("nscharityid"))) {
                Utils.write("=============IF CASE REPOST");
                imgpro.setVisibility(View.VISIBLE);
                String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
                // For type charity the charity name and logo are shown. Any other type uses
                // latest_channel_name and latest_channel_image from featuredArr, and getJSONObject
                // throws when that object is missing, which ends the method with a JSONException
                // to the caller.
                if (type.equalsIgnoreCase("charity")) {
                    next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo"))) {
                        imgProfile.setVisibility(View.VISIBLE);
                        Utils.write("=============IF CASE ");
                        imgProfiletxt.setVisibility(View.GONE);
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
                    } else {

                        Utils.write("=============ELse CASE REPOST");
                        String test = jsonList.get(position).getString("charityname").toUpperCase();
                        if (!TextUtils.isEmpty(test)) {
                            char first = test.charAt(0);
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                            imgProfile.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        } else {
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                            imgProfile.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable);
                        }
                    }


                } else {

                    Utils.write("=============ELse CASE :TYPE  ");
                    next = "<b><font color='#ffba53'>" + jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_name") + "</font></b>";
                    if (!TextUtils.isEmpty(jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"))) {
                        imgProfile.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"), imgProfile, R.drawable.oval_bg);
                    }


                }
                // Both paths above end here, so the title uses whichever name next holds at this
                // point.
                titleTv.setText(Html.fromHtml("Unsubscribe to " + next + "?"));


            } else {
                Utils.write("=============ELse CASE : ");
                // Without a charity, the featured channel takes precedence over the row's own
                // channel_name and image whenever featuredArr is present.
                if (jsonList.get(position).has("featuredArr")) {
                    String next = "<b><font color='#ffba53'>" + jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_name") + "</font></b>";
                    titleTv.setText(Html.fromHtml("Unsubscribe to " + next + "?"));
                    imgpro.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"))) {
                        imgProfile.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getJSONObject("featuredArr").getString("latest_channel_image"), imgProfile, R.drawable.oval_bg);
                    }


                } else {
                    String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("channel_name") + "</font></b>";
                    imgpro.setVisibility(View.VISIBLE);
                    titleTv.setText(Html.fromHtml("Unsubscribe to " + next + "?"));
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                        imgProfile.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), imgProfile, R.drawable.oval_bg);
                    }

                }

            }
        }


        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
                try {
                    Utils.write("==============TYPE : " + type);
                    // type decides the request. charity unsubscribes through Unsetcharity with
                    // nscharityid. Any other type goes through UnsubscribeChannel with
                    // featuredArr's latest_featured_id when that object is present, otherwise with
                    // channelid. Exceptions are printed and the request is skipped.
                    if (type.equalsIgnoreCase("charity")) {
                        new Unsetcharity(jsonList.get(position).getString("nscharityid"), position).execute();
                        Utils.write("==============TYPE IF : " + type);
                    } else {
                        Utils.write("==============TYPE ELSE: " + type);
                        if (jsonList.get(position).has("featuredArr") && jsonList.get(position).getJSONObject("featuredArr") != null) {
                            new UnsubscribeChannel(jsonList.get(position).getJSONObject("featuredArr").getString("latest_featured_id"), position).execute();
                        } else {
                            new UnsubscribeChannel(jsonList.get(position).getString("channelid"), position).execute();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    // Remove Repost Dialog
    public void showDialogRemove(final int position, View v, final ImageView repost) throws JSONException {
        // Confirms removing a repost, choosing the title name the same way as the repost dialog.
        // Remove closes the dialog and, when online, runs UnRepostNews with the row's nsid and the
        // tapped repost icon.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Remove");
        if (getArguments() != null && getArguments().containsKey("projInfo")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Remove repost of" + " " + next + " 's post to follower?"));
        } else if (!(jsonList.get(position).getString("channel_name")).equalsIgnoreCase("null") && !jsonList.get(position).getString("channel_name").equalsIgnoreCase("")) {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("channel_name") + "</font></b>";
            titleTv.setText(Html.fromHtml("Remove repost of " + " " + next + " 's post to follower?"));
        } else {
            String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("charityname") + "</font></b>";
            titleTv.setText(Html.fromHtml("Remove repost of" + " " + next + " 's post to follower?"));
        }
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();

                try {
                    if (cd.isConnectingToInternet()) {
                        new UnRepostNews(jsonList.get(position).getString("nsid"), position, repost).execute();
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

    // Report Post Dialog
    public void showDialogReport(final int position, View v) throws JSONException {
        // Confirms a report under a fixed Report Post? title. Ok runs ReportPost for the row's
        // nsid without checking connectivity here; showDialogFlag checks it before opening this
        // dialog.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        doneTv.setText("Ok");

        titleTv.setText("Report Post?");
        TextView view1 = (TextView) builder.findViewById(R.id.headerTV);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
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
     * Listens for RECEIVE_CLICK broadcasts while the fragment is resumed and scrolls the list back
     * to the first row. The jump is posted to the list's message queue, and it is skipped when
     * there are no rows.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            Utils.write("===========LIST ITEM  : " + R.id.lst_news_posts_swipe);

            if (newsfeed != null) {
                newsfeed.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + R.id.lst_news_posts_swipe);
                        if (jsonList.size() > 0) {
                            newsfeed.getRefreshableView().setSelection(0);
                        }
                    }
                });
            }

        }
    };

    // Showing full story
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, final boolean viewMore, final int pos) {
        // Shortens a story text to a limited number of lines and appends a clickable label. Texts
        // of 4 lines or fewer are left as they are. When the text runs past maxLine it is cut near
        // the end of line maxLine and the label is appended. When it has more than 4 lines but no
        // more than maxLine, the whole text is kept and the label follows it. If the first pass
        // does not return, the same steps run again after the next global layout and once more
        // right away.
        arrBool.put(pos, viewMore);
        tv.setText(query.toString().trim());
        // The first text set on a view is kept as its tag, and the collapse path of the clickable
        // label restores it from there. Later calls leave the tag as it is.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        // getLayout is null until the view has been laid out, and line counts are unavailable
        // before then, so this immediate pass only runs for a view that already has a layout.
        if (tv != null && tv.getLayout() != null) {


            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + pos);
            // Texts of four lines or fewer never get a label, whatever maxLine is.
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                return;
            } else {
                if (maxLine > 0 && tv.getLineCount() > maxLine) {
                    // Old labels and every ... are removed first, so a text that was already
                    // shortened is measured again without them.
                    String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readFullStory), "").replace("...", "");
                    tv.setText(newText);

                    // getLineEnd takes a zero-based line index, so maxLine - 1 is the last line
                    // allowed. With maxLine 5 this is the character offset where the fifth line
                    // ends.
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    Utils.write("==lineEndIndex..2.." + lineEndIndex);
                    String text;
                    if (viewMore) {
                        if (tv.getText().toString().trim().length() > 40) {
                            // The cut point backs off by the label length plus 10 so the label
                            // fits on the last kept line. If lineEndIndex is smaller than that
                            // amount, the cut is held at zero.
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
                    // The label is found again inside the finished string and turned into a
                    // clickable, colored span. LinkMovementMethod is what lets taps on that span
                    // reach its onClick.
                    tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);
                } else {
                    // Here the text has more than 4 lines but no more than maxLine, so nothing is
                    // cut. The end of the last line is used, and the label follows ... when
                    // viewMore is true, or a single space otherwise.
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
                    tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);
                    return;

                }
            }
        }


        // The listener removes itself before doing any work, so it acts only on the first global
        // layout after this call.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = tv.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older devices need the earlier
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                Utils.write("===countmakeTextViewResizableViewTreeObserver" + tv.getLineCount() + "===pos" + pos);
                if (tv.getLineCount() <= 4) {
                    Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                    return;
                } else {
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
                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);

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
                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);

                    }
                }
            }
        });

        // A final pass with the same rules runs for views that were already laid out. Unlike the
        // first pass it has no early return; it simply ends after setting the text.
        if (tv != null && tv.getLayout() != null) {


            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + pos);
            if (tv.getLineCount() <= 4) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
            } else {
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
                    tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);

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
                    tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore, pos), TextView.BufferType.SPANNABLE);
                }
            }
        }

    }

    /**
     * Wraps strSpanned in a SpannableStringBuilder and, when it contains the label text, makes the
     * first occurrence of the label clickable, dark gray and bold. If the label is not present,
     * the plain text comes back without spans. query, tv, viewMore and pos are carried into the
     * click handler.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query, final String strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore, final int pos) {
        String str = strSpanned;
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        final StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);

        if (strSpanned.contains(spanableText)) {


            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View textView) {

                    // A viewMore label opens the full story through the adapter's
                    // clickReadFullStory, with an empty id. Any other label restores the text kept
                    // in the tag and runs makeTextViewResizable again with 5 lines and the
                    // read-full-story label, which collapses the text.
                    if (viewMore) {
                        myAdapter.clickReadFullStory(pos, "");

                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, 5, getString(R.string.readFullStory), true, pos);
                        Utils.write("======VisibleImage");

                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default link underline and paints the label dark gray, matching
                    // the ForegroundColorSpan set beside it.
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.colodarkgray));

                }
            };

            // The three spans share one range, from the label's first index to that index plus the
            // label length. For a 15-character label starting at 178, that is 178 to 193.
            ssb.setSpan(clickableSpan, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 33);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.colodarkgray)), str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 33);
            ssb.setSpan(styleSpan, str.indexOf(spanableText), str.indexOf(spanableText) + spanableText.length(), 18);

        }
        return ssb;
    }

    /**
     * Each time the fragment returns to the front, marks the next fetch as an adapter rebuild,
     * re-applies the header, reattaches or refreshes the adapter, and registers the scroll-to-top
     * receiver that onPause removes.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Makes the next NewsFeed result replace the adapter and restore staParcelable rather than
        // only notify it. Load-more clears this again.
        in_not_null_adapter = "yes";
        if (back_btn != null) {
            if (getArguments() != null && getArguments().containsKey("projInfo")) {

                back_btn.setVisibility(View.VISIBLE);
                ((TextView) getActivity().findViewById(R.id.header_text)).setText(getArguments().getString("projName"));
                back_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

            } else {
                back_btn.setVisibility(View.GONE);
                ((TextView) getActivity().findViewById(R.id.header_text)).setText("Stories");
            }
        }

        if (myAdapter != null && jsonList != null) {
            Utils.write("=========ON RESUMEStories   MYADAPTER");

            // When the list has no adapter yet but myAdapter exists, that adapter is attached,
            // refreshed over jsonList, and the saved state is restored. When an adapter is already
            // attached, the layout request and refresh run 100 ms later on the main thread.
            if (newsfeed.getRefreshableView().getAdapter() == null) {
                Utils.write("=========ON RESUMEStories   MYADAPTER  IF ");

                newsfeed.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged(jsonList);
                newsfeed.getRefreshableView().onRestoreInstanceState(staParcelable);
            } else {
                Utils.write("=========ON RESUMEStories   MYADAPTER  ELSE");

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        newsfeed.requestLayout();
                        // This is ArrayAdapter's own notifyDataSetChanged, which keeps the
                        // adapter's current list reference.
                        myAdapter.notifyDataSetChanged();

                    }
                }, 100);

            }

        }

        // Registered on context, which onCreateView set to the host activity, the same object
        // onPause unregisters from. The action RECEIVE_CLICK must match what senders broadcast.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK"));
        Utils.write("=========ON RESUMEStories");
        getActivity().setTitle("Stories");
    }

    //Handle Back Key Pressed

    public void onBackPressed() {

        // Pops the top entry of the activity's fragment back stack. Fragment has no back-press
        // callback to override, so this is a plain method that runs only when called.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Only logs the request code, result code and data. Shares started with SHareCode arrive here,
     * but nothing else reacts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.write("request11" + requestCode + "resultcode" + resultCode
                + "data" + data);
    }

    private void updateView(int index) {
        View v = newsfeed.getChildAt(index - newsfeed.getRefreshableView().getFirstVisiblePosition());
        Utils.write("=================NEWSFEED : " + newsfeed.getRefreshableView().getFirstVisiblePosition());
    }

    /**
     * Row adapter over jsonList. getView binds each row as either a project card or a story post
     * and attaches listeners that capture the row position. The adapter also receives double taps
     * on images and read-full-story taps from text, and its notifyDataSetChanged overload swaps in
     * a list before refreshing.
     */
    private class MyAdapter extends ArrayAdapter implements DoubleTapInterface, ReadFullStoryInterface {
        Context con;
        /**
         * The adapter's own reference to the rows. getCount and every binding read this, so it
         * must point at the fragment's jsonList for the fragment's edits to show.
         */
        ArrayList<JSONObject> jsonList;

        public MyAdapter(Context context, int textViewResourceId,
                         ArrayList<JSONObject> jsonList) {
            // The 0 resource id is never used for inflation, because getView builds every row
            // itself from row_stories.
            super(context, textViewResourceId, jsonList);
            con = context;
            this.jsonList = jsonList;
            Utils.write("JSON LIST : " + jsonList);
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        /**
         * Returns the position itself rather than the row object; this class reads row data from
         * jsonList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shows the post's text behind its time. "0m" is the fallback time when nslivedatetime is
         * the string "null". It becomes the prefix passed to makeExpandable.
         */
        private void showText(ViewHolder holder, int position) throws JSONException {
            // Example: nslivedatetime 2h and nscontent Hello give the text 2h-Hello. unescapeJava
            // turns escape sequences, such as a backslash followed by n, into the real characters.
            // optJSONArray hands over null when hashtagInfo is missing or is not an array.
            String readmoretext = "0m";
            if (!jsonList.get(position).getString("nslivedatetime").equalsIgnoreCase("null")) {
                readmoretext = jsonList.get(position).getString("nslivedatetime") + "-";
            }
            holder.descnews.setText(StringEscapeUtils.unescapeJava(readmoretext + jsonList.get(position).getString("nscontent")));
            holder.descnews.makeExpandable(5, readmoretext, this, position, jsonList.get(position).optJSONArray("hashtagInfo"));
        }

        /**
         * Binds the row at position to a new or recycled view. Because views are reused, each
         * branch sets again the visibility of every part it depends on, and listeners are replaced
         * on each bind so they capture the current position. Any exception during binding is
         * printed, and the row is returned as far as it got.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View row = convertView;
            final ViewHolder finalHolder;
            // A new row inflates row_stories, looks up each child once into a ViewHolder and
            // stores the holder as the tag. A recycled row reads the holder back, which avoids
            // repeated findViewById calls.
            if (row == null) {
                Utils.write("bbbnnnnnmmj");
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_stories, parent, false);
                finalHolder = new ViewHolder();
                finalHolder.share = (ImageView) row.findViewById(R.id.share);
                finalHolder.btnFollowing = (ImageView) row.findViewById(R.id.btnFollowing);
                finalHolder.btnFollowingone = (ImageView) row.findViewById(R.id.btnFollowingone);

                finalHolder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                finalHolder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);

                finalHolder.likenews = (ImageView) row.findViewById(R.id.likenews);
                finalHolder.repost = (ImageView) row.findViewById(R.id.repost);
                finalHolder.imgProfilecharity = (ImageView) row.findViewById(R.id.imgProfilecharity);
                finalHolder.imgnews = (MyView) row.findViewById(R.id.imgnews);

                finalHolder.descnews = (ExpandableTextView) row.findViewById(R.id.descnews);
                finalHolder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                finalHolder.tvName = (TextView) row.findViewById(R.id.tvName);
                finalHolder.tvUserchannel = (TextView) row.findViewById(R.id.tvUserchannel);
                finalHolder.tvNamenscharity = (TextView) row.findViewById(R.id.tvNamenscharity);

                finalHolder.txtcount = (TextView) row.findViewById(R.id.txtcount);


                finalHolder.progress = (ProgressBar) row.findViewById(R.id.progress);
                // The progress bar starts hidden only here, while the overlay is hidden again on
                // each bind further down.
                finalHolder.progress.setVisibility(View.GONE);
                finalHolder.repostedthis = (TextView) row.findViewById(R.id.repostedthis);
                finalHolder.llchannel = (LinearLayout) row.findViewById(R.id.llchannel);
                finalHolder.llreposted = (LinearLayout) row.findViewById(R.id.llreposted);


                finalHolder.sharinglayout = (RelativeLayout) row.findViewById(R.id.sharinglayout);
                finalHolder.readMoreBtn = (Button) row.findViewById(R.id.readMoreBtn);
                finalHolder.projtitle = (TextView) row.findViewById(R.id.projtitle);
                finalHolder.descnewsProjTv = (TextView) row.findViewById(R.id.descnewsProjTv);
                finalHolder.imgOverlay = (ImageView) row.findViewById(R.id.imgOverlay);
                finalHolder.imgOverlay.setVisibility(View.GONE);
                row.setTag(finalHolder);

            } else {
                finalHolder = (ViewHolder) row.getTag();
            }
            try {

                // Every row whose type is anything other than project is bound as a story post;
                // project rows take the else branch near the end.
                if (!jsonList.get(position).getString("type").equalsIgnoreCase("project")) {
                    finalHolder.projtitle.setVisibility(View.GONE);
                    finalHolder.readMoreBtn.setVisibility(View.GONE);
                    finalHolder.sharinglayout.setVisibility(View.VISIBLE);
                    finalHolder.tvName.setVisibility(View.VISIBLE);
                    finalHolder.btnFollowing.setVisibility(View.VISIBLE);
                    finalHolder.tvUserName.setSingleLine(true);

                    finalHolder.descnews.setVisibility(View.VISIBLE);
                    finalHolder.descnewsProjTv.setVisibility(View.GONE);
                    // Story images return to full width and wrapped height, undoing the fixed size
                    // a project row may have set on this recycled view.
                    finalHolder.imgnews.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    try {
                        // The link is kept in the share button's tag, so a click uses the URL of
                        // the row that the button currently shows.
                        share_url = jsonList.get(position).getString("share_url");
                        finalHolder.share.setTag(share_url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finalHolder.share.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Online, the share is recorded with the tracker and reported to the
                            // server through ShareAsync. The chooser below opens whether or not
                            // the device is online, with the tag URL, a slash and timestamp as its
                            // text.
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


                            Intent shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);

                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(
                                    android.content.Intent.EXTRA_TEXT,
                                    (String) v.getTag() + "/" + timestamp);
                            startActivityForResult(
                                    Intent.createChooser(shareIntent, "Share URL"), SHareCode);
                        }
                    });
                    // profile image click
                    finalHolder.imgProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // Records the tapped position and clears home's
                                // isCharity_Profile_loaded flag before navigating.
                                firstItem = position;
                                if (home != null) home.isCharity_Profile_loaded = false;
                                Utils.write("============ imgProfile" + firstItem);
                                // Routing rule shared by the avatar, letter-avatar and name taps.
                                // An nscharityid that is non-empty and not nil, null or 0 opens a
                                // charity screen: id 42 opens StoriesProfile with the id as
                                // charityid, and any other id opens CharityProfileNew with it as
                                // message. Other rows open ChannelPostActivity with the whole row
                                // as JSON text under singlepost and via set to false.
                                if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("nil") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {
                                    if (jsonList.get(position).getString("nscharityid").equalsIgnoreCase("42")) {
                                        FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                                        // Each screen replaces the content of framelayout with
                                        // slide animations and is added to the back stack, so back
                                        // returns to this feed.
                                        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        StoriesProfile name = new StoriesProfile();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction3.replace(R.id.framelayout, name);
                                        fragmentTransaction3.addToBackStack("charityprofile");
                                        fragmentTransaction3.commit();
                                    } else {
                                        FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        CharityProfileNew name = new CharityProfileNew();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("message", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction2.replace(R.id.framelayout, name);
                                        fragmentTransaction2.addToBackStack("charityprofile");
                                        fragmentTransaction2.commit();
                                    }


                                } else {
                                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                            .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                    ChannelPostActivity name = new ChannelPostActivity();
                                    Bundle b = new Bundle();
                                    try {
                                        b.putString("singlepost", jsonList.get(position).toString());
                                        b.putString("via", "false");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    name.setArguments(b);
                                    fragmentTransaction2.replace(R.id.framelayout, name);
                                    fragmentTransaction2.addToBackStack("singlepost");
                                    fragmentTransaction2.commit();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    // Same routing as the avatar above, for the letter avatar shown when a row has
                    // no logo. This handler catches any Exception rather than only JSONException.
                    finalHolder.imgProfiletxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                firstItem = position;
                                if (home != null) home.isCharity_Profile_loaded = false;
                                Utils.write("============ imgProfiletxt" + firstItem);
                                if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("nil") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {
                                    if (jsonList.get(position).getString("nscharityid").equalsIgnoreCase("42")) {
                                        FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        StoriesProfile name = new StoriesProfile();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction3.replace(R.id.framelayout, name);
                                        fragmentTransaction3.addToBackStack("charityprofile");
                                        fragmentTransaction3.commit();
                                    } else {
                                        FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        CharityProfileNew name = new CharityProfileNew();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("message", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction2.replace(R.id.framelayout, name);
                                        fragmentTransaction2.addToBackStack("charityprofile");
                                        fragmentTransaction2.commit();
                                    }
                                } else {
                                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                            .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                    ChannelPostActivity name = new ChannelPostActivity();
                                    Bundle b = new Bundle();
                                    try {
                                        b.putString("singlepost", jsonList.get(position).toString());
                                        b.putString("via", "false");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    name.setArguments(b);
                                    fragmentTransaction2.replace(R.id.framelayout, name);
                                    fragmentTransaction2.addToBackStack("singlepost");
                                    fragmentTransaction2.commit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Same routing for a tap on the name, except that home's
                    // isCharity_Profile_loaded flag is left as it is.
                    finalHolder.tvUserName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                firstItem = position;
                                Utils.write("============ tvUserName" + firstItem);
                                if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("nil") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {

                                    if (jsonList.get(position).getString("nscharityid").equalsIgnoreCase("42")) {
                                        FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        StoriesProfile name = new StoriesProfile();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            b.putString("charityid", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction3.replace(R.id.framelayout, name);
                                        fragmentTransaction3.addToBackStack("charityprofile");
                                        fragmentTransaction3.commit();
                                    } else {
                                        FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                                .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                        CharityProfileNew name = new CharityProfileNew();
                                        Bundle b = new Bundle();
                                        try {
                                            b.putString("message", jsonList.get(position).getString("nscharityid"));
                                            Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        name.setArguments(b);
                                        fragmentTransaction2.replace(R.id.framelayout, name);
                                        fragmentTransaction2.addToBackStack("charityprofile");
                                        fragmentTransaction2.commit();
                                    }

                                } else {

                                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                            .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                    ChannelPostActivity name = new ChannelPostActivity();
                                    Bundle b = new Bundle();
                                    try {
                                        b.putString("singlepost", jsonList.get(position).toString());
                                        b.putString("via", "false");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    name.setArguments(b);
                                    fragmentTransaction2.replace(R.id.framelayout, name);
                                    fragmentTransaction2.addToBackStack("singlepost");
                                    fragmentTransaction2.commit();

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        charityid = jsonList.get(position).getString("nscharityid");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The like button carries the row's overlay image in its tag. A click passes
                    // the overlay to LikeNews together with No, which makes the task bounce the
                    // like icon instead of showing the thumb overlay.
                    finalHolder.likenews.setTag(finalHolder.imgOverlay);
                    finalHolder.likenews.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {

                                // is_liked No sends a like and any other value sends an unlike.
                                // Both need a connection and show a toast when offline.
                                if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                                    if (cd.isConnectingToInternet()) {
                                        new LikeNews(jsonList.get(position).getString("nsid"), position, (ImageView) v.getTag(), "No", finalHolder.likenews).execute();

                                    } else {
                                        Utils.showToast(getActivity(), "No Network Connection.");

                                    }
                                } else {
                                    if (cd.isConnectingToInternet()) {
                                        new UnLikeNews(jsonList.get(position).getString("nsid"), position, finalHolder.likenews).execute();
                                    } else {
                                        Utils.showToast(getActivity(), "No Network Connection.");

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    finalHolder.repost.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            try {
                                // is_reposted No opens the repost confirmation and any other value
                                // opens the remove-repost confirmation. Both receive this row's
                                // repost icon so the task can animate it.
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

                    // btnFollowing opens the plain-post options, while btnFollowingone opens the
                    // featured-channel options.
                    finalHolder.btnFollowing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            View child = (View) v.getParent();
                            View tv1 = (View) child.findViewById(R.id.newsTitle);
                            View profile = (View) v.getTag();
                            showDialogFlag(position, v);
                        }
                    });

                    finalHolder.btnFollowingone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            View child = (View) v.getParent();
                            View tv1 = (View) child.findViewById(R.id.newsTitle);
                            View profile = (View) v.getTag();
                            showDialogFlagone(position, v);
                        }
                    });
                    try {
                        // Taps on the Via channel line or on the channel image open
                        // ChannelPostActivity with the row as JSON and via set to true, unlike the
                        // avatar route, which sends false.
                        finalHolder.tvUserchannel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                ChannelPostActivity name = new ChannelPostActivity();
                                Bundle b = new Bundle();
                                try {
                                    b.putString("singlepost", jsonList.get(position).toString());
                                    b.putString("via", "true");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                name.setArguments(b);
                                fragmentTransaction2.replace(R.id.framelayout, name);
                                fragmentTransaction2.addToBackStack("singlepost");
                                fragmentTransaction2.commit();

                            }
                        });

                        finalHolder.imgProfilecharity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                                ChannelPostActivity name = new ChannelPostActivity();
                                Bundle b = new Bundle();
                                try {
                                    b.putString("singlepost", jsonList.get(position).toString());
                                    b.putString("via", "true");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                name.setArguments(b);
                                fragmentTransaction2.replace(R.id.framelayout, name);
                                fragmentTransaction2.addToBackStack("singlepost");
                                fragmentTransaction2.commit();

                            }
                        });

                        // The icons follow the row's flags: is_liked No shows likebefore and any
                        // other value likeafter, and is_reposted No shows repostbefore and any
                        // other value repostafter. The like and repost tasks update these flags in
                        // jsonList, and the next bind shows them.
                        if (jsonList.get(position).getString("is_liked") != null) {
                            if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_liked"))) {
                                finalHolder.likenews.setImageResource(R.drawable.likebefore);

                            } else {
                                finalHolder.likenews.setImageResource(R.drawable.likeafter);

                            }
                        }
                        if ("No".equalsIgnoreCase(jsonList.get(position).getString("is_reposted"))) {
                            finalHolder.repost.setImageResource(R.drawable.repostbefore);

                        } else {
                            finalHolder.repost.setImageResource(R.drawable.repostafter);

                        }

                        // Project mode lists one charity's posts, so the channel and repost lines
                        // are hidden and the name shows charityname. btnFollowing is hidden only
                        // when charityid is 42.
                        if (getArguments() != null && getArguments().containsKey("projInfo")) {
                            Utils.write("=========ELSE CASE");
                            finalHolder.llchannel.setVisibility(View.GONE);

                            if (charityid.equalsIgnoreCase("42")) {

                                finalHolder.btnFollowing.setVisibility(View.GONE);
                            } else {

                                finalHolder.btnFollowing.setVisibility(View.VISIBLE);
                            }
                            finalHolder.btnFollowingone.setVisibility(View.GONE);
                            finalHolder.llreposted.setVisibility(View.GONE);
                            showText(finalHolder, position);
                            finalHolder.tvUserName.setText(jsonList.get(position).getString("charityname"));
                            // A logo that is empty or the literal string null falls back to a
                            // letter avatar, but only when color is not the string null, because
                            // Color.parseColor throws IllegalArgumentException for text it cannot
                            // read.
                            if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo")) && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                                DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), finalHolder.imgProfile, R.drawable.oval_bg);
                                finalHolder.imgProfile.setVisibility(View.VISIBLE);
                                finalHolder.imgProfiletxt.setVisibility(View.GONE);
                            } else {

                                if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {

                                    String test = jsonList.get(position).getString("charityname").toUpperCase();
                                    if (!TextUtils.isEmpty(test)) {
                                        char first = test.charAt(0);
                                        TextDrawable drawable = TextDrawable.builder()
                                                .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                                        finalHolder.imgProfile.setVisibility(View.GONE);
                                        finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                        finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                    } else {
                                        TextDrawable drawable = TextDrawable.builder()
                                                .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                                        finalHolder.imgProfile.setVisibility(View.GONE);
                                        finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                        finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                    }

                                }


                            }

                        } else {
                            // General feed: the name shows channel_name unless it is empty or the
                            // literal string null, in which case charityname. The branches below
                            // may overwrite it.
                            finalHolder.llreposted.setVisibility(View.VISIBLE);
                            Utils.write("ProjectInfoooo====:" + jsonList.get(position).getString("charitylogo"));


                            if (!(jsonList.get(position).getString("channel_name")).equalsIgnoreCase("null") && !jsonList.get(position).getString("channel_name").equalsIgnoreCase("")) {
                                finalHolder.tvUserName.setText(jsonList.get(position).getString("channel_name"));
                            } else {

                                finalHolder.tvUserName.setText(jsonList.get(position).getString("charityname"));
                            }
                            // A non-empty featuredArr means the post came via a featured channel.
                            // Its image and name fill the Via line, btnFollowingone replaces
                            // btnFollowing, and the channel line is shown. The avatar then shows
                            // the charity when nscharityid is usable, and the row's own channel
                            // otherwise.
                            if (jsonList.get(position).has("featuredArr") && jsonList.get(position).getJSONObject("featuredArr") != null && jsonList.get(position).getJSONObject("featuredArr").length() > 0) {
                                JSONObject featuredArray = jsonList.get(position).getJSONObject("featuredArr");
                                DownloadImageTask.loadImageFromURL(context, featuredArray.getString("latest_channel_image"), finalHolder.imgProfilecharity, R.drawable.oval_bg);
                                String next = "<b><font color='#ffba53'>" + featuredArray.getString("latest_channel_name") + "</font></b>";
                                finalHolder.tvUserchannel.setText(Html.fromHtml("Via " + next));
                                finalHolder.btnFollowingone.setVisibility(View.VISIBLE);
                                finalHolder.btnFollowing.setVisibility(View.GONE);
                                finalHolder.llchannel.setVisibility(View.VISIBLE);

                                if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {

                                    finalHolder.tvUserName.setText(jsonList.get(position).getString("charityname"));

                                    Utils.write("=====IMG PROFILE: ");
                                    if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo")) && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), finalHolder.imgProfile, R.drawable.oval_bg);
                                        finalHolder.imgProfile.setVisibility(View.VISIBLE);
                                        finalHolder.imgProfiletxt.setVisibility(View.GONE);
                                    } else {
                                        if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {
                                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                                            // An empty charity name gets a blank circle, as in the
                                            // other avatar branches.
                                            String first = TextUtils.isEmpty(test) ? "" : String.valueOf(test.charAt(0));
                                            TextDrawable drawable = TextDrawable.builder()
                                                    .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                                            finalHolder.imgProfile.setVisibility(View.GONE);
                                            finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                            finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                        }

                                    }
                                } else {
                                    // Without a charity, the avatar shows the row's image, or the
                                    // oval_bg background when image is empty.
                                    Utils.write("=====IMG PROFILE: ELSE");
                                    finalHolder.imgProfiletxt.setVisibility(View.GONE);
                                    finalHolder.imgProfile.setVisibility(View.VISIBLE);

                                    finalHolder.tvUserName.setText(jsonList.get(position).getString("channel_name"));
                                    if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), finalHolder.imgProfile, R.drawable.oval_bg);
                                    } else {
                                        finalHolder.imgProfile.setBackgroundResource(R.drawable.oval_bg);
                                    }
                                }
                                Utils.write("=======IF CASE : Channel ID");

                            } else {
                                // No featured channel: the channel line is hidden and btnFollowing
                                // is used, except for charityid 42. Charity rows show charitylogo
                                // or a letter avatar. Other rows show image or, failing that, a
                                // letter avatar built from charityname.
                                Utils.write("=========ELSE CASE NO FEATURED");
                                finalHolder.llchannel.setVisibility(View.GONE);

                                if (charityid.equalsIgnoreCase("42")) {

                                    finalHolder.btnFollowing.setVisibility(View.GONE);
                                } else {

                                    finalHolder.btnFollowing.setVisibility(View.VISIBLE);
                                }
                                finalHolder.btnFollowingone.setVisibility(View.GONE);

                                if (!TextUtils.isEmpty(jsonList.get(position).getString("nscharityid")) &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("null") &&
                                        !jsonList.get(position).getString("nscharityid").equalsIgnoreCase("0")) {
                                    if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo")) && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), finalHolder.imgProfile, R.drawable.defaultpic);
                                        finalHolder.imgProfile.setVisibility(View.VISIBLE);
                                        finalHolder.imgProfiletxt.setVisibility(View.GONE);
                                    } else {
                                        if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {
                                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                                            if (!TextUtils.isEmpty(test)) {
                                                char first = test.charAt(0);
                                                TextDrawable drawable = TextDrawable.builder()
                                                        .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                                                finalHolder.imgProfile.setVisibility(View.GONE);
                                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                            } else {
                                                TextDrawable drawable = TextDrawable.builder()
                                                        .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                                                finalHolder.imgProfile.setVisibility(View.GONE);
                                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                            }
                                            Utils.write("color======" + jsonList.get(position).getString("color"));
                                        }
                                    }


                                } else {
                                    if (!TextUtils.isEmpty(jsonList.get(position).getString("image"))) {
                                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("image"), finalHolder.imgProfile, R.drawable.defaultpic);
                                        finalHolder.imgProfile.setVisibility(View.VISIBLE);
                                        finalHolder.imgProfiletxt.setVisibility(View.GONE);
                                        Utils.write("==============PRONT IF ");
                                    } else {
                                        if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {
                                            Utils.write("color======ELSE" + jsonList.get(position).getString("color"));

                                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                                            if (!TextUtils.isEmpty(test)) {
                                                char first = test.charAt(0);
                                                TextDrawable drawable = TextDrawable.builder()
                                                        .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                                                finalHolder.imgProfile.setVisibility(View.GONE);
                                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                            } else {
                                                TextDrawable drawable = TextDrawable.builder()
                                                        .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                                                finalHolder.imgProfile.setVisibility(View.GONE);
                                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                                            }


                                        }
                                    }

                                }

                            }

                            // A non-empty reposted_by switches the post into repost form. The text
                            // shows nscontent with no time prefix, and the repostedthis line names
                            // the reposter after the time.
                            if (!TextUtils.isEmpty(jsonList.get(position).getString("reposted_by"))) {
                                Utils.write("========IF CASE REPOSTED BY");
                                finalHolder.llreposted.setVisibility(View.VISIBLE);
                                String readmoretext = "";
                                if (!(jsonList.get(position).getString("nslivedatetime") + "-").equalsIgnoreCase("null")) {
                                    readmoretext = jsonList.get(position).getString("nslivedatetime") + "-";

                                }

                                String next = "<b><font color='#ffba53'>" + jsonList.get(position).getString("reposted_by") + "</font></b>";


                                // makeExpandable gets an empty prefix here, because in this form
                                // the time appears in the repostedthis line instead of before the
                                // text.
                                finalHolder.descnews.setText(StringEscapeUtils.unescapeJava("" + jsonList.get(position).getString("nscontent")));
                                finalHolder.descnews.invalidate();
                                finalHolder.descnews.makeExpandable(5, "", this, position, jsonList.get(position).optJSONArray("hashtagInfo"));
                                // The first story row bound in this fragment instance schedules
                                // one extra adapter refresh 500 ms later on the main thread, so
                                // the visible rows are bound a second time after the first layout.
                                // firstTimeReadMore limits this to a single refresh.
                                if (!firstTimeReadMore) {
                                    firstTimeReadMore = true;
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            myAdapter.notifyDataSetChanged(jsonList);
                                        }
                                    }, 500);
                                }
                                Utils.write("content====" + jsonList.get(position).getString("nscontent"));


                                // With total_news above 0, the line adds a count: time 2h,
                                // reposter R and total_news 3 give 2h-R and 3 other(s) reposted
                                // this, while at 0 it reads 2h-R reposted this. getInt throws when
                                // total_news is missing or not numeric, which ends binding for
                                // this row.
                                if (jsonList.get(position).getInt("total_news") > 0) {
                                    Utils.write("========ELSE CASE REPOSTED BY");
                                    finalHolder.repostedthis.setText(Html.fromHtml(jsonList.get(position).getString("nslivedatetime") + "-" + next + " and " + jsonList.get(position).getInt("total_news") + " other(s) reposted this"));

                                } else {
                                    finalHolder.repostedthis.setText(Html.fromHtml(jsonList.get(position).getString("nslivedatetime") + "-" + next + " reposted this"));
                                    Utils.write("========IF CASE REPOSTED BY");

                                }


                            } else {
                                // Without a reposter, the repost line is hidden and showText
                                // writes the time-prefixed text. The same one-time refresh is
                                // scheduled here, guarded by the same flag.
                                finalHolder.llreposted.setVisibility(View.GONE);
                                showText(finalHolder, position);
                                if (!firstTimeReadMore) {
                                    firstTimeReadMore = true;
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            myAdapter.notifyDataSetChanged(jsonList);
                                        }
                                    }, 500);
                                }
                            }
                        }
                        // Every story row starts with the overlay hidden, so a recycled view does
                        // not show an earlier row's thumb.
                        finalHolder.imgOverlay.setVisibility(View.GONE);
                        // Hands this adapter, the position, the overlay and the like icon to the
                        // image view; doubleTap below takes the same position and views.
                        finalHolder.imgnews.setmDoubleTapInterface(this, position, finalHolder.imgOverlay, finalHolder.likenews);
                        finalHolder.tvName.setText(jsonList.get(position).getString("nstitle"));
                        // total_likes is shown as the server sent it. The like tasks replace it in
                        // the row after each successful change.
                        finalHolder.txtcount.setText(jsonList.get(position).getString("total_likes"));
                        if (!TextUtils.isEmpty(jsonList.get(position).getString("image_url"))) {
                            try {
                                // defaultpic is set first, so a recycled view does not show the
                                // previous row's picture while the new one loads. The progress bar
                                // is passed along for the loader.
                                finalHolder.imgnews.setImageResource(R.drawable.defaultpic);
                                DownloadImageTask.loadImageFromURL_progress(getActivity(), jsonList.get(position).getString("image_url"), finalHolder.imgnews, R.drawable.defaultpic, finalHolder.progress);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            finalHolder.imgnews.setImageResource(R.drawable.defaultpic);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Project layout
                    finalHolder.descnews.setVisibility(View.GONE);
                    finalHolder.descnewsProjTv.setVisibility(View.VISIBLE);
                    finalHolder.projtitle.setVisibility(View.VISIBLE);
                    finalHolder.llreposted.setVisibility(View.GONE);
                    finalHolder.llchannel.setVisibility(View.GONE);
                    finalHolder.imgOverlay.setVisibility(View.GONE);
                    finalHolder.readMoreBtn.setVisibility(View.VISIBLE);
                    finalHolder.tvName.setVisibility(View.GONE);
                    finalHolder.sharinglayout.setVisibility(View.GONE);
                    finalHolder.btnFollowing.setVisibility(View.GONE);
                    finalHolder.tvUserName.setSingleLine(false);
                    // Project images get a fixed size, displayWidth wide and d tall, for example
                    // 1080 by 394. FIT_CENTER scales the whole picture to fit inside that box
                    // without cropping.
                    finalHolder.imgnews.getLayoutParams().height = d.intValue();
                    finalHolder.imgnews.getLayoutParams().width = displayWidth;
                    finalHolder.imgnews.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    finalHolder.imgOverlay.setVisibility(View.GONE);
                    finalHolder.imgnews.setmDoubleTapInterface(this, position, finalHolder.imgOverlay, finalHolder.likenews);

                    // The name line joins the bold gray time, the charity name in orange and the
                    // fixed project sentence into one HTML string. The name can wrap because
                    // setSingleLine(false) was set above.
                    String timeSt = "<b><font color='#595959'>" + jsonList.get(position).getString("nslivedatetime") + "</font></b>";

                    String next = "<b><font color='#FFB753'>" + jsonList.get(position).getString("charityname") + "</font></b>";
                    String textproj = "<b><font color='#595959'> has started a fundraising project.</font></b>";
                    finalHolder.tvUserName.setText(Html.fromHtml(timeSt + " - " + next + " " + textproj));

                    if (!TextUtils.isEmpty(jsonList.get(position).getString("charitylogo")) && !jsonList.get(position).getString("charitylogo").equalsIgnoreCase("null")) {
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(position).getString("charitylogo"), finalHolder.imgProfile, R.drawable.oval_bg);
                        finalHolder.imgProfile.setVisibility(View.VISIBLE);
                        finalHolder.imgProfiletxt.setVisibility(View.GONE);
                    } else {

                        if (!jsonList.get(position).getString("color").equalsIgnoreCase("null")) {

                            String test = jsonList.get(position).getString("charityname").toUpperCase();
                            if (!TextUtils.isEmpty(test)) {
                                char first = test.charAt(0);
                                TextDrawable drawable = TextDrawable.builder()
                                        .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(position).getString("color")));
                                finalHolder.imgProfile.setVisibility(View.GONE);
                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                            } else {
                                TextDrawable drawable = TextDrawable.builder()
                                        .buildRound("", Color.parseColor(jsonList.get(position).getString("color")));
                                finalHolder.imgProfile.setVisibility(View.GONE);
                                finalHolder.imgProfiletxt.setVisibility(View.VISIBLE);
                                finalHolder.imgProfiletxt.setImageDrawable(drawable);
                            }

                        }


                    }
                    finalHolder.projtitle.setText(jsonList.get(position).getString("projtitle"));
                    finalHolder.imgProfile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                // The project route reads charityid from the row, not nscharityid
                                // as the story route does, and always opens CharityProfileNew.
                                b.putString("message", jsonList.get(position).getString("charityid"));
                                Utils.write("friendid====" + jsonList.get(position).getString("nscharityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction2.replace(R.id.framelayout, name);
                            fragmentTransaction2.addToBackStack("charityprofile");
                            fragmentTransaction2.commit();


                        }
                    });

                    finalHolder.imgProfiletxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The letter avatar reuses the logo's handler through performClick, so
                            // both open the same screen.
                            finalHolder.imgProfile.performClick();
                        }
                    });

                    finalHolder.descnewsProjTv.setText(StringEscapeUtils.unescapeJava(jsonList.get(position).getString("projcontent")));
                    finalHolder.readMoreBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                // The project id is saved to preferences under SELECTED_PROJECT_ID
                                // before ProjectDetails opens, and NewsFeed reads the same key for
                                // project-mode feeds. home's is_Project_loaded flag is cleared on
                                // the way.
                                Utils.savePreferences(context, "SELECTED_PROJECT_ID", jsonList.get(position).getString("projid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                                    .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                            if (home != null) home.is_Project_loaded = false;
                            ProjectDetails name = new ProjectDetails();
                            fragmentTransaction2.replace(R.id.framelayout, name);
                            fragmentTransaction2.addToBackStack("charityprofile");
                            fragmentTransaction2.commit();
                        }
                    });
                    // An empty projimage keeps defaultpic. Otherwise defaultpic shows until the
                    // loader replaces it.
                    if (!TextUtils.isEmpty(jsonList.get(position).getString("projimage"))) {
                        finalHolder.imgnews.setImageResource(R.drawable.defaultpic);
                        DownloadImageTask.loadImageFromURL_progress(getActivity(), jsonList.get(position).getString("projimage"), finalHolder.imgnews, R.drawable.defaultpic, finalHolder.progress);
                    } else {
                        finalHolder.imgnews.setImageResource(R.drawable.defaultpic);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return row;
        }

        /**
         * Handles a double tap on a story image; project rows are ignored. An unliked post shows a
         * transparent overlay and, when online, sends LikeNews with Yes, whose success path shows
         * the thumb. An already liked post sends nothing; it only plays the thumb animation on the
         * overlay and hides it 200 ms later.
         */
        @Override
        public void doubleTap(int positon, ImageView imgOverlay, ImageView img) {
            Utils.write("====Position==" + positon + String.valueOf(jsonList.get(positon)));
            try {
                if (!jsonList.get(positon).getString("type").equalsIgnoreCase("project")) {
                    if ("No".equalsIgnoreCase(jsonList.get(positon).getString("is_liked"))) {
                        imgOverlay.setImageResource(R.drawable.transparent);
                        imgOverlay.setVisibility(View.VISIBLE);

                        if (cd.isConnectingToInternet()) {

                            new LikeNews(jsonList.get(positon).getString("nsid"), positon, imgOverlay, "Yes", img).execute();
                        } else {
                            Utils.showToast(getActivity(), "No Network Connection.");
                        }


                    } else {
                        imgOverlay.setImageResource(R.drawable.thumb_img);
                        imgOverlay.setVisibility(View.VISIBLE);
                        imgOverlay.startAnimation(anim);
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Utils.write("======Run ");
                                imgOverlay.setVisibility(View.GONE);
                            }
                        }, 200);
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the adapter's list reference with the given one before notifying, so the
         * fragment can hand over its jsonList after edits. Passing the same list again simply
         * refreshes.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonList1) {
            jsonList = jsonList1;
            // ArrayAdapter's notifyDataSetChanged tells the ListView to ask for the count and the
            // row views again.
            super.notifyDataSetChanged();

        }

        /**
         * An empty id opens SinglePost with the row as JSON text under singlepost and records the
         * position in firstItem. Any other id opens HashtagActivity with that id under repost_id
         * and leaves firstItem alone. Both screens go on the back stack as singlepost.
         */
        @Override
        public void clickReadFullStory(int position, String id) {

            if (id.isEmpty()) {
                firstItem = position;
                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                SinglePost name = new SinglePost();
                Bundle b = new Bundle();
                try {
                    b.putString("singlepost", jsonList.get(position).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                fragmentTransaction2.replace(R.id.framelayout, name);
                fragmentTransaction2.addToBackStack("singlepost");
                fragmentTransaction2.commit();
            } else {

                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                HashtagActivity name = new HashtagActivity();
                Bundle b = new Bundle();
                try {
                    b.putString("repost_id", id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                fragmentTransaction2.replace(R.id.framelayout, name);
                fragmentTransaction2.addToBackStack("singlepost");
                fragmentTransaction2.commit();
            }

        }

        /**
         * Views of one row, looked up once when the row is inflated and reused on every later bind
         * of that view.
         */
        public class ViewHolder {

            ImageView share, imgProfile, btnFollowing, btnFollowingone, imgProfilecharity, likenews, repost, imgProfiletxt;
            MyView imgnews;
            TextView tvUserName, tvUserchannel, tvNamenscharity, txtcount, tvName;
            ExpandableTextView descnews;
            public RelativeLayout sharinglayout;
            public TextView projtitle, descnewsProjTv;
            public Button readMoreBtn;
            public ImageView imgOverlay;
            public ProgressBar progress;
            TextView repostedthis;
            LinearLayout llchannel, llreposted;
        }
    }

    /**
     * Asynctask for sharing posts
     **/
    private class ShareAsync extends AsyncTask<String, Void, String> {
        /**
         * Reports a share to the SharePost endpoint. charityId holds the post's nsid as passed by
         * the share click, and it is sent as id with type post and sharedBy user. The reply's
         * status is read, but the list does not change.
         */
        String charityId = "";
        int pos;

        public ShareAsync(String charityid, int position) {
            charityId = charityid;
            this.pos = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // userid comes from saved preferences and is an empty string when none is stored.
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
                JSONObject response = new JSONObject(result);
                // A null or non-JSON result makes the JSONObject constructor throw. The catch
                // prints the exception, and the dismiss below still runs.
                response.getString("status");

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for unsubscribing a channel
     **/
    private class UnsubscribeChannel extends AsyncTask<String, Void, String> {
        /**
         * Unsubscribes from a channel. The id, either featuredArr's latest_featured_id or the
         * row's channelid, is posted with type channel to the UNSUBSCRIBED endpoint. On success
         * the feed reloads from page 1, and the server message is toasted whatever the status.
         */
        String charityId = "";
        int position;

        public UnsubscribeChannel(String charityid, int position) {
            charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("id", charityId));
            nameValuePair.add(new BasicNameValuePair("type", "channel"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.UNSUBSCRIBED);
            return SimpleHTTPConnection.sendByPOST(URL.UNSUBSCRIBED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login+UNSUBSCRIBED" + result);
            try {
                JSONObject response = new JSONObject(result);
                // status and message are both read before the check, so a reply without message
                // goes straight to the catch and shows no toast.
                String status = response.getString("status");
                String message = response.getString("message");
                // After a successful unsubscribe the feed reloads from page 1. The rows are cleared
                // first so the reload replaces them.
                if (status.equalsIgnoreCase("success")) {
                    if (cd.isConnectingToInternet()) {
                        jsonList.clear();
                        page_count = 1;
                        if (home != null && (getArguments() == null || !getArguments().containsKey("projInfo"))) home.is_story_loaded = false;
                        // NewsFeed.onPreExecute runs inside execute and shows this same dialog, so
                        // the dismiss at the end of this method also hides the reload's dialog
                        // while the reload is still running.
                        new NewsFeed().execute();
                    } else {
                        Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                    }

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
     * Asynctask for unsetcharityone
     **/
    private class Unsetcharityone extends AsyncTask<String, Void, String> {
        /**
         * Posts userid and charityid to unset_charity_support, ends any running refresh animation
         * and toasts the server message for either status. Unlike Unsetcharity, it leaves the list
         * unchanged.
         */
        String charityId = "";
        int position;

        public Unsetcharityone(String charityid, int position) {
            charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login+SET CHARITY" + result);
            // Stops the pull-to-refresh spinner in case a refresh was under way when the reply
            // arrived.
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
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for unsetting charity
     **/
    private class Unsetcharity extends AsyncTask<String, Void, String> {
        /**
         * Same request as Unsetcharityone, but a success also clears the rows, resets page_count
         * and the loaded flag, and fetches page 1 again when online. The message is toasted either
         * way.
         */
        String charityId = "";
        int position;

        public Unsetcharity(String charityid, int position) {
            charityId = charityid;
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
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login Stories+" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                String msg = response.getString("message");

                if (status.equalsIgnoreCase("success")) {
                    if (cd.isConnectingToInternet()) {
                        jsonList.clear();
                        page_count = 1;
                        // The loaded flag is cleared only for the general feed, as in
                        // start_service, so project mode never changes HomeActivity's story state.
                        if (home != null && (getArguments() == null || !getArguments().containsKey("projInfo"))) home.is_story_loaded = false;
                        new NewsFeed().execute();
                    } else {
                        Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                    }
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
     * Asynctask for reporting a post
     **/
    private class ReportPost extends AsyncTask<String, Void, String> {
        /**
         * Reports the post whose nsid is held in charityId to the REPORTPOST endpoint and shows
         * the server's message for any status. The list itself does not change.
         */
        String charityId = "";
        int position;

        public ReportPost(String charityid, int position) {
            charityId = charityid;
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
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for removing a repost
     **/
    private class UnRepostNews extends AsyncTask<String, Void, String> {
        /**
         * Removes a repost by posting the nsid with flag 1 to REPOSTNEWS; RepostNews uses the same
         * endpoint with flag 0.
         */
        String charityId = "";
        int position;
        ImageView img;

        public UnRepostNews(String charityid, int position, ImageView repost) {
            charityId = charityid;
            this.position = position;
            img = repost;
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
                // The reply must carry is_reposted even when it is not a success, because a
                // missing key throws here before status is checked.
                String like_status = response.getString("is_reposted");
                if (status.equalsIgnoreCase("success")) {
                    img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    // On success the icon bounces and the row takes the server's is_reposted
                    // value. The refresh then re-binds the rows, so getView picks the matching
                    // icon.
                    jsonList.get(position).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for reposting news
     **/
    private class RepostNews extends AsyncTask<String, Void, String> {
        /**
         * Creates a repost by posting the nsid with flag 0 to REPOSTNEWS. A success status bounces
         * the tapped icon and stores the server's is_reposted value in the row before the adapter
         * refreshes.
         */
        String charityId = "";
        int position;
        ImageView img;

        public RepostNews(String charityid, int position, ImageView repost) {
            charityId = charityid;
            this.position = position;
            img = repost;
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
                    img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    jsonList.get(position).put("is_reposted", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for unliking news
     **/
    private class UnLikeNews extends AsyncTask<String, Void, String> {
        /**
         * Sends likestatus 0 for the post to LIKENEWS. Success here is a status of true, not
         * success as in the repost and unsubscribe replies.
         */
        String charityId = "";
        int position;
        ImageView likenews;

        public UnLikeNews(String charityid, int position, ImageView likenews) {
            charityId = charityid;
            this.position = position;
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
                // total_likes and is_liked are read before the status check, so a reply missing
                // either field changes nothing.
                totalLike = response.getString("total_likes");
                String like_status = response.getString("is_liked");
                if (status.equalsIgnoreCase("true")) {

                    totalLike = response.getString("total_likes");
                    // The row takes the new count and flag, the refresh redraws the icon and
                    // count, and then the like icon bounces.
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);
                    likenews.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();

        }
    }

    /**
     * Asynctask for liking posts
     **/
    private class LikeNews extends AsyncTask<String, Void, String> {
        /**
         * Sends likestatus 1 to LIKENEWS. hideLikeImg picks the feedback: No, from the like
         * button, bounces the like icon held in imageView, while any other value, such as Yes from
         * a double tap, shows the thumb in the overlay img with the enlarge animation. Either way,
         * img is hidden 200 ms later.
         */
        String charityId = "";
        String hideLikeImg = "";
        int position;
        ImageView img;
        ImageView imageView;

        public LikeNews(String charityid, int position, ImageView img, String no, ImageView imageView) {
            charityId = charityid;
            this.position = position;
            this.img = img;
            this.hideLikeImg = no;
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
                String like_status = response.getString("is_liked");
                // As in the unlike task, success is a status of true.
                if (status.equalsIgnoreCase("true")) {
                    totalLike = response.getString("total_likes");


                    Utils.write("======IF HIDESTATUS");
                    if (!(hideLikeImg.equalsIgnoreCase("No"))) {
                        img.setImageResource(R.drawable.thumb_img);
                        img.setVisibility(View.VISIBLE);
                        img.startAnimation(anim);
                    } else {
                        imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bounce));
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.write("======Run ");
                            img.setVisibility(View.GONE);
                        }
                    }, 200);

                    // The row's total_likes and is_liked come from the reply, so the next bind
                    // shows the server's count rather than a local increment.
                    jsonList.get(position).put("total_likes", totalLike);
                    jsonList.get(position).put("is_liked", like_status);
                    myAdapter.notifyDataSetChanged(jsonList);

                    Utils.write("likenews=====");

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    /**
     * Asynctask for the news feed
     **/
    private class NewsFeed extends AsyncTask<String, Void, String> {
        /**
         * Fetches one page of posts for page_count and installs it. Project mode posts to the
         * project endpoint with the saved SELECTED_PROJECT_ID, and the general feed uses the news
         * feed endpoint; every call sends userid and page_no.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setCancelable(false) means the back key cannot close the dialog; only a dismiss in
            // onPostExecute does.
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // Project mode is decided by the projInfo argument here and again in onPostExecute.
            // projid comes from SELECTED_PROJECT_ID, which the project card's read-more button
            // writes.
            if (getArguments() != null && getArguments().containsKey("projInfo")) {
                urlService = URL.GetPOstProject;
                Utils.write("========" + getArguments().getString("projInfo"));
                nameValuePair.add(new BasicNameValuePair("projid", Utils.getSavedPreferences(context, "SELECTED_PROJECT_ID", "")));
            } else {
                urlService = URL.NEWSFEED;
            }
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            Utils.write("userID=====" + Utils.getSavedPreferences(context, "userid", ""));
            // page_no is sent as text, so page_count 3 becomes the string 3.
            nameValuePair.add(new BasicNameValuePair("page_no", "" + page_count));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + urlService);
            return SimpleHTTPConnection.sendByPOST(urlService, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login+Stories" + result);
            if (newsfeed.isRefreshing()) {
                newsfeed.onRefreshComplete();
            }

            // On page 1 the rows are replaced rather than appended; every later page appends to
            // what is already there.
            if (page_count == 1) {
                jsonList.clear();
            }
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                // Only a success status marks the general feed as loaded in HomeActivity and adds
                // rows. Any other status sets iscomplete, which stops load-more until a successful
                // page with rows clears it.
                if (status.equalsIgnoreCase("success")) {

                    newsfeed.setVisibility(View.VISIBLE);
                    if (home != null && (getArguments() == null || !getArguments().containsKey("projInfo"))) home.is_story_loaded = true;
                    dataArray = response.getJSONArray("data");
                    // Rows are appended in the server's order. Page 2 with 10 rows after a page 1
                    // of 10 gives 20 rows, so the next time the end is reached, page 3 is
                    // requested.
                    if (dataArray.length() > 0) {
                        iscomplete = false;
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonList.add(dataArray.getJSONObject(i));
                        }
                    }

                } else {

                    Utils.write("========ELSE CASE FAIl ");
                    iscomplete = true;
                }
                Utils.write("adapter value" + myAdapter + "===FIRST ITWM  :" + firstItem);
                // The adapter is installed in one of three ways: created when none exists; rebuilt
                // with staParcelable restored when in_not_null_adapter is yes after a resume; and
                // otherwise only notified, so appended rows keep the scroll position.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);

                    firstItem = 0;
                    Utils.write("=======IF myAdapter == null");
                } else if (in_not_null_adapter != null && in_not_null_adapter.equalsIgnoreCase("yes")) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    newsfeed.setAdapter(myAdapter);
                    newsfeed.getRefreshableView().onRestoreInstanceState(staParcelable);
                    firstItem = 0;
                    Utils.write("=======IF in_not_null_adapter != null == null");
                } else {
                    Utils.write("========= notifyDataSetChanged");

                    myAdapter.notifyDataSetChanged(jsonList);
                }


                Utils.write("=============JSON" + jsonList.size());
                // An empty list shows the no-record label and leaves newsfeed's visibility as it
                // was. Any rows hide the label and show the list.
                if (jsonList.size() == 0) {
                    Utils.write("=============LIST INVISIBLE IF");
                    mNoRecordTextView.setVisibility(View.GONE);
                    mNoRecordTextView.setVisibility(View.VISIBLE);
                } else {
                    newsfeed.setVisibility(View.VISIBLE);
                    mNoRecordTextView.setVisibility(View.GONE);
                    LayoutInflater myinflater = getActivity().getLayoutInflater();
                    ViewGroup myHeader = (ViewGroup) myinflater.inflate(R.layout.no_record_layout, newsfeed, false);
                    // Remove the no-record header from the ListView
                    newsfeed.getRefreshableView().removeHeaderView(myHeader);
                    Utils.write("=============LIST VISIBLE IF");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed after all parsing, including when an exception was caught
            // above.
            dialog.dismiss();
        }
    }
}
