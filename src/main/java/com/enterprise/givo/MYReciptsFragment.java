/*
 * Shows the signed-in user's receipts as a paged, date-filtered list loaded by POST from the
 * receipts endpoint, and lets a swiped row ask the server to resend its receipt. findViewById
 * wires the views and starts loading page 1. Pull-to-refresh and each accepted date choice reload
 * from page 1, and reaching the last row requests the next page. DonationListAsync writes rows
 * into jsonarr, which the adapter reads by reference, so clearing or appending there changes what
 * the list shows once it is notified. The static dateId tells the date-picker callback which field
 * to fill, and the static date strings are sent as filters and cleared in onDetach.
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

/**
 * Holds the views, the paging state and the chosen date range, all shared between the click
 * handlers, the date callback and the two background tasks.
 */
public class MYReciptsFragment extends Fragment implements View.OnClickListener {
    View view;
    Activity context;
    ProgressDialog progressDialog;
    TextView startDateTv, endDateTv;
    LinearLayout dateLl;
    TextView totalDonationTv;
    PullToRefreshListView donationList;
    CustomListAdapter adapter;
    /**
     * 1 means the start date is being picked and 2 the end date; onClick sets it just before
     * opening the picker and populateSetDate reads it. Being static, it is shared by every
     * instance.
     */
    public static int dateId = 1;
    /**
     * Hold the picked dates as yyyy-MM-dd and are sent as fromDate and endDate. While nothing is
     * picked, the empty string is sent as is.
     */
    public static String startDateStr = "", endDateStr = "";
    LinearLayout donationLL, emptyView;
    TextView historyText;
    RelativeLayout rlEndDate, rlStartDate;
    private String currencyCode;
    /**
     * 1-based page number sent as page_no. Every reload that starts over sets it back to 1 first.
     */
    private int page_count = 1;
    ConnectionDetector cd;
    /**
     * Set true when any load starts and false again only when a reply brings rows. It blocks
     * paging while a request is in flight and after a page comes back empty.
     */
    boolean iscomplete = false;
    /**
     * Backing list for the adapter, which keeps this same reference.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<>();
    int startYear;
    int startMonth;
    int startDay;
    /**
     * Parsed forms of the start and end dates, compared so that a start after the end is rejected.
     */
    Date strDate = null;
    Date endDate = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_one_off_donation, container, false);
        // Must run after inflation, because every lookup reads from view.
        findViewById();
        GivoApplication.setScreen("My Receipts View");
        return view;
    }

    private void findViewById() {
        // The hosting activity is captured here and backs the progress dialog, the toasts and the
        // adapter.
        context = this.getActivity();
        progressDialog = new ProgressDialog(context);
        startDateTv = (TextView) view.findViewById(R.id.startDateTv);
        endDateTv = (TextView) view.findViewById(R.id.endDateTv);
        totalDonationTv = (TextView) view.findViewById(R.id.totalDonationTv);
        donationList = (PullToRefreshListView) view.findViewById(R.id.donationList);
        rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
        rlStartDate = (RelativeLayout) view.findViewById(R.id.rlStartDate);
        rlEndDate.setOnClickListener(this);
        rlStartDate.setOnClickListener(this);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        cd = new ConnectionDetector(context);
        dateLl = (LinearLayout) view.findViewById(R.id.dateLl);
        donationLL = (LinearLayout) view.findViewById(R.id.donationLL);
        historyText = (TextView) view.findViewById(R.id.historyText);
        // Only the date row starts out visible; the donation section and history text are hidden.
        dateLl.setVisibility(View.VISIBLE);
        donationLL.setVisibility(View.GONE);
        historyText.setVisibility(View.GONE);

        // The saved currency preference, defaulting to empty, prefixes the starting total, so
        // "USD" gives "USD 0.00" and an empty preference gives " 0.00".
        if (!TextUtils.isEmpty(Utils.getSavedPreferences(context, Utils.Currency, ""))) {
            currencyCode = Utils.getSavedPreferences(context, Utils.Currency, "");
        } else {
            currencyCode = Utils.getSavedPreferences(context, Utils.Currency, "");
        }
        totalDonationTv.setText(currencyCode + " 0.00");

        // The first load needs a connection; without one a toast is shown and the list stays empty
        // until a pull-to-refresh.
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            new DonationListAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.network_check));
        }

        // Pages are taken to hold 10 rows. With 20 rows loaded the size is a multiple of 10, so
        // page 3 is requested; with 23 rows the last page was short and nothing is sent.
        donationList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!iscomplete) {
                    if (jsonarr.size() % 10 == 0) {
                        page_count += 1;
                        new DonationListAsync("unclear").execute();
                    }
                }
            }
        });
        // Pulling down reloads from page 1, which also clears the rows already shown.
        donationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page_count = 1;
                new DonationListAsync("clear").execute();
            }
        });

    }

    /**
     * Leaves this screen by popping the activity's support fragment back stack.
     */
    public void onBackPressed() {

        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        // The start date can always be picked; the end date only once the start field has text, so
        // the end branch of populateSetDate has a start date to compare against.
        switch (v.getId()) {
            case R.id.rlStartDate: {
                // Set before the dialog opens because the picker callback has no other way to tell
                // which field it is for.
                dateId = 1;
                DialogFragment newFragment = new SelectDateFragment();
                // Shown through the child fragment manager so that getParentFragment in
                // SelectDateFragment returns this fragment.
                newFragment.show(getChildFragmentManager(), "DatePickerStart");
                break;
            }
            case R.id.rlEndDate:
                if (!TextUtils.isEmpty(startDateTv.getText().toString().trim())) {

                    dateId = 2;
                    DialogFragment newFragment = new SelectDateFragment();
                    newFragment.show(getChildFragmentManager(), "DatePickerEnd");
                } else {
                    Utils.showCustomToastInCenter(context, getString(R.string.starDateEmpty));
                }
                break;
        }
    }

    /**
     * Date picker dialog that opens on today and hands the chosen date to the parent fragment.
     */
    public static class SelectDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            DatePicker datePickerCurrent = dialog.getDatePicker();
            // Today is the latest date that can be picked, so future dates can't be chosen.
            datePickerCurrent.setMaxDate(c.getTimeInMillis());
            // Create a new instance of DatePickerDialog and return it
            return dialog;
        }

        /**
         * DatePicker months start at 0, so March arrives as 2 and is passed on as 3.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((MYReciptsFragment) getParentFragment()).populateSetDate(year, month + 1, day);
        }
    }

    /**
     * Zero-pads the day and month into a dd/MM/yyyy label, converts it to yyyy-MM-dd, checks it
     * against the other date and reloads from page 1 when the range is valid. For example, day 5
     * and month 3 give "05/03/" followed by the year.
     */
    public void populateSetDate(int year, int month, int day) {
        String day_m = "";
        String month_m = "";

        if (day < 10)
            day_m = "0" + day;
        else
            day_m = String.valueOf(day);
        if (month < 10)
            month_m = "0" + month;
        else
            month_m = String.valueOf(month);

        // Start date branch. If no end date has been picked yet the value is only stored, and the
        // list is not reloaded until an end date is chosen.
        if (dateId == 1) {
            startDateTv.setText(day_m + "/" + month_m + "/"
                    + year + " ");
            // The label ends with a space, so it is trimmed before conversion.
            startDateStr = dateParse(startDateTv.getText().toString().trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                strDate = sdf.parse(startDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(endDateStr)) {
                // after is strict, so a start date equal to the end date is accepted.
                if (strDate.after(endDate)) {
                    Utils.write("====IF");

                    // A start date after the end date is rejected: a toast is shown and the start
                    // field and filter are emptied.
                    Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
                    startDateTv.setText("");
                    startDateStr = "";
                } else {
                    Utils.write("====ELSE");
                    startDateTv.setText(day_m + "/" + month_m + "/"
                            + year + " ");
                    // Dropping the adapter makes the next reply build a new one over the
                    // refreshed list.
                    adapter = null;
                    page_count = 1;
                    new DonationListAsync("clear").execute();
                }
            }

        } else if (dateId == 2) {

            // End date branch. onClick only opens this picker when the start field has text, so
            // startDateStr is expected to be set.
            endDateTv.setText(day_m + "/" + month_m + "/"
                    + year + " ");
            endDateStr = dateParse(endDateTv.getText().toString().trim());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Both strings are parsed again so that the comparison uses the current values of
                // both dates.
                strDate = sdf.parse(startDateStr);
                endDate = sdf.parse(endDateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The same strict rule as the start branch applies; on failure only the end date is
            // cleared.
            if (strDate.after(endDate)) {
                Utils.write("====IF");

                Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_date));
                endDateTv.setText("");
                endDateStr = "";
            } else {
                Utils.write("====ELSE");
                endDateTv.setText(day_m + "/" + month_m + "/"
                        + year + " ");

                // Dropping the adapter makes the reply build a fresh one, as in the start branch.
                adapter = null;
                page_count = 1;
                new DonationListAsync("clear").execute();
            }

        }

    }

    /**
     * Converts dd/MM/yyyy to yyyy-MM-dd for the server, so "05/03/YYYY" becomes "YYYY-03-05".
     */
    public static String dateParse(String str) {
        Utils.write("=====STR DATE" + str);
        DateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = originalFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String date = targetFormat.format(date1);
        Utils.write("=====STR DATE Parse" + date);
        return date;
    }

    /**
     * Fetches one page for the current page_count and date filters in the background, then merges
     * it into jsonarr on the UI thread.
     */
    class DonationListAsync extends AsyncTask<Void, Void, String> {
        String mode = "";

        public DonationListAsync(String s) {
            mode = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog is skipped during a pull-to-refresh, because the list already
            // shows its own refresh indicator.
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Blocks last-row paging until this reply has been handled.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The user id comes from saved preferences; page and date filters come from the shared
            // fields at the time the task runs.
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            nameValuePairs.add(new BasicNameValuePair("fromDate", startDateStr));
            nameValuePairs.add(new BasicNameValuePair("endDate", endDateStr));

            Utils.write("-=====NameValue_For_DonationActivity" + nameValuePairs + URL.MyRecipts);

            // Returns the raw response body, which onPostExecute checks for null before parsing.
            return SimpleHTTPConnection.sendByPOST(URL.MyRecipts,
                    nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends the pull indicator whatever the outcome.
            donationList.onRefreshComplete();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // For page 1 the old rows are dropped before the reply is read, so a null or failed
            // reply leaves an empty list. An adapter dropped by a date change is rebuilt here.
            if (page_count == 1) {
                jsonarr.clear();
                if (adapter == null) {
                    adapter = new CustomListAdapter(jsonarr, context);
                    donationList.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + s);
            // A null reply skips parsing and iscomplete stays true, so paging stays blocked until
            // the next page-1 load.
            if (s != null) {

                if (page_count == 1) {
                    jsonarr.clear();
                }
                try {
                    JSONObject json = new JSONObject(s);
                    // On success the rows are appended. An empty data array ends paging and shows
                    // the empty view if no rows are held at all.
                    if (json.getString("status").equalsIgnoreCase("success")) {

                        donationList.setVisibility(View.VISIBLE);
                        JSONArray infoObj = json.getJSONArray("data");
                        if (infoObj.length() > 0) {
                            for (int i = 0; i < infoObj.length(); i++) {
                                jsonarr.add(infoObj.getJSONObject(i));

                            }
                            // A page with rows allows the next page to be requested.
                            iscomplete = false;
                        } else {
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                donationList.setEmptyView(emptyView);
                            }

                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());
                        // Builds the adapter on the first reply or after a date change; otherwise
                        // it only refreshes the existing one.
                        if (adapter == null) {
                            adapter = new CustomListAdapter(jsonarr, context);
                            donationList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A status other than success shows the empty view. Any rows already
                        // cleared for page 1 stay cleared.
                        final View view1 = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        donationList.setEmptyView(view1);

                    }
                } catch (JSONException e) {
                    // A malformed reply, such as one without a data array, leaves the list as it
                    // was after the page-1 clear.
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Swipe-enabled adapter over the shared receipt list. generateView builds a row and tags it
     * with a ViewHolder, and fillValues binds the row at a position.
     */
    public class CustomListAdapter extends BaseSwipeAdapter {
        ArrayList<JSONObject> innerJsonObj = new ArrayList<JSONObject>();
        LayoutInflater inflat;
        Context context;

        public CustomListAdapter(ArrayList<JSONObject> jsonarr, Context context) {
            innerJsonObj = jsonarr;
            inflat = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
        }


        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe container id from the row layout.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            ViewHolder viewHolder = null;

            View v = null;
            if (v == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.row_receipt, null);
                viewHolder.dateTv = (TextView) v.findViewById(R.id.dateTv);
                viewHolder.charityNameTv = (TextView) v.findViewById(R.id.charityNameTv);
                viewHolder.donationType = (TextView) v.findViewById(R.id.donationType);
                viewHolder.charityNameTv = (TextView) v.findViewById(R.id.charityNameTv);
                viewHolder.donationAmount = (TextView) v.findViewById(R.id.donationAmount);
                viewHolder.deleteBtn = (LinearLayout) v.findViewById(R.id.deleteBtn);
                viewHolder.charityLogoImg = (ImageView) v.findViewById(R.id.charityLogoImg);
                viewHolder.charityLogoOverlay = (ImageView) v.findViewById(R.id.charityLogoOverlay);
                viewHolder.firstlayout = (RelativeLayout) v.findViewById(R.id.firstlayout);
                // The type label is always hidden, although fillValues still sets its text.
                viewHolder.donationType.setVisibility(View.GONE);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();

            }
            return v;
        }


        /**
         * Caches a row's child views so fillValues doesn't look them up again.
         */
        private class ViewHolder {
            ImageView charityLogoImg, charityLogoOverlay;
            TextView dateTv;
            TextView charityNameTv;
            TextView donationType;
            TextView donationAmount;
            RelativeLayout firstlayout;
            LinearLayout deleteBtn;
            SwipeLayout swipeLayout;
        }

        @Override
        public void fillValues(int position, View v) {
            final ViewHolder viewHolder;
            viewHolder = (ViewHolder) v.getTag();


            try {
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString("charitylogo"))) {
                    viewHolder.charityLogoOverlay.setVisibility(View.GONE);
                    viewHolder.charityLogoImg.setVisibility(View.VISIBLE);
                    DownloadImageTask.loadImageFromURL(getActivity(), innerJsonObj.get(position).getString("charitylogo"), viewHolder.charityLogoImg, R.drawable.defaultprofilepic);
                } else {

                    String test = innerJsonObj.get(position).getString("charityname").toUpperCase();
                    viewHolder.charityLogoOverlay.setVisibility(View.VISIBLE);
                    viewHolder.charityLogoImg.setVisibility(View.GONE);
                    // With a name like "help", the badge shows "H".
                    if (test.length() > 0) {
                        char first = test.charAt(0);
                        TextDrawable drawable1 = TextDrawable.builder()
                                .buildRound(String.valueOf(first), Color.parseColor(innerJsonObj.get(position).getString("color")));
                        viewHolder.charityLogoOverlay.setImageDrawable(drawable1);
                    } else {
                        viewHolder.charityLogoOverlay.setBackgroundColor(Color.parseColor(innerJsonObj.get(position).getString("color")));
                    }

                }
                viewHolder.dateTv.setText(innerJsonObj.get(position).getString("donationdatetime"));
                viewHolder.charityNameTv.setText(innerJsonObj.get(position).getString("charityname"));
                viewHolder.donationType.setText(innerJsonObj.get(position).getString("type"));
                String currencyCodeStr = "";
                // The currency code prefixes the amount with no space, so "USD" and "25.50" show
                // as "USD25.50".
                JSONObject donationcurrencyObj = innerJsonObj.get(position).getJSONObject("donationcurrency");
                if (donationcurrencyObj.getString("currency_code").equalsIgnoreCase("null")) {
                    currencyCodeStr = donationcurrencyObj.getString("currency_code");

                } else {
                    currencyCodeStr = donationcurrencyObj.getString("currency_code");
                }
                String donationAmount = innerJsonObj.get(position).getString("donationamount");
                // "25.00" splits into "25" and "00" and is shown as "25". "25.50" keeps its
                // fraction, and "25" has no fraction and is kept as it is.
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString("donationamount"))) {
                    // Drop a ".00" fraction from whole amounts
                    if (donationAmount.split("\\.").length > 1 && donationAmount.split("\\.")[1].equalsIgnoreCase("00"))
                        donationAmount = donationAmount.split("\\.")[0];
                    else
                        donationAmount = innerJsonObj.get(position).getString("donationamount");
                }

                viewHolder.donationAmount.setText(currencyCodeStr + donationAmount);
                System.out.println("the value of innerjson object is ==============" + innerJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Attached after the try block, so the button works even when binding failed; it uses
            // this row's position.
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDeleteDonation(context, position);
                }
            });

        }

        @Override
        public int getCount() {
            // Counts the shared list, so it reflects changes made by the load task once the
            // adapter is notified.
            return innerJsonObj.size();
        }

        @Override
        public Object getItem(int position) {
            return innerJsonObj.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows carry no numeric key here.
            return position;
        }

    }

    /**
     * Opens a confirmation dialog, reusing the logout dialog layout, that offers to resend the
     * receipt for the row at position.
     */
    private void toDeleteDonation(Context context, final int position) {
        final JSONObject item = jsonarr.get(position);
        final Dialog builder = new Dialog(
                getActivity());
        // Removes the title and makes the window background transparent, so only the layout's own
        // content is visible.
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        titleTv.setText("Do you want to resend receipt?");

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        doneTv.setText("Resend");
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and the connection is checked at the moment of the tap.
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        // The donation id is read from the row chosen when the dialog opened, so a
                        // reload in between cannot change it.
                        new ResendReceiptAsync(position, item.getString("donationid")).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                }
            }
        });


        builder.show();

    }


    /**
     * Posts the user id and the chosen donation id to the resend endpoint and then shows the list
     * again.
     */
    class ResendReceiptAsync extends AsyncTask<Void, Void, String> {
        String id = "";
        int position;

        public ResendReceiptAsync(int position, String s) {
            this.id = s;
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the same rule as the list load: no blocking dialog while a pull-to-refresh is
            // showing.
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("donationid", id));

            Utils.write("-=====NameValue_For_Request" + nameValuePairs + URL.ResendReceipt);

            return SimpleHTTPConnection.sendByPOST(URL.ResendReceipt, nameValuePairs);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Shows the list and ends any pull indicator after the resend request returns.
            donationList.setVisibility(View.VISIBLE);
            donationList.onRefreshComplete();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog.dismiss();
            Utils.write("==result FOR Refund======" + s);
            if (s != null) {
                try {
                    new JSONObject(s).getString("status").equalsIgnoreCase("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        startDateStr = "";
        endDateStr = "";
    }
}
