/*
 * Fetches people matching a keyword from the people-search endpoint one page at a time and shows
 * each person's full name, username and avatar in a pull-to-refresh list. onCreateView reads the
 * keyword from the arguments, sets up the host activity's header and back button, and starts the
 * first SearchResults task. Pulling to refresh resets page to 1 and clears the list. Reaching the
 * last row increments page and fetches the next page, but only while isLoadMore is set. Each task
 * posts keyword and page_no, appends the returned rows to jsonList, which MyAdapter reads
 * directly, and uses the row count to decide whether another page may exist.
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
import android.widget.LinearLayout;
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

public class Search_People_Fragment extends Fragment implements View.OnClickListener {
	PullToRefreshListView list_items;
    ImageView back_btn,tickright;
    TextView header_text,no_record;
    LinearLayout llNorecords;
	ProgressDialog dialog;
	Activity context;
	MyAdapter myAdapter;
	ArrayList<String> jsonId;
	Main_Search_Charity main_search_charity;
	View rootview;
	String name,msgsearch;
	/**
	 * A 1-based page number sent as page_no. Refresh, load-more and the failure path all change
	 * it, and the background task reads it when it runs.
	 */
	int page=1;
    /**
     * Gates load-more. A page of returned rows whose count is not a multiple of 10, or an empty
     * page, clears it; refresh sets it again.
     */
    private boolean isLoadMore=true;

	/**
	 * Holds rows from every page loaded so far. MyAdapter keeps a reference to this same list, so
	 * clearing it and calling notifyDataSetChanged empties the visible rows.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		name = getArguments().getString("message");
		jsonId = new ArrayList<String>();
		jsonId = (ArrayList<String>)getArguments().get("jsonlistmessage");
		Utils.write("MESSAGE" + name);
		rootview = inflater.inflate(R.layout.charity_scale, container, false);
		Utils.write("email" + name);
		list_items = (PullToRefreshListView) rootview.findViewById(R.id.list_items);
        // The back button and the header title are looked up in the host activity's layout, not in
        // the inflated view, so this fragment relabels and rewires a header that other screens
        // also use.
        back_btn=(ImageView)getActivity().findViewById(R.id.back_btn);
        llNorecords= (LinearLayout) rootview.findViewById(R.id.Norecords);
        back_btn.setVisibility(View.VISIBLE);
        back_btn.setOnClickListener(this);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("Select People");
		context = getActivity();
		dialog = new ProgressDialog(context);

		
		list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (jsonList != null) {
					// Refresh starts again from the first page and turns load-more back on,
					// because an earlier short page may have turned it off.
					isLoadMore = true;
					page = 1;
					Utils.write("PAGE"+page);
					jsonList.clear();
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
					SearchResults searchResults = new SearchResults();
					searchResults.execute();
				}
			}
		});

		//load more
		list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isLoadMore){
					// page is incremented before the task starts, so doInBackground sends the new
					// number; for example, after page 1 this requests page_no 2.
					page=page+1;
					SearchResults s1 = new SearchResults();
					s1.execute();
					Utils.write("PAGEA" + page);
				}


			}
		});

		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		// Fetches the first page. The dialog configured above is shown by onPreExecute.
		SearchResults searchResults = new SearchResults();
		searchResults.execute();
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
	
	
	private class SearchResults extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
		    dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Builds the POST form: keyword is the name taken from the arguments, and page_no is
			// the current page as a decimal string.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("keyword", name));
			nameValuePair.add(new BasicNameValuePair("page_no", page + ""));

            Utils.write("PAGEB" + page);
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SEARCHPEOPLE);
			String result = SimpleHTTPConnection.sendByPOST(URL.SEARCHPEOPLE, nameValuePair);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);
			// Stops the pull-to-refresh spinner before parsing, so it stops whether or not the
			// response is usable.
			if (list_items.isRefreshing()) {
				list_items.onRefreshComplete();
			}

			try {
                if (page==0) {
                    jsonList.clear();
                    Utils.write("PAGEC"+page);
                }


				JSONObject obj = new JSONObject(result);
				String status = obj.getString("status");
				// Stores the response's message in preferences under invitation_msg before the
				// status is checked. If status or message is missing, a JSONException is thrown
				// and control goes to the catch.
				Utils.savePreferences(getActivity(), "invitation_msg",obj.getString("message"));
				if (status.equalsIgnoreCase("success")) {
					list_items.setVisibility(View.VISIBLE);
					JSONArray arrayJsonData = obj.getJSONArray("data");
					if (arrayJsonData.length() > 0) {
							for (int k = 0; k < arrayJsonData.length(); k++) {
								jsonList.add(arrayJsonData.getJSONObject(k));
							}

						// a full page of 10 means more results may follow
						if (arrayJsonData.length() % 10 == 0)
							isLoadMore = true;
						else
							isLoadMore = false;
						// A new adapter is set over the same growing list for every page, and the
						// next line then moves the selection according to the page number.
						myAdapter = new MyAdapter(context, jsonList);
						list_items.setAdapter(myAdapter);
                        // For page 2 this selects position (2-1)*10+1 = 11; for page 1 it selects
                        // position 1.
                        list_items.getRefreshableView().setSelection(((page-1)*10)+1);
					Utils.write("PAGED" +((page-1)*10)+"1");
                    } else {
                        // An empty data array stops paging. The no-records view replaces the list
                        // only on page 1, so an empty later page leaves the earlier rows on
                        // screen.
                        isLoadMore = false;
                        if (page == 1) {
                            list_items.setVisibility(View.GONE);
                            Utils.write("PAGEE"+page);
                            llNorecords.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // A status other than success is handled like an empty result on page 1 and
                    // does nothing on later pages.
                    if (page == 1) {
                        list_items.setVisibility(View.GONE);
                        llNorecords.setVisibility(View.VISIBLE);
                        Utils.write("PAGEF"+page);
                    }
                }
			} catch (Exception e) {
				e.printStackTrace();
				// The failed page is requested again the next time the last row becomes visible.
				if (page > 1) {
					page = page - 1;
				}
			}
			// Runs after both the success path and the catch, because the catch does not rethrow.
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
			// Counts the fragment's own jsonList through the shared reference, so rows added or
			// cleared there appear after notifyDataSetChanged.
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
			// New rows are inflated, their child views are cached in a ViewHolder tag, and the
			// follow button is hidden once. Recycled rows reuse that tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_findfriend, parent, false);
				holderHome = new ViewHolder();
				 holderHome.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
				 holderHome.tvName = (TextView) convertView.findViewById(R.id.tvName);
				 holderHome.btnfollowing = (Button) convertView.findViewById(R.id.btnFollowing);
                holderHome.btnfollowing.setVisibility(View.GONE);
				holderHome.imgProfile = (ImageView) convertView.findViewById(R.id.imgProfile);
				convertView.setTag(holderHome);
			} else {
				holderHome = (ViewHolder) convertView.getTag();
			}

			try {
                // If fullname, username or userimage is missing, JSONException is logged. Fields
                // set before the failing key keep their new values, and the rest keep whatever the
                // recycled row held.
                Utils.write("IMAGE" + jsonList.get(i).getString("userimage"));
				 holderHome.tvName.setText(jsonList.get(i).getString("fullname"));
				 holderHome.tvUserName.setText(jsonList.get(i).getString("username"));
				 // Glide shows the avatar drawable until the image at the userimage URL loads.
				 Glide.with(context).load(jsonList.get(i).getString("userimage")).placeholder(R.drawable.avatar).into(holderHome.imgProfile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private class ViewHolder {
			 TextView tvUserName,tvName;
			 Button btnfollowing;
			 ImageView imgProfile;
		}
	}
}
