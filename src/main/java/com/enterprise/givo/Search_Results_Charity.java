/*
 * Posts a charity search to the organisation-search endpoint and lists the matching charities by
 * name and image in a pull-to-refresh list. The search is built from an optional keyword plus one
 * filter list. The filter lists are static fields, so they are shared across instances and keep
 * their values between fragments; this class only reads them. onCreateView sets up the activity
 * header and back button and starts one SearchResults task. Pulling to refresh clears jsonList and
 * sends the same request again, with no paging. The task fills jsonList, which MyAdapter reads
 * directly.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class Search_Results_Charity extends Fragment implements View.OnClickListener {
	PullToRefreshListView list_items;
    ImageView back_btn,tickright;
    TextView header_text;
    int i;
	ProgressDialog dialog;
	Activity context;
	MyAdapter myAdapter;
    Button select,deselect,done;
	/**
	 * Static filter values. doInBackground sends only one of these three lists, each item as an
	 * indexed form field.
	 */
	static ArrayList<String> jsonscaledata;
    static ArrayList<String> jsonnaturedata;
    static ArrayList<String> jsonsectordata;
	View rootview;
	String strtext;
	
	/**
	 * Rows from the latest response. MyAdapter holds this same list, so clearing it here empties
	 * the displayed rows once notifyDataSetChanged runs.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		strtext = getArguments().getString("message");
		Utils.write("FOUND" + strtext);
        Utils.write("SCALERESULT"+jsonscaledata);
        Utils.write("SECTORRESULT"+jsonsectordata);
        Utils.write("NATURERESULT"+jsonnaturedata);

		rootview = inflater.inflate(R.layout.charity_scale, container, false);
		list_items = (PullToRefreshListView) rootview.findViewById(R.id.list_items);
        back_btn=(ImageView)getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("Select Results");
		context = getActivity();
		dialog = new ProgressDialog(context);
		
		list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refresh clears the rows and notifies the adapter first, so the list is empty
				// while the new request runs.
				if (jsonList != null) {
					jsonList.clear();
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					SearchResults s2 = new SearchResults();
					s2.execute();
				}
			}
		});

		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		// Runs the initial search. onPreExecute shows the dialog configured above.
		SearchResults s1 = new SearchResults();
		s1.execute();
		return rootview;
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.back_btn:
			onBackPressed();
			break;

		}
	}

    /**
     * Pops this fragment when the back stack has an entry; otherwise it finishes the host
     * activity.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {

				getFragmentManager().popBackStack();
        }
    }
	
	
	private class SearchResults extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// keyword is sent only when the message argument was present.
			if (strtext != null) {
				nameValuePair.add(new BasicNameValuePair("keyword", strtext));
			}
            // The first non-null list wins: sector over scale, and scale over nature. For example,
            // with sector null and scale holding a and b, the form gets scale[0]=a and scale[1]=b,
            // and nature is ignored even if set.
            if (jsonsectordata!=null){
                for (int i=0;i<jsonsectordata.size();i++) {
                    nameValuePair.add(new BasicNameValuePair("sector[" + i + "]", jsonsectordata.get(i)));
                }
            } else if (jsonscaledata !=null) {
                for (int i=0;i<jsonscaledata.size();i++) {
                    nameValuePair.add(new BasicNameValuePair("scale[" + i + "]", jsonscaledata.get(i)));
                }
            } else if (jsonnaturedata !=null) {
                for (int i=0;i<jsonnaturedata.size();i++) {
                    nameValuePair.add(new BasicNameValuePair("nature[" + i + "]", jsonnaturedata.get(i)));
                }
            }

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SEARCHORGANISATION);
			String result = SimpleHTTPConnection.sendByPOST(URL.SEARCHORGANISATION, nameValuePair);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("result+login" + result);
			if (list_items.isRefreshing()) {
				list_items.onRefreshComplete();
			}

			try {
				JSONObject obj = new JSONObject(result);
				String status = obj.getString("status");
				// Saves the message field before the status check. Here success is the string
				// true, compared without regard to case.
				Utils.savePreferences(getActivity(), "invitation_msg",obj.getString("message"));
				if (status.equalsIgnoreCase("true")) {
					list_items.setVisibility(View.VISIBLE);
					JSONArray arrayJsonData = obj.getJSONArray("data");
					if (arrayJsonData.length() > 0) {
							for (int k = 0; k < arrayJsonData.length(); k++) {
								jsonList.add(arrayJsonData.getJSONObject(k));
							}

						// A new adapter is created for each response over the same jsonList.
						myAdapter = new MyAdapter(context, jsonList);
						list_items.setAdapter(myAdapter);
                    } else {
                        // Empty data hides the list. A status other than true leaves the list's
                        // visibility unchanged.
                        list_items.setVisibility(View.GONE);
                    }
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after both the success path and the catch, so the dialog closes even when
			// parsing fails.
			dialog.dismiss();
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		Context con;
		ArrayList<JSONObject> jsonList;

		public MyAdapter(Activity context, ArrayList<JSONObject> result) {
			this.con = context;
			this.jsonList = result;
		}

		@Override
		public int getCount() {
			return jsonList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holderHome = null;
			// Inflates and caches the name and image views only for new rows; recycled rows reuse
			// the cached ViewHolder.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.search_resultslayout, parent, false);
				holderHome = new ViewHolder();
				    holderHome.tvName = (TextView) convertView.findViewById(R.id.textviewsresults);
				    holderHome.imgProfile = (ImageView) convertView.findViewById(R.id.image_viewphoto);
				    convertView.setTag(holderHome);
			} else {
				holderHome = (ViewHolder) convertView.getTag();
			}

			try {
                  // Reads charityname and charityimage. If a key is missing, the exception is
                  // logged and that row keeps whatever the recycled view held.
                  holderHome.tvName.setText(jsonList.get(i).getString("charityname"));
                  Glide.with(context).load(jsonList.get(i).getString("charityimage")).placeholder(R.drawable.avatar).into(holderHome.imgProfile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private class ViewHolder {
			 TextView tvName;
			 ImageView imgProfile;
		}
	}
}
