/*
 * Lists charities in pages, either as a default list from SearchCharity or as filtered results
 * from SearchResults. The choice depends on HomeActivity's backToResult flag and on whether search
 * text is present. Both tasks POST to the server, append each page's JSON "data" rows to a local
 * list, and copy those rows plus the current page number into HomeActivity (jsonList_charity and
 * the page fields). A recreated view can then show the same rows without a new request.
 * Pull-to-refresh restarts at page 1, and reaching the last row asks for the next page. MyAdapter
 * draws each row and opens CharityProfileNew when a row is tapped, and a broadcast received while
 * resumed scrolls the list to the top.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.FrameLayout;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Charity_Fragment extends Fragment implements View.OnClickListener {
	int i;
	/**
	 * Static, so shared by every instance; onCreateView appends the activity's scaleId and
	 * countryid on every view creation, so entries accumulate across recreations, while the sector
	 * list is replaced by the activity's own list reference.
	 */
	static ArrayList<String> jsonscaledata = new ArrayList<String>();
	static ArrayList<String> jsonnaturedata = new ArrayList<String>();
	static ArrayList<String> jsonsectordata = new ArrayList<String>();
	Button select, deselect, done;
	private LinearLayout linear_search;
	View rootview;
	PullToRefreshListView list_items;
	String name;
	MyAdapter myAdapter;
	private TextView mNoRecordTextView;
	private boolean isSearching;
	EditText etSearch;
	ProgressDialog dialog;
	Activity context;
	HomeActivity home_scale;
	private View fragmentView;

	private SearchResults searchResult;

	/**
	 * 1-based page numbers sent as page_no; pageCharity pages the default list and pageSearch
	 * pages search results, and both are copied into HomeActivity after each response.
	 */
	private int pageCharity = 1;
	private int pageSearch = 1;
	private boolean isLoadMore = true;

	private LinearLayout searchtab;

	ImageView back_btn;

	FrameLayout pframe;

	TextView header_text;

	String strtext;

	TextView topresult;

	ConnectionDetector cd;

	ImageView filtericon;

	ImageView tickright;

	LinearLayout imgcancel;

	String msgsearch;

	ArrayList<String> jsonId;

	View focus_view;

	/**
	 * jsonList holds search rows and jsonListCharity holds default rows; the adapter is pointed at
	 * whichever list the last finished task filled.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonListCharity = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonListDefault = new ArrayList<JSONObject>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Utils.write("SEARCH" + etSearch);
		Utils.write("charityfragement");
		rootview = inflater.inflate(R.layout.charity_scale, container, false);

		list_items = (PullToRefreshListView) rootview
				.findViewById(R.id.list_items);
		topresult = (TextView) rootview.findViewById(R.id.topresult);
		mNoRecordTextView = (TextView) rootview
				.findViewById(R.id.mNoRecordTextView);
		focus_view = (View) rootview.findViewById(R.id.focus_view);
		pframe = (FrameLayout) rootview.findViewById(R.id.pframe);
		pframe.setOnClickListener(this);
		cd = new ConnectionDetector(getActivity());

		topresult.setVisibility(View.GONE);

		home_scale = (HomeActivity) getActivity();

		// getView() stays null until onCreateView has returned, so it is read in a later message
		// on the main thread; row clicks use fragmentView's parent id as the container to replace.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				fragmentView = getView();
			}
		});

		linear_search = (LinearLayout) rootview
				.findViewById(R.id.linear_search);
		linear_search.setVisibility(View.VISIBLE);
		searchtab = (LinearLayout) rootview.findViewById(R.id.linear_search);
		searchtab.setVisibility(View.VISIBLE);
		etSearch = (EditText) rootview.findViewById(R.id.searchEditText);

		filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
		filtericon.setVisibility(View.VISIBLE);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("Search");

		context = getActivity();

		// Each view creation appends again, so three recreations leave three copies of scaleId
		// here.
		jsonscaledata.add(((HomeActivity) getActivity()).scaleId);

		jsonnaturedata.add(((HomeActivity) getActivity()).countryid);

		jsonsectordata = ((HomeActivity) getActivity()).selectedListID;

		Utils.write("==========DATATRUE"
				+ ((HomeActivity) getActivity()).backToResult);
		Utils.write("========DATA===SECTOR===Chaity"
				+ ((HomeActivity) getActivity()).selectedListID + "====="
				+ ((HomeActivity) getActivity()).sector);

		dialog = new ProgressDialog(context);

		// A pull resets both page counters and clears both row lists, then reloads search results
		// when backToResult is set and the default list otherwise.
		list_items.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pageCharity = 1;
				pageSearch = 1;

				if (jsonList != null) {
					jsonList.clear();
					jsonListCharity.clear();
				}

				if (cd.isConnectingToInternet()) {

					if (((HomeActivity) getActivity()).backToResult) {
						Utils.write("======IF");
						new SearchResults().execute();
					} else {
						new SearchCharity().execute();
						Utils.write("======ELSE");
					}

				} else {
					Utils.showToast(getActivity(),
							"No network connection.");
				}
			}
		});

		// isSearching is true while a search is running or after a page came back empty, which
		// stops further paging; the search branch is used when backToResult is set or text has
		// been typed.
		list_items.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!isSearching) {
					if (cd.isConnectingToInternet()) {

						if (((HomeActivity) getActivity()).backToResult || !TextUtils.isEmpty(strtext)) {

							// Only ask for the next page when the last one was full
							if (jsonList.size() % 10 == 0) {
								pageSearch++;
								Utils.write("======IF LASTITEM");
								new SearchResults().execute();
							}
						} else {
							if (jsonListCharity.size() % 10 == 0) {
								Utils.write("======ELSE LASTITEM");
								pageCharity++;
								new SearchCharity().execute();
							}
						}
					} else {
						Utils.showToast(getActivity(),
								"No network connection.");
					}
				}
			}
		});

		// Both counters and the default rows are reset before choosing a load path, so a restore
		// below must overwrite the counters from the activity.
		pageCharity = 1;
		pageSearch = 1;
		jsonListCharity.clear();

		if (myAdapter == null) {
			myAdapter = new MyAdapter(context, 0, jsonListCharity);
			list_items.setAdapter(myAdapter);

		} else {
			myAdapter.notifyDataSetChanged();
		}

		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);

		// Four paths: the first load fetches from the network; backToResult reloads the search; a
		// set clearData flag is consumed and forces a reload; otherwise rows and pages are
		// restored from HomeActivity without a request.
		if (!home_scale.is_charity_loaded) {
			Utils.write("========IS LOADED");

			start_service();
		} else {
			if (((HomeActivity) getActivity()).backToResult) {
				start_service();

				Utils.write("========IS LOADED ELSE CASE START  : "
						+ ((HomeActivity) getActivity()).backToResult);
			} else {
				if (((HomeActivity) getActivity()).clearData) {

					Utils.write("========IS LOADED ELSE CASE CLEAR DATA  : "
							+ ((HomeActivity) getActivity()).clearData);
					((HomeActivity) getActivity()).clearData = false;
					start_service();

				} else {

					// Restore the paging state and rows kept by the activity
					pageCharity = home_scale.charity_Fragment_pageCharity;
					pageSearch = home_scale.charity_Fragment_pageSearch;

					if (home_scale.jsonList_charity.size() > 0) {
						// Rows are copied into jsonListCharity, but the adapter is pointed at
						// home_scale.jsonList_charity itself, so later clears of that activity
						// list also empty what is displayed.
						jsonListCharity.addAll(home_scale.jsonList_charity);

						if (myAdapter == null) {
							Utils.write("========IS LOADED ELSE CASE NOT LOADED :  "
									+ ((HomeActivity) getActivity()).backToResult);
							myAdapter = new MyAdapter(context, 0,
									home_scale.jsonList_charity);
							list_items.setAdapter(myAdapter);
						} else if (list_items.getRefreshableView().getAdapter() == null) {
							list_items.setAdapter(myAdapter);
						} else {
							Utils.write("========IS LOADED ELSE CASE NOT LOADED  notifyDataSetChanged:  "
									+ ((HomeActivity) getActivity()).backToResult);
							myAdapter
									.notifyDataSetChanged(home_scale.jsonList_charity);
						}
					} else {
						mNoRecordTextView.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		// The watcher compares text lengths before and after each edit, so replacing one selected
		// character with another of the same count does not start a new search.
		etSearch.addTextChangedListener(new TextWatcher() {

			int before_change, after_change;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				before_change = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				after_change = s.length();
				// Search again only when the text length actually changed
				if (before_change != after_change) {

					s.toString().replaceAll(" ", "");
					strtext = etSearch.getText().toString();

					jsonList.clear();

					// Any running search is cancelled first; a cancelled AsyncTask does not reach
					// onPostExecute, so a slower old response cannot overwrite the newer one.
					if (searchResult != null) {
						searchResult.cancel(true);
					}

					// Clearing the box reloads the default list, while any other text restarts the
					// search at page 1 using strtext as the keyword.
					if (TextUtils.isEmpty(s.toString().trim())) {
						Utils.write("======NO RECORS FOUND : " + jsonListCharity);
						new SearchCharity().execute();
					} else {
						topresult.setVisibility(View.GONE);
						pageCharity = 1;
						pageSearch = 1;
						searchResult = new SearchResults();
						searchResult.execute();
					}

				}
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The search or done key re-runs the search from page 1 only when the box has
				// non-blank text; returning false lets the editor still apply its default handling
				// of the key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						Utils.hideSoftKeyboardOne(context);
						if (cd.isConnectingToInternet()) {
							pageSearch = 1;
							new SearchResults().execute();
						} else {
							Utils.showToast(getActivity(),
									"No network connection.");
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

	/**
	 * Marks the list as loaded in HomeActivity, so the next view creation takes the restore path
	 * unless a flag forces a reload; without a connection only a toast is shown.
	 */
	public void start_service() {
		if (cd.isConnectingToInternet()) {
			if (((HomeActivity) getActivity()).backToResult) {

				Utils.write("========IS LOADED  backToResult");
				pageCharity = 1;
				pageSearch = 1;
				home_scale.is_charity_loaded = true;
				new SearchResults().execute();

			} else {
				Utils.write("========IS LOADED  backToResult ELSE ");
				pageCharity = 1;
				home_scale.is_charity_loaded = true;
				new SearchCharity().execute();

			}
		} else {
			Utils.showToast(context, "No network connection.");
		}
	}

	private class SearchCharity extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing isSearching lets the last-row listener request further default pages once
			// this one arrives.
			isSearching = false;

			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();

			mNoRecordTextView.setVisibility(View.GONE);
			list_items.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));

			// Only userid and the page number are sent, so the default list does not depend on the
			// filters or typed text.
			nameValuePair.add(new BasicNameValuePair("page_no", ""
					+ pageCharity));

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + "top" + nameValuePair
					+ URL.TOPSEARCHCHARITY);
			return SimpleHTTPConnection.sendByPOST(URL.TOPSEARCHCHARITY,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result" + "login" + "top" + result);

			if (list_items.isRefreshing()) {
				list_items.onRefreshComplete();
			}

			// Page 1 replaces all rows; later pages append, and the activity copy is rebuilt from
			// the full local list below.
			if (pageCharity == 1) {
				jsonListCharity.clear();
				home_scale.jsonList_charity.clear();
			}

			home_scale.charity_Fragment_pageCharity = pageCharity;

			JSONObject response;
			try {
				response = new JSONObject(result);
				// This endpoint reports success with status "success", while the search endpoint
				// uses "true".
				if (response.getString("status").equalsIgnoreCase("success")) {

					list_items.setVisibility(View.VISIBLE);

					JSONArray data = response.getJSONArray("data");

					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {
							jsonListCharity.add(data.getJSONObject(i));
						}

						isSearching = false;
					} else {
						// An empty page sets isSearching, which stops further load-more requests;
						// on page 1 the empty message replaces the list.
						isSearching = true;
						if (pageCharity == 1) {
							mNoRecordTextView.setVisibility(View.VISIBLE);
							list_items.setVisibility(View.GONE);
						}
					}

					jsonListDefault = jsonListCharity;

					home_scale.jsonList_charity.clear();
					home_scale.jsonList_charity.addAll(jsonListCharity);

					if (myAdapter == null) {
						myAdapter = new MyAdapter(context, 0, jsonListCharity);
						list_items.setAdapter(myAdapter);

					} else {
						myAdapter.notifyDataSetChanged(jsonListCharity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Dismissed after the try block, so the dialog closes even when parsing fails or the
			// status is not "success".
			dialog.dismiss();
		}

	}

	private class SearchResults extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request so the last-row listener cannot queue another page while this
			// one is loading; this task never shows the dialog.
			isSearching = true;
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));

			if (strtext != null) {
				nameValuePair.add(new BasicNameValuePair("keyword", strtext));
			}

			// Filters go out as indexed form fields: a selection of ["4","9"] becomes sector[0]=4
			// and sector[1]=9, and scale and country each add one [0] entry only when non-empty.
			if (home_scale.selectedListID.size() > 0) {
				for (int i = 0; i < home_scale.selectedListID.size(); i++) {
					nameValuePair.add(new BasicNameValuePair("sector[" + i
							+ "]", home_scale.selectedListID.get(i)));
				}
			}

			if (!home_scale.scaleId.isEmpty()) {
				nameValuePair
						.add(new BasicNameValuePair("scale[0]", home_scale.scaleId));
			}

			if (!home_scale.countryid.isEmpty()) {
				nameValuePair.add(new BasicNameValuePair("countyid[0]",
						home_scale.countryid));
			}

			nameValuePair.add(new BasicNameValuePair("page_no", "" + pageSearch));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.SEARCHORGANISATION);
			return SimpleHTTPConnection.sendByPOST(URL.SEARCHORGANISATION,
					nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("result" + "login" + result);
			if (list_items.isRefreshing()) {
				list_items.onRefreshComplete();
			}

			// As in SearchCharity, page 1 starts from an empty list and later pages append to
			// jsonList.
			if (pageSearch == 1) {
				jsonList.clear();
				home_scale.jsonList_charity.clear();
			}

			home_scale.charity_Fragment_pageSearch = pageSearch;

			try {
				JSONObject response = new JSONObject(result);
				String status = response.getString("status");
				if (status.equalsIgnoreCase("true")) {
					list_items.setVisibility(View.VISIBLE);
					JSONArray data = response.getJSONArray("data");

					Utils.write("===== DATA RESULT " + data.length() + "====="
							+ pageSearch + "====" + status);
					if (data.length() > 0) {

						mNoRecordTextView.setVisibility(View.GONE);

						for (int i = 0; i < data.length(); i++) {
							jsonList.add(data.getJSONObject(i));
						}

						// jsonListDefault is re-pointed at the search rows only when they
						// outnumber the list it currently points to.
						if (jsonList.size() > jsonListDefault.size()) {
							jsonListDefault = jsonList;
						}
						Utils.write("======JSON SIXE" + jsonList.size());

						isSearching = false;
					} else {
						Utils.write("=====NO RESULT VISISBLE+ELSE+");
						isSearching = true;
						if (pageSearch == 1) {
							Utils.write("=====NO RESULT VISISBLE+ELSE+Data");
							mNoRecordTextView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					Utils.write("=====NO RESULT VISISBLE+ELSE+SEARCH ORGANIZATION");
					if (pageSearch == 1) {
						mNoRecordTextView.setVisibility(View.VISIBLE);
					}
				}

				// The activity copy is replaced with the search rows whatever the status, so a
				// restored view shows the most recent search.
				home_scale.jsonList_charity.clear();
				home_scale.jsonList_charity.addAll(jsonList);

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

	/**
	 * Keeps its own list reference, which getCount and getView read; notifyDataSetChanged(list)
	 * swaps that reference so one adapter can show either the search rows or the default rows.
	 */
	private class MyAdapter extends ArrayAdapter<JSONObject> {

		Context con;
		ArrayList<JSONObject> jsonList;

		public MyAdapter(Context context, int resource,
				ArrayList<JSONObject> objects) {
			super(context, resource, objects);
			con = context;
			jsonList = objects;
			Utils.write("JSON LIST : " + jsonList);
		}

		@Override
		public int getCount() {
			return jsonList.size();
		}

		public void notifyDataSetChanged(ArrayList<JSONObject> jsonarr) {
			jsonList = jsonarr;
			notifyDataSetChanged();
		}

		/**
		 * Rows are recycled through a ViewHolder stored as the view's tag, so every visibility set
		 * below must also be reset on the other branch.
		 */
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			View row = view;
			ViewHolder holder = null;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.search_resultslayout,
						viewGroup, false);

				holder = new ViewHolder();
				holder.tvName = (TextView) row.findViewById(R.id.textviewsresults);
				holder.image_viewphoto = (ImageView) row.findViewById(R.id.image_viewphoto);
				holder.imgProfiletxt = (ImageView) row.findViewById(R.id.imgProfiletxt);
				holder.left = (RelativeLayout) row.findViewById(R.id.left);
				holder.view_row = row.findViewById(R.id.view_row);

				row.setTag(holder);
				
			} else{
				holder = (ViewHolder) row.getTag();
			}
			
			// No divider under the last row
			if(i == jsonList.size()-1){
				Utils.write("ggggggggg");
				holder.view_row.setVisibility(View.GONE);
			} else{
				holder.view_row.setVisibility(View.VISIBLE);
				Utils.write("gggggwwwwwwgggg");
			}

			try { 
				Utils.write("GET VIEW : "
						+ jsonList
								.get(i).getString("charityname"));
				holder.tvName
						.setText(jsonList
								.get(i).getString("charityname"));
				
				// A logo is loaded only when the field is non-empty and not the text "null", with
				// defaultpic as the placeholder; otherwise a round badge takes its place.
				if (!jsonList.get(i).getString("charitylogo").isEmpty()
						&& !jsonList.get(i).getString("charitylogo")
								.equalsIgnoreCase("null")) {

					DownloadImageTask.loadImageFromURL(context,
							jsonList
									.get(i).getString(
											"charitylogo"),
							holder.image_viewphoto,
							R.drawable.defaultpic);

					holder.image_viewphoto.setVisibility(View.VISIBLE);
					holder.imgProfiletxt.setVisibility(View.GONE);

				} else {

					if (!TextUtils.isEmpty(jsonList
							.get(i).getString("charityname"))) {

						// The badge shows the upper-cased first letter of the name on the row's
						// "color" value, so "red cross" becomes "R".
						TextDrawable drawable = TextDrawable.builder()
								.buildRound(
										String.valueOf(jsonList
												.get(i).getString("charityname")
												.toUpperCase().charAt(0)),
										Color.parseColor(jsonList.get(i).getString("color")));

						holder.image_viewphoto.setVisibility(View.GONE);
						holder.imgProfiletxt.setVisibility(View.VISIBLE);
						holder.imgProfiletxt.setImageDrawable(drawable);

					} else {
						// No name: blank round badge in the charity's color
						TextDrawable drawable = TextDrawable.builder()
								.buildRound(
										"",
										Color.parseColor(jsonList.get(i).getString("color")));

						holder.image_viewphoto.setVisibility(View.GONE);
						holder.imgProfiletxt.setVisibility(View.VISIBLE);
						holder.imgProfiletxt.setImageDrawable(drawable);
					}

				}
				
				// The click handler captures this row's position and sends its charityid to the
				// profile under the key "message".
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						home_scale.isCharity_Profile_loaded = false;
						if(jsonList.size()>0){

							Utils.hideSoftKeyboardOne(getActivity());
							FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
							FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
							.setCustomAnimations(R.anim.animation_enter_from_right,
									R.anim.animation_leave_out_to_left,
									R.anim.enter_from_left,
									R.anim.out_to_right);

							CharityProfileNew name = new CharityProfileNew();
							Bundle b = new Bundle();
							try {
								b.putString("message", jsonList
										.get(i).getString("charityid"));
								Utils.write("friendid===="
										+ jsonList
												.get(i).getString("charityid"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							name.setArguments(b);


							// The profile replaces the fragment in this view's parent container
							// and is added under "charityprofile", so back returns to this list.
							fragmentTransaction2.replace(
									((ViewGroup) (fragmentView
											.getParent())).getId(), name);
							fragmentTransaction2.addToBackStack("charityprofile");
							fragmentTransaction2.commit();

						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return row;
		}

		private class ViewHolder {
			TextView tvName;
			ImageView image_viewphoto;
			ImageView imgProfiletxt;
			RelativeLayout lefttwo;
			RelativeLayout left;
			View view_row;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.write("ResumeCharity");
		// Every resume rebinds a new adapter to the activity's cached rows, so what is shown
		// follows home_scale.jsonList_charity rather than the local lists.
		myAdapter = new MyAdapter(context, 0, home_scale.jsonList_charity);
		list_items.setAdapter(myAdapter);
		Main_Search_Charity.charity_tab.setVisibility(View.VISIBLE);

		// Registered on each resume and unregistered in onPause, so at most one registration is
		// active while the fragment is visible.
		context.registerReceiver(broadcastReceiver, new IntentFilter(
				"RECEIVE_CLICK_SEARCH"));

	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.write("===========LIST ITEM  : " + list_items);
			if (list_items != null) {
				// The scroll is posted to the list's message queue so it runs on the UI thread
				// after any pending layout of the list.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pframe:
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes the host activity when the back stack is empty; otherwise it pops the top entry,
	 * for example the charity profile.
	 */
	public void onBackPressed() {

		if (getFragmentManager().getBackStackEntryCount() == 0) {
			getActivity().finish();
		} else {
			getFragmentManager().popBackStack();
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Matches the registration in onResume; unregistering a receiver that was never registered
		// throws, so the two must stay paired.
		context.unregisterReceiver(broadcastReceiver);
	}

}
