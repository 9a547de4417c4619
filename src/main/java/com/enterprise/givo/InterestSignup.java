/*
 * Shows a list of interest channels fetched from the server with a checkbox on each, and saves the
 * ticked channel ids for the signed-in user. The fragment and its adapter share one channel list
 * and one list of selected ids. Checkbox changes, select-all and deselect-all edit the id list,
 * and each redraw derives the checkbox state from it. Nothing is fetched until loadData is called.
 * Done posts the ids, and on a "true" status the start-up pager moves to page 3.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestSignup extends Fragment implements View.OnClickListener {

	ListView interest;
	Button btnDone, btnselect, btndeselect;
	MyAdapter myAdapter;
	Activity context;
	/**
	 * The same list object is handed to the adapter, so loadData and the fetch task change what
	 * the list view shows.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    /**
     * Ids of ticked channels, without duplicates. Their order becomes the index in the save
     * request.
     */
    ArrayList<String> jsonID = new ArrayList<String>();
	ProgressDialog dialog;
	CheckBox chkbx;
	View rootview;
	LinearLayout llnorecord;
	ConnectionDetector cd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_interest_signup,
				container, false);

		interest = (ListView) rootview.findViewById(R.id.interest);

		btnDone = (Button) rootview.findViewById(R.id.btnDone);
		btnselect = (Button) rootview.findViewById(R.id.btnselect);
		btndeselect = (Button) rootview.findViewById(R.id.btndeselect);

		llnorecord = (LinearLayout) rootview.findViewById(R.id.llnorecord);

		context = this.getActivity();

		myAdapter = new MyAdapter(context, jsonList);

		cd = new ConnectionDetector(context);
		// A single non-cancelable progress dialog is shared by both tasks, so the user waits until
		// each request returns.
		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		interest.setAdapter(myAdapter);

		btnDone.setOnClickListener(this);
		btnselect.setOnClickListener(this);
		btndeselect.setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			// The save request is sent only when a connection is reported; otherwise just a toast
			// is shown.
			if (cd.isConnectingToInternet())

				new InterestSave().execute();

			else {
				Utils.showToast(getActivity(), "No network connection.");

			}

			break;

		case R.id.btnselect:
			// Rebuilds the selection from every loaded channel. A channel with no "channelid" key
			// is skipped through the caught exception.
			jsonID.clear();
			for(int i=0; i<jsonList.size();i++) {

                try {
                    jsonID.add(jsonList.get(i).getString("channelid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

			// The redraw makes each checkbox take its state from jsonID.
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.btndeselect:
			jsonID.clear();

			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();

			}
			break;

		}
	}

	/**
	 * Clearing first keeps repeated calls from appending the same channels twice.
	 */
	public void loadData() {
		if (jsonList != null) {

			jsonList.clear();
		}
		new Interest().execute();

	}

	class MyAdapter extends BaseAdapter {

		Context con;
		ArrayList<JSONObject> jsonList;

		public MyAdapter(Activity context, ArrayList<JSONObject> json) {
			con = context;
			this.jsonList = json;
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
			// Every row reports id 0, so item ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {

			View row = view;
			ViewHolder holder = null;

			// A new row is inflated only when there is no recycled view; the holder caches its two
			// child views in the row's tag.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_interest, viewgroup, false);

				holder = new ViewHolder();

				holder.txtinterest = (TextView) row
						.findViewById(R.id.txtinterest);
				holder.chkbx = (CheckBox) row.findViewById(R.id.chkbx);


				row.setTag(holder);
			} else {

				holder = (ViewHolder) row.getTag();
			}

			try {
                // The row's channel id is kept on the checkbox, and the listener reads the id from
                // there.
                holder.chkbx.setTag(jsonList.get(i).getString("channelid"));

				// The listener takes its id from the tag set just above. The setChecked calls
				// below restore the state already recorded in jsonID, so any callback they trigger
				// finds the id already added or already absent.
				holder.chkbx
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton compoundButton, boolean b) {
								if (b) {

									// The contains check keeps an id from being added twice when
									// the same box is ticked again.
									if(!jsonID.contains((String) compoundButton.getTag())) {
                                        jsonID.add((String) compoundButton
                                                .getTag());
                                    }
								} else {

									if(jsonID.contains((String) compoundButton.getTag())) {
                                        jsonID.remove((String) compoundButton
                                                .getTag());
                                    }
								}

                                Utils.write("JSON IDs : " + jsonID);
							}
						});

				// Checked state comes from jsonID rather than from the recycled view, so scrolling
				// cannot carry ticks over to other channels.
				if(jsonID.contains(jsonList.get(i).getString("channelid"))) {
                    holder.chkbx.setChecked(true);
                    }
                else
                    {
                        holder.chkbx.setChecked(false);
                    }

                // The label holds its checkbox, so tapping the name toggles the box and runs the
                // same listener.
                holder.txtinterest
                        .setTag(holder.chkbx);
                holder.txtinterest.setText(jsonList
                        .get(i).getString("channel_name"));

                holder.txtinterest
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CheckBox cb = (CheckBox) view.getTag();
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
			public CheckBox chkbx;
			TextView txtinterest;
		}

	}

	private class Interest extends AsyncTask<String, Void, String> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();

		}

		protected String doInBackground(String... urls) {

			// The channel list request is posted with no parameters.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.INTEREST);
			String oj = SimpleHTTPConnection.sendByPOST(URL.INTEREST,
					nameValuePair);

			return oj;
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.write("ResultLogin" + result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// This exact text is how a failed request from SimpleHTTPConnection is recognised
			// here.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context,
						"Request failed. Please try again later.");

			} else {

				try {

					JSONObject json = new JSONObject(result);

					msg = json.getString("message");

					// Channels are appended only when the status is "success". The adapter is
					// refreshed either way, and for other statuses the list stays as it was.
					if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray ar = json.getJSONArray("data");

                        for (int j = 0; j < ar.length(); j++) {
							jsonList.add(ar.getJSONObject(j));

						}

					}

					myAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private class InterestSave extends AsyncTask<String, Void, String> {
		String msg = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();

		}

		protected String doInBackground(String... urls) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// The user id is sent first, then one indexed entry per selected id; for example, ids
			// "4" and "9" become interest_arr[0]=4 and interest_arr[1]=9.
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));

            for(int i=0; i< jsonID.size(); i++) {
                if (jsonID != null) {

                    Utils.write("============TEXT : " + jsonID);
					nameValuePair.add(new BasicNameValuePair(
							"interest_arr" + "[" + i + "]", jsonID.get(i)));

				}
            }

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.INTERESTSAVE);
			String oj = SimpleHTTPConnection.sendByPOST(URL.INTERESTSAVE,
					nameValuePair);

			return oj;
		}

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			Utils.write("ResultLogin" + result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// Same failure text check as in the fetch task.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context,
						"Request failed. Please try again later.");

			} else {

				try {

					JSONObject json = new JSONObject(result);

					msg = json.getString("message");

					// Moves to page 3 of the start-up flow if the fragment is still attached; this
					// assumes the host activity is StartUpScreen.
					if (json.getString("status").equalsIgnoreCase("true")) {

						if (getActivity() != null)
							((StartUpScreen) getActivity()).goToPage(3);

					} else {
						// For any status other than "true", the server's message is shown and the
						// page does not change.
						Utils.showToast(context, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

}
