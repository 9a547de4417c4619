/*
 * Shows a pageable list of people from the server, switching between a default list and keyword
 * search results typed into a search box. SearchCharity posts the saved user id and pageCharity to
 * the default-list endpoint. SearchResults posts the keyword, any sector, scale or nature filter,
 * and pageSearch to the search endpoint. Each runs as an AsyncTask whose onPostExecute appends the
 * returned JSON objects and points MyAdapter at the matching list. The isSearching flag, set by
 * whichever task started last, decides which task the end-of-list listener pages. Rows and page
 * numbers are mirrored into HomeActivity, so a re-created view can refill the list without a new
 * request.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class People_Fragment extends Fragment implements View.OnClickListener {
    Activity context;
    View rootview;
    HomeActivity home_scale;
    ConnectionDetector cd;
    PullToRefreshListView list_items;
    /**
     * Static, so shared by every instance of this fragment and only read here. When more than one
     * is non-null, SearchResults sends only the first one in the order sector, scale, nature.
     */
    static ArrayList<String> jsonsectordata, jsonscaledata, jsonnaturedata;
    EditText etSearch;
    String strtext;
    ArrayList<String> jsonId;
    String name;
    String msgsearch;
    ImageView filtericon, back_btn;
    Button select, deselect, done;
    int i;
    TextView topresult;
    private TextView mNoRecordTextView;
    TextView header_text;
    private SearchResults searchResult;
    private LinearLayout searchtab, linear_search;
    ProgressDialog dialog;
    LinearLayout imgcancel;
    /**
     * One-based page numbers, kept apart so the default list and the search results page
     * independently. Pull to refresh resets both to 1.
     */
    private int pageCharity = 1, pageSearch = 1;
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    ArrayList<JSONObject> jsonListCharity = new ArrayList<JSONObject>();
    /**
     * loadMore becomes true once the default list returns an empty page or a non-success status,
     * and it stops further default-list paging until a page with rows arrives. isSearching is true
     * while the list shows search results.
     */
    private boolean loadMore = false, isSearching, isPaging;

    MyAdapter myAdapter;
    ImageView tickright;

    // Scrolls the list back to the top when the search tab is clicked again
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Posting the scroll queues it on the list's own message queue, so it runs after any
            // pending layout rather than during the broadcast callback.
            Utils.write("===========LIST ITEM  : " + list_items);
            if (list_items != null) {
                list_items.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.write("===========LIST ITEM  IF   : " + list_items);
                        list_items.getRefreshableView().smoothScrollToPosition(0);
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.write("SEARCH" + etSearch);
        // The row-independent chrome (header text, filter icon) belongs to the hosting activity's
        // layout, so it is looked up through getActivity() rather than rootview.
        rootview = inflater.inflate(R.layout.charity_scale, container, false);
        context = getActivity();
        home_scale = ((HomeActivity) getActivity());
        list_items = (PullToRefreshListView) rootview.findViewById(R.id.list_items);
        cd = new ConnectionDetector(context);
        topresult = (TextView) rootview.findViewById(R.id.topresult);
        mNoRecordTextView = (TextView) rootview.findViewById(R.id.mNoRecordTextView);
        topresult.setVisibility(View.GONE);
        header_text = (TextView) getActivity().findViewById(R.id.header_text);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        filtericon.setVisibility(View.GONE);
        header_text.setText("Search");
        linear_search = (LinearLayout) rootview.findViewById(R.id.linear_search);
        linear_search.setVisibility(View.VISIBLE);
        searchtab = (LinearLayout) rootview.findViewById(R.id.linear_search);
        searchtab.setVisibility(View.VISIBLE);
        etSearch = (EditText) rootview.findViewById(R.id.searchEditText);
        dialog = new ProgressDialog(context);
        // -----------------------------PULL TO REFRESH
        list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always reloads the default list, even in search mode. Clearing the
                // search text afterwards fires the text watcher, which starts another default-list
                // request from page 1 when the box held text.
                pageCharity = 1;
                pageSearch = 1;
                if (jsonList != null) {
                    jsonList.clear();
                    jsonListCharity.clear();
                    myAdapter.notifyDataSetChanged();
                }
                if (cd.isConnectingToInternet()) {
                    Utils.write("======ON CREATE  SearchCharity(): ");
                    new SearchCharity().execute();
                } else {
                    Utils.showToast(context, "No network connection.");
                }
                etSearch.setText("");
            }
        });

        // -----------------------------PULL TO LOAD MORE
        list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!isSearching) {

                    // The next default page is requested only when the rows so far fill whole
                    // pages of ten and paging has not ended. For example, 20 rows fetch page 3, 17
                    // rows fetch nothing, and 0 rows also pass the check. This branch does not
                    // check the connection first.
                    if (jsonListCharity.size() % 10 == 0 && !loadMore) {
                        pageCharity++;

                        new SearchCharity().execute();
                    }

                } else  {

                    // The search page number is advanced before the connection check and with no
                    // end-of-results flag, so every last-item event asks for another page. Offline
                    // attempts still move the counter forward.
                    pageSearch++;

                    if (cd.isConnectingToInternet()) {
                        new SearchResults().execute();
                    } else {
                        Utils.showToast(context,"No network connection.");
                    }
                }
            }
        });

        // The state is reset on every view creation. The branch below then either fetches page 1
        // or refills from the HomeActivity cache.
        pageCharity = 1;
        pageSearch = 1;
        jsonListCharity.clear();
        jsonList.clear();
        isSearching = false;
        //========set old ad with new data
        if (myAdapter == null) {

            myAdapter = new MyAdapter(context, 0, jsonListCharity);
            list_items.setAdapter(myAdapter);
        } else {

            myAdapter.notifyDataSetChanged();
        }

        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        // Call Service to get data
        if (!home_scale.is_people_loaded) {
            start_service();
        }else
        {
            Main_Search_Charity.charity_tab.setVisibility(View.VISIBLE);
            // Restores the page numbers saved by the tasks' onPostExecute, so paging continues
            // from where it stopped instead of from page 1.
            pageCharity = home_scale.people_Fragment_pageCharity;
            pageSearch = home_scale.people_Fragment_pageSearch;
            if (home_scale.jsonListCharity_people.size() > 0) {
                jsonListCharity.addAll(home_scale.jsonListCharity_people);
                if (myAdapter == null) {

                    myAdapter = new MyAdapter(context, 0, home_scale.jsonListCharity_people);
                    list_items.setAdapter(myAdapter);
                } else {
                    // A re-created view has a new list with no adapter, so the retained adapter
                    // must be attached again before it is pointed at the cached rows.
                    if (list_items.getRefreshableView().getAdapter() == null) {

                        list_items.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged(home_scale.jsonListCharity_people);
                    } else {

                        myAdapter.notifyDataSetChanged(home_scale.jsonListCharity_people);
                    }
                }
            } else {
                mNoRecordTextView.setVisibility(View.VISIBLE);
            }
        }
        // ==============================SEARCH

        etSearch.addTextChangedListener(new TextWatcher() {
            // Comparing lengths before and after an edit means only edits that change the length
            // start a request. For example, replacing "ab" with "ac" sends nothing.
            int before_change, after_change;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_change = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                after_change = s.length();
                if (before_change != after_change) {
                    // strtext ends up holding the box text exactly as typed, spaces included,
                    // because the later assignments overwrite the space-stripped value. Typing "a
                    // b" therefore sends the keyword "a b".
                    strtext = s.toString().replaceAll(" ", "");
                    strtext = etSearch.getText().toString();
                    strtext = etSearch.getText().toString();

                    jsonList.clear();
                    myAdapter.notifyDataSetChanged();
                    // A cancelled AsyncTask skips onPostExecute, so rows from the older keyword
                    // are not appended after the new search starts.
                    if (searchResult != null && searchResult.getStatus() == AsyncTask.Status.RUNNING) {
                        searchResult.cancel(true);
                    }
                    // Empty or blank text returns to the default list, from its first page.
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        pageCharity = 1;
                        new SearchCharity().execute();
                    } else {

                        pageSearch = 1;
                        topresult.setVisibility(View.GONE);
                        searchResult = new SearchResults();
                        searchResult.execute();
                    }
                }
            }
        });
        // Pressing search or done re-runs the current text from page 1 even if it did not change.
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
                        Utils.hideSoftKeyboardOne(context);
                        if (cd.isConnectingToInternet()) {

                            if (searchResult != null && searchResult.getStatus() == AsyncTask.Status.RUNNING) {
                                searchResult.cancel(true);
                            }
                            pageSearch = 1;
                            searchResult = new SearchResults();
                            searchResult.execute();
                        } else {
                            Utils.showToast(getActivity(),"No network connection.");
                        }

                    } else {
                        Utils.hideSoftKeyboardOne(context);
                    }
                }
                return false;
            }
        });
        Utils.hideSoftKeyboardOne(getActivity());
        return rootview;
    }

    // ===================START SERVICE
    public void start_service() {
        // The loaded flag is raised before the request completes, so a failed or unparsable
        // response still counts as loaded and later views restore whatever the cache holds.
        if (cd.isConnectingToInternet()) {
            home_scale.is_people_loaded = true;
            new SearchCharity().execute();
        } else {
            Utils.showToast(context,"No network connection.");
        }
    }

    // ------------------------------CLICK EVENT
    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        Main_Search_Charity.charity_tab.setVisibility(View.VISIBLE);
        // Registration here must stay paired with the unregister in onPause, because unregistering
        // a receiver that is not registered throws IllegalArgumentException.
        context.registerReceiver(broadcastReceiver, new IntentFilter("RECEIVE_CLICK_SEARCH"));
    }

    @Override
    public void onPause() {

        super.onPause();
        context.unregisterReceiver(broadcastReceiver);
    }

    public void fragmentgeography() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // Within one transaction the order of addToBackStack and replace does not matter; back
        // undoes the replace.
        FragmentTransaction transaction = manager.beginTransaction();
        CharityGeography newsFragment = new CharityGeography();
        transaction.addToBackStack(null);
        transaction.replace(R.id.framelayout, newsFragment);
        transaction.commit();
    }

    public void fragmentsector() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        CharitySector newsFragment = new CharitySector();
        transaction.replace(R.id.framelayout, newsFragment);
        transaction.addToBackStack(null);

        transaction.commit();

    }

    public void fragmentscale() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        CharityScale newsFragment = new CharityScale();
        transaction.replace(R.id.framelayout, newsFragment);
        transaction.addToBackStack(null);

        transaction.commit();

    }

    public void fragmentnature() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        CharityNature newsFragment = new CharityNature();
        transaction.replace(R.id.framelayout, newsFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    public void buttonsearchcharity() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Search_Results_Charity newsFragment = new Search_Results_Charity();
        transaction.replace(R.id.framelayout, newsFragment);
        transaction.addToBackStack(null);

        Utils.write("SEARCHEDIT" + etSearch.getText().toString());
        // Reads the search box again just before committing, so the next screen gets the text as
        // it is at tap time.
        name = etSearch.getText().toString();
        name = etSearch.getText().toString();
        Bundle args = new Bundle();
        Utils.write("MYJSON" + jsonId);
        // String.valueOf turns the list into its bracketed text form, or the text "null" when
        // jsonId is null.
        args.putString("jsonlistmessage", String.valueOf(jsonId));
        args.putString("message", name);
        newsFragment.setArguments(args);
        transaction.commit();

    }

    public void onBackPressed() {

        // Not a Fragment callback; it only takes effect when something calls it. With an empty
        // back stack it closes the activity, otherwise it undoes the last transaction.
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
			getActivity().finish();
		}
		else 
		{
			getActivity().getSupportFragmentManager().popBackStack();
		}
    }

    // ================ADAPTER
    private class MyAdapter extends ArrayAdapter<JSONObject> {
        /**
         * Shadows the fragment's jsonList. getCount and getView read this field, so swapping it
         * changes what is shown, while ArrayAdapter's own storage stays the list passed to the
         * constructor.
         */
        ArrayList<JSONObject> jsonList;
        Context con;

        public MyAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
            super(context, resource, objects);
            con = context;
            jsonList = objects;
            Utils.write("JSON LIST :123 " + jsonList);

        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        /**
         * Points the adapter at another list and redraws. The fragment uses this to switch between
         * the default rows, the cached rows and the search rows without building a new adapter.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
            this.jsonList = jsonarr;
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            View row = view;
            final ViewHolder holder;
            // Rows are recycled, so views are found once per inflated row and kept in a ViewHolder
            // tag.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.row_people, viewGroup, false);
                holder = new ViewHolder();
                holder.tvUserName = (TextView) row.findViewById(R.id.tvUserName);
                holder.tvName = (TextView) row.findViewById(R.id.tvName);
                holder.imgProfile = (ImageView) row.findViewById(R.id.imgProfile);
                holder.view_row = (View) row.findViewById(R.id.view_row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            // No divider below the last row
            if (i == jsonList.size() - 1) {
                Utils.write("ggggggggg");

                holder.view_row.setVisibility(View.GONE);
            } else {
                holder.view_row.setVisibility(View.VISIBLE);
                Utils.write("gggggwwwwwwgggg");
            }
            try {
                // getString throws when a key is missing. The rest of the row, including its click
                // listener, then keeps whatever the recycled view last showed.
                holder.tvUserName.setText(jsonList.get(i).getString("username"));
                holder.tvName.setText(jsonList.get(i).getString("fullname"));
                // An empty image URL shows the default picture directly, without starting a
                // download.
                if (jsonList.get(i).getString("userimage") != null && !jsonList.get(i).getString("userimage").equalsIgnoreCase("")) {
                    DownloadImageTask.loadImageFromURL(context, jsonList.get(i).getString("userimage"), holder.imgProfile, R.drawable.defaultprofilepic);
                } else {
                    holder.imgProfile.setImageResource(R.drawable.defaultprofilepic);
                }
                row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.hideSoftKeyboardOne(getActivity());
                        home_scale.isOtherProfile_loaded = false;
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        OtherProfile newsFragment = new OtherProfile();
                        Bundle b = new Bundle();

                        try {
                            // Passes the tapped person's id as the "message" argument. If the key
                            // is missing, the profile opens without it.
                            b.putString("message", jsonList.get(i).getString("userid"));
                            Utils.write("friendid====" + jsonList.get(i).getString("userid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        newsFragment.setArguments(b);
                        // The profile goes into the inner frame under the back-stack name "other",
                        // and the search bar and tab are hidden while it is shown.
                        transaction.replace(R.id.framelayoutinner, newsFragment);
                        transaction.addToBackStack("other");
                        transaction.commit();
                        Main_Search_Charity.linear_search.setVisibility(View.GONE);
                        Main_Search_Charity.charity_tab.setVisibility(View.GONE);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return row;
        }

        private class ViewHolder {
            ImageView imgProfiletxt,imgProfile;
            TextView tvUserName, tvName;
            View view_row;
        }
    }

    // MAIN CLASS
    private class SearchCharity extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing isSearching here makes later end-of-list events page the default list
            // again.
            isSearching = false;
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
            mNoRecordTextView.setVisibility(View.GONE);
            list_items.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
            mNameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            // pageCharity is read on the background thread when the request is built, so it
            // reflects any increment made before execution started.
            mNameValuePairs.add(new BasicNameValuePair("page_no", pageCharity + ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACKtop" + mNameValuePairs + URL.TOPSEARCHPEOPLE);
            return SimpleHTTPConnection.sendByPOST(URL.TOPSEARCHPEOPLE, mNameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result+login+top" + result);
            if (list_items.isRefreshing()) {
                list_items.onRefreshComplete();
            }

            // Page 1 replaces both the local rows and the HomeActivity cache, while later pages
            // append to them.
            if (pageCharity == 1) {

                jsonListCharity.clear();
                home_scale.jsonListCharity_people.clear();
                myAdapter.notifyDataSetChanged();
            }
            home_scale.people_Fragment_pageCharity = pageCharity;
            try {
                JSONObject o = new JSONObject(result);
                String status = o.getString("status");

                // The "message" value is read before the status check, so a response without it
                // throws and is handled like a parse failure. Any failure, including a response
                // that is not JSON, is caught so the dialog below still closes.
                Utils.savePreferences(getActivity(), "invitation_msg", o.getString("message"));

                if (status.equalsIgnoreCase("success")) {
                    list_items.setVisibility(View.VISIBLE);

                    JSONArray jsonArr = o.getJSONArray("data");

                    if (jsonArr.length() > 0) {

                        for (int i = 0; i < jsonArr.length(); i++) {

                            jsonListCharity.add(jsonArr.getJSONObject(i));
                            home_scale.jsonListCharity_people.add(jsonArr.getJSONObject(i));
                        }
                        loadMore = false;
                    } else {
                        // An empty page ends paging. An empty first page shows the no-record text
                        // in place of the list; a later one keeps the rows already shown.
                        loadMore = true;
                        if (pageCharity == 1) {
                            mNoRecordTextView.setVisibility(View.VISIBLE);
                            list_items.setVisibility(View.GONE);
                        }
                    }

                    // A new adapter over jsonListCharity replaces whichever list was shown before,
                    // including search results.
                    myAdapter = new MyAdapter(context, 0, jsonListCharity);
                    list_items.setAdapter(myAdapter);
                } else {
                    loadMore = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        }
    }

    // RESULT CLASS
    private class SearchResults extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Unlike SearchCharity, the dialog is not shown here, so typing does not block the
            // screen.
            isSearching = true;
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);

        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();

            // strtext is null until the first edit, so a search started any other way sends no
            // keyword. Filters are sent as indexed fields, for example "sector[0]", "sector[1]".
            if (strtext != null) {
                mNameValuePairs.add(new BasicNameValuePair("keyword", strtext));
            }

            if (jsonsectordata != null) {
                for (int i = 0; i < jsonsectordata.size(); i++) {
                    mNameValuePairs.add(new BasicNameValuePair("sector[" + i + "]", jsonsectordata.get(i)));
                }
            } else if (jsonscaledata != null) {
                for (int i = 0; i < jsonscaledata.size(); i++) {
                    mNameValuePairs.add(new BasicNameValuePair("scale[" + i + "]", jsonscaledata.get(i)));
                }
            } else if (jsonnaturedata != null) {
                for (int i = 0; i < jsonnaturedata.size(); i++) {

                    mNameValuePairs.add(new BasicNameValuePair("nature[" + i + "]", jsonnaturedata.get(i)));
                }
            }

            mNameValuePairs.add(new BasicNameValuePair("page_no", pageSearch + ""));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + mNameValuePairs + URL.SEARCHPEOPLE);
            return SimpleHTTPConnection.sendByPOST(URL.SEARCHPEOPLE,
                    mNameValuePairs);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.write("result+login" + result);
            if (list_items.isRefreshing()) {
                list_items.onRefreshComplete();
            }

            // Page 1 clears the search rows and the same HomeActivity cache used by the default
            // list. The cache then holds search rows, which onCreateView later restores into the
            // default list.
            if (pageSearch == 1) {
                jsonList.clear();
                home_scale.jsonListCharity_people.clear();
                myAdapter.notifyDataSetChanged();
            }

            // Stored so onCreateView can restore the search page number.
            home_scale.people_Fragment_pageSearch = pageSearch;
            try {
                JSONObject o = new JSONObject(result);

                String status = o.getString("status");

                Utils.savePreferences(getActivity(), "invitation_msg",
                        o.getString("message"));
                if (status.equalsIgnoreCase("success")) {
                    list_items.setVisibility(View.VISIBLE);
                    JSONArray jsonArr = o.getJSONArray("data");

                    if (jsonArr.length() > 0) {
                        mNoRecordTextView.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArr.length(); i++) {

                            jsonList.add(jsonArr.getJSONObject(i));
                            home_scale.jsonListCharity_people.add(jsonArr.getJSONObject(i));
                        }
                    } else {
                        // An empty later page keeps the rows already shown. Only an empty or
                        // failed first page shows the no-record text.
                        if (pageSearch == 1) {
                        			mNoRecordTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (pageSearch == 1) {
                        mNoRecordTextView.setVisibility(View.VISIBLE);
                    }
                }

                // The adapter is pointed at the search rows rather than rebuilt, and the list
                // stays scrolled where it is while pages are appended.
                if (myAdapter == null) {
                    myAdapter = new MyAdapter(context, 0, jsonList);
                    list_items.setAdapter(myAdapter);

                } else {
                    myAdapter.notifyDataSetChanged(jsonList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
