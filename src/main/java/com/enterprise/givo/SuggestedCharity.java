/*
 * Shows a paged, pull-to-refresh list of suggested charities fetched by POST and lets the user
 * subscribe to or unsubscribe from each. SuggestedCharityTask appends each page's JSON objects to
 * jsonList, the list MyAdapter also reads, then notifies the adapter. A row's subscribe button
 * posts through SetCharity, either directly or after a confirmation dialog. Before that it stores
 * the row's position in the shared pos field, which SetCharity uses to update is_sub. Descriptions
 * are cut to a few lines with a clickable expand or collapse label by two methods that call each
 * other. onCreateView itself starts no request.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import android.widget.LinearLayout;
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

public class SuggestedCharity extends Fragment implements View.OnClickListener{
    /**
     * Root of the inflated layout; SuggestedCharityTask looks up the empty view in it after a
     * response.
     */
    View view;
    /**
     * Host activity captured in onCreateView; used for toasts, preferences, image loading and
     * inflating rows.
     */
    Activity context;
    ConnectionDetector cd;
    private ProgressDialog dialog;
    /**
     * urls holds the endpoint SetCharity picks for its current request, set on its background
     * thread just before posting.
     */
    String urls = "",subscribe="";

    Button btnDone;
    PullToRefreshListView charity;
    /**
     * One-based page number sent as page_no. Refresh and loadData reset it to 1; reaching the last
     * item raises it by one before the next request.
     */
    private int page = 1;
    /**
     * Checked before paging on last-item-visible; more pages are requested only while it is true.
     */
    private boolean isLoadMore=true;
    private ArrayList<String> emailList = new ArrayList<String>();
    Button subscribe_button;
    /**
     * One JSON object per charity, in server order. The same instance is handed to MyAdapter, so
     * clearing or appending here changes what the list shows once the adapter is notified.
     */
    ArrayList<JSONObject> jsonList=new ArrayList<JSONObject>();
    MyAdapter  myAdapter;
    LinearLayout emptyView;
    Animation anim;

    /**
     * Set by a subscribe or unsubscribe click right before SetCharity starts. pos is the row index
     * that SetCharity's result writes is_sub back to, so it must still point at the same charity
     * when the response arrives.
     */
    private JSONObject json=null;
    private int pos=-1;

    /**
     * Row position mapped to the viewMore flag of the most recent makeTextViewResizable call for
     * that row.
     */
    private HashMap<Integer,Boolean> arrBool=new HashMap<Integer, Boolean>();

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        view= inflater.inflate(R.layout.fragment_suggested_charity, container, false);
        context=getActivity();
        cd = new ConnectionDetector(getActivity());
        // A single non-cancelable progress dialog is shared by both tasks. Each task shows it
        // before its request and dismisses it on the result, which blocks the screen in between.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getResources().getString(R.string.Processing));
        dialog.setMessage(getResources().getString(R.string.pleaseWait));
        dialog.setCancelable(false);
        btnDone=(Button)view.findViewById(R.id.btnDone);
        charity=(PullToRefreshListView)view.findViewById(R.id.charity);
        emptyView=(LinearLayout) view.findViewById(R.id.emptyView);

        btnDone.setOnClickListener(this);

        // The adapter keeps a reference to jsonList rather than a copy, and the fetch and
        // subscribe tasks rely on that.
        myAdapter=new MyAdapter(jsonList);
        charity.setAdapter(myAdapter);
        // Bounce animation played on a subscribe button after a successful subscribe or
        // unsubscribe.
        anim= AnimationUtils.loadAnimation(context, R.anim.bounce);

        charity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Starting again from page 1 and emptying the list first makes the fetched page
                // replace the rows instead of being appended after them.
                page=1;
                if (jsonList!=null) {
                    jsonList.clear();
                    myAdapter.notifyDataSetChanged();
                }
                if(cd.isConnectingToInternet()) {
                    new SuggestedCharityTask().execute();
                } else {
                    Utils.showToast(context, getResources().getString(R.string.network_connection));
                }
            }
        });

        charity.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (isLoadMore) {
                    // Loader called here for pagination
                    if (cd.isConnectingToInternet()) {
                        // Pages are taken to hold 10 items, so a whole multiple means more may
                        // follow. With 20 rows page 3 is requested, while 23 rows means the last
                        // page was short and nothing is fetched. An empty list passes too, as 0 %
                        // 10 is 0.
                        if (jsonList.size() % 10 == 0) {
                            page++;
                            new SuggestedCharityTask().execute();
                        }
                    } else {
                        Utils.showToast(context, getResources().getString(R.string.network_connection));
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Done logs the user out: all saved preferences, including the userid sent with every
        // request, are cleared, Login is opened and the host activity is finished. The transition
        // override must follow startActivity to apply to that switch.
        switch (view.getId()) {
            case R.id.btnDone:
                Intent intent = new Intent(getActivity(), Login.class);
                Utils.clearAllSavedPreferences(getActivity());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                getActivity().finish();
                break;
        }
    }

    /**
     * Same reset as pull-to-refresh: page 1 and an emptied list, then a fetch if online. The
     * adapter learns of the cleared list when the task's result notifies it.
     */
    public void loadData(){
        page=1;
        if (jsonList!=null) {
            jsonList.clear();
        }
        if(cd.isConnectingToInternet()) {
            new SuggestedCharityTask().execute();
        } else {
            Utils.showToast(context, getResources().getString(R.string.network_connection));
        }
    }
    /**
     * Confirmation dialog shown before unsubscribing. i is the row position, view is the clicked
     * subscribe button whose tag holds that row's charity JSON, and subscribbutton is the button
     * SetCharity will animate.
     */
    public void showsubscribe(final int i, final View view, final Button subscribbutton) {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView)builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro=(RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile=(ImageView)builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt=(ImageView)builder.findViewById(R.id.imgProfiletxt);

        // The dialog layout is reused with its labels replaced for this action.
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);

        // Any missing key throws JSONException, which is only logged; the dialog is still shown
        // with whatever was set before the failure.
        try {
            char first=(jsonList.get(i).getString("charityname").toUpperCase()).charAt(0);
            titleTv.setText("Unsubscribe to " + jsonList.get(i).getString("charityname"));

            // The header image follows the row's rule. A logo URL is loaded when present.
            // Otherwise, when color is not the text "null", a round drawable shows the first
            // letter of the upper-cased name on that color; a name starting with "a" shows "A".
            if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo"))) {
                DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("charitylogo"), imgProfile, R.drawable.defaultprofilepic);
            } else if (!jsonList.get(i).getString("color").equalsIgnoreCase("null")) {
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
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
                // The dialog closes first whatever happens next; without a connection only a toast
                // is shown and nothing is sent.
                builder.dismiss();
                if(cd.isConnectingToInternet()) {
                    try {
                        // The charity comes from the button's tag, and pos is stored so
                        // SetCharity's result can find the row again.
                        json=(JSONObject)view.getTag();
                        pos=i;
                        String id=json.getString("charityid");
                        // The current is_sub value is sent along; SetCharity uses it to choose
                        // between the unsubscribe and subscribe endpoints.
                        new SetCharity(subscribbutton).execute(id,json.getString("is_sub"));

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
     * Fits tv's text to a line limit and appends expandText as a clickable label. A positive
     * maxLine collapses text longer than maxLine lines to its first maxLine lines; a non-positive
     * one, as the expand click passes, keeps every line. Texts of four lines or fewer get no
     * label. Line counts need a layout, so when tv has none yet the work waits for the next global
     * layout.
     */
    public void makeTextViewResizable(final TextView tv, final String query, final int maxLine, final String expandText, final boolean viewMore, final int position) {
        // Remembered per row even when no label ends up being added.
        arrBool.put(position,viewMore);
        // The raw query is Java-unescaped, so escapes such as \n in the server text become real
        // characters before lines are counted.
        tv.setText(StringEscapeUtils.unescapeJava(query.toString().trim()));
        // The tag keeps the first full text set on this view; the label's click handler restores
        // the text from it before fitting again.
        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }

       if (tv != null && tv.getLayout() != null) {

            Utils.write("===countmakeTextViewResizableOUtSide"+tv.getLineCount()+"===pos"+position);

           // Four lines or fewer: the full text stays as set, with no label.
           if (tv.getLineCount()<=4){
               Utils.write("===countmakeTextViewResizable..return"+tv.getLineCount());
           }

            else if (maxLine > 0 && tv.getLineCount() > maxLine) {

                    // Labels and ellipses left from an earlier pass are stripped so the cut is
                    // measured on plain text. The cleaned text is set first so the layout is
                    // recomputed before getLineEnd is read.
                    String text = tv.getText().toString().replace
                            (getString(R.string.HideFullStory), "")
                            .replace(getString(R.string.readMore),"")
                            .replace("...","");


                    tv.setText(StringEscapeUtils.unescapeJava(text));
                    // for viewMore
                    int lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);

                    Utils.write("==lineEndIndex..2.."+lineEndIndex);
                   // For text over 40 characters, the cut is pulled back by the link length (plus
                   // 10 more when collapsing) so that "... " and the link still fit on the last
                   // line. For example, with lineEndIndex 200 and a 9-character link, collapsing
                   // keeps 181 characters. A short text on a long line can make this offset
                   // negative, so it is held at zero.
                   if(viewMore){
                       // Texts of 40 characters or fewer are instead cut one character before the
                       // line end; with lineEndIndex 30 that keeps 29 characters before "... " and
                       // the label.
                       if(tv.getText().toString().trim().length()>40)
                           text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length()-10)) + "... " + expandText;
                       else
                           text = tv.getText().subSequence(0, lineEndIndex-1) + "... " + expandText;
                   }
                    else{
                       if(tv.getText().toString().trim().length()>40)
                           text = tv.getText().subSequence(0, Math.max(0, lineEndIndex-expandText.length()))+"... " + expandText;
                       else
                           text = tv.getText().subSequence(0, lineEndIndex-1)+"... " + expandText;
                   }

                    tv.setText(StringEscapeUtils.unescapeJava(text));
                    // LinkMovementMethod routes touches to the ClickableSpan; without it the label
                    // would not respond to taps.
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                    // The plain truncated string is rebuilt as a spannable with the label made
                    // clickable.
                    tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                            viewMore,position), TextView.BufferType.SPANNABLE);

            } else {

                // Reached when maxLine is not positive, or when the text has more than four lines
                // but no more than maxLine; with maxLine 5 a five-line text lands here. Old labels
                // are removed and everything up to the end of the last line is kept.
                String text = tv.getText().toString().replace
                        (getString(R.string.HideFullStory), "")
                        .replace(getString(R.string.readMore), "");

                tv.setText(text);
                // for viewLess
                int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);

                Utils.write("==lineEndIndex..3.."+lineEndIndex);
                // When viewMore is set here the label follows "... "; otherwise a single space
                // separates it from the full text.
                if(viewMore){
                    text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                }
                else
                    text = tv.getText().subSequence(0, lineEndIndex)+" " + expandText;


                tv.setText("");
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                        viewMore,position), TextView.BufferType.SPANNABLE);
            }
        } else {

            // No layout yet, so line counts are not available; the listener runs the same steps
            // once tv has been laid out.
            ViewTreeObserver vto = tv.getViewTreeObserver();

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so it runs only once. Otherwise every
                    // later layout, including those caused by the setText calls below, would run
                    // it again.
                    ViewTreeObserver obs = tv.getViewTreeObserver();

                    // removeOnGlobalLayoutListener exists from API 16; older versions have only
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeOnGlobalLayoutListener(this);

                    } else {
                        obs.removeGlobalOnLayoutListener(this);
                    }
                    Utils.write("===countmakeTextViewResizableViewTreeObserver"+tv.getLineCount()+"===pos"+position);

                    // Same four-line cut-off as the immediate path, now using the measured layout.
                    if (tv.getLineCount()<=4){
                        Utils.write("===countmakeTextViewResizable..return"+tv.getLineCount());
                    }

                    else if (maxLine > 0 && tv.getLineCount() > maxLine) {

                        // Same collapse steps as the immediate path: strip old labels, measure the
                        // maxLine-th line end, cut and append the label.
                        String text = tv.getText().toString().replace
                                (getString(R.string.HideFullStory), "")
                                .replace(getString(R.string.readMore),"")
                                .replace("...","");

                        tv.setText(text);

                        // for viewMore
                        int lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);

                        Utils.write("==lineEndIndex..2.."+lineEndIndex);
                        if(viewMore){
                            if(tv.getText().toString().trim().length()>40)
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length()-10)) + "... " + expandText;
                            else
                                text = tv.getText().subSequence(0, lineEndIndex-1) + "... " + expandText;
                        }
                        else{
                            if(tv.getText().toString().trim().length()>40)
                                text = tv.getText().subSequence(0, Math.max(0, lineEndIndex-expandText.length()))+"... " + expandText;
                            else
                                text = tv.getText().subSequence(0, lineEndIndex-1)+"... " + expandText;
                        }

                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());
                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,
                                viewMore,position), TextView.BufferType.SPANNABLE);

                    } else {
                        // Unlike the immediate expanded path, this one also strips ellipses before
                        // measuring.
                        String text = tv.getText().toString().replace
                                (getString(R.string.HideFullStory), "")
                                .replace(getString(R.string.readMore), "")
                                .replace("...","");


                        tv.setText(text);

                        // for viewLess
                        int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);

                        Utils.write("==lineEndIndex..3.."+lineEndIndex);

                        if(viewMore){
                            text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                        }
                        else
                            text = tv.getText().subSequence(0, lineEndIndex)+" " + expandText;


                        tv.setText(text);
                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                        tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                                viewMore,position), TextView.BufferType.SPANNABLE);
                    }
                }
            });

           // Same steps as the immediate path at the top of the method, applied again if a layout
           // is present at this point.
           if (tv != null && tv.getLayout() != null) {

            Utils.write("===countmakeTextViewResizableOUtSide"+tv.getLineCount()+"===pos"+position);

            if (tv.getLineCount()<=4){
                Utils.write("===countmakeTextViewResizable..return"+tv.getLineCount());
            }

            else if (maxLine > 0 && tv.getLineCount() > maxLine) {

                String text = tv.getText().toString().replace
                        (getString(R.string.HideFullStory), "")
                        .replace(getString(R.string.readMore),"")
                        .replace("...","");


                tv.setText(text);
                // for viewMore
                int lineEndIndex = tv.getLayout().getLineEnd(maxLine-1);

                Utils.write("==lineEndIndex..2.."+lineEndIndex);
                if(viewMore){
                    if(tv.getText().toString().trim().length()>40)
                        text = tv.getText().subSequence(0, Math.max(0, lineEndIndex - expandText.length()-10)) + "... " + expandText;
                    else
                        text = tv.getText().subSequence(0, lineEndIndex-1) + "... " + expandText;

                }
                else{
                    if(tv.getText().toString().trim().length()>40)
                        text = tv.getText().subSequence(0, Math.max(0, lineEndIndex-expandText.length()))+"... " + expandText;
                    else
                        text = tv.getText().subSequence(0, lineEndIndex-1)+"... " + expandText;
                }
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, maxLine, expandText,viewMore,position), TextView.BufferType.SPANNABLE);

            } else {
                String text = tv.getText().toString().replace
                        (getString(R.string.HideFullStory), "")
                        .replace(getString(R.string.readMore), "");

                tv.setText(text);

                // for viewLess
                int lineEndIndex = tv.getLayout().getLineEnd(tv.getLineCount() - 1);

                Utils.write("==lineEndIndex..3.."+lineEndIndex);

                if(viewMore){
                    text = tv.getText().subSequence(0, lineEndIndex) + "... " + expandText;
                }
                else
                    text = tv.getText().subSequence(0, lineEndIndex)+" " + expandText;


                tv.setText("");
                tv.setText(text);
                tv.setMovementMethod(LinkMovementMethod.getInstance());

                tv.setText(addClickablePartTextViewResizable(query, tv.getText().toString(), tv, lineEndIndex, expandText,
                        viewMore,position), TextView.BufferType.SPANNABLE);
            }
        }

        }
    }

    /**
     * Turns strSpanned into a spannable where the first occurrence of spanableText is a bold,
     * underlined, colored clickable label. Clicking it runs makeTextViewResizable again on the
     * same tv with the opposite state, so the two methods toggle a row between collapsed and
     * expanded. If the label is absent, the text is returned without spans.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final String query,
                                                                     final String strSpanned, final TextView tv, final int maxLine,
                                                                     String spanableText, final boolean viewMore, final int pos) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(StringEscapeUtils.unescapeJava(strSpanned));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        if (strSpanned.contains(spanableText)) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    // viewMore means the label currently expands. The full text is restored from
                    // the tag and fitted again with maxLine -5, which fails the maxLine > 0 test
                    // and so keeps all lines, followed by the hide label.
                    if (viewMore) {

                        // Setting the same layout params again requests a new layout, so the line
                        // count is recomputed for the restored text.
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        makeTextViewResizable(tv, query, -5, (getString(R.string.HideFullStory)), false, pos);

                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        // Collapsing goes back to five lines with the read-more label, the same
                        // values getView uses.
                        makeTextViewResizable(tv, query, 5, (getString(R.string.readMore)), true, pos);

                        Utils.write("======VisibleImage");
                    }
                }

                // Draws the label underlined in the tab color instead of the link color the theme
                // would give.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.tabViewColor));
                }
            };
            // All three spans cover the first occurrence of the label in strSpanned; the bold span
            // is inclusive at both ends while the other two are exclusive.
            ssb.setSpan(clickableSpan, strSpanned.indexOf(spanableText),
                    strSpanned.indexOf(spanableText) + spanableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.tabViewColor)),
                    strSpanned.indexOf(spanableText),
                    strSpanned.indexOf(spanableText) + spanableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(styleSpan, strSpanned.indexOf(spanableText),
                    strSpanned.indexOf(spanableText) + spanableText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }
        return ssb;

    }

    /**
     * Binds jsonList entries to row_suggested_charity views, recycling rows through a ViewHolder
     * kept in each row's tag. getItem and getItemId return fixed values; rows are reached only by
     * index into jsonList.
     */
    private class MyAdapter extends BaseAdapter {
        ArrayList<JSONObject> jsonList;
        public MyAdapter(ArrayList<JSONObject> jsonList) {
            this.jsonList=jsonList;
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

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row=view;
            ViewHolder holder=null;

            // A new row is inflated only when the ListView offers none to recycle; the holder
            // caches its child views so later binds skip findViewById.
            if(row==null){
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.row_suggested_charity, viewGroup, false);

                holder = new ViewHolder();
                holder.titleTv=(TextView)row.findViewById(R.id.titleTv);
                holder.describtionTv=(TextView)row.findViewById(R.id.describtionTv);
                holder.subscribIv=(ImageView)row.findViewById(R.id.subscribIv);
                holder.subscribBtn=(Button) row.findViewById(R.id.subscribBtn);
                holder.imgProfiletxt=(ImageView) row.findViewById(R.id.imgProfiletxt);
                holder.imgProfiletxt.setVisibility(View.GONE);
                // Points to the button of the most recently inflated row.
                subscribe_button = holder.subscribBtn;

                row.setTag(holder);
            }
            else{
                holder=(ViewHolder) row.getTag();
            }
            // Any key missing from the charity JSON throws and is logged, leaving the rest of this
            // row as it was before the bind.
            try {
                holder.titleTv.setText(jsonList.get(i).getString("charityname"));
                holder.describtionTv.setText((StringEscapeUtils.unescapeJava(jsonList.get(i).getString("charitydesc"))));


                // Every bind starts the description collapsed to five lines with the read-more
                // label, whatever state the row was in before recycling.
                makeTextViewResizable(holder.describtionTv,jsonList.get(i).getString("charitydesc"), 5, getString(R.string.readMore), true, i);
                // Logo URL present: load it and hide the letter avatar. Otherwise, if color is not
                // the text "null", show a round avatar with the upper-cased first letter of the
                // name on that color.
                if (!TextUtils.isEmpty(jsonList.get(i).getString("charitylogo"))) {
                    holder.subscribIv.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                    DownloadImageTask.loadImageFromURL(context,jsonList.get(i).getString("charitylogo"),holder.subscribIv,R.drawable.oval_bg);

                }else {
                    if(!jsonList.get(i).getString("color").equalsIgnoreCase("null")){
                        String test= (jsonList.get(i).getString("charityname").toUpperCase());
                        char first= test.charAt(0);
                        TextDrawable drawable = TextDrawable.builder()
                                .buildRound(String.valueOf(first),Color.parseColor(jsonList.get(i).getString("color")));
                        holder.subscribIv.setVisibility(View.GONE);
                        holder.imgProfiletxt.setVisibility(View.VISIBLE);
                        holder.imgProfiletxt.setImageDrawable(drawable);

                    }
                }

                Utils.write("IS SUB : "+jsonList.get(i).getString("is_sub"));
                // is_sub "yes" in any case gives the filled Subscribed style; anything else, empty
                // included, gives the grey Subscribe style. The button text set here is what the
                // click handler later tests.
                if(!TextUtils.isEmpty(jsonList.get(i).getString("is_sub")) && "yes".equalsIgnoreCase(jsonList.get(i).getString("is_sub"))){
                    holder.subscribBtn.setBackgroundResource(R.drawable.rounded_button);
                    holder.subscribBtn.setTextColor(getResources().getColor(R.color.white_color));
                    holder.subscribBtn.setText("Subscribed");
                }else {
                    holder.subscribBtn.setTextColor(getResources().getColor(R.color.subscribed_color));
                    holder.subscribBtn.setBackgroundResource(R.drawable.roundedgrey);
                    holder.subscribBtn.setText("Subscribe");
                }

                // The tag carries this row's charity JSON to the click handler and to
                // showsubscribe.
                holder.subscribBtn.setTag(jsonList.get(i));

                final ViewHolder finalHolder = holder;
                final ViewHolder finalHolder1 = holder;
                holder.subscribBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A subscribed row asks for confirmation first; an unsubscribed one posts
                        // at once, storing pos so SetCharity's result updates this row.
                        if(finalHolder.subscribBtn.getText().toString().equalsIgnoreCase("Subscribed")){
                            showsubscribe(i, view,finalHolder1.subscribBtn);
                        }else {
                            try {
                                json = (JSONObject) view.getTag();
                                pos=i;
                                String id = json.getString("charityid");
                                // For a row whose is_sub is "No" this reaches the subscribe
                                // endpoint.
                                new SetCharity(finalHolder1.subscribBtn).execute(id,json.getString("is_sub"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }

        private class ViewHolder {
            TextView titleTv;
            TextView describtionTv;
            public ImageView imgProfiletxt;
            ImageView subscribIv;
            Button subscribBtn;
        }
    }
    /**
     * Fetches one page of suggested charities for the saved userid and appends it to jsonList. It
     * reads the page field when it runs, so callers set page before execute.
     */
    private class SuggestedCharityTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
            // The userid defaults to an empty string when none is saved.
            nameValuePair.add(new BasicNameValuePair("userid",Utils.getSavedPreferences(context,"userid","")));
            nameValuePair.add(new BasicNameValuePair("page_no",""+page));
            Utils.write("nameValuePair===="+nameValuePair+ URL.SUGGESTEDCHARITY);
            return SimpleHTTPConnection.sendByPOST(URL.SUGGESTEDCHARITY, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result===="+result);
            // The pull-to-refresh spinner and the progress dialog are both closed before the
            // result is examined, so neither stays up on failure.
            if(charity.isRefreshing()) {
                charity.onRefreshComplete();
            }
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // This exact string is treated as a transport failure and shown as a toast; any other
            // text is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")){
                Utils.showToast(context,"Request failed. Please try again later.");
            } else{
                try {
                    JSONObject obj=new JSONObject(result);
                    // With status "true", rows are appended in array order, and an empty data
                    // array shows the empty view. Status "failed" also shows the empty view. Any
                    // other status changes no data.
                    if(obj.getString("status").equalsIgnoreCase("true")){
                        emptyView.setVisibility(View.GONE);
                        charity.setVisibility(View.VISIBLE);
                        JSONArray dataArray=obj.getJSONArray("data");
                        if(dataArray.length()>0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                jsonList.add(dataArray.getJSONObject(i));
                            }
                        } else {
                            View vv = view.findViewById(R.id.emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            charity.setEmptyView(vv);
                        }
                    }else if (obj.getString("status").equalsIgnoreCase("failed")){
                        View vv = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        charity.setEmptyView(vv);
                    }
                    // The adapter is notified for every parsed response, so cleared or appended
                    // rows appear.
                    if(myAdapter!=null){
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Subscribes or unsubscribes the saved user to one charity. execute takes the charity id and
     * the row's current is_sub; the result updates jsonList at the shared pos and redraws the
     * list.
     */
    private class SetCharity extends AsyncTask<String,Void,String>{
        Button btn;
        String msg="";
        /**
         * The is_sub value sent in, kept for the fallback used when the response lacks a
         * subscribed field.
         */
        String subscribe;
        public SetCharity(Button subscribbutton){
            this.btn=subscribbutton;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair=new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid",Utils.getSavedPreferences(context, "userid","")));
            nameValuePair.add(new BasicNameValuePair("charityid", params[0]));
            subscribe=params[1];
            // "Yes" selects the unsubscribe endpoint and "No" the subscribe one, both
            // case-insensitive; any other value leaves urls at its previous value.
            if(subscribe.equalsIgnoreCase("Yes")){
                Utils.write("IN YES"+subscribe);
                urls=URL.unset_charity_support;
            }else if(subscribe.equalsIgnoreCase("No")){
                Utils.write("IN No"+subscribe);
                urls=URL.SETCHARITY;
            }
            Utils.write("NAMEVALUEPAIRSSFEEDBACK"+nameValuePair+urls);
            return SimpleHTTPConnection.sendByPOST(urls,nameValuePair);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin"+result);
            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Same failure string check as the fetch task.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")){
                Utils.showToast(context,"Request failed. Please try again later.");
            }else{
                try {
                    JSONObject obj=new JSONObject(result);
                    // getString throws when message is absent, so such a response skips the update
                    // entirely.
                    obj.getString("message");
                    // Only status "success" changes anything; other statuses leave the row and
                    // button as they were.
                    if(obj.getString("status").equalsIgnoreCase("success")){
                        btn.startAnimation(anim);
                        try {
                            // A subscribed value of "1" gives "Yes" and any other value gives
                            // "No". The list entry is the same object tagged on the row's button,
                            // so the tag sees the change too.
                            if(obj.getString("subscribed").equalsIgnoreCase("1")){
                                jsonList.get(pos).put("is_sub","Yes");
                            }
                            else{
                                jsonList.get(pos).put("is_sub","No");
                            }


                        }  catch (Exception e) {
                            e.printStackTrace();
                            // Without a readable subscribed field, the previous state is flipped:
                            // "Yes" becomes "No", and anything else becomes "Yes".
                            if(subscribe.equalsIgnoreCase("Yes")){
                                jsonList.get(pos).put("is_sub","No");
                            }
                            else{
                                jsonList.get(pos).put("is_sub","Yes");
                            }
                        }


                        // Rebinding restyles the button from the new is_sub.
                        myAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
