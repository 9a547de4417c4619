/*
 * Shows a paged, pull-to-refresh list of the user's current regular donations fetched from a
 * server, and lets the user end one by swiping a row and confirming. findViewById wires the views
 * and starts the first load; DonationListAsync posts a page number and replaces or extends
 * jsonarr, which CustomListAdapter reads by reference. iscomplete is set true whenever a request
 * starts and is set false again only when a page returns rows, so the last-item listener asks for
 * more only after a non-empty page. Ending a donation goes from toDeleteDonation's confirm dialog
 * to DisconnetConnection, which removes the row on success and rebuilds the adapter.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentRegularDonation extends Fragment {

    /**
     * The hosting activity, set in findViewById; setUserVisibleHint treats a non-null value as the
     * sign that the views exist.
     */
    Activity context;
    View view;
    ConnectionDetector cd;
    TextView startDateTv, endDateTv, totalDonationTv;
    private CustomListAdapter adapter;
    PullToRefreshListView donationList;
    ProgressDialog progressDialog;
    RelativeLayout rlEndDate, rlStartDate;
    LinearLayout emptyView;
    /**
     * Static so the static onTabSelection can reach them; they hold the views from whichever
     * instance last ran findViewById.
     */
    static LinearLayout dateLl, donationLL;
    static TextView historyText;
    int startDay, startMonth, startYear;
    String startDateStr = "", endDateStr = "";
    /**
     * True while a list or end request is running, or after a page came back empty; the last-item
     * listener loads more only while it is false.
     */
    boolean iscomplete = false;
    /**
     * Prefix shown before every amount; it is overwritten from each successful list response.
     */
    private String currencyCode;
    /**
     * One-based page number sent as page_no; setting it back to 1 also makes onPostExecute clear
     * jsonarr before adding rows.
     */
    private int page_count = 1;
    /**
     * All loaded rows in server order; the adapter holds this same list object, and the row
     * positions used for deletes index into it.
     */
    private ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // view must be assigned before findViewById runs, since every lookup there searches inside
        // it.
        view = inflater.inflate(R.layout.fragment_one_off_donation, container, false);
        findViewById();
        return view;

    }

    /**
     * Looks up the views, hides the date, total and history sections, records today's date, loads
     * page 1 if online and installs the paging and refresh listeners.
     */
    private void findViewById() {

        context = getActivity();
        progressDialog = new ProgressDialog(context);
        startDateTv = (TextView) view.findViewById(R.id.startDateTv);
        endDateTv = (TextView) view.findViewById(R.id.endDateTv);
        totalDonationTv = (TextView) view.findViewById(R.id.totalDonationTv);
        donationList = (PullToRefreshListView) view.findViewById(R.id.donationList);
        rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
        rlStartDate = (RelativeLayout) view.findViewById(R.id.rlStartDate);
        emptyView = (LinearLayout) view.findViewById(R.id.emptyView);
        dateLl = (LinearLayout) view.findViewById(R.id.dateLl);
        donationLL = (LinearLayout) view.findViewById(R.id.donationLL);
        historyText = (TextView) view.findViewById(R.id.historyText);

        dateLl.setVisibility(View.GONE);
        donationLL.setVisibility(View.GONE);
        historyText.setVisibility(View.GONE);

        cd = new ConnectionDetector(context);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        startDay = cal.get(Calendar.DAY_OF_MONTH);
        startMonth = cal.get(Calendar.MONTH);
        startYear = cal.get(Calendar.YEAR);

        // When offline at creation only a toast appears; the list stays empty until a
        // pull-to-refresh or a visibility change starts a load.
        if (cd.isConnectingToInternet()) {
            page_count = 1;
            new DonationListAsync("clear").execute();
        } else {
            Utils.showCustomToastInCenter(context, getString(R.string.network_check));
        }

        donationList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with 20 rows loaded, 20 % 10 is 0, so page 3 is requested; with 14 rows
                // nothing is requested. An empty jsonarr also passes the modulo test, but an empty
                // page leaves iscomplete true.
                if (!iscomplete) {

                    // a full page of 10 was loaded, so another page may follow
                    if (jsonarr.size() % 10 == 0) {
                        // Incremented before the task starts because doInBackground reads
                        // page_count to build page_no.
                        page_count++;
                        new DonationListAsync("unclear").execute();
                    }
                }
            }
        });

        donationList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh always restarts at page 1; onPreExecute skips the blocking
                // dialog because the list is already refreshing.
                page_count = 1;
                new DonationListAsync("clear").execute();
            }
        });

    }

    /**
     * Hides the same three sections findViewById hides, through the static fields; findViewById
     * must have run at least once so those fields are set.
     */
    public static void onTabSelection() {
        Utils.write("======Current");
        dateLl.setVisibility(View.GONE);
        donationLL.setVisibility(View.GONE);
        historyText.setVisibility(View.GONE);
    }

    /**
     * Builds a title-less confirmation dialog from the logout_dialog layout, relabels it for
     * deleting, and on confirm starts DisconnetConnection for the row when online.
     */
    private void toDeleteDonation(Context context, final int pos) {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour value of 0 is fully transparent, so only the dialog layout's own background
        // shows.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);

        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        titleTv.setText("Delete Selected Regular Donation?");
        doneTv.setText("Delete");

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        Utils.write("====Pos : " + pos);
        // Taken now, before the dialog is shown, so the confirm handler can look the same object
        // up again; get throws if pos is outside jsonarr.
        final JSONObject item = jsonarr.get(pos);

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    try {
                        // The row chosen when the dialog opened is looked up again in jsonarr, since
                        // a reload in between can move or replace it.
                        int index = jsonarr.indexOf(item);
                        if (index >= 0) {
                            // The row's transactionnumber is sent as the id; if either key is
                            // missing getString throws, the exception is logged below and no
                            // request is made.
                            new DisconnetConnection(index, item.getString("transactionnumber"),
                                    item.getString("charityid")).execute();
                        }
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
     * Loads one page of current regular donations; the constructor label is only stored in str,
     * while clearing of old rows is decided by page_count being 1.
     */
    class DonationListAsync extends AsyncTask<Void, Void, String> {
        String str = "";

        public DonationListAsync(String s) {
            str = s;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking dialog is shown only for loads not started by a pull, because the pull
            // header already shows progress.
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }

            // Blocks further paging until the response has been handled.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Sends the saved userid, the page number, type regular and state current, with both
            // date bounds empty.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("page_no", "" + page_count));
            nameValuePairs.add(new BasicNameValuePair("type", "regular"));
            nameValuePairs.add(new BasicNameValuePair("fromDate", ""));
            nameValuePairs.add(new BasicNameValuePair("state", "current"));
            nameValuePairs.add(new BasicNameValuePair("endDate", ""));

            Utils.write("-=====NameValue_For_DonationActivity" + nameValuePairs + URL.DonationListing);
            String result = SimpleHTTPConnection.sendByPOST(URL.DonationListing, nameValuePairs);
            return result;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the pull indicator and closes the dialog whatever the outcome, so neither is
            // left showing after a failure.
            donationList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.dismiss();
            Utils.write("==LIST FOR LIKES======" + result);

            // A null result means the request gave no response; the list is left as it was and
            // iscomplete stays true. A failed request also leaves the list as it was.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONObject infoObj = json.getJSONObject("data");
                        JSONArray jsondata = infoObj.getJSONArray("history");
                        JSONObject currencyObj = infoObj.getJSONObject("currency");
                        currencyCode = currencyObj.getString("currency_code");
                        if (!TextUtils.isEmpty(currencyCode) && !currencyCode.equalsIgnoreCase("null")) {
                            currencyCode = currencyObj.getString("currency_code");
                        } else {
                            currencyCode = currencyObj.getString("currency_code");
                        }

                        // Page 1 replaces the rows and later pages append. Example: page 1 returns
                        // 10 rows and page 2 returns 4, giving 14 rows, and since 14 % 10 is not 0
                        // no third page is asked for.
                        if (page_count == 1) {
                            jsonarr.clear();
                        }
                        if (jsondata.length() > 0) {
                            for (int i = 0; i < jsondata.length(); i++) {
                                jsonarr.add(jsondata.getJSONObject(i));
                            }
                            iscomplete = false;
                        } else {
                            // An empty page ends paging; the empty view is attached only when
                            // nothing at all has been loaded.
                            iscomplete = true;
                            if (jsonarr.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                donationList.setEmptyView(emptyView);
                            }
                        }
                        Utils.write("===============jsonarr.size()" + jsonarr.size());

                        if (adapter == null) {
                            // The first successful load creates the adapter over jsonarr and sets
                            // it on the inner ListView.
                            adapter = new CustomListAdapter(jsonarr, context);
                            donationList.getRefreshableView().setAdapter(adapter);
                        } else {
                            // Swaps the list reference and tells the list to redraw; jsonarr is the
                            // same object the adapter already holds.
                            adapter.notifyDataSetChanged(jsonarr);
                        }
                    } else {
                        // A non-success status installs the empty view but leaves jsonarr and the
                        // adapter unchanged.
                        View vv = view.findViewById(R.id.emptyView);
                        emptyView.setVisibility(View.VISIBLE);
                        donationList.setEmptyView(vv);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // reload only once the fragment's views have been created
            Utils.write("ISVISIBLE");
            if (context != null) {

                // Each time the fragment becomes visible, paging restarts and page 1 is fetched
                // again.
                page_count = 1;
                new DonationListAsync("clear").execute();

            }
        }
    }

    /**
     * Swipe-enabled adapter over the shared row list: generateView builds a row, fillValues binds
     * one JSON object to it, and the row's delete button hands its position to toDeleteDonation.
     */
    public class CustomListAdapter extends BaseSwipeAdapter {

        ArrayList<JSONObject> innerJsonObj = new ArrayList<JSONObject>();
        LayoutInflater inflat;
        Context context;

        public CustomListAdapter(ArrayList<JSONObject> innerjsonArr, Context context) {

            // Keeps the caller's list itself rather than a copy, so later changes to jsonarr
            // appear after a notify.
            innerJsonObj = innerjsonArr;
            inflat = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;

        }

        /**
         * Caches a row's child views; it is stored as the row's tag and read back in fillValues.
         */
        private class ViewHolder {

            TextView dateTv;
            TextView charityNameTv;
            TextView donationType;
            TextView donationAmount;
            SwipeLayout swipeLayout;
            LinearLayout deleteBtn;
            ImageView charityLogoImg, charityLogoOverlay;
            RelativeLayout firstlayout;
            public TextView refundstatusTv;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The base swipe adapter uses this id to find the SwipeLayout inside each row.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // v starts null, so every call inflates a fresh row and attaches a new ViewHolder as
            // its tag.
            View v = null;
            ViewHolder viewHolder = null;
            if (v == null) {
                viewHolder = new ViewHolder();
                v = LayoutInflater.from(context).inflate(R.layout.fragment_current_regular_donation, null);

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

                // Kept hidden here; fillValues makes it visible once the interval text is set.
                viewHolder.donationType.setVisibility(View.GONE);

                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            return v;
        }

        @Override
        public void fillValues(final int position, View convertView) {
            // Binds the row at position; any JSON or colour error stops binding at that point and
            // is logged, but the delete button below is still wired.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            try {

                // With a logo URL the image view loads it, falling back to the default profile
                // picture.
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString("charitylogo"))) {
                    viewHolder.charityLogoOverlay.setVisibility(View.GONE);
                    viewHolder.charityLogoImg.setVisibility(View.VISIBLE);

                    DownloadImageTask.loadImageFromURL(getActivity(), innerJsonObj.get(position).getString("charitylogo"),
                            viewHolder.charityLogoImg, R.drawable.defaultprofilepic);

                } else {
                    // no logo: show the charity's initial on its colour
                    String test = innerJsonObj.get(position).getString("charityname").toUpperCase();
                    viewHolder.charityLogoOverlay.setVisibility(View.VISIBLE);
                    viewHolder.charityLogoImg.setVisibility(View.GONE);

                    // Example: a name of "hope trust" upper-cases to "HOPE TRUST", so a round
                    // badge with "H" is drawn in the row's colour; an empty name gets the plain
                    // colour instead. An unparsable colour throws and is caught below.
                    if (test.length() > 0) {
                        char first = test.charAt(0);
                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(innerJsonObj.get(position).getString("color")));
                        viewHolder.charityLogoOverlay.setImageDrawable(drawable);
                    } else {
                        viewHolder.charityLogoOverlay.setBackgroundColor((Color.parseColor(innerJsonObj.get(position).getString("color"))));
                    }

                }

                viewHolder.dateTv.setText(innerJsonObj.get(position).getString("billing_start_date"));
                viewHolder.charityNameTv.setText(innerJsonObj.get(position).getString("charityname"));
                viewHolder.donationType.setVisibility(View.VISIBLE);
                viewHolder.donationType.setTextColor(getResources().getColor(R.color.color_darkgray));

                // Example: interval "2" and frequency "weeks" give "Every 2 weeks".
                viewHolder.donationType.setText("Every " + innerJsonObj.get(position).getString("interval") + " "
                        + innerJsonObj.get(position).getString("frequency"));

                String donationAmount = innerJsonObj.get(position).getString("donationamount");

                // drop a ".00" fraction from whole amounts
                if (!TextUtils.isEmpty(innerJsonObj.get(position).getString("donationamount"))) {

                    // "25.00" becomes "25" and "25.50" stays as it is; an amount with no "." is
                    // shown as sent.
                    if (donationAmount.split("\\.").length > 1 && donationAmount.split("\\.")[1].equalsIgnoreCase("00")) {
                        donationAmount = donationAmount.split("\\.")[0];
                    } else {
                        donationAmount = innerJsonObj.get(position).getString("donationamount");
                    }

                }
                // The code is joined with no space, so currency code "GBP" and amount "25" show as
                // "GBP25".
                viewHolder.donationAmount.setText("" + currencyCode + donationAmount);
                viewHolder.donationAmount.setText("" + currencyCode + donationAmount);

                // The status text is set but the view stays hidden.
                viewHolder.refundstatusTv.setVisibility(View.GONE);
                viewHolder.refundstatusTv.setText("Status:" + innerJsonObj.get(position).getString("status"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The position bound now is stored on the button and read back on click, so the dialog
            // gets the index of the row as it was when bound.
            viewHolder.deleteBtn.setTag(position);
            viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toDeleteDonation(context, (Integer) v.getTag());
                }
            });

        }

        @Override
        public int getCount() {
            // The row count follows the shared list, so it changes as soon as jsonarr changes.
            return innerJsonObj.size();
        }

        @Override
        public Object getItem(int position) {
            return innerJsonObj.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position itself is the id.
            return position;
        }

        /**
         * Replaces the reference and calls the base notifyDataSetChanged.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            innerJsonObj = jsonarr;
            notifyDataSetChanged();
        }

    }

    /**
     * Ends one regular donation by posting its transaction id and charity id; on success it
     * removes the row at pos and rebuilds the adapter.
     */
    class DisconnetConnection extends AsyncTask<Void, Void, String> {
        String id = "";
        String charityid = "";
        int pos;

        public DisconnetConnection(int pos, String id, String charityid) {
            this.id = id;
            this.charityid = charityid;
            this.pos = pos;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (!donationList.isRefreshing()) {
                progressDialog.show();
                progressDialog.setMessage("Please wait..");
                progressDialog.setCancelable(false);
            }
            // Blocks paging; it stays true until a later list load returns rows.
            iscomplete = true;
        }

        @Override
        protected String doInBackground(Void... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id));
            nameValuePairs.add(new BasicNameValuePair("charityid", charityid));

            Utils.write("-=====NameValue_For_End Connection" + pos + "=====" + nameValuePairs + URL.EndConnection);
            String result = SimpleHTTPConnection.sendByPOST(URL.EndConnection, nameValuePairs);
            return result;

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Makes the list visible, stops any refresh indicator and closes the dialog whatever
            // the result.
            donationList.setVisibility(View.VISIBLE);
            donationList.onRefreshComplete();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog.dismiss();

            Utils.write("==RESULT DELETE======" + result);

            if (result != null) {

                try {
                    JSONObject json;

                    json = new JSONObject(result);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        Utils.write("==LIST FOR LIKES======IFF");
                        // Removes by the index found when the user confirmed.
                        jsonarr.remove(pos);
                        // A new adapter over the same list is set through the pull-to-refresh
                        // view, replacing the one made on first load.
                        adapter = new CustomListAdapter(jsonarr, context);
                        donationList.setAdapter(adapter);

                        // Removing the last row shows the empty view.
                        if (jsonarr.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            donationList.setEmptyView(emptyView);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
