/*
 * Shows the signed-in user's one-off donation history from the server, page by page, with an
 * optional date range filter and a refund request for each row. onCreateView wires the views and
 * starts the first DonationListAsync. Pull-to-refresh, reaching the last row and each accepted
 * date pick from SelectDateFragment (through populateSetDate) start further loads. The listeners
 * and tasks share page_count, iscomplete and jsonarr, plus the static startDateStr, endDateStr and
 * dateId. A row's swipe-revealed button opens requestRefundDialog, whose RequestRefund task marks
 * that row "initiated" on success and rebuilds the adapter.
 */
package com.enterprise.givo;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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
import common.GivoApplication;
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

public class OneOffDonation extends Fragment implements OnClickListener {

    /**
     * 1-based page number sent as page_no; reloads reset it to 1 and the last-item listener adds 1
     * before fetching the next page.
     */
    private int page_count = 1;
    /**
     * When true the last-item listener fetches nothing. DonationListAsync sets it on start and
     * clears it only after a page that returns rows, so scrolling starts at most one page load at
     * a time.
     */
    boolean iscomplete = false;
    PullToRefreshListView donationList;
    CustomListAdapter adapter;
    /**
     * All rows loaded so far, in page order. Each CustomListAdapter is built on this same list
     * object, and onPostExecute clears it when page 1 comes back so that a reload replaces the
     * rows.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    Activity context;
    ProgressDialog progressDialog;
    static LinearLayout donationLL;
    static TextView historyText;
    View view;
    ConnectionDetector cd;
    /**
     * Static so that populateSetDate and the tasks see the same views and values. startDateStr and
     * endDateStr hold yyyy-MM-dd text sent as fromDate and endDate, and are empty when no bound is
     * chosen.
     */
    public static TextView startDateTv, endDateTv, totalDonationTv;
    public static String startDateStr = "";
    /**
     * 1 while the start picker is open and 2 for the end picker; populateSetDate uses it to decide
     * which field the chosen date fills.
     */
    public static int dateId = 1;
    public static String endDateStr = "";
    ImageView back_btn;
    RelativeLayout rlEndDate, rlStartDate;
    LinearLayout emptyView;
    /**
     * Parsed forms of the two bounds, kept between picks so that a later pick can be checked
     * against the earlier one.
     */
    Date strDate = null, endDate = null;
    private Calendar calendar;
    private int year, month, day;
    static LinearLayout dateLl;
    /**
     * Currency prefix for each row amount, taken from the latest successful list reply.
     */
    private String currencyCode;


    public OneOffDonation() {
        // Required empty public constructor
    }

