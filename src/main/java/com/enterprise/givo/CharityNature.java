/*
 * Lets the user pick "nature" entries from a server list and then either save them as interests or
 * hand them to the search results screen. loadData empties jsonList and runs Interest, which posts
 * the ids already selected and, on a "success" status, fills jsonList and attaches a new
 * MyAdapter; pull-to-refresh takes the same path. jsonID is the shared selection: row checkboxes,
 * the select-all and clear buttons, Done and the tick button all read or change it. Done runs
 * InterestSave, which posts the saved user id with the selection and, on status "true", moves
 * StartUpScreen to page 3.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharityNature extends Fragment implements View.OnClickListener
{
    Activity context;
    View footerview;
    ProgressDialog dialog;
    /**
     * The fetched rows; MyAdapter is constructed with this same list object, so clearing or adding
     * here changes what the list shows after notifyDataSetChanged.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    Button select, deselect;
    /**
     * Selected natureid strings; insertion order becomes the index in the nature[i] request keys,
     * and the checkbox listener's contains checks keep it free of repeats.
     */
    ArrayList<String> jsonID = new ArrayList<String>();
    MyAdapter myAdapter;
    int i;
    Button done;
    View rootview;

    PullToRefreshListView list_items;
    ImageView back_btn,tickright;
    LinearLayout llnorecord;
    TextView header_text;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.listview_with_footer,
                container, false);
        list_items = (PullToRefreshListView) rootview
                .findViewById(R.id.list_items);

        // The back and tick buttons belong to the activity layout; this fragment becomes their
        // click listener, and the tick is made visible only while this screen is set up.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        tickright.setVisibility(View.VISIBLE);

        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        header_text=(TextView)getActivity().findViewById(R.id.header_text);
        header_text.setText("Select Nature");
        select=(Button) rootview.findViewById(R.id.select);
        deselect=(Button) rootview.findViewById(R.id.unselect);
        done=(Button) rootview.findViewById(R.id.Done);

        tickright.setOnClickListener(this);
        deselect.setOnClickListener(this);
        select.setOnClickListener(this);
        done.setOnClickListener(this);

        context = getActivity();

        // One dialog is shared by both tasks; setCancelable(false) keeps the user from dismissing
        // it while a request runs.
        dialog = new ProgressDialog(context);
        list_items
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        // Pull to refresh reloads through loadData(), which empties the list and
                        // starts a new request.
                        loadData();


                    }
                });
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        loadData();
        return rootview;
    }

    /**
     * Clearing and notifying empties the visible rows while loading; the adapter is null on the
     * first load because one is only created after a successful response.
     */
    public void loadData() {

        if (jsonList != null) {
            jsonList.clear();
        }
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }

        // A fresh task is created on each call because an AsyncTask instance can be executed only
        // once.
        new Interest().execute();
    }

    private class Interest extends AsyncTask<String, Void, String> {

        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The current selection is sent as indexed keys, e.g. jsonID ["4","9"] gives
            // nature[0]=4 and nature[1]=9; on the first load jsonID is empty and no pairs are
            // sent.
            for (int i = 0; i < jsonID.size(); i++) {
                nameValuePair.add(new BasicNameValuePair("nature[" + i
                        + "]", jsonID.get(i)));
            }
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.GETNATURE);
            return SimpleHTTPConnection.sendByPOST(URL.GETNATURE,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // Ends the pull-to-refresh indicator when this request came from a pull rather than
            // from onCreateView.
            if (list_items.isRefreshing()) {
                list_items.onRefreshComplete();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A response equal to this literal text is treated as a failed request and leaves the
            // list empty, since loadData cleared it.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context,
                        "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // "message" is read before the status check, so a response lacking it throws
                    // and skips filling the list.
                    String msg = obj.getString("message");
                    if (obj.getString("status").equalsIgnoreCase(
                            "success")) {

                        JSONArray dataArray = obj.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            jsonList.add(dataArray.getJSONObject(i));

                        }
                        // A new adapter is attached on each successful load, but it wraps the same
                        // jsonList, so rows come from the fragment's list.
                        myAdapter = new MyAdapter(context, jsonList);
                        list_items.setAdapter(myAdapter);
                    }

                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.select:
                // Select-all rebuilds jsonID from every loaded row; clearing first prevents
                // repeats, and a row without "natureid" is skipped by the catch. The notify call
                // rebinds rows so every checkbox shows as checked.
                jsonID.clear();
                for (int i = 0; i < jsonList.size(); i++) {
                    try {
                        jsonID.add(jsonList.get(i).getString("natureid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(myAdapter!=null){
                    myAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.unselect:
                // Clearing the selection and rebinding makes getView set every checkbox unchecked.
                jsonID.clear();
                if(myAdapter!=null)
                {
                    myAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.Done:
                // Saving needs at least one selected id; otherwise only a toast is shown.
                if (jsonID.size() != 0) {
                    new InterestSave().execute();

                } else {
                    Utils.showToast(context,
                            "Please choose atleast one interest.");
                }

                break;

            case R.id.back_btn:
                onBackPressed();
                break;
            // Search_Results_Charity receives the same list object, not a copy, so later
            // select-all or clear actions on this screen change its data too.
            case R.id.tickright:
                // hand the chosen nature ids over to the search results screen
                Search_Results_Charity.jsonscaledata=jsonID;
                Utils.write("DATA"+jsonID);
                onBackPressed();
                break;

        }
    }

    /**
     * Finishes the activity only when nothing is on the back stack; otherwise it returns to the
     * previous fragment.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private class InterestSave extends AsyncTask<String, Void, String> {

        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The user id comes from saved preferences, with "" sent when none is stored.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context,"userid","")));
            for (int i = 0; i < jsonID.size(); i++) {
                nameValuePair.add(new BasicNameValuePair("nature[" + i
                        + "]", jsonID.get(i)));
            }
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.INTERESTSAVE);
            return SimpleHTTPConnection.sendByPOST(URL.INTERESTSAVE,
                    nameValuePair);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context,
                        "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String msg = obj.getString("message");
                    // This request counts as successful on status "true", unlike Interest, which
                    // checks for "success".
                    if(obj.getString("status").equalsIgnoreCase("true"))
                    {
                        // getActivity() is null if the fragment was detached while the request
                        // ran, so the page change is skipped then; the cast requires the host to
                        // be StartUpScreen.
                        if (getActivity() != null)
                            ((StartUpScreen)getActivity()).goToPage(3);
                    }else {
                        Utils.showToast(context,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private class MyAdapter extends BaseAdapter {
        Context con;
        /**
         * The initial empty list is replaced in the constructor by the fragment's list.
         */
        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

        public MyAdapter(Activity context, ArrayList<JSONObject> jsonList) {
            con = context;
            this.jsonList = jsonList;
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int i) {
            return jsonList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so row identity comes only from the position.
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            View row = view;
            LayoutInflater inflater;
            if (row == null) {
                // The inflater is fetched from the fragment's context field rather than from con.
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.country_list_layout, viewGroup,
                        false);
                holder = new ViewHolder();
                holder.txtinterest = (TextView) row
                        .findViewById(R.id.txtinterest);
                holder.chkbx = (CheckBox) row.findViewById(R.id.chkbx);

                row.setTag(holder);

            } else {
                holder = (ViewHolder) row.getTag();
            }


            try {
                // The listener reads the id from this tag when the event fires instead of
                // capturing i, so a recycled checkbox always reports the id of the row it
                // currently shows.
                holder.chkbx.setTag(jsonList.get(i).getString("natureid"));
                // setChecked below fires this listener; since the state comes from
                // jsonID.contains, the resulting add or remove is blocked by the contains checks,
                // e.g. id "7" already selected gives setChecked(true) and no second "7". Binding a
                // row therefore never changes the selection.
                holder.chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (!jsonID.contains((String) buttonView.getTag())) {
                                jsonID.add((String) buttonView.getTag());

                            }
                        } else {
                            if (jsonID.contains((String) buttonView.getTag())) {
                                // The String cast selects remove(Object), so the matching id is
                                // removed rather than the element at an index.
                                jsonID.remove((String) buttonView.getTag());
                            }

                        }
                        Utils.write("JSON IDs : " + jsonID);
                    }
                });
                if (jsonID.contains(jsonList.get(i).getString("natureid"))) {
                    holder.chkbx.setChecked(true);
                } else {
                    holder.chkbx.setChecked(false);
                }
                // Tagging the label with its checkbox lets a tap on the text toggle the box, which
                // goes through the same listener and updates jsonID.
                holder.txtinterest.setTag(holder.chkbx);
                holder.txtinterest.setText(jsonList.get(i).getString("naturename"));
                holder.txtinterest
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox) v.getTag();
                                Utils.write("ifffffffffff" + cb);
                                cb.setChecked(!cb.isChecked());
                            }
                        });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return row;
        }

        private class ViewHolder {
            TextView txtinterest;
            public CheckBox chkbx;
            View lineview;
        }
    }


}
