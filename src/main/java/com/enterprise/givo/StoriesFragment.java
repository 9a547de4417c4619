/*
 * Shows a paged feed of JSON news items in a pull-to-refresh list, and lets the user delete a post
 * or share an image of its row. MyStoriesAsync posts the current page_count, then appends the
 * returned items to jsonarr. jsonarr is the list that the adapter draws and that
 * DeleteServiceAsync removes from by index, so every row position is an index into it. Sharing
 * runs showDialog → sharePostFb → saveBitmap → addPermission → (optional permission round trip) →
 * initialize. initialize captures the row into myBitmap, writes it as a PNG in the background,
 * stores filePath, and dispatches on the platform key to a share intent. makeTextViewResizable and
 * addClickablePartTextViewResizable collapse and expand a TextView behind a clickable toggle text.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesFragment extends Fragment {

    HomeActivity activity;
    ProgressDialog progressDialog;
    Activity context;
    View rootView;
    PullToRefreshListView lst_newsfeed;
    CustumAdapter adapter;
    ConnectionDetector cd;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * 1-based page number sent as page_no. It is reset to 1 on refresh and on creation when
     * online, and is raised by one when the last row becomes visible after a full page.
     */
    private int page_count = 1;
    /**
     * True while a page request is running and after the server returns an empty page. While true,
     * the last-item listener does not advance page_count.
     */
    boolean iscomplete = false;
    /**
     * Backing list shared by the adapter, the loader and the delete task. Positions tagged on rows
     * and captured by DeleteServiceAsync are indices into this list, so removing or inserting
     * items shifts them.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * Snapshot of the row being shared. It is written here on the main thread and read by the
     * background task in initialize. Because it is static, every instance of the fragment shares
     * the same bitmap.
     */
    public static Bitmap myBitmap;
    /**
     * Index and news id of the row whose menu was last opened, set by the row click handler in
     * getView.
     */
    int removePostion;
    String newsId;
    /**
     * Saved by addPermission so that onRequestPermissionsResult can resume the share with the same
     * row and platform after the permission prompt.
     */
    View shareView;
    String platform;
    private String filePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        context = getActivity();
        // The cast requires the host activity to be a HomeActivity; any other host throws
        // ClassCastException here.
        activity = (HomeActivity) context;
        progressDialog = new ProgressDialog(context);
        cd = new ConnectionDetector(context);
        lst_newsfeed = (PullToRefreshListView) rootView.findViewById(R.id.lst_newsfeed);
        emptyView = (LinearLayout) rootView.findViewById(R.id.emptyView);

        // A pull gesture starts again from the first page. It clears jsonarr so the next load
        // replaces the feed instead of appending to it.
        lst_newsfeed.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                jsonarr.clear();
            }
        });
        lst_newsfeed.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    // The page number only advances when the list holds a whole number of 10-item
                    // pages. For example, 20 items moves page_count to 3, while 15 items leaves it
                    // unchanged because the last page came back short.
                    if (jsonarr.size() % 10 == 0) {
                        page_count++;
                    }
                }
            }
        });
        // When offline, only a toast is shown and the paging state keeps its field defaults.
        if (cd.isConnectingToInternet()) {
            page_count=1;
            jsonarr.clear();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
        }
        return rootView;
    }

    //show dialog
    public void showDialog(final int removePostion, final String nId, final View row) {
        // Opens a title-less dialog with a transparent background that offers delete or share for
        // one row. row is the list item view that will be captured as an image if the user chooses
        // share.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.delete_dialog);
        final TextView cancel = (TextView) builder.findViewById(R.id.cancel_button);
        final Button deleteBtm = (Button) builder.findViewById(R.id.deleteBtm);
        final Button shareBtn = (Button) builder.findViewById(R.id.shareBtn);

        deleteBtm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This dialog is dismissed before the confirmation dialog opens, so only one
                // dialog is on screen at a time.
                builder.dismiss();
                showDialogDelete(removePostion, nId);
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the platform picker for the same row view that was passed in.
                sharePostFb(row);
                builder.dismiss();
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Stores the view and platform key in fields first, so the permission callback can pick them
     * up. On API 23 and above, if write access to external storage is missing, it requests the
     * permission and returns without sharing; otherwise it goes straight to initialize.
     */
    private void addPermission(View shareview, String platform) {
        this.platform = platform;
        this.shareView = shareview;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            boolean canWrite = getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!canWrite) {
                getActivity().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                initialize(shareview, platform);
            }
        } else {
            initialize(shareview, platform);
        }
    }

    /**
     * Resumes the share with the stored shareView and platform when access is granted. Only the
     * first grant result is checked because the request asks for a single permission. A denial is
     * just logged.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize(shareView, platform);
                } else {
                    Log.e("Permission", "Denied");
                }
                break;
        }
    }

    // Renders the row into a bitmap, saves it as a PNG and hands it to the chosen platform
    private void initialize(final View shareview, final String platform) {
        // Copies the row's drawing cache into a new bitmap so it stays valid after the cache
        // changes. If creating the bitmap throws, the exception is caught here and myBitmap keeps
        // whatever value it already had.
        try {
            shareview.setDrawingCacheEnabled(true);
            shareview.buildDrawingCache(true);
            myBitmap = Bitmap.createBitmap(shareview.getDrawingCache());
            Utils.write("====bitmap" + myBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The file write runs on a background thread. The out and imagepath fields carry its
            // results to onPostExecute, which runs back on the main thread.
            new AsyncTask<Void, Void, Void>() {
                FileOutputStream out;
                public File imagepath;

                @Override
                protected Void doInBackground(Void... params) {
                    // Files are written straight into the root of external storage. The directory
                    // is created only if it is absent.
                    File dir = new File(Environment.getExternalStorageDirectory() + "/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Each share gets a new file named from the current time in milliseconds; for
                    // example, 1000 would give GIVO1000.png. Earlier files are not removed.
                    imagepath = new File(dir, "GIVO" + new Date().getTime() + ".png");
                    try {
                        out = new FileOutputStream(imagepath);
                        // PNG is lossless, so the quality value of 80 has no effect on the output.
                        // If myBitmap is null, an empty file is left in place.
                        if (myBitmap != null) myBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // A null stream means the file could not be opened. In that case the share
                    // stops here without telling the user.
                    if (out == null) {
                        return;
                    }
                    try {
                        // The stream is flushed and closed on the main thread only after the
                        // background write has finished.
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Utils.write("filePath====" + imagepath.getAbsolutePath());
                    // filePath must be set before the dispatch below, because the intent builders
                    // read the field, not a parameter.
                    filePath = imagepath.getAbsolutePath();

                    // The platform checks are separate if statements. The keys are distinct, so at
                    // most one branch runs for a given key.
                    if (platform.equalsIgnoreCase("facebook")) {
                        // Either of the two listed packages counts as installed. If neither is
                        // found, a toast is shown instead.
                        if (toCheckAppIsInstalled("com.facebook.orca") || toCheckAppIsInstalled("com.facebook.katana") == true) {
                            Utils.write("====iniffacebook");
                            final Intent myIntent;
                            // This platform does not use a system chooser. The path and key are
                            // handed to ShareToSocial as extras, together with fixed "content" and
                            // "from" values.
                            myIntent = new Intent(getActivity(), ShareToSocial.class);
                            myIntent.putExtra("platform", platform);
                            myIntent.putExtra("imagevalue", filePath);
                            myIntent.putExtra("content", "content");
                            myIntent.putExtra("from", "fragment");
                            startActivity(myIntent);
                        } else {
                            Utils.write("====inelsefacebook");
                            Utils.showToast(getActivity(), "Install application first.");
                        }
                    }
                    if (platform.equalsIgnoreCase("twitter")) {
                        if ((toCheckAppIsInstalled("com.twitter.android") == true)) {
                            Utils.write("====iniftwitter");
                            twitter("com.twitter.android");
                        } else {
                            Utils.write("====inelsetwitter");
                            Utils.showToast(getActivity(), "Install application first.");
                        }
                    }
                    // No install check is made here. whatsapp() simply does nothing when no
                    // matching activity resolves.
                    if (platform.equalsIgnoreCase("whatsapp")) {
                        whatsapp("com.whatsapp");
                    }
                    if (platform.equalsIgnoreCase("wechat")) {
                        // This key reuses the same intent builder with a different package name.
                        whatsapp("com.tencent.mm");
                    }
                    if (platform.equalsIgnoreCase("weibo")) {
                        weiboSharing("com.sina.weibo");

                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Public entry point for sharing. It always goes through the permission check before any file
     * is written.
     */
    public void saveBitmap(View shareview, String platform) {
        addPermission(shareview, platform);
    }


    private void twitter(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type
                    // This is a substring test, so any package or activity whose name contains
                    // nameApp is included, not only an exact match.
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    // The first matching intent becomes the chooser's main target and the rest are
                    // offered as extra initial intents. When nothing matched, no activity is
                    // started.
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same matching and chooser logic as twitter. It serves two platform keys, each passing its
     * own package name.
     */
    private void whatsapp(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same matching and chooser logic as twitter, used for the "weibo" key.
     */
    private void weiboSharing(String nameApp) {
        try {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/*"); // put here your mime type
                    if (info.activityInfo.packageName.toLowerCase().contains(nameApp) || info.activityInfo.name.toLowerCase().contains(nameApp)) {
                        Uri myUri = Uri.parse("file://" + filePath);
                        targetedShare.putExtra(Intent.EXTRA_STREAM, myUri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() > 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when PackageManager finds the package. NameNotFoundException is the only
     * case that yields false.
     */
    private boolean toCheckAppIsInstalled(String providername) {
        boolean app_installed = false;
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(providername, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //share to social media
    public void sharePostFb(final View row) {
        // Builds the platform picker. Each icon is shown only when its package (or, for the first
        // icon, either of two packages) is installed. Clicking an icon starts saveBitmap for the
        // same row with that platform's key, then closes the picker.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.sharinglayout);
        final ImageView fbIcon = (ImageView) builder.findViewById(R.id.fbIccon);
        ImageView twiiterIcon = (ImageView) builder.findViewById(R.id.twitterIcon);
        ImageView wechatIcon = (ImageView) builder.findViewById(R.id.wechatIcon);
        ImageView whatsappIcon = (ImageView) builder.findViewById(R.id.whatsppIcon);
        TextView cancel = (TextView) builder.findViewById(R.id.cancelTv);
        ImageView weiboIcon = (ImageView) builder.findViewById(R.id.weiboIcon);
        // Visibility is decided once, when the picker opens. An app installed while the dialog is
        // open does not appear.
        if ((toCheckAppIsInstalled("com.facebook.orca") == true) || (toCheckAppIsInstalled("com.facebook.katana") == true)) {
            fbIcon.setVisibility(View.VISIBLE);
        } else {
            fbIcon.setVisibility(View.GONE);
        }
        if (toCheckAppIsInstalled("com.twitter.android") == true) {
            twiiterIcon.setVisibility(View.VISIBLE);
        } else {
            twiiterIcon.setVisibility(View.GONE);
        }

        if (toCheckAppIsInstalled("com.whatsapp") == true) {
            whatsappIcon.setVisibility(View.VISIBLE);
        } else {
            whatsappIcon.setVisibility(View.GONE);
        }

        if (toCheckAppIsInstalled("com.tencent.mm") == true) {
            wechatIcon.setVisibility(View.VISIBLE);
        } else {
            wechatIcon.setVisibility(View.GONE);
        }
        if (toCheckAppIsInstalled("com.sina.weibo") == true) {
            weiboIcon.setVisibility(View.VISIBLE);
        } else {
            Utils.write("=======IFCASEWEIBO");
            weiboIcon.setVisibility(View.GONE);
            Utils.write("=======ElseCaseWeibo");
        }


        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();
            }
        });

        fbIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveBitmap(row, "facebook");
                builder.dismiss();
            }
        });

        whatsappIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveBitmap(row, "whatsapp");
                builder.dismiss();
            }
        });

        twiiterIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveBitmap(row, "twitter");
                builder.dismiss();
            }
        });

        wechatIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveBitmap(row, "wechat");
                builder.dismiss();
            }
        });
        weiboIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveBitmap(row, "weibo");
                builder.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    //Show Dialog Delete
    public void showDialogDelete(final int removePostion, final String nId) {

        // Asks the user to confirm deleting the post. All its labels are set in code, which
        // overrides whatever the shared default_dialog layout contains.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.defaul_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("Delete");
        headerTV.setText("Do you want to delete this post?");
        doneTv.setText("Yes");
        cancelTv.setText("Cancel");

        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                builder.dismiss();

            }
        });

        doneTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                builder.dismiss();
                // Connectivity is checked at the moment of confirmation, not when the dialog
                // opened.
                if (cd.isConnectingToInternet()) {
                    try {
                        Utils.write("-=====PostionDelete" + removePostion + nId);
                        // removePostion was captured when the row menu opened. If jsonarr changed
                        // since then, the index may point to a different item.
                        DeleteServiceAsync delAsync = new DeleteServiceAsync(removePostion, nId);
                        delAsync.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
                }
            }

        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //DeleteServiceAsync
    private class DeleteServiceAsync extends AsyncTask<String, Void, String> {
        /**
         * Posts the news id as "nsid" and, when the response status is "true", removes entry pos
         * from jsonarr and installs a new adapter. A blocking, non-cancelable dialog stays up from
         * onPreExecute until onPostExecute.
         */
        ProgressDialog pdialog;
        int pos;
        String serviceId;

        DeleteServiceAsync(int position, String serviceId) {
            this.pos = position;
            this.serviceId = serviceId;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(false);
            pdialog.show();
        }

        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("nsid", serviceId));
            Utils.write("-=====NameValue" + nameValuePairs + URL.unset_charity_support);
            // Returns the raw response text, which onPostExecute parses as JSON.
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePairs);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+deletservice" + result);
            try {
                // A null or non-JSON result throws here and is caught, so nothing is removed. The
                // progress dialog is still dismissed because dismiss comes after the try.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if ("true".equalsIgnoreCase(status)) {
                    // This is remove(int), so the entry is removed by index, not by value.
                    jsonarr.remove(pos);
                    // A new adapter over the same list forces the ListView to redraw every row.
                    adapter = new CustumAdapter(context, jsonarr);
                    lst_newsfeed.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdialog.dismiss();
        }
    }

    /**
     * Loads one feed page by posting a fixed userid "0" and page_count as page_no, then merges the
     * returned items into jsonarr and rebinds the list.
     */
    class MyStoriesAsync extends AsyncTask<Void, Void, String> {
        String str = "";

        public MyStoriesAsync(String clear) {
            this.str = clear;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            // The flag is set before the request so that scrolling to the end during the load
            // cannot advance page_count.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... voids) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userid", "0"));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            Utils.write("-=====NameValue" + nameValuePairs + URL.Login);
            return SimpleHTTPConnection.sendByPOST(URL.Login, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            Utils.write("==Home_List======" + s);
            super.onPostExecute(s);
            // The dialog is shared with the fragment, so it is dismissed only when it is actually
            // showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (s != null) {
                // Page 1 replaces the list and later pages append to it. A refresh therefore never
                // duplicates earlier items.
                if (page_count == 1) {
                    jsonarr.clear();
                }
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsondata = json.getJSONArray("data");
                        // Items are read from the second element of "data". For example, data =
                        // [x, [a, b, c]] appends a, b and c and clears iscomplete.
                        if (jsondata.getJSONArray(1).length() > 0) {
                            for (int i = 0; i < jsondata.getJSONArray(1).length(); i++) {
                                jsonarr.add(jsondata.getJSONArray(1).getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            // An empty page marks the feed as finished. The empty placeholder
                            // appears only when no items have been loaded at all.
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                Utils.write("=====ELseCaseResult");
                                View vv = rootView.findViewById(R.id.emptyView);
                                emptyView.setVisibility(View.VISIBLE);
                                lst_newsfeed.setEmptyView(vv);
                            }
                        }

                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        if (adapter == null) {
                            // A new adapter is bound after every successful page, whether or not
                            // one already existed.
                            adapter = new CustumAdapter(context, jsonarr);
                            lst_newsfeed.setAdapter(adapter);
                        } else {
                            adapter = new CustumAdapter(context, jsonarr);
                            lst_newsfeed.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The refresh indicator is reset for any non-null response, including one whose
                // JSON failed to parse.
                lst_newsfeed.onRefreshComplete();
            }
        }
    }

    //Adapter for the list view
    public class CustumAdapter extends ArrayAdapter<Void> {
        /**
         * Counts and rows are read from the JSONObject list passed in, not from ArrayAdapter's own
         * storage, so the list must not be replaced without calling notifyDataSetChanged(list).
         */
        Context context;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.activity_country_list);
            this.context = con;
            this.json = json;
        }

        /**
         * The row count follows the external list, so rows appear or disappear as soon as that
         * list changes and the view redraws.
         */
        public int getCount() {
            return json.size();
        }

        /**
         * Swaps in a new backing list, then asks the ListView to redraw.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.json = jsonarr;
            notifyDataSetChanged();
        }

        /**
         * The row id is simply its position, so ids shift when items are removed.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * A single holder field is reused across calls. It is reset at the start of every getView
         * and points at the current row's views only during that call.
         */
        private Holder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            holder = null;
            // New rows are inflated and their child views cached in a Holder stored as the view's
            // tag. Recycled rows fetch that Holder back instead of searching for the children
            // again.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(getActivity(), R.layout.inflate_product_list, null);
                holder = new Holder();
                holder.newsLogo = (ImageView) convertView.findViewById(R.id.newsLogo);
                holder.dialogImg = (ImageView) convertView.findViewById(R.id.dialogImg);
                holder.newsImage = (ImageView) convertView.findViewById(R.id.newsImage);
                holder.newsTitle = (TextView) convertView.findViewById(R.id.newsTitle);
                holder.newsLocationTv = (TextView) convertView.findViewById(R.id.newsLocationTv);
                holder.detailsTv = (TextView) convertView.findViewById(R.id.detailsTv);
                holder.likeTv = (TextView) convertView.findViewById(R.id.likeTv);
                holder.postTv = (TextView) convertView.findViewById(R.id.postTv);
                holder.shareTv = (TextView) convertView.findViewById(R.id.shareTv);
                holder.dialogImg = (ImageView) convertView.findViewById(R.id.dialogImg);
                holder.projectLl = (LinearLayout) convertView.findViewById(R.id.projectLl);
                holder.newsLl = (LinearLayout) convertView.findViewById(R.id.newsLl);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            try {
                // Rows are filled only when their "type" is "news". That branch shows the news
                // layout and hides the project layout.
                if ("news".equalsIgnoreCase(json.get(position).getString("type"))) {
                    holder.projectLl.setVisibility(View.GONE);
                    holder.newsLl.setVisibility(View.VISIBLE);
                    holder.newsTitle.setText(json.get(position).getString("charity_name"));
                    holder.newsLocationTv.setText(json.get(position).getString("Title"));
                    // The hours value is wrapped in bold grey font markup and joined to the
                    // content with " - ". For example, "3 hrs" and "Hello" become a bold grey "3
                    // hrs " followed by " - Hello".
                    String next = "<font color='#949494'><b>" + json.get(position).getString("newsinsertioninhours") + " </b></font>";
                    holder.detailsTv.setText(Html.fromHtml(next + " - " + json.get(position).getString("content")));

                    if (!TextUtils.isEmpty(json.get(position).getString("charity_logo"))) {
                    }
                    if (!TextUtils.isEmpty(json.get(position).getString("image_url"))) {
                    }
                    // The row index is stored on the title view and the whole row view is stored
                    // on the menu image, so the click handler can recover both from the clicked
                    // view.
                    holder.newsTitle.setTag(position);
                    convertView.setDrawingCacheEnabled(true);
                    holder.dialogImg.setTag(convertView);
                    holder.dialogImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The title is found through the clicked image's direct parent, so
                            // both views must share that parent in the row layout.
                            TextView view = (TextView) ((View) v.getParent()).findViewById(R.id.newsTitle);
                            removePostion = (int) view.getTag();
                            View row = (View) v.getTag();
                            try {
                                // If the item has no "newsid", the JSONException is swallowed and
                                // no dialog opens.
                                newsId = json.get(removePostion).getString("newsid");
                                showDialog(removePostion, newsId, row);
                            } catch (JSONException e) {
                            }
                        }
                    });

                    // Any missing or non-numeric count throws, is caught below, and leaves the
                    // remaining fields of this row unset.
                    holder.likeTv.setText(json.get(position).getString("totallike"));
                    holder.shareTv.setText("" + json.get(position).getInt("totalshare"));
                    holder.postTv.setText("" + json.get(position).getInt("totalshare"));
                    Utils.write("=====NEws");
                    holder.dialogImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches child views of one row layout, covering both the news and the project variants.
         */
        public class Holder {
            TextView project_name;
            TextView projectTitle;
            TextView projectDescTv;
            ImageView projectImage;
            LinearLayout projectLl;
            public LinearLayout llRound;
            Button readmoreBtn;
            TextView newsTitle, newsLocationTv, detailsTv;
            TextView likeTv, postTv, shareTv;
            ImageView newsImage, newsLogo, charityImage, dialogImg;
            LinearLayout newsLl;
        }
    }

    //MakeTextViewResizable
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, final boolean viewMore) {

        // The full text is set first so the layout can measure its true line count.
        tv.setText(query);

        // The original text is stored in the tag only on the first call. Later toggles restore the
        // full text from it, even after the visible text was cut short.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        // Line counts and line ends are only known after layout, so the work waits for the next
        // global layout pass.
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                int lineEndIndex;
                ViewTreeObserver obs = tv.getViewTreeObserver();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself at once so that each call runs only for a single
                    // layout pass. Calling setText below triggers further layouts.
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
                // Text of five lines or fewer is left unchanged and gets no toggle, whatever
                // maxLine is.
                if (tv.getLineCount() <= 5) {
                    Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                } else {
                    Utils.write("===countmakeTextViewResizable" + tv.getLineCount());
                    // Collapse path, used when maxLine is positive and the text reaches it. Text
                    // is cut at the end of line maxLine, leaving room for "... " plus the toggle
                    // text.
                    if (maxLine > 0 && tv.getLineCount() >= maxLine) {

                        lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        Utils.write("==lineEndIndex..2.." + lineEndIndex);

                        String text;
                        if (viewMore) {
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 7)) + "... " + expandText;
                        } else {
                            // for less
                            text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length())) + " " + expandText;
                        }

                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        // The plain string is replaced by a spannable copy in which the toggle
                        // text is clickable. LinkMovementMethod is what lets clicks reach the
                        // ClickableSpan.
                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    } else {

                        // Expanded path, taken when maxLine is negative, as with the -5 used after
                        // expanding. All lines are kept and the toggle text is appended after the
                        // last line's end.
                        lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                        Utils.write("==lineEndIndex..3.." + lineEndIndex);
                        String text;
                        if (viewMore) {
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        } else {
                            // for less
                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        }

                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText, viewMore), TextView.BufferType.SPANNABLE);
                    }
                }
            }
        });

    }

    //addClickablePartTextViewResizable
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query, final String strSpanned, final TextView tv, final int maxLine, final String spanableText, final boolean viewMore) {
        // Makes the first occurrence of spanableText in strSpanned clickable, bold and coloured.
        // If the toggle text does not appear, an unstyled builder is returned.
        SpannableStringBuilder ssb = new SpannableStringBuilder(strSpanned);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        // indexOf finds the first match, so if the body text itself contains the toggle text, that
        // earlier spot gets the spans instead of the appended toggle.
        if (strSpanned.contains(spanableText)) {


            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    // When viewMore is true, a click expands: it restores the full text from the
                    // tag and re-runs with maxLine -5 and viewMore false, which selects the
                    // keep-all branch. Otherwise it collapses back to five lines with viewMore
                    // true.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, -5, getResources().getString(R.string.regular), false);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.color_txtgrey));
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, 5, getResources().getString(R.string.regular), true);
                        tv.setTextColor(ContextCompat.getColor(context, R.color.color_txtgrey));
                    }


                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The clickable text is drawn underlined in grey. The spans added after this
                    // one also set its colour and weight.
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(context, R.color.color_txtgrey));
                }

            }, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_bg)), strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText)
                    + spanableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bold span is inclusive at both ends, so characters typed at its edges would also
            // be bold. The other two spans are exclusive.
            ssb.setSpan(boldSpan, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText)
                    + spanableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }
}
