/*
 * Lets the user tick any number of sectors from a server-fetched list and writes them back to
 * HomeActivity as a comma-joined name string plus a list of ids. onCreateView parses the host's
 * saved string into selectedList, copies the host's ids into selectedListID, attaches an empty
 * adapter and starts Interest. Interest POSTs to URL.GETSECTOR and appends the returned rows to
 * the shared jsonList. Row taps add or remove a name and its id together. btnselect and tickright
 * then replace the host's values and pop the back stack; only btnselect accepts an empty choice.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class CharitySector extends Fragment implements View.OnClickListener {

	View rootview, footerview;
	ListView interest;
	LinearLayout llnorecord;
	ImageView tickright, back_btn;
	TextView header_text;
	Button btnselect;
	Bundle bundle;
	/**
	 * Set to true only when btnselect is pressed, and never reset here.
	 */
	public static boolean sector = false;
	PullToRefreshListView list_items;
	Activity context;
	ProgressDialog dialog;
	MyAdapter myAdapter;
	HomeActivity home_sector;
	private boolean set = false;
	String selectedValue = "";
	/**
	 * Checked sector names, kept in step with selectedListID. The adapter reads this list to
	 * decide which boxes are ticked.
	 */
	ArrayList<String> selectedList = new ArrayList<String>();
	/**
	 * Ids that pair with selectedList. Removal is by value, so only the first matching id is
	 * removed.
	 */
	ArrayList<String> selectedListID = new ArrayList<String>();
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<String> jsonID = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.fragment_geo, container, false);
		interest = (ListView) rootview.findViewById(R.id.interest);
		bundle = new Bundle();

		back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
		tickright = (ImageView) getActivity().findViewById(R.id.tickright);
		btnselect = (Button) rootview.findViewById(R.id.btnselect);
		tickright.setVisibility(View.VISIBLE);
		tickright.setOnClickListener(this);
		back_btn.setVisibility(View.VISIBLE);
		home_sector = (HomeActivity) getActivity();
		selectedValue = home_sector.sector;

		// The host's ids are copied, not shared, so ticking rows changes nothing on the host until
		// btnselect or tickright commits.
		selectedListID.addAll(home_sector.selectedListID);

		Utils.write("selectedValue==1==" + selectedValue + "," + selectedList);
		// The stored sector string is a comma-separated list of names, e.g. "A, B" becomes [A, B].
		// An empty string adds no entry, so the list is empty when nothing was saved.
		if (selectedValue.contains(",")) {
			// split drops trailing empty strings, so a saved "A," still yields just [A].
			String[] splist = selectedValue.toString().trim().split(",");
			Utils.write("splistsss==" + splist);
			for (int i = 0; i < splist.length; i++) {
				selectedList.add(splist[i].trim());
			}
			Utils.write("selectedValue==2==" + splist + "," + selectedList);
		} else if (!selectedValue.trim().isEmpty()) {
			selectedList.add(selectedValue.trim());
			Utils.write("selectedValue==3==," + selectedList);
		}

		// The adapter is attached while jsonList is still empty. getView reads the fragment's
		// context field, which is assigned below, and rows only appear after Interest fills the
		// list.
		myAdapter = new MyAdapter(context, jsonList);
		interest.setAdapter(myAdapter);
		Utils.write("selectedValue==" + selectedValue + "," + selectedList);

		back_btn.setOnClickListener(this);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("Select Sector");
		context = getActivity();

		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		// The dialog must exist before this call, because onPreExecute shows it at once.
		new Interest().execute();
		btnselect.setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Commits even an empty selection, in which case the host's ids and sector string are
		// cleared.
		case R.id.btnselect:
			sector = true;
			HomeActivity.isClear = true;
			// An empty list is treated as nothing selected.
			if (selectedList.isEmpty()) {
				home_sector.selectedListID.clear();
				home_sector.sector = "";
				Utils.write("selected=====");
				onBackPressed();
			} else {

				home_sector.selectedListID.clear();
				home_sector.selectedListID.addAll(selectedListID);
				Utils.write("selectedid===" + home_sector.selectedListID);
				// ArrayList.toString gives "[Health, Education]". Stripping the brackets leaves
				// "Health, Education", the same form onCreateView splits on commas and trims.
				home_sector.sector = selectedList.toString().trim()
						.replace("[", "").replace("]", "");
				onBackPressed();
			}

			break;
		case R.id.back_btn:
			if (selectedValue.isEmpty() || selectedValue.isEmpty()) {
				onBackPressed();
			} else {
				onBackPressed();

			}
			break;
		case R.id.tickright:
			Utils.write("selectedList==" + selectedList.toString());
			Utils.write("selectsizee" + selectedList.size());
			// This applies the same empty-list "nothing selected" rule as btnselect.
			if (selectedList.isEmpty()) {
				Utils.showToast(getActivity(), "Please select an Option.");
			} else {
				home_sector.selectedListID.clear();
				home_sector.selectedListID.addAll(selectedListID);
				Utils.write("selectedid===" + home_sector.selectedListID);
				home_sector.sector = selectedList.toString().trim()
						.replace("[", "").replace("]", "");
				onBackPressed();
			}

			break;

		}
	}

	public void onBackPressed() {

		getActivity().getSupportFragmentManager().popBackStack();
	}

	// INTEREST

	private class Interest extends AsyncTask<String, Void, String> {
		String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();

		};

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			// Each id becomes an indexed pair such as sector[0]=7.
			for (int i = 0; i < jsonID.size(); i++) {
				nameValuePair.add(new BasicNameValuePair("sector[" + i + "]",
						jsonID.get(i)));
			}
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.GETSECTOR);
			String jsonData = SimpleHTTPConnection.sendByPOST(URL.GETSECTOR,
					nameValuePair);
			return jsonData;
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

					// Rows are appended without clearing jsonList first, and the adapter made in
					// onCreateView already wraps that list, so notifying it is enough.
					if (obj.getString("status").equalsIgnoreCase("success")) {
						JSONArray dataArray = obj.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {

							jsonList.add(dataArray.getJSONObject(i));
						}
						myAdapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class MyAdapter extends BaseAdapter {
		Context con;
		ArrayList<JSONObject> jsonList;
		private int selectedPosition = -1;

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

			return 0;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			View row = view;
			ViewHolder holder;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_interest, viewGroup, false);
				holder = new ViewHolder();
				holder.txtinterest = (TextView) row
						.findViewById(R.id.txtinterest);
				holder.chkbx = (CheckBox) row.findViewById(R.id.chkbx);
				holder.chkbx.setEnabled(false);
				holder.chkbx.setClickable(false);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			try {

				holder.txtinterest.setText(jsonList.get(i).getString(
						"sectorname"));
				// Ticked state is an exact, case-sensitive name match against selectedList, unlike
				// CharityScale, which ignores case.
				if (selectedList.contains(jsonList.get(i)
						.getString("sectorname"))) {

					holder.chkbx.setChecked(true);
				} else {
					holder.chkbx.setChecked(false);
				}
				holder.txtinterest.setText(jsonList.get(i).getString(
						"sectorname"));

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Toggle: an already ticked name is removed along with its id,
							// otherwise both are appended. If [Health] is ticked and Education is
							// tapped, the lists become [Health, Education] and the matching ids.
							if (selectedList.contains(jsonList.get(i).getString(
									"sectorname"))) {

								selectedList.remove(jsonList.get(i).getString(
										"sectorname"));
								selectedListID.remove(jsonList.get(i)
										.getString("sectorid"));
							} else {

								selectedList.add(jsonList.get(i).getString(
										"sectorname"));
								// If "sectorid" is missing, the name has already been added but
								// the id has not, which leaves the two lists out of step.
								selectedListID.add(jsonList.get(i).getString(
										"sectorid"));
							}

							myAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						notifyDataSetChanged();
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return row;
		}

		private class ViewHolder {

			TextView txtinterest;
			View lineview;
			public CheckBox chkbx;
		}
	}
}
