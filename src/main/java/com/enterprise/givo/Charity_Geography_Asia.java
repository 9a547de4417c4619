/*
 * Lists the countries of one continent as checkable rows and collects the ids of the checked ones.
 * On creation it reads a display name and a continent id from its arguments, shows the name in the
 * activity header, and starts a background POST for that continent's countries. The response fills
 * jsonList, which the adapter renders; checking a row adds its countryid to jsonID, and unchecking
 * removes it. The tick button hands jsonID to Search_Results_Charity through a static field and
 * pops back, while the back button only pops.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class Charity_Geography_Asia extends Fragment implements View.OnClickListener{

    View rootview,footerview;
    ProgressDialog dialog;
    MyAdapter myAdapter;
    PullToRefreshListView list_items;
    ImageView back_btn;
    TextView header_text;

    ImageView tickright;


    Activity context;

    /**
     * Parsed country objects in response order. The adapter shares this list by reference, and
     * each successful load appends to it rather than replacing it.
     */
    ArrayList<JSONObject> jsonList=new ArrayList<>();
    /**
     * Ids of checked countries, without duplicates. The list outlives scrolling so recycled rows
     * can restore their check state, and this same list object is handed over on tick.
     */
    ArrayList<String> jsonID=new ArrayList<>();
    LinearLayout llnorecord;
    /**
     * Continent id, sent as continent_id in the request; it is filled from the arguments before
     * the task starts.
     */
    String strteid="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview=inflater.inflate(R.layout.charity_scale, container, false);
        dialog=new ProgressDialog( getActivity());

        // Arguments must hold "name" and "id"; a missing bundle or a missing "id" makes these
        // lines throw.
        String strtext=getArguments().getString("name");
        strteid= getArguments().getString("id").toString().trim();
        Utils.write("asbbas=="+strtext+"======"+strteid);
        list_items=(PullToRefreshListView)rootview.findViewById(R.id.list_items);

        // The back button, tick button and header belong to the activity layout, so this fragment
        // makes them visible and takes over their clicks.
        back_btn=(ImageView)getActivity().findViewById(R.id.back_btn);
        tickright=(ImageView)getActivity().findViewById(R.id.tickright);
        tickright.setVisibility(View.VISIBLE);
        tickright.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
        header_text=(TextView) getActivity().findViewById(R.id.header_text);
        header_text.setText(strtext);
        context=getActivity();
        new CountryListContinent().execute();
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return  rootview;
    }
    @Override
    public void onClick(View v) {
      switch (v.getId())
      {
          case R.id.back_btn:
              onBackPressed();
              break;
          case R.id.tickright:
              // hand the selected country ids to the search results
              Search_Results_Charity.jsonscaledata=jsonID;
              Utils.write("DATA"+jsonID);
              onBackPressed();
          break;

      }
    }
    public void onBackPressed() {

        // With nothing on the back stack there is no earlier screen to return to, so the activity
        // is closed instead.
        if (getFragmentManager().getBackStackEntryCount() == 0)
        {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();

        }
    }
    private class CountryListContinent extends AsyncTask<String,Void,String> {
        String msg="";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            // The only request parameter is the continent id taken from the field; execute passes
            // no arguments, so param goes unread.
            nameValuePair.add(new BasicNameValuePair("continent_id", strteid));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair+URL.COUNTRYLISTCONTINENT);
            return SimpleHTTPConnection.sendByPOST(URL.COUNTRYLISTCONTINENT,nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin"+result);
            // Stops any running pull-to-refresh spinner and closes the progress dialog before the
            // result is examined, so both end on failure as well as on success.
            if(list_items.isRefreshing())
            {
                list_items.onRefreshComplete();
            }
            if(dialog!=null && dialog.isShowing())
            {
                dialog.dismiss();
            }
            // The connection helper reports failure by returning this fixed text, so it is checked
            // before any JSON parsing.
            if(result.equalsIgnoreCase("Simple HTTP Connection Error"))
            {
                Utils.showToast(context, "Request failed. Please try again later.");
            }
            else {
                try{
                    JSONObject obj=new JSONObject(result);
                    // The value read here is discarded; if the key is missing, getString throws
                    // and the catch below skips the list update.
                    obj.getString("message");

                    String status=obj.getString("status");
                    // Any status other than success, compared without regard to case, leaves the
                    // list as it was.
                    if(status.equalsIgnoreCase("success"))
                    {
                        JSONArray jsonArray=obj.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++)
                        {
                            jsonList.add(jsonArray.getJSONObject(i));
                        }
                        // A new adapter over the same jsonList is set after each load. For
                        // example, a response with three countries after an earlier one with two
                        // shows five rows.
                        myAdapter=new MyAdapter(context,jsonList);
                        list_items.setAdapter(myAdapter);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        Context con;
        ArrayList<JSONObject> jsonList;

        public MyAdapter(Activity context, ArrayList<JSONObject> jsonList) {
            con=context;
            this.jsonList=jsonList;
        }

        @Override
        public int getCount() {
            return jsonList.size();
        }

        @Override
        public Object getItem(int position) {
            return jsonList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are told apart by position and by the countryid tag
            // instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: a fresh row is inflated once and its child views cached in a
            // ViewHolder tag, and later calls reuse them.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.country_list_layout, parent, false);
                holder = new ViewHolder();
                holder.txtinterest = (TextView) convertView.findViewById(R.id.txtinterest);
                holder.chkbx=(CheckBox)convertView.findViewById(R.id.chkbx);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            try {
                // The checkbox carries its countryid as a tag, which tells the listener which id
                // to add or remove.
                holder.chkbx.setTag(jsonList.get(position).getString("countryid"));
                // The listener is replaced before setChecked below, so the callback fired by
                // setChecked reaches this row's listener, not one left from the row's previous
                // position. Because the checked state then matches jsonID, the contains checks
                // make that callback leave jsonID unchanged.
                holder.chkbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked)
                        {
                            if(!jsonID.contains((String)buttonView.getTag())){
                            jsonID.add((String)buttonView.getTag());
                            }
                        }
                        else {
                            if(jsonID.contains((String) buttonView.getTag())) {
                                jsonID.remove((String) buttonView.getTag());
                            }
                        }
                        Utils.write("JSON IDs : "+jsonID);
                    }
                });

               if(jsonID.contains(jsonList.get(position).getString("countryid"))){
                holder.chkbx.setChecked(true);
               }
                else {
                   holder.chkbx.setChecked(false);
               }

                // The label keeps a reference to its checkbox, so tapping the text toggles the
                // box, which then updates jsonID through its listener.
                holder.txtinterest.setTag(holder.chkbx);
                holder.txtinterest.setText(jsonList.get(position).
                                getString("countryname")

                );
                holder.txtinterest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                    CheckBox cb=(CheckBox) v.getTag();
                        Utils.write("ifffffffffff"+cb);
                        cb.setChecked(!cb.isChecked());
                    }
                });
            } catch (JSONException e) {
                // A row missing countryid or countryname stays partly bound instead of failing the
                // whole list.
                e.printStackTrace();
            }
            return convertView;



        }
        private class ViewHolder {
            public CheckBox chkbx;
            TextView txtinterest;
          View  lineview;
        }
    }
}
