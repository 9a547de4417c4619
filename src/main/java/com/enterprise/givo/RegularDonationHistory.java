/*
 * Shows a paged, date-filterable history of the user's regular donations and lets the user ask for
 * a refund on a row. DonationListAsync posts the user id, page number and the start and end dates
 * to the listing endpoint, then appends each page's rows to jsonarr, which CustomListAdapter reads
 * directly. Pull-to-refresh, date selection, tab visibility and onResume all restart at page 1,
 * while reaching the last visible row fetches the next page. The iscomplete flag is set while a
 * request runs and after an empty page, and blocks further page loads. The filter dates live in
 * static fields that the picker dialog and the tasks share.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a date picker as a child fragment and two AsyncTasks that update its views on the main
 * thread, so most fields here are read and written by several of these callbacks.
 */
public class RegularDonationHistory extends Fragment implements View.OnClickListener {

    View view;
    Activity context;

    ImageView back_btn;
    TextView startDateTv, endDateTv, totalDonationTv;
    /**
     * Static so static members of this class can reach the list; it always points at the list from
     * the most recently created view.
     */
    static PullToRefreshListView donationList;

    RelativeLayout rlEndDate, rlStartDate;
    ProgressDialog progressDialog;
    /**
     * One-based page number sent as page_no. Every reload path sets it back to 1, and that value
     * also makes DonationListAsync.onPostExecute discard the rows already held.
     */
    private int page_count = 1;
    private String currencyCode;
    CustomListAdapter adapter;
    LinearLayout emptyView;
    ConnectionDetector cd;
    /**
     * Start date in yyyy-MM-dd form, sent as fromDate. An empty string means no start date has
     * been picked, and the empty value is still posted.
     */
    public static String startDateStr = "";
    /**
     * Set to 1 for the start date or 2 for the end date by onClick before the picker opens, and
     * read by populateSetDate to know which field the picked date belongs to.
     */
    public static int dateId = 1;
    public static String endDateStr = "";
    static LinearLayout dateLl, donationLL;
    /**
     * True while a list request is running and after a page returns no rows, so the last-item
     * listener starts no further page load in either case.
     */
    boolean iscomplete = false;
    static TextView historyText;
    /**
     * Rows from every page loaded so far, in order. The same list instance is handed to the
     * adapter, so additions show up after notifyDataSetChanged.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    /**
     * Parsed start and end dates, kept only to check that the start does not come after the end.
     */
    Date strDate = null;
    Date endDate = null;
    int startYear, startMonth, startDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in a field because findViewById and the non-success branch of
        // DonationListAsync look views up in it.
        view = inflater.inflate(R.layout.fragment_one_off_donation, container,
                false);
        findViewById();
        return view;
    }

    /**
     * Binds the views, wires the click, paging and refresh listeners, and sets the starting
     * visibility. It runs on each view creation, so the adapter is reset to null and the next
     * response builds a new one for the new list view.
     */
    private void findViewById() {
        context = getActivity();
        // The back button is looked up in the activity's layout, not in this fragment's layout, so
        // it may be absent and is null-checked.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        if (back_btn != null) {
            back_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // A single progress dialog is shared by both async tasks. Each task shows it only when no
        // pull-to-refresh spinner is already visible.
        progressDialog = new ProgressDialog(context);
        startDateTv = (TextView) view.findViewById(R.id.startDateTv);
        endDateTv = (TextView) view.findViewById(R.id.endDateTv);
        totalDonationTv = (TextView) view.findViewById(R.id.totalDonationTv);
        donationList = (PullToRefreshListView) view.findViewById(R.id.donationList);
        adapter = null;
        rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
        rlStartDate = (RelativeLayout) view.findViewById(R.id.rlStartDate);
        rlEndDate.setOnClickListener(this);
        rlStartDate.setOnClickListener(this);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        cd = new ConnectionDetector(context);
        dateLl = (LinearLayout) view.findViewById(R.id.dateLl);
        donationLL = (LinearLayout) view.findViewById(R.id.donationLL);
        historyText = (TextView) view.findViewById(R.id.historyText);
        dateLl.setVisibility(View.VISIBLE);
        donationLL.setVisibility(View.VISIBLE);
        historyText.setVisibility(View.VISIBLE);
        // The list stays hidden until a response comes back; the onPostExecute of either task
        // makes it visible.
        donationList.setVisibility(View.GONE);
        // Until the first response arrives, the total shows a zero in the saved currency.
        totalDonationTv.setText(Utils.getSavedPreferences(context,
                Utils.Currency, "") + " 0.00");
        donationList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // A next page is requested only when no request is in flight, the previous page
                // was not empty, and the row count is a multiple of 10. For example, 20 rows after
                // two pages loads page 3, while 17 rows counts as a short last page and loads
                // nothing.
                if (iscomplete == false) {
                    if (jsonarr.size() % 10 == 0) {
                        page_count = page_count + 1;
                        new DonationListAsync("unclear").execute();
                    }
                }
            }
        });

        donationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The rows are cleared and the adapter is notified before the request, so old rows
                // disappear at once rather than when the response arrives.
                page_count = 1;
                jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                new DonationListAsync("clear").execute();
            }
        });

    }

    /**
     * The start picker always opens. The end picker opens only once the start date text is filled
     * in; otherwise a toast asks for a start date first.
     */
    @Override
    public void onClick(View v) {
        DialogFragment newFragment;
        switch (v.getId()) {
            case R.id.rlStartDate:
                dateId = 1;
                newFragment = new SelectDateFragment();
                newFragment.show(getChildFragmentManager(),
                        "DatePickerStart");
                break;
            case R.id.rlEndDate:
                if (!TextUtils.isEmpty(startDateTv.getText().toString().trim())) {
                    dateId = 2;
                    newFragment = new SelectDateFragment();
                    newFragment.show(getChildFragmentManager(),
                            "DatePickerEnd");
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.starDateEmpty));
                }
                break;
        }

    }

    /**
     * Date picker for the start or end date of the history filter.
     */
    public static class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        /**
         * The picker opens on today's date, and today is also the maximum, so future dates cannot
         * be chosen.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            return dialog;
        }

        /**
         * DatePicker months run from 0, so one is added here. The cast works only because onClick
         * shows this dialog through the parent's child fragment manager.
         */
        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            ((RegularDonationHistory) getParentFragment()).populateSetDate(yy, mm + 1, dd);
        }
    }

    /**
     * Pads day and month to two digits, writes the dd/MM/yyyy text, converts it to yyyy-MM-dd with
     * dateParse, and parses it for the order check. For example, day 5 and month 3 become "05" and
     * "03". Whether the history reloads depends on which date was picked and whether the pair is
     * in order.
     */
    public void populateSetDate(int year, int month, int day) {
        String days;
        String months;

        if (day < 10) {
            days = "0" + day;
        } else {
            days = String.valueOf(day);
        }
        if (month < 10) {
            months = "0" + month;
        } else {
            months = String.valueOf(month);
        }

        // Picking a start date reloads the list only when an end date is already set and the new
        // start is not after it. With no end date, the start is just stored.
        if (dateId == 1) {
            startDateTv.setText(days + "/" + months + "/" + year + " ");
            startDateStr = dateParse(startDateTv.getText().toString().trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                strDate = sdf.parse(startDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(endDateStr)) {
                if (endDate != null) {
                    if (strDate.after(endDate)) {
                        Utils.write("====IF");
                        Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
                        // A start date after the end date is rejected: both the text and the
                        // stored string are cleared, and no request is sent.
                        startDateTv.setText("");
                        startDateStr = "";
                    } else {
                        Utils.write("====ELSE");
                        startDateTv.setText(days + "/" + months + "/" + year + " ");
                        page_count = 1;
                        new DonationListAsync("clear").execute();
                    }
                }
            }

        } else if (dateId == 2) {
            // The end branch parses both stored strings again, so the start date checked is the
            // one currently shown in startDateStr.
            endDateTv.setText(days + "/" + months + "/" + year + " ");
            endDateStr = dateParse(endDateTv.getText().toString().trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                strDate = sdf.parse(startDateStr);
                endDate = sdf.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An end date earlier than the start is rejected, and every end-date field is cleared
            // so a later start pick does not compare against it. Equal dates pass, because after()
            // is false for them, and the history reloads from page 1.
            if (strDate.after(endDate)) {
                Utils.write("====IF");
                Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_date));
                endDateTv.setText("");
                endDateStr = "";
                endDate = null;
            } else {
                Utils.write("====ELSE");
                endDateTv.setText(days + "/" + months + "/" + year + " ");
                page_count = 1;
                new DonationListAsync("clear").execute();
            }

        }
    }

    /**
     * Swipe-row adapter over a list of donation JSON objects. A row reads the keys charitylogo,
     * charityname, color, refund_status, donationdatetime, type and donationamount. The refund
     * action also uses charityid, transactionnumber and donationid.
     */
    public class CustomListAdapter extends BaseSwipeAdapter {

        /**
         * Holds the row's views and is stored as the row's tag, so fillValues can reach them
         * without looking each one up again.
         */
        private class ViewHolder {
            TextView dateTv, charityNameTv, donationAmount, donationType;
            public TextView refundTv, refundstatusTv;
            public ImageView receiptImg;
            SwipeLayout swipeLayout;
            LinearLayout deleteBtn;
            ImageView charityLogoImg;
            RelativeLayout firstlayout;
            ImageView charityLogoOverlay;


        }

        LayoutInflater inflat;
        ArrayList<JSONObject> innerJsonObj = new ArrayList<JSONObject>();
        Context context;

        public CustomListAdapter(ArrayList<JSONObject> innerJsonObj,
                                 Context context) {
            this.innerJsonObj = innerJsonObj;
            inflat = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        /**
         * The id of the SwipeLayout inside row_receipt, which the swipe adapter uses to manage
         * each row's swipe state.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Inflates a new row_receipt on each call and attaches its holder. It hides the type and
         * receipt image and shows the refund views; fillValues may hide the refund status again
         * for the row.
         */
        @Override
        public View generateView(int position, ViewGroup parent) {
            ViewHolder viewHolder = null;
            View v = null;

            if (v == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(
                        R.layout.row_receipt, null);
                viewHolder.dateTv = (TextView) v.findViewById(R.id.dateTv);
                viewHolder.charityNameTv = (TextView) v
                        .findViewById(R.id.charityNameTv);
                viewHolder.donationType = (TextView) v.findViewById(R.id.donationType);
                viewHolder.charityNameTv = (TextView) v.findViewById(R.id.charityNameTv);
                viewHolder.donationAmount = (TextView) v.findViewById(R.id.donationAmount);
                viewHolder.deleteBtn = (LinearLayout) v
                        .findViewById(R.id.deleteBtn);
                viewHolder.charityLogoImg = (ImageView) v
                        .findViewById(R.id.charityLogoImg);
                viewHolder.charityLogoOverlay = (ImageView) v
                        .findViewById(R.id.charityLogoOverlay);
                viewHolder.firstlayout = (RelativeLayout) v
                        .findViewById(R.id.firstlayout);
                viewHolder.refundstatusTv = (TextView) v
                        .findViewById(R.id.refundstatusTv);
                viewHolder.refundTv = (TextView) v
                        .findViewById(R.id.refundTv);
                viewHolder.receiptImg = (ImageView) v
                        .findViewById(R.id.receiptImg);

                viewHolder.donationType.setVisibility(View.GONE);
                viewHolder.refundTv.setVisibility(View.VISIBLE);
                viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                viewHolder.receiptImg.setVisibility(View.GONE);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            return v;
        }

        /**
         * Binds one row. A logo URL is loaded with a default placeholder. Without one, the first
         * letter of the upper-cased charity name is drawn on a round badge in the row's color, or
         * the color alone fills the background when the name is empty. Any missing key or
         * unparsable color throws and skips the rest of the binding through the catch.
         */
        @Override
        public void fillValues(final int position, View convertView) {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            try {
                viewHolder.refundstatusTv.setTag(System.currentTimeMillis());
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString(
                        "charitylogo"))) {
                    viewHolder.charityLogoOverlay.setVisibility(View.GONE);
                    viewHolder.charityLogoImg.setVisibility(View.VISIBLE);
                    DownloadImageTask.loadImageFromURL(getActivity(), innerJsonObj.get(position).getString(
                            "charitylogo"), viewHolder.charityLogoImg, R.drawable.defaultprofilepic);
                } else {
                    String test = innerJsonObj.get(position).getString(
                            "charityname").toUpperCase();
                    if (test.length() > 0) {
                        char first = test.charAt(0);
                        viewHolder.charityLogoOverlay.setVisibility(View.VISIBLE);
                        viewHolder.charityLogoImg.setVisibility(View.GONE);
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(innerJsonObj.get(position).getString("color")));
                        viewHolder.charityLogoOverlay.setImageDrawable(drawable);
                    } else {
                        viewHolder.charityLogoOverlay.setBackgroundColor(Color.parseColor(innerJsonObj.get(position).getString("color")));
                    }

                }
                // "initiated" shows "Refund Requested" in black with a gray amount. "refund" shows
                // "Refunded" with both the label and the amount in red. Any other status hides the
                // label.
                if (innerJsonObj.get(position).getString("refund_status")
                        .equalsIgnoreCase("initiated")) {
                    viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                    viewHolder.refundstatusTv
                            .setText("Refund Requested");
                    viewHolder.refundstatusTv.setTextColor(getResources().getColor(R.color.black_));
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.color_darkgray));
                } else if (innerJsonObj.get(position).getString("refund_status")
                        .equalsIgnoreCase("refund")) {
                    viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                    viewHolder.refundstatusTv
                            .setText("Refunded");
                    viewHolder.refundstatusTv.setTextColor(getResources().getColor(R.color.red));
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.red));
                } else {
                    viewHolder.refundstatusTv.setVisibility(View.GONE);
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.color_darkgray));
                }
                viewHolder.dateTv.setText(innerJsonObj.get(position).getString(
                        "donationdatetime"));
                viewHolder.charityNameTv.setText(innerJsonObj.get(position).getString(
                        "charityname"));
                viewHolder.donationType.setText(innerJsonObj.get(position).getString(
                        "type"));
                String donationAmount = innerJsonObj.get(position).getString(
                        "donationamount");
                // The amount is prefixed with the currency code from the most recent listing
                // response, with no separator in between.
                viewHolder.donationAmount.setText(currencyCode + donationAmount);
                System.out
                        .println("the value of innerjson object is =============="
                                + innerJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The swipe button starts a refund only for rows whose status is neither "refund" nor
            // "initiated"; those rows get a toast instead.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {
                        Utils.write("==== STATUS REFUND :" +
                                innerJsonObj.get(position).getString("refund_status"));
                        if (innerJsonObj.get(position).getString("refund_status")
                                .equalsIgnoreCase("refund") || innerJsonObj.get(position).getString("refund_status")
                                .equalsIgnoreCase("initiated")) {
                            Utils.showCustomToastInCenter(getActivity(), "You have already requested for refund process.");
                        } else {
                            requestRefundDialog(context, position, innerJsonObj.get(position).getString(
                                    "charityid"), innerJsonObj.get(position).getString(
                                    "charityid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public int getCount() {
            return innerJsonObj.size();
        }

        @Override
        public Object getItem(int arg0) {
            return innerJsonObj.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as its id, so ids are not stable across reloads.
            return arg0;
        }

        /**
         * Only swaps the list reference; it does not redraw, so the parameterless
         * notifyDataSetChanged must follow.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.innerJsonObj = jsonarr;
        }
    }

    /**
     * Captures the row object at the given position when the dialog opens. The request values are
     * read from that object, not from the id arguments. Submitting needs a non-empty trimmed
     * reason and a connection, and each failed check shows its own toast.
     */
    private void requestRefundDialog(Context context, final int position, final String charityid,
                                     final String string) {
        final JSONObject item = jsonarr.get(position);
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the refund_dialog layout's own drawing is
        // visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        builder.setContentView(R.layout.refund_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView refundTv = (TextView) builder.findViewById(R.id.refundTv);
        final EditText reasonTv = (EditText) builder.findViewById(R.id.reasonEt);

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                builder.dismiss();
            }
        });

        refundTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(reasonTv.getText().toString().trim())) {
                    if (cd.isConnectingToInternet()) {
                        try {
                            builder.dismiss();
                            // The row chosen when the dialog opened is looked up again in jsonarr,
                            // since a reload in between can move or replace it.
                            int index = jsonarr.indexOf(item);
                            // JSONObject does not override equals, so indexOf matches by identity.
                            // Once a reload has replaced the rows, the captured object is no
                            // longer found and no request is sent.
                            if (index >= 0) {
                                new RequestRefund(index, item.getString(
                                        "charityid"), item.getString(
                                        "transactionnumber"),
                                        reasonTv.getText().toString().trim(), item.getString(
                                        "donationid")).execute();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        Utils.showCustomToastInCenter(getActivity(), getString(R.string.network_check));
                } else Utils.showCustomToastInCenter(getActivity(), "Please enter reason for refund.");
            }

        });

        builder.show();
    }

    /**
     * Posts a refund request for one donation. On success it marks the row as initiated and
     * redraws the list.
     */
    class RequestRefund extends AsyncTask<Void, Void, String> {
        String charityid = "", id = "", reasonRefundStr = "", donationid = "";
        int position;
        /**
         * Keeps iscomplete as it was before the request, so paging is blocked while the refund
         * call runs and then restored to its earlier state.
         */
        boolean pagingWasComplete;

        public RequestRefund(int position, String charityid, String id, String reasonRefundStr, String donationid) {

            this.charityid = charityid;
            this.id = id;
            this.reasonRefundStr = reasonRefundStr;
            this.donationid = donationid;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            pagingWasComplete = iscomplete;
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("transactionnumber", id));
            nameValuePairs.add(new BasicNameValuePair("reason",
                    reasonRefundStr));
            nameValuePairs.add(new BasicNameValuePair("charityid", charityid));
            nameValuePairs.add(new BasicNameValuePair("donationid", donationid));

            Utils.write("-=====NameValue_For_Refund" + nameValuePairs
                    + URL.DonationListing);
            // The raw response body is handed to onPostExecute, which ignores a null result apart
            // from closing the progress UI.
            return SimpleHTTPConnection.sendByPOST(URL.RefundRequest,
                    nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            donationList.setVisibility(View.VISIBLE);
            donationList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
            iscomplete = pagingWasComplete;
            Utils.write("==result FOR Refund======" + result);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("message");
                    if (json.getString("status")
                            .equalsIgnoreCase("success")) {
                        // Uses the index checked when the request was built. A new adapter over
                        // the same jsonarr is set so the row redraws as "Refund Requested".
                        jsonarr.get(position).put("refund_status", "initiated");
                        adapter = new CustomListAdapter(jsonarr, context);
                        donationList.setAdapter(adapter);
                    } else Utils.showCustomToastInCenter(context, msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches one page of regular-donation history for the current page_count and date filter and
     * merges it into jsonarr.
     */
    class DonationListAsync extends AsyncTask<Void, Void, String> {
        String str = "";

        public DonationListAsync(String clear) {
            this.str = clear;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Set before the request and cleared only when a successful page contains rows. After
            // a null, failed or empty response it stays true, and only a reload path starts the
            // next request.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(getActivity(), "userid", "")));
            // page_count and the date strings are read when the background work runs, not when the
            // task is created.
            nameValuePairs.add(new BasicNameValuePair("page_no", page_count
                    + ""));
            nameValuePairs.add(new BasicNameValuePair("type",
                    "regular"));
            nameValuePairs.add(new BasicNameValuePair("state", "history"));
            nameValuePairs.add(new BasicNameValuePair("fromDate",
                    startDateStr));
            nameValuePairs.add(new BasicNameValuePair("endDate",
                    endDateStr));
            Utils.write("-=====NameValue_For_DonationActivity" + nameValuePairs
                    + URL.DonationListing);
            return SimpleHTTPConnection.sendByPOST(URL.DonationListing,
                    nameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            donationList.setVisibility(View.VISIBLE);
            donationList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On page 1 the old rows are dropped before the result is checked, so a failed reload
            // leaves the list empty.
            if (page_count == 1) {
                jsonarr.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            progressDialog.dismiss();
            Utils.write("==LIST FOR History======" + result);
            if (result != null) {
                if (page_count == 1) jsonarr.clear();
                try {
                    JSONObject json = new JSONObject(result);
                    // The expected response has a status, and a data object holding the history
                    // array, currency.currency_code and an integer total.
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONObject infoObj = json.getJSONObject("data");
                        JSONArray jsondata = infoObj.getJSONArray("history");

                        JSONObject currencyObj = infoObj
                                .getJSONObject("currency");
                        currencyCode = currencyObj.getString("currency_code");

                        if (!TextUtils.isEmpty(currencyCode) && !currencyCode.equalsIgnoreCase("null")) {
                            currencyCode = currencyObj
                                    .getString("currency_code");
                        } else {
                            currencyCode = currencyObj.getString("currency_code");
                        }

                        // The total is read with getInt and shown as the code, a space and a whole
                        // number, not with two decimals.
                        totalDonationTv.setText(currencyCode
                                + " "
                                + String.valueOf(infoObj
                                .getInt("total")));

                        // A non-empty page is appended and paging is re-enabled. An empty page
                        // ends paging and, if nothing was loaded at all, shows the empty view and
                        // a zero total.
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                donationList.setEmptyView(emptyView);
                                totalDonationTv.setText(Utils.getSavedPreferences(context, Utils.Currency, "") + "0.00");
                            }
                        }

                        Utils.write("===============jsonarr.size()"
                                + jsonarr.size());
                        // The adapter is created once per list view over jsonarr. Later pages add to that same
                        // list, so notifyDataSetChanged is enough to show them.
                        if (adapter == null) {
                            adapter = new CustomListAdapter(jsonarr, context);
                            donationList.setAdapter(adapter);
                            historyText.setVisibility(View.VISIBLE);
                            donationLL.setVisibility(View.VISIBLE);
                            dateLl.setVisibility(View.VISIBLE);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any non-success status shows the empty view, keeps the header sections
                        // visible and resets the total to zero in the saved currency.
                        View v = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        donationList.setEmptyView(v);
                        historyText.setVisibility(View.VISIBLE);
                        donationLL.setVisibility(View.VISIBLE);
                        dateLl.setVisibility(View.VISIBLE);
                        totalDonationTv.setText(Utils.getSavedPreferences(context, Utils.Currency, "") + " " + "0.00");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts dd/MM/yyyy text into the yyyy-MM-dd form the server and the order checks use. For
     * example, "05/03/YYYY" becomes "YYYY-03-05". Both formats use the device's default time zone,
     * so the day does not shift.
     */
    public static String dateParse(String inputDate) {
        Utils.write("=====STR DATE" + inputDate);
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputDate = outputFormat.format(date);
        Utils.write("=====STR DATE Parse" + outputDate);
        return outputDate;
    }

    /**
     * Static, so it works on the static header views from the last created view; findViewById must
     * have run first, which setUserVisibleHint ensures by checking context.
     */
    public static void onTabselection() {
        Utils.write("===== RegularHistory");
        dateLl.setVisibility(View.VISIBLE);
        donationLL.setVisibility(View.VISIBLE);
        historyText.setVisibility(View.VISIBLE);
    }

    /**
     * When the tab becomes visible after the view exists, the header sections are shown again. The
     * history reloads only if both dates are set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Utils.write("ISVISIBLE");

            if (context != null) {
                onTabselection();
                if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr)) {
                    page_count = 1;
                    new DonationListAsync("clear").execute();
                }
            }
        }
    }

    public void onBackPressed() {
        // Pops the hosting activity's back stack rather than a back stack owned by this fragment.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Each resume clears both date filters, including the shared static strings, and reloads the
     * unfiltered history from page 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        page_count = 1;
        startDateStr = "";
        endDateStr = "";
        startDateTv.setText("");
        endDateTv.setText("");
        strDate = null;
        endDate = null;
        new DonationListAsync("clear").execute();
    }

}