    /**
     * Inflates the layout and wires every view and listener through findViewById, which also
     * starts the first load, then records this screen's name.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_one_off_donation, container,
                false);
        findViewById();
        GivoApplication.setScreen("One-Off Donations View");
        return view;
    }

    /**
     * Looks up the views, attaches click, refresh and paging listeners, and starts the first page
     * load when a connection is available.
     */
    private void findViewById() {
        context = getActivity();
        // The back button belongs to the host activity's layout, not this fragment's view, so it
        // may be absent and is checked for null.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        if (back_btn != null) {
            back_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The date range is held in static fields, so it is cleared on back (and in
                    // onDetach). Otherwise the next instance of this screen would send the old filter.
                    startDateStr = "";
                    endDateStr = "";
                    onBackPressed();
                }
            });
        }


        // The list task and the refund task share this one progress dialog.
        progressDialog = new ProgressDialog(context);
        startDateTv = (TextView) view.findViewById(R.id.startDateTv);
        endDateTv = (TextView) view.findViewById(R.id.endDateTv);
        totalDonationTv = (TextView) view.findViewById(R.id.totalDonationTv);
        donationList = (PullToRefreshListView) view.findViewById(R.id.donationList);
        rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
        rlStartDate = (RelativeLayout) view.findViewById(R.id.rlStartDate);
        rlStartDate.setOnClickListener(this);
        rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
        rlEndDate.setOnClickListener(this);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);

        cd = new ConnectionDetector(context);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        dateLl = (LinearLayout) view.findViewById(R.id.dateLl);
        donationLL = (LinearLayout) view.findViewById(R.id.donationLL);
        historyText = (TextView) view.findViewById(R.id.historyText);


        // Until the first reply arrives, the total shows the saved currency with 0.00.
        totalDonationTv.setText(Utils.getSavedPreferences(context, Utils.Currency, "") + " 0.00");

        // The list stays hidden until a load finishes; onPostExecute makes it visible even when
        // the reply is null.
        donationList.setVisibility(View.GONE);
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            new DonationListAsync("clear").execute();

        } else {
            // Without a connection no load is started here, so the list stays hidden and nothing
            // is fetched.
            Utils.showCustomToastInCenter(context, getString(R.string.network_check));
        }

        donationList
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        // Only ask for the next page when every loaded page came back full
                        if (!iscomplete) {
                            // Ten rows count as a full page. With 20 rows loaded, 20 % 10 is 0 and
                            // page_count goes from 2 to 3. With 25 rows the remainder is 5 and no
                            // request is sent.
                            if (jsonarr.size() % 10 == 0) {
                                page_count = page_count + 1;
                                new DonationListAsync("unclear").execute();
                            }

                        }
                    }
                });

        donationList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A refresh restarts at page 1, so the reply replaces the rows rather than
                        // being appended to them.
                        page_count = 1;
                        new DonationListAsync("clear").execute();

                    }
                });
    }

    /**
     * Pops the host activity's fragment back stack to leave this screen.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }


    @Override
    public void onClick(View v) {
        // dateId is set before the picker opens because the picker's callback reaches
        // populateSetDate with no other hint of which field it serves.
        switch (v.getId()) {
            case R.id.rlStartDate:
                dateId = 1;
                DialogFragment dialogFragment = new SelectDateFragment();
                dialogFragment.show(getChildFragmentManager(), "DatePickerStart");
                break;
            case R.id.rlEndDate:
                // The end picker needs a start date first, since accepting an end date parses
                // startDateStr to compare the two.
                if (!TextUtils.isEmpty(startDateTv.getText().toString().trim())) {
                    dateId = 2;
                    DialogFragment newFragment = new SelectDateFragment();
                    newFragment.show(getChildFragmentManager(),
                            "DatePickerEnd");
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.starDateEmpty));
                }

                break;

            default:
                break;
        }

    }

    /**
     * Date picker dialog shown as a child fragment; its result goes to the parent OneOffDonation
     * through populateSetDate.
     */
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today and caps the picker at today, so no future date can be chosen.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            return dpd;
        }

        /**
         * DatePicker months run from 0 to 11, so 1 is added. The cast holds because both pickers
         * are shown through this fragment's getChildFragmentManager.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            ((OneOffDonation) getParentFragment()).populateSetDate(yy, mm + 1, dd);

        }
    }

    /**
     * Zero-pads day and month, so day 5 and month 3 give "05/03/" plus the year. The padded text
     * fills the chosen field, dateParse turns it into yyyy-MM-dd for the request, and the result
     * is checked against the other bound.
     */
    public void populateSetDate(int year, int month, int day) {
        String days = (day < 10 ? "0" + day : String.valueOf(day));
        String months = (month < 10 ? "0" + month : String.valueOf(month));
        if (dateId == 1) {
            startDateTv.setText(days + "/" + months + "/" + year + " ");
            // The trailing space added for display is trimmed before parsing.
            startDateStr = dateParse(startDateTv.getText().toString().trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                strDate = sdf.parse(startDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A start pick reloads only when an end date has already been accepted; otherwise the
            // start is only stored and the load waits for the end pick. An equal start and end
            // pass, since Date.after is false for the same day.
            if (!TextUtils.isEmpty(endDateStr) && endDate != null) {
                if (strDate.after(endDate)) {
                    Utils.write("====IF");
                    Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
                    // A start later than the end is cleared and nothing is fetched.
                    startDateTv.setText("");
                    startDateStr = "";
                } else {
                    Utils.write("====ELSE");

                    startDateTv.setText(days + "/" + months + "/" + year + " ");
                    // Resetting to page 1 makes onPostExecute clear jsonarr and set a new adapter,
                    // so the filtered reply replaces the old rows.
                    page_count = 1;
                    adapter = null;

                    new DonationListAsync("clear").execute();
                }
            }

        } else if (dateId == 2) {
            endDateTv.setText(days + "/" + months + "/" + year + " ");
            endDateStr = dateParse(endDateTv.getText().toString().trim());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // Both bounds are parsed again because the start may have changed since the last
                // end pick.
                strDate = sdf.parse(startDateStr);
                endDate = sdf.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (strDate.after(endDate)) {
                Utils.write("====IF");
                Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
                // Only the end is cleared on a bad interval; the start pick stays.
                endDateTv.setText("");
                endDateStr = "";
            } else {
                Utils.write("====ELSE");

                endDateTv.setText(days + "/" + months + "/" + year + " ");
                page_count = 1;
                adapter = null;
                new DonationListAsync("clear").execute();
            }

        }
    }

    /**
     * Converts dd/MM/yyyy display text to the yyyy-MM-dd form used in the request, so "05/03/yyyy"
     * becomes "yyyy-03-05".
     */
    public static String dateParse(String str) {
        Utils.write("=====STR DATE" + str);
        DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = inputFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String outputText = outputFormat.format(date);
        Utils.write("=====STR DATE Parse" + outputText);
        return outputText;
    }

    /**
     * Swipe list adapter over the donation rows. generateView builds a row and its ViewHolder, and
     * fillValues binds that row's JSON and wires its swipe-revealed button to the refund dialog.
     */
    public class CustomListAdapter extends BaseSwipeAdapter {
        ArrayList<JSONObject> innerJsonObj = new ArrayList<JSONObject>();

        LayoutInflater inflat;
        Context context;

        public CustomListAdapter(ArrayList<JSONObject> list2, Context context) {
            // Keeps the list passed in, not a copy, so rows later added to that list are the rows
            // it reports.
            innerJsonObj = list2;
            inflat = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipe;
        }

        /**
         * Each call inflates a fresh row_receipt layout and stores its ViewHolder as the tag that
         * fillValues reads. The type and refund texts are shown and the receipt image is hidden
         * for this screen.
         */
        @Override
        public View generateView(final int position, ViewGroup parent) {
            View v = null;
            final ViewHolder viewHolder;
            if (v == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(
                        R.layout.row_receipt, null);
                viewHolder.dateTv = (TextView) v.findViewById(R.id.dateTv);
                viewHolder.charityNameTv = (TextView) v.findViewById(R.id.charityNameTv);
                viewHolder.donationType = (TextView) v.findViewById(R.id.donationType);
                viewHolder.charityNameTv = (TextView) v.findViewById(R.id.charityNameTv);
                viewHolder.donationAmount = (TextView) v.findViewById(R.id.donationAmount);
                viewHolder.deleteBtn = (LinearLayout) v.findViewById(R.id.deleteBtn);
                viewHolder.charityLogoImg = (ImageView) v.findViewById(R.id.charityLogoImg);
                viewHolder.charityLogoOverlay = (ImageView) v.findViewById(R.id.charityLogoOverlay);
                viewHolder.firstlayout = (RelativeLayout) v.findViewById(R.id.firstlayout);
                viewHolder.refundstatusTv = (TextView) v.findViewById(R.id.refundstatusTv);
                viewHolder.refundTv = (TextView) v.findViewById(R.id.refundTv);
                viewHolder.receiptImg = (ImageView) v.findViewById(R.id.receiptImg);
                viewHolder.donationType.setVisibility(View.VISIBLE);
                viewHolder.refundTv.setVisibility(View.VISIBLE);
                viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                viewHolder.receiptImg.setVisibility(View.GONE);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            return v;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            try {
                // A non-empty charitylogo URL is downloaded, passing the default profile picture.
                // Otherwise a round badge shows the first letter of charityname on the row's
                // "color" value.
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString("charitylogo"))) {
                    viewHolder.charityLogoOverlay.setVisibility(View.GONE);
                    viewHolder.charityLogoImg.setVisibility(View.VISIBLE);
                    DownloadImageTask.loadImageFromURL(getActivity(), innerJsonObj.get(position).getString("charitylogo"), viewHolder.charityLogoImg, R.drawable.defaultprofilepic);
                } else {
                    char text = innerJsonObj.get(position).getString("charityname").toUpperCase().charAt(0);
                    viewHolder.charityLogoOverlay.setVisibility(View.VISIBLE);
                    viewHolder.charityLogoImg.setVisibility(View.GONE);
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(String.valueOf(text), Color.parseColor(innerJsonObj.get(position).getString("color")));
                    viewHolder.charityLogoOverlay.setImageDrawable(drawable);

                }
                Utils.write("==============STATUS" + innerJsonObj.get(position).getString("status"));
                // With refund_status "initiated" a black "Refund Requested" label is shown. With
                // "refund" the label reads "Refunded" and both label and amount turn red. Any
                // other value hides the label and keeps the amount dark gray.
                if (innerJsonObj.get(position).getString("refund_status").equalsIgnoreCase("initiated")) {
                    viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                    viewHolder.refundstatusTv.setText("Refund Requested");
                    viewHolder.refundstatusTv.setTextColor(getResources().getColor(R.color.black_));
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.color_darkgray));

                } else if (innerJsonObj.get(position).getString("refund_status").equalsIgnoreCase("refund")) {
                    viewHolder.refundstatusTv.setVisibility(View.VISIBLE);
                    viewHolder.refundstatusTv.setText("Refunded");
                    viewHolder.refundstatusTv.setTextColor(getResources().getColor(R.color.red));
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.red));

                } else {
                    viewHolder.refundstatusTv.setVisibility(View.GONE);
                    viewHolder.donationAmount.setTextColor(getResources().getColor(R.color.color_darkgray));

                }
                viewHolder.dateTv.setText(innerJsonObj.get(position).getString("donationdatetime"));
                viewHolder.charityNameTv.setText(innerJsonObj.get(position).getString("charityname"));
                viewHolder.donationType.setText(innerJsonObj.get(position).getString("type"));
                String donationAmountStr = innerJsonObj.get(position).getString("donationamount");
                viewHolder.donationAmount.setText(currencyCode + donationAmountStr);
                System.out.println("the value of innerjson object is ==============" + innerJsonObj);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The swipe-revealed button asks for a refund only when the row's refund_status is
            // neither "refund" nor "initiated"; otherwise it shows a toast.
            viewHolder.deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Utils.write("==== STATUS REFUND :"+innerJsonObj.get(position).getString("refund_status"));
                        if (!innerJsonObj.get(position).getString("refund_status").equalsIgnoreCase("refund") && !innerJsonObj.get(position).getString("refund_status").equalsIgnoreCase("initiated")) {
                            requestRefundDialog(context, position, innerJsonObj.get(position).getString("charityid"), innerJsonObj.get(position).getString("charityid"));
                        } else {
                            Utils.showCustomToastInCenter(getActivity(), "You have already requested for refund process.");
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
            return arg0;
        }

        private class ViewHolder {
            TextView dateTv, charityNameTv, donationAmount, donationType, refundTv, refundstatusTv;
            SwipeLayout swipeLayout;

            ImageView charityLogoImg, charityLogoOverlay,receiptImg;
            LinearLayout deleteBtn;
            RelativeLayout firstlayout;
        }

        /**
         * Only replaces the list reference; unlike the no-argument notifyDataSetChanged, it tells
         * the ListView nothing.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            innerJsonObj = jsonarr;
        }
    }

    /**
     * Fetches one page of one-off donations with the current page_count and date range, and merges
     * it into jsonarr; the constructor argument is kept in str.
     */
    class DonationListAsync extends AsyncTask<Void, Void, String> {
        String str = "";

        public DonationListAsync(String clear) {
            str = clear;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // During pull-to-refresh the list shows its own indicator, so the blocking progress
            // dialog is shown only for other loads.
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Raised here so that scrolling to the end cannot start another page while this one is
            // in flight.
            iscomplete = true;

        }

        @Override
        protected String doInBackground(Void... arg0) {

            // Posts userid, page_no, type "one" and both date bounds; an empty bound is sent as an
            // empty string.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", ""
                    + page_count));
            nameValuePairs.add(new BasicNameValuePair("type", "one"));
            nameValuePairs.add(new BasicNameValuePair("fromDate",
                    startDateStr));
            nameValuePairs.add(new BasicNameValuePair("endDate",
                    endDateStr));
            Utils.write("-=====NameValue_For_DonationActivity"
                    + nameValuePairs + URL.DonationListing);

            return SimpleHTTPConnection.sendByPOST(URL.DonationListing,
                    nameValuePairs);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            donationList.setVisibility(View.VISIBLE);
            // Ends the pull-to-refresh indicator and hides the progress dialog whatever the
            // outcome.
            donationList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On page 1 the old rows are dropped so the reply replaces them; a null result keeps
            // them.
            if (page_count == 1 && result != null) {
                jsonarr.clear();
            }
            progressDialog.dismiss();

            Utils.write("==LIST FOR LIKES======" + result);
            // A null result leaves iscomplete true from onPreExecute, so scrolling fetches nothing
            // until a refresh or a date pick starts page 1 again.
            if (result != null) {

                // Page 1 gets a fresh adapter before parsing, so a failed or empty first page
                // still shows an empty list.
                if (page_count == 1) {
                    jsonarr.clear();
                    adapter = new CustomListAdapter(jsonarr, context);
                    donationList.setAdapter(adapter);
                }

                try {
                    JSONObject json = new JSONObject(result);
                    // A success reply carries data.history (the rows), data.currency.currency_code
                    // and data.total; the total is shown with that currency.
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        donationList.setVisibility(View.VISIBLE);
                        dateLl.setVisibility(View.VISIBLE);
                        donationLL.setVisibility(View.VISIBLE);
                        historyText.setVisibility(View.VISIBLE);
                        JSONObject infoObj = json.getJSONObject("data");
                        JSONArray jsondata = infoObj.getJSONArray("history");
                        JSONObject currencyObj = infoObj.getJSONObject("currency");
                        currencyCode = currencyObj.getString("currency_code");
                        if(TextUtils.isEmpty(currencyCode)||currencyCode.equalsIgnoreCase("null")){
                            currencyCode = currencyObj.getString("currency_code");
                        }else {
                            currencyCode = currencyObj.getString("currency_code");
                        }
                        totalDonationTv.setText(currencyCode + " " + infoObj.getString("total"));
                        // A page with rows re-enables paging and an empty page stops it. If
                        // nothing was loaded at all, the empty view appears and the total block is
                        // hidden.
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
                                dateLl.setVisibility(View.VISIBLE);
                                donationLL.setVisibility(View.GONE);
                                historyText.setVisibility(View.VISIBLE);
                            }

                        }
                        Utils.write("===============jsonarr.size()"
                                + jsonarr.size());
                        // The adapter is rebuilt over jsonarr after every successful page, so it
                        // shows all rows loaded so far.
                        adapter = new CustomListAdapter(jsonarr, context);
                        donationList.setAdapter(adapter);


                    } else {
                        // A non-success reply for page 1 shows the empty view and resets the
                        // total. For later pages it changes nothing on screen, and paging stays
                        // blocked.
                        if (page_count == 1) {
                            View vv = view.findViewById(R.id.emptyView);
                            emptyView.setVisibility(View.VISIBLE);
                            donationList.setEmptyView(vv);
                            dateLl.setVisibility(View.VISIBLE);
                            donationLL.setVisibility(View.VISIBLE);
                            historyText.setVisibility(View.VISIBLE);
                            totalDonationTv.setText(Utils.getSavedPreferences(context, Utils.Currency, "") + " 0.00");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens the refund dialog for the row at position, capturing that row object now. The Refund
     * button needs a non-empty reason and a connection before RequestRefund starts with the row's
     * charity id, transaction number, reason and donation id.
     */
    private void requestRefundDialog(Context context, int position, String charityid, String charityid1) {
        final JSONObject item = jsonarr.get(position);
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent window background means only refund_dialog's own layout is drawn.
        builder.setContentView(R.layout.refund_dialog);
        TextView cancelTv, refundTv;
        final EditText reasonTv;


        cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        refundTv = (TextView) builder.findViewById(R.id.refundTv);
        reasonTv = (EditText) builder.findViewById(R.id.reasonEt);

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
                            if (index >= 0) {
                                new RequestRefund(index, item.getString("charityid"), item.getString("transactionnumber"), reasonTv.getText().toString().trim(), item.getString("donationid")).execute();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utils.showCustomToastInCenter(getActivity(), getString(R.string.network_check));
                    }
                } else {
                    Utils.showCustomToastInCenter(getActivity(), "Please enter reason for refund.");
                }

            }
        });
        builder.show();
    }

    /**
     * Posts a refund request for one donation. On success it marks the row at position as
     * "initiated" locally, so its label reads "Refund Requested" and further refund taps are
     * refused. On a non-success reply the server's message is shown.
     */
    class RequestRefund extends AsyncTask<Void, Void, String> {
        String charityid = "";
        String id = "";
        String reasonRefundStr = "";
        int position;
        String donationId = "";
        boolean pagingWasComplete;

        /**
         * Arguments in order: row index in jsonarr, charity id, transaction number, reason,
         * donation id.
         */
        public RequestRefund(int position, String charityid2, String string, String reasonRefundStr2, String donationid) {
            this.charityid = charityid2;
            id = string;
            this.reasonRefundStr = reasonRefundStr2;
            this.position = position;
            donationId = donationid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Blocks paging while the refund request runs; onPostExecute restores it.
            pagingWasComplete = iscomplete;
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("transactionnumber", id));
            nameValuePairs.add(new BasicNameValuePair("reason", reasonRefundStr));
            nameValuePairs.add(new BasicNameValuePair("charityid", charityid));
            nameValuePairs.add(new BasicNameValuePair("donationid", donationId));
            Utils.write("-=====NameValue_For_Refund"
                    + nameValuePairs + URL.DonationListing);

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
            // Restores the paging flag saved in onPreExecute, so a refund leaves paging as it was.
            iscomplete = pagingWasComplete;

            Utils.write("==result FOR Refund======" + result);
            Utils.write("==result FOR Refund======Position" + position);
            if (result != null) {

                try {
                    JSONObject json = new JSONObject(result);
                    String msg = json.getString("message");
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        // Only the local row changes and the list is not fetched again; a fresh
                        // adapter over jsonarr redraws it.
                        jsonarr.get(position).put("refund_status", "initiated");
                        adapter = new CustomListAdapter(jsonarr, context);
                        donationList.setAdapter(adapter);

                    } else {
                        Utils.showCustomToastInCenter(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Clears the static range when the fragment leaves its activity, so a new instance's first
     * load goes out unfiltered while its date fields are blank.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        startDateStr = "";
        endDateStr = "";
    }
}
