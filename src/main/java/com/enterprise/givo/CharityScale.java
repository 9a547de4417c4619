/*
 * Lets the user pick at most one scale from a list fetched from the server and writes that choice
 * back to the host HomeActivity's scale and scaleId fields. onCreateView seeds selectedValue and
 * selectedId from the host, wires the header buttons and starts Interest. Interest POSTs to
 * URL.GETSCALE and, on success, appends the returned rows to jsonList and attaches MyAdapter. Row
 * taps change selectedValue and selectedId. btnselect and tickright copy them to the host and pop
 * the back stack; tickright refuses an empty choice, while btnselect clears the host's fields
 * instead.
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

import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharityScale extends Fragment implements View.OnClickListener {
	Button done, select, deselect, btnselect;
	View rootview, footerview;
	ListView interest;
	LinearLayout llnorecord;
	TextView header_text;
	ImageView tickright, back_btn;
	Bundle bundle;
	/**
	 * Set to true only by btnselect, never by tickright, and never reset here.
	 */
	public static boolean scale = false;
	Activity context;
	HomeActivity home_filter;
	ProgressDialog dialog;
	MyAdapter myAdapter;
	HomeActivity home_scale;
	int i;
	private boolean set = false;
	/**
	 * Name of the checked scale, or "" when none is checked. It is seeded from home_scale.scale,
	 * and onClick and getView call methods on it, so the host must supply a non-null value.
	 */
	String selectedValue = "";
	/**
	 * The same list object is handed to MyAdapter, so appending rows here and calling
	 * notifyDataSetChanged is enough to show them.
	 */
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<String> jsonID = new ArrayList<String>();
	ArrayList<String> jsonIDSAVED = new ArrayList<String>();
	/**
	 * Id paired with selectedValue. Deselecting a row clears only the name, so this can keep a
	 * stale id, but it is written to the host only alongside a non-empty name, or cleared by
	 * btnselect.
	 */
	private String selectedId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment.
		rootview = inflater.inflate(R.layout.fragment_geo, container, false);
		interest = (ListView) rootview.findViewById(R.id.interest);
		bundle = new Bundle();
		home_filter = (HomeActivity) getActivity();

		// back_btn, tickright and header_text belong to the host activity's layout, not this
		// fragment's view, so this fragment takes over their click listeners and title while it is
		// shown.
		back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
		tickright = (ImageView) getActivity().findViewById(R.id.tickright);
		btnselect = (Button) rootview.findViewById(R.id.btnselect);
		tickright.setVisibility(View.VISIBLE);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		header_text = (TextView) getActivity().findViewById(R.id.header_text);
		header_text.setText("Select Scale");

		home_scale = (HomeActivity) getActivity();

		selectedValue = home_scale.scale;
		select = (Button) rootview.findViewById(R.id.select);
		deselect = (Button) rootview.findViewById(R.id.unselect);
		done = (Button) rootview.findViewById(R.id.Done);
		tickright.setOnClickListener(this);
		selectedId = home_scale.scaleId;
		// context must be set before the ProgressDialog is built and before any row is drawn,
		// because getView inflates rows through this outer field.
		context = getActivity();

		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		// The dialog is created above first because Interest's onPreExecute calls dialog.show()
		// synchronously inside execute().
		new Interest().execute();
		btnselect.setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Commits whatever is chosen: an empty selectedValue clears both host fields, otherwise
		// the name and id are copied over.
		case R.id.btnselect:
			scale = true;
			HomeActivity.isClear = true;
			if (selectedValue.isEmpty()) {
				home_scale.scale = "";
				home_scale.scaleId = "";

				onBackPressed();
			} else {
				home_scale.scale = selectedValue;
				home_scale.scaleId = selectedId;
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
		// Unlike btnselect, this refuses to leave with nothing chosen and only shows a toast.
		case R.id.tickright:

			if (selectedValue.isEmpty()) {
				Utils.showToast(getActivity(), "Please select an Option.");
			} else {
				home_scale.scale = selectedValue;
				home_scale.scaleId = selectedId;
				onBackPressed();
			}
			break;
		}
	}

	/**
	 * onPostExecute appends to jsonList, so clearing it first keeps a reload from showing every
	 * row twice.
	 */
	public void loadData() {
		if (jsonList != null)
			jsonList.clear();

		new Interest().execute();

	}

	/**
	 * Pops this fragment off the activity's support back stack; it is a plain method, not an
	 * Activity override.
	 */
	public void onBackPressed() {
		Utils.write("====nbnbnbnb");
		getActivity().getSupportFragmentManager().popBackStack();
	}

	// INTEREST

	private class InterestSave extends AsyncTask<String, Void, String> {
		String msg = "";

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();

		};

		@Override
		protected String doInBackground(String... params) {
			// Sends the stored userid plus one indexed pair per id, e.g. ids [4, 9] become
			// scale[0]=4 and scale[1]=9.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils
					.getSavedPreferences(context, "userid", "")));
			for (int i = 0; i < jsonID.size(); i++) {
				nameValuePair.add(new BasicNameValuePair("scale[" + i + "]",
						jsonID.get(i)));
			}
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.INTERESTSAVE);
			String jsonData = SimpleHTTPConnection.sendByPOST(URL.INTERESTSAVE,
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
			// The connection helper reports failure with this fixed string, compared
			// case-insensitively; any other text is parsed as JSON.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context,
						"Request failed. Please try again later.");
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String msg = obj.getString("message");

					// Success here is status "true" and leads to page 3 of the host. Any other
					// status shows the server's message.
					if (obj.getString("status").equalsIgnoreCase("true")) {
						if (getActivity() != null)
							((StartUpScreen) getActivity()).goToPage(3);

					} else {
						Utils.showToast(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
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
			for (int i = 0; i < jsonID.size(); i++) {
				nameValuePair.add(new BasicNameValuePair("scale[" + i + "]",
						jsonID.get(i)));
			}
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.GETSCALE);
			String jsonData = SimpleHTTPConnection.sendByPOST(URL.GETSCALE,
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
			// Same failure sentinel check as in InterestSave.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context,
						"Request failed. Please try again later.");
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					// A missing "message" key throws JSONException before status is read, so such
					// a response adds no rows and only prints a stack trace.
					String msg = obj.getString("message");

					if (obj.getString("status").equalsIgnoreCase("success")) {
						JSONArray dataArray = obj.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++) {

							jsonList.add(dataArray.getJSONObject(i));
						}
						// A new adapter is built on each successful load, but it wraps the same
						// jsonList, so rows from earlier loads remain unless loadData cleared
						// them.
						myAdapter = new MyAdapter(context, jsonList);

						interest.setAdapter(myAdapter);

					}
					// The adapter only exists once a successful response arrived
					if (myAdapter != null) {
						myAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Binds each scale JSON object to a row showing its "scalename" and a checkbox that reflects
	 * selectedValue.
	 */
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
			final ViewHolder holder;
			// Rows are inflated once and then recycled, with the ViewHolder kept in the row's tag
			// so the child lookups are not repeated.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_interest, viewGroup, false);
				holder = new ViewHolder();
				holder.txtinterest = (TextView) row
						.findViewById(R.id.txtinterest);
				holder.chkbx = (CheckBox) row.findViewById(R.id.chkbx);
				// The checkbox is display-only, so taps fall through to the row's listener, which
				// alone changes the selection.
				holder.chkbx.setEnabled(false);
				holder.chkbx.setClickable(false);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}
			try {
				holder.txtinterest.setText(jsonList.get(i).getString(
						"scalename"));

				// A row is matched by name, ignoring case, not by id, so two rows with the same
				// name would both show as checked.
				if (selectedValue.equalsIgnoreCase(jsonList.get(i).getString(
						"scalename"))) {
					holder.chkbx.setChecked(true);
				} else {
					holder.chkbx.setChecked(false);

				}

				holder.txtinterest.setText(jsonList.get(i).getString(
						"scalename"));
				// A new listener is attached on every bind, capturing this position and holder so
				// a recycled row acts for its current item.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Single-choice toggle. If "Large" is chosen and the user taps the
						// unchecked "Small", selectedValue becomes "Small", and the redraw
						// unchecks "Large" because it no longer matches. Tapping "Small" again
						// clears the name.
						if (!holder.chkbx.isChecked()) {
							Utils.write("==elseif");
							try {
								selectedValue = jsonList.get(i).getString(
										"scalename");
								selectedId = jsonList.get(i)
										.getString("scaleid");
								holder.chkbx.setChecked(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							selectedValue = "";
							Utils.write("==else else");
							holder.chkbx.setChecked(false);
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
			public CheckBox chkbx;
		}
	}
}
