/*
 * Shows a paged, pull-to-refresh list of suggested charities fetched by POST, and lets the user
 * subscribe or unsubscribe to each one. SuggestedCharityTask fetches one page per run.
 * Pull-to-refresh and loadData reset page to 1, and reaching the last row adds one. onPostExecute
 * appends the rows to jsonList and copies them into homeActivity.jsonList_suggested, so a
 * recreated view can restore the rows and page without a new request. MyAdapter builds each row
 * from a name, a collapsible description (makeTextViewResizable) and a logo or letter avatar. The
 * row's subscribe button runs SetCharity at once, or after the showsubscribe confirmation when
 * already subscribed. A broadcast receiver, registered in onResume and removed in onPause, scrolls
 * the list back to the top.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class Suggested_Fragment extends Fragment {
    Activity context;
    ImageView filtericon;
    ConnectionDetector cd;
    /**
     * One progress dialog shared by both tasks: each shows it in onPreExecute and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog dialog;
    MyAdapter myAdapter;
    /**
     * Endpoint chosen by SetCharity.doInBackground from the row's is_sub value; it keeps its
     * previous value when is_sub is neither Yes nor No.
     */
    String urls = "";
    TextView topresult;
    TextView llNorecords;
    Button btnDone;
      PullToRefreshListView list_items;
  /**
   * 1-based page number sent as page_no; a successful request stores it in
   * homeActivity.suggested_Fragment_page.
   */
  private int page = 1;
    private boolean isLoadMore = true;
    /**
     * Set true when a page comes back empty, which stops last-item pagination until the next
     * SuggestedCharityTask resets it in onPreExecute.
     */
    private boolean isSearching;

    private ArrayList<String> emailList = new ArrayList<>();
    View view, focus_view;
    /**
     * Rows of every page loaded so far, in server order; after each non-empty page it is copied
     * whole into homeActivity.jsonList_suggested.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<>();
    private JSONObject json = null;
    Animation animBounce;
    /**
     * Row index of the last subscribe click; SetCharity.onPostExecute writes the new is_sub into
     * the row at this index, so it must be set before SetCharity runs.
     */
    private int pos = -1;
    Button subscribe_button;
    Button subscribe;
    View view1;
    /**
     * Maps a row position to the viewMore flag last passed to makeTextViewResizable for it.
     */
    private HashMap<Integer, Boolean> arrBool = new HashMap<>();


    /**
     * Activity that outlives this fragment's views: it holds is_suggested_loaded, the saved page,
     * the cached rows and isCharitySubscribed.
     */
    HomeActivity homeActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.suggestedsearch, container, false);
        context = getActivity();
        homeActivity=(HomeActivity)getActivity();
        Utils.write("Suggested fragment");
        cd = new ConnectionDetector(context);
        // Not cancellable by the user, so it closes only when a task dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.Processing));
        dialog.setMessage(getResources().getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        // Looked up in the activity's layout rather than this fragment's view, and hidden while
        // this list is shown.
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        filtericon.setVisibility(View.GONE);
        list_items = (PullToRefreshListView) view.findViewById(R.id.list_items);
        topresult = (TextView) view.findViewById(R.id.topresult);
        llNorecords = (TextView) view.findViewById(R.id.mNoRecordTextView);
        topresult.setVisibility(View.GONE);


        Utils.hideSoftKeyboardOne(getActivity());
        view1=(View)view.findViewById(R.id.view);
        animBounce = AnimationUtils.loadAnimation(context, R.anim.bounce);
        focus_view=(View)view.findViewById(R.id.focus_view);

        // Only the first creation within the activity fetches page 1; later creations restore the
        // cached rows and page, so pagination continues from where it stopped.
        if(!homeActivity.is_suggested_loaded){
            homeActivity.is_suggested_loaded=true;
            new SuggestedCharityTask().execute();
        }
        else{
            page=homeActivity.suggested_Fragment_page;
            jsonList.clear();
            jsonList.addAll(homeActivity.jsonList_suggested);
            if (homeActivity.jsonList_suggested.size() > 0) {
                // A new fragment instance has no adapter yet; the else branch covers an adapter
                // that survived but lost its list binding.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(homeActivity.jsonList_suggested);
                    list_items.setAdapter(myAdapter);
                } else {
                    if (list_items.getRefreshableView().getAdapter() == null) {
                        list_items.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged(homeActivity.jsonList_suggested);
                    } else {
                        myAdapter.notifyDataSetChanged(homeActivity.jsonList_suggested);
                    }
                }

            } else {
                // The cached list is empty, so only the no-records text is shown and no request is
                // made.
                llNorecords.setVisibility(View.VISIBLE);

            }
        }

      // Refresh restarts at page 1 and empties the rows first, so the list shows blank and
      // onPostExecute takes its page-1 path, which clears the cached rows too.
      list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                if (jsonList != null)
                    jsonList.clear();
                if (myAdapter != null)
                    myAdapter.notifyDataSetChanged();

                if (cd.isConnectingToInternet())
                    new SuggestedCharityTask().execute();
                else {
                    Utils.showToast(context, getResources().getString(R.string.network_connection));
                    // onRefreshComplete is posted to the list's queue rather than called inside
                    // the listener, so the refresh indicator is stopped after the listener
                    // returns.
                    list_items.post(new Runnable() {
                        @Override
                        public void run() {
                            list_items.onRefreshComplete();
                        }
                    });
                }
            }
        });



        //if user reaches last item then auto pagination
        list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Once an empty page has set isSearching, reaching the end asks for nothing more
                // until a refresh or loadData resets it.
                if (!isSearching) {
                    // The page number rises before the connectivity check. If there is no network,
                    // it is set back, so the next trigger asks for the same page again.
                    page += 1;
                    if (cd.isConnectingToInternet()) {
                        new SuggestedCharityTask().execute();
                    } else {
                        page -= 1;
                        Utils.showToast(context, getResources().getString(R.string.network_connection));
                    }
                }
            }
        });



        return view;
    }



    @Override
    public void onResume() {
        // Each resume binds a new adapter to the activity-level cached list, not to jsonList.
        super.onResume();
        Utils.write("resumesuggested====");
        // charity_tab and headertext are static views reached through Main_Search_Charity; this
        // tab shows the tab bar and sets the header text.
        Main_Search_Charity.charity_tab.setVisibility(View.VISIBLE);
        Main_Search_Charity.headertext.setText("Search");
        myAdapter=new MyAdapter(homeActivity.jsonList_suggested);
        list_items.setAdapter(myAdapter);
        // Registered here and unregistered in onPause; the two must stay paired, since
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        context.registerReceiver(broadcastReceiver, new IntentFilter(
                "RECEIVE_CLICK_SEARCH"));
    }

    /**
     * Same restart as pull-to-refresh, but with no adapter refresh and no refresh indicator to
     * stop; public so code outside the fragment can reload.
     */
    public void loadData() {
        page = 1;
        if (jsonList != null)
            jsonList.clear();
        if (cd.isConnectingToInternet()) {
            new SuggestedCharityTask().execute();
        } else {
            // Show Toast Here
            Utils.showToast(context, getResources().getString(R.string.network_connection));
        }
    }


    /**
     * Confirmation dialog for an already subscribed row. i is the row index, view is the clicked
     * button whose tag holds the row JSON, and subscribBtn is animated by SetCharity on success.
     */
    public void showsubscribe(final int i, final View view, final Button subscribBtn, final ArrayList<JSONObject> jsonList) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Reuses the logout dialog layout, relabelling its buttons and filling its title and
        // avatar for this charity.
        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        final RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);

        ImageView imgProfile= (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt= (ImageView) builder.findViewById(R.id.imgProfiletxt);



        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);

        try {
            // A missing key throws JSONException here; this skips the rest of the avatar setup,
            // but the dialog is still shown.
            titleTv.setText("Unsubscribe to " + jsonList.get(i).getString("charityname"));


        String test = jsonList.get(i).getString("charityname").toUpperCase();

            // A logo is treated as absent when empty or equal to the text "null", in any case.
            if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo")) && !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
                DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), imgProfile, R.drawable.defaultprofilepic);
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
            } else {
                // no logo: show the first letter of the name instead
                if (test.length() > 0) {
                    // The name is upper-cased first, so a name beginning "abc" gives the letter
                    // 'A' on the avatar.
                    char first = test.charAt(0);

                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(String.valueOf(first) + "", Color.parseColor(jsonList.get(i).getString("color")));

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

            }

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
                // The dialog closes before the network check, so it closes whether or not the
                // request is sent.
                builder.dismiss();


                if (cd.isConnectingToInternet()) {

                    try {

                        // The tag was set to the row JSON in getView; its is_sub ("Yes" here)
                        // makes SetCharity call the unsubscribe endpoint.
                        json = (JSONObject) view.getTag();
                        pos = i;

                        String id = json.getString("charityid");

                        new SetCharity(subscribBtn,jsonList).execute(id, json.getString("is_sub"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Utils.showCustomToastInCenter(context,getString(R.string.network_check));
                }

            }
        });

        builder.show();
    }
    /**
     * Collapses a description to maxLine lines with a link (expandText) appended, or, when maxLine
     * is not positive, shows the whole text followed by the link. If the TextView has no layout
     * yet, a one-shot global layout listener does the work once line counts exist; otherwise it
     * runs at once. Text of five lines or fewer is left as set. The link from
     * addClickablePartTextViewResizable calls back here with the opposite state, so collapsing and
     * expanding alternate.
     */
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, final boolean viewMore, final int position) {

        arrBool.put(position, viewMore);
        // The server text holds Java escapes; unescaping turns a literal backslash-n into a real
        // line break before the lines are measured.
        tv.setText(StringEscapeUtils.unescapeJava(query.toString().trim()));
        // The first text set on a view is kept in its tag, and the link's click handler restores
        // from it before measuring again.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

        if (tv == null || tv.getLayout() == null) {
            // no layout yet: truncate once the text view has been laid out
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = tv.getViewTreeObserver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener removes itself so the truncation runs once per call; API 16
                        // renamed the removal method, hence the version check.
                        obs.removeOnGlobalLayoutListener(this);
                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    Utils.write("===countmakeTextViewResizableViewTreeObserver" + tv.getLineCount() + "===pos" + position);
                    // This five-line threshold is fixed and does not depend on maxLine, so a short
                    // text never gets a link.
                    if (tv.getLineCount() <= 5) {
                        Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                        return;
                    }
                    // Collapse branch: getView passes 5, while the expand click passes -5, which
                    // always lands in the else branch.
                    if (maxLine > 0 && tv.getLineCount() > maxLine) {
                        // Link texts and "..." from an earlier pass are stripped so the full text
                        // is measured again.
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readMore), "").replace("...", "");
                        tv.setText(newText);
                        // getLineEnd(maxLine - 1) is the character offset just past the last line
                        // kept; with maxLine 5 that is the end of the fifth line.
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                        Utils.write("==lineEndIndex..2.." + lineEndIndex);


                        String text;
                        if (viewMore) {
                            if (tv.getText().toString().trim().length() > 40) {
                                // Frees room for "... " plus the link on the last line: with
                                // lineEndIndex 200 and a 9-character expandText it keeps 181
                                // characters, and Math.max keeps the end from going below 0.
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length() - 10)) + "... " + expandText;

                            } else {
                                // For text of 40 characters or fewer, only the last character of
                                // the kept lines is dropped before the ellipsis.
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;

                            }
                        } else {

                            if (tv.getText().toString().trim().length() > 40) {

                                // Same cut as the viewMore case, but without the extra 10
                                // characters of room.
                                text = tv.getText().subSequence(0, lineEndIndex - expandText.length()) + "... " + expandText;

                            } else {
                                text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;

                            }

                        }
                        tv.setText(text);
                        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                        viewMore, position), TextView.BufferType.SPANNABLE);
                    } else {
                        // Expanded branch: lineEndIndex is the end of the last line, so the whole
                        // text is kept and the link follows it.
                        String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readMore), "").replace("...", "");
                        tv.setText(newText);

                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);
                        Utils.write("==lineEndIndex..3.." + lineEndIndex);

                        String text;
                        if (viewMore) {
                            // The ellipsis is added only while collapsed; expanded text gets just
                            // a space before the link.
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        } else {

                            text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                        }
                        tv.setText(text);

                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(
                                addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                                        viewMore, position), TextView.BufferType.SPANNABLE);



                    }
                }
            });

        }
        // Immediate path when the view already has a layout, as for a recycled row; it repeats the
        // listener's logic but unescapes the text again.
        if (tv != null && tv.getLayout() != null) {
            Utils.write("===countmakeTextViewResizableOUtSide" + tv.getLineCount() + "===pos" + position);
            if (tv.getLineCount() <= 5) {
                Utils.write("===countmakeTextViewResizable..return" + tv.getLineCount());
                return;
            }
            if (maxLine > 0 && tv.getLineCount() > maxLine) {
                String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readMore), "").replace("...", "");
                tv.setText(StringEscapeUtils.unescapeJava(newText));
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

                        text = tv.getText().subSequence(0, lineEndIndex - expandText.length()) + "... " + expandText;

                    } else {
                        text = tv.getText().subSequence(0, lineEndIndex - 1) + "... " + expandText;

                    }

                }
                tv.setText(StringEscapeUtils.unescapeJava(text));
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                viewMore, position), TextView.BufferType.SPANNABLE);
            } else {
                // This branch does not strip "...", so ellipses in the original description stay
                // when the text is expanded.
                String newText = tv.getText().toString().replace(getString(R.string.HideFullStory), "").replace(getString(R.string.readMore), "");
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
                                viewMore, position), TextView.BufferType.SPANNABLE);



            }
        }


    }

    /**
     * Returns the text as a spannable with the first occurrence of spanableText turned into a
     * bold, colored, underlined link; if the text lacks spanableText, the spannable has no spans.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query, final String strSpanned, final TextView tv,
                                                                     final int maxLine, final String spanableText, final boolean viewMore, final int pos) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(StringEscapeUtils.unescapeJava(strSpanned));


        StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        if (strSpanned.contains(spanableText)) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // viewMore true means the text is collapsed, so a tap expands it with the hide
                    // link; otherwise it collapses back to five lines with the read-more link.
                    if (viewMore) {
                        tv.setLayoutParams(tv.getLayoutParams());
                        // The full text comes back from the tag before the view is measured again.
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, -5, getString(R.string.HideFullStory), false, pos);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, 5, getString(R.string.readMore), true, pos);
                        Utils.write("======VisibleImage");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Underline and color are applied at draw time, in addition to the
                    // ForegroundColorSpan and bold spans set below.
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.tabViewColor));

                }
            };

            // indexOf finds the first match, so if the description itself contains the link text
            // earlier, the spans land on that earlier copy.
            ssb.setSpan(clickableSpan, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tabViewColor)), strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(styleSpan, strSpanned.indexOf(spanableText), strSpanned.indexOf(spanableText) + spanableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return ssb;
    }


    /**
     * Adapter over a list reference, which notifyDataSetChanged(ArrayList) replaces. getItem
     * returns null and getItemId returns 0, so rows reach their data through position i and view
     * tags.
     */
    private class MyAdapter extends BaseAdapter
    {
        ArrayList<JSONObject> jsonList;

        public MyAdapter(ArrayList<JSONObject> jsonList)
        {
            this.jsonList = jsonList;
        }
        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Replaces the list the adapter reads, then redraws the rows.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.jsonList=jsonarr;
            notifyDataSetChanged();
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup)
        {
            // A row is inflated only when the ListView has none to recycle; its child views are
            // cached in a ViewHolder kept in the row's tag.
            View row = view;
            ViewHolder holder = null;
            if (row == null)
            {
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_suggested_charity, viewGroup, false);
                holder = new ViewHolder();
                holder.titleTv=(TextView)row.findViewById(R.id.titleTv);
                holder.describtionTv=(TextView)row.findViewById(R.id.describtionTv);
                holder.subscribIv=(ImageView)row.findViewById(R.id.subscribIv);
                holder.imgProfiletxt=(ImageView)row.findViewById(R.id.imgProfiletxt);
                holder.subscribBtn=(Button)row.findViewById(R.id.subscribBtn);
                // subscribe_button ends up holding the button of the most recently inflated row.
                subscribe_button =  holder.subscribBtn;

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
                // Any missing key skips the rest of the binding for this row, so a recycled row
                // keeps the values it showed before.
                try {
                    holder.titleTv.setText(jsonList.get(i).getString("charityname"));

                    String test = jsonList.get(i).getString("charityname").toUpperCase();
                    Utils.write("charityid===" + jsonList.get(i).getString("charityid"));
                    Utils.write("ddfsdf===" + jsonList);

                    holder.describtionTv.setText(StringEscapeUtils.unescapeJava(jsonList.get(i).getString("charitydesc")));

                    // The title, the logo and the letter avatar each open CharityProfileNew with
                    // the charityid under "message", replacing framelayoutinner and adding a
                    // "charityprofile" back-stack entry.
                    holder.titleTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            final FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                                    R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                b.putString("message", jsonList.get(i).getString("charityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction2.replace(R.id.framelayoutinner, name);
                            fragmentTransaction2.addToBackStack("charityprofile");
                            fragmentTransaction2.commit();


                        }
                    });

                    holder.subscribIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            final FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                                    R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                b.putString("message", jsonList.get(i).getString("charityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction2.replace(R.id.framelayoutinner, name);
                            fragmentTransaction2.addToBackStack("charityprofile");
                            fragmentTransaction2.commit();

                        }
                    });
                    // getString in makeTextViewResizable needs the fragment attached, hence the
                    // isAdded check.
                    if (isAdded())
                        makeTextViewResizable(holder.describtionTv, jsonList.get(i).getString("charitydesc"), 5, getString(R.string.readMore), true, i);

                    if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo")) && !jsonList.get(i).getString("charitylogo").equalsIgnoreCase("null")) {
                        DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), holder.subscribIv, R.drawable.oval_bg);
                        holder.subscribIv.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setVisibility(View.GONE);
                    } else {
                        if (test.length() > 0) {
                            char first = test.charAt(0);

                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound(String.valueOf(first) + "", Color.parseColor(jsonList.get(i).getString("color")));
                            holder.subscribIv.setVisibility(View.GONE);
                            holder.imgProfiletxt.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setImageDrawable(drawable);

                        } else {
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound("", Color.parseColor(jsonList.get(i).getString("color")));
                            holder.subscribIv.setVisibility(View.GONE);
                            holder.imgProfiletxt.setVisibility(View.VISIBLE);
                            holder.imgProfiletxt.setImageDrawable(drawable);
                        }

                    }
                    Utils.write("IS SUB : " + jsonList.get(i).getString("is_sub"));

                    // is_sub equal to "yes" in any case gives the subscribed style; any other
                    // value gives the subscribe style.
                    if(!TextUtils.isEmpty(jsonList.get(i).getString("is_sub")) && "yes".equalsIgnoreCase(jsonList.get(i).getString("is_sub"))){
                        holder.subscribBtn.setBackgroundResource(R.drawable.rounded_button);
                        holder.subscribBtn.setText("Subscribed");
                        holder.subscribBtn.setTextColor(getResources().getColor(R.color.white_color));
                    } else {
                        holder.subscribBtn.setBackgroundResource(R.drawable.roundedgrey);
                        holder.subscribBtn.setText("Subscribe");
                        holder.subscribBtn.setTextColor(getResources().getColor(R.color.subscribed_color));
                    }


                    // The row JSON travels in the button's tag, so the click handler and
                    // showsubscribe read it through view.getTag().
                    holder.subscribBtn.setTag(jsonList.get(i));
                    final ViewHolder finalHolder = holder;
                    final ViewHolder finalHolder1 = holder;
                    holder.subscribBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                            // The button text set above decides the action: "Subscribed" asks for
                            // confirmation first, any other text subscribes at once.
                            if(finalHolder.subscribBtn.getText().toString().equalsIgnoreCase("Subscribed"))
                            {
                                showsubscribe(i,view, finalHolder1.subscribBtn,jsonList);
                            }
                            else
                            {
                                try {

                                    json = (JSONObject) view.getTag();
                                    pos = i;

                                    String id = json.getString("charityid");

                                    new SetCharity(finalHolder1.subscribBtn, jsonList).execute(id, json.getString("is_sub"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    holder.imgProfiletxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                            final FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
                            fragmentTransaction2.setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
                                    R.anim.enter_from_left, R.anim.out_to_right);
                            CharityProfileNew name = new CharityProfileNew();
                            Bundle b = new Bundle();
                            try {
                                b.putString("message", jsonList.get(i).getString("charityid"));
                                Utils.write("friendid====" + jsonList.get(i).getString("charityid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            name.setArguments(b);
                            fragmentTransaction2.replace(R.id.framelayoutinner, name);
                            fragmentTransaction2.addToBackStack("charityprofile");
                            fragmentTransaction2.commit();

                        }
                    });

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }


            return row;
        }

        private class ViewHolder
        {
            TextView describtionTv;
            ImageView subscribIv,imgProfiletxt;
            TextView titleTv;
            Button subscribBtn;
        }
    }

    /**
     * Fetches one page for the saved user and adds it to the list. doInBackground runs off the UI
     * thread and touches no views; onPostExecute updates the lists, adapter and empty-state views
     * on the UI thread.
     */
    private class SuggestedCharityTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared before every request so pagination works again after a refresh.
            isSearching = false;
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("page_no", "" + page));
            Utils.write("nameValuePair====" +nameValuePair+URL.GETNEWSUGGESTEDCHARITY);

            // The result is the response body or the error string that onPostExecute tests for.
            return SimpleHTTPConnection.sendByPOST(URL.GETNEWSUGGESTEDCHARITY, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                Utils.write("result====" +result);
                if (list_items.isRefreshing())
                    list_items.onRefreshComplete();
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                // Page 1 replaces everything: both lists are emptied before the new rows are
                // added.
                if (page == 1) {
                    jsonList.clear();
                    homeActivity.jsonList_suggested.clear();
                    if (myAdapter != null)
                        myAdapter.notifyDataSetChanged();
                }
                // The page number is saved before the result is checked, so a rebuilt fragment
                // resumes from it. A failed request for a later page sets it back by one.
                homeActivity.suggested_Fragment_page=page;
                // The request failed: for a page above 1 the counter is set back, e.g. a failed
                // page 3 leaves page and the saved page at 2.
                if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                    if (page > 1)
                        homeActivity.suggested_Fragment_page = --page;
                    Utils.showToast(context, "Request failed. Please try again later.");
                } else {
                    JSONObject obj = new JSONObject(result);
                    // Status "true" carries a data array; status "failed" only shows the
                    // no-records text.
                    if (obj.getString("status").equalsIgnoreCase("true")) {
                        view1.setVisibility(View.VISIBLE);
                        llNorecords.setVisibility(View.GONE);
                        list_items.setVisibility(View.VISIBLE);
                        JSONArray dataArray = obj.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            // New rows are appended: 10 rows from page 2 after 10 from page 1 give
                            // 20 in jsonList, all copied to the cached list.
                            for (int i = 0; i < dataArray.length(); i++) {
                                jsonList.add(dataArray.getJSONObject(i));
                            }
                            isSearching = false;
                            homeActivity.jsonList_suggested.clear();
                            homeActivity.jsonList_suggested.addAll(jsonList);
                            if (myAdapter == null) {
                                myAdapter = new MyAdapter(jsonList);
                                list_items.setAdapter(myAdapter);
                            } else {
                                myAdapter.notifyDataSetChanged(jsonList);
                            }

                        } else {
                            // An empty page ends pagination through isSearching; only an empty
                            // page 1 shows the no-records text.
                            isSearching = true;
                            Utils.write("=======NO RECORDS FOUND ELSE");
                            if (page == 1) {
                                llNorecords.setVisibility(View.VISIBLE);
                                view1.setVisibility(View.GONE);

                                if (myAdapter == null) {
                                    myAdapter = new MyAdapter(jsonList);
                                    list_items.setAdapter(myAdapter);
                                } else {
                                    myAdapter.notifyDataSetChanged(jsonList);
                                }
                            }
                        }
                    } else if (obj.getString("status").equalsIgnoreCase("failed")) {
                        llNorecords.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.GONE);

                    }

                }

            }catch (JSONException e){
                e.printStackTrace();
            }

        }
    }



    /**
     * Toggles one subscription. params[0] is the charityid and params[1] the row's current is_sub:
     * "Yes" calls the unsubscribe endpoint and "No" the subscribe endpoint. On success the row at
     * pos gets the new is_sub and the button bounces.
     */
    private class SetCharity extends AsyncTask<String, Void, String> {
        String msg = "";
        Button btn;
        String subscribe;
        ArrayList<JSONObject> jsonList;
        public SetCharity(Button subscribBtn, ArrayList<JSONObject> jsonList) {
            btn=subscribBtn;
            this.jsonList=jsonList;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", params[0]));
            // Compared ignoring case, so "yes" and "YES" also pick the unsubscribe endpoint.
            subscribe=params[1];
            if(subscribe.equalsIgnoreCase("Yes"))
            {
                Utils.write("IN YES" + subscribe);
                urls = URL.unset_charity_support;
            }
            else if(subscribe.equalsIgnoreCase("No"))
            {
                Utils.write("IN No" + subscribe);
                urls = URL.SETCHARITY;
            }

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair+urls);

            return SimpleHTTPConnection.sendByPOST(urls, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    obj.getString("message");
                    // Only status "success" changes anything; any other status leaves the row and
                    // button unchanged.
                    if(obj.getString("status").equalsIgnoreCase("success"))
                    {
                        // Flag on the activity recording that a subscription changed.
                        homeActivity.isCharitySubscribed = true;
                        btn.startAnimation(animBounce);
                        try {
                            // The server's subscribed field decides the new state: "1" becomes Yes
                            // and anything else No, whichever endpoint was called.
                            if (obj.getString("subscribed").equalsIgnoreCase("1"))
                                jsonList.get(pos).put("is_sub","Yes");
                            else
                                jsonList.get(pos).put("is_sub","No");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        // The redraw rebuilds the button's style and text from the is_sub just
                        // written.
                        myAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Must follow the registration in onResume, since unregistering an unregistered receiver
        // throws.
        context.unregisterReceiver(broadcastReceiver);
    }
    /**
     * On the "RECEIVE_CLICK_SEARCH" broadcast, scrolls the list smoothly to its first row if it
     * has any rows.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Utils.write("===========LIST ITEM  : "+list_items);

            // The scroll is posted to the list's queue, so it runs after the work already queued
            // on the list.
            if(list_items!=null)
                list_items.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : "+list_items);

                        if(jsonList.size()>0)
                            list_items.getRefreshableView().smoothScrollToPosition(0);}
                });
        }
    };
}
