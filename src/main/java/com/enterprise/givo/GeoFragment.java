/*
 * Shows a checklist of countries fetched from the server and lets the user pick at most one, then
 * writes the choice back to the hosting HomeActivity's geo and countryid fields. onCreateView
 * wires the activity's shared header views, seeds the selection from the activity and starts
 * CountryNameList when a connection is available. That task posts to URL.COUNTRYLISTGEO, parses
 * the JSON array into the parallel countries and countriesid lists and refreshes MyAdapter, which
 * reads the same countries list. A row click toggles selectedValue and selectedid and redraws, so
 * the check marks always follow those two fields. The select and tick buttons copy the selection
 * to the activity and pop the back stack.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFragment extends Fragment implements View.OnClickListener {

	View rootview;
	ListView interest;
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<String> jsonID = new ArrayList<String>();
	/**
	 * countries and countriesid are parallel: index i in one belongs to index i in the other.
	 * MyAdapter holds this same countries list, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	ArrayList<String> countries = new ArrayList<String>();
	ArrayList<String> countriesid = new ArrayList<String>();

	private Intent x;
	CheckBox chkbx;
	ProgressDialog dialog;
	ConnectionDetector cd;
	FragmentActivity context;
	public TextView headertext;
	ImageView filtericon,back_btn;

	JSONArray array;
	boolean isCountry;

	MyAdapter myAdapter;
	Button btnselect, btndeselect, btnDone;

	LinearLayout llnorecord;
	/**
	 * Set to true whenever the select button commits a choice; being static, it outlives this
	 * fragment instance.
	 */
	public static boolean geo = false;

	ImageView tickright;
	HomeActivity home_geo;
	/**
	 * An empty selectedValue means no country is selected; rows are matched against it by name.
	 */
	String selectedid = "", selectedValue = "", selectedGeoId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		context = getActivity();
		rootview = inflater.inflate(R.layout.fragment_geo, container, false);

		interest = (ListView) rootview.findViewById(R.id.interest);

		btnselect = (Button) rootview.findViewById(R.id.btnselect);
		btndeselect = (Button) rootview.findViewById(R.id.btndeselect);
		// These header views belong to the activity layout, not the fragment, so they are looked
		// up through getActivity() and keep this fragment's listeners and visibility after it
		// leaves.
		headertext = (TextView) getActivity().findViewById(R.id.header_text);
		headertext.setText("Geography");
		tickright = (ImageView) getActivity().findViewById(R.id.tickright);
		filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
		tickright.setVisibility(View.VISIBLE);
        back_btn.setVisibility(View.VISIBLE);
		tickright.setOnClickListener(this);
		// The host must be a HomeActivity, or this cast throws ClassCastException.
		home_geo = (HomeActivity)getActivity();
		// selectedValue and selectedid start from the activity's current geo and its id, so a
		// country chosen earlier shows as checked when the list loads.
		selectedValue = home_geo.geo;
		selectedid = home_geo.countryid;
		filtericon.setVisibility(View.GONE);


		llnorecord = (LinearLayout) rootview.findViewById(R.id.llnorecord);

		myAdapter = new MyAdapter(context, countries);

		cd = new ConnectionDetector(context);
		dialog = new ProgressDialog(context);
		Utils.write("-----GEOFRAGMENT");
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);

		// When offline, no request is made and the list stays empty with no message.
		if (cd.isConnectingToInternet()) {
			new CountryNameList().execute();
		}
		// The adapter is attached before the task finishes; the rows fill in when onPostExecute
		// calls notifyDataSetChanged.
		interest.setAdapter(myAdapter);

		btnselect.setOnClickListener(this);

		back_btn.setOnClickListener(this);

		return rootview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The select button commits even an empty selection, which clears both activity
			// fields.
			case R.id.btnselect :
				geo = true;
				HomeActivity.isClear = true;
				if (selectedValue.isEmpty()) {
					home_geo.geo = "";
					home_geo.countryid = "";
					onBackPressed();

				} else {
					home_geo.geo = selectedValue;
					home_geo.countryid = selectedid;
					onBackPressed();
				}
				break;

            // Leaves without copying the selection to the activity.
            case R.id.back_btn:
                if(!selectedValue.isEmpty()){
                    if(selectedValue.isEmpty()){
                        break;
                    }
                }
                onBackPressed();
                break;

			// Unlike the select button, the tick refuses an empty selection and stays on screen
			// with a toast.
			case R.id.tickright :
				if (selectedValue.isEmpty()) {
					Utils.showToast(getActivity(), "Please select an option.");
				} else {
					home_geo.geo = selectedValue;
					home_geo.countryid = selectedid;
					onBackPressed();
				}

				break;

			default :
				break;
		}
	}

	public void onBackPressed() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

	class MyAdapter extends BaseAdapter {
		Context con;

		ArrayList<String> countries;


		private class ViewHolder {

			TextView txtinterest;
			public CheckBox chkbx;
			private RelativeLayout mainLayout;

		}

		public MyAdapter(Activity context, ArrayList<String> countries) {
			this.con = context;
			this.countries = countries;

		}

		@Override
		public int getCount() {

			return countries.size();

		}

		@Override
		public Object getItem(int i) {
			return countries.get(i);
		}

		/**
		 * Every row reports id 0, so the list has no stable ids.
		 */
		@Override
		public long getItemId(int i) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {

			final ViewHolder holder;

			if (view == null) {

				final LayoutInflater mInflater;

				// Inflates with the outer fragment's context rather than the adapter's con field.
				mInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.row_interest, viewGroup, false);

				holder = new ViewHolder();

				holder.txtinterest = (TextView) view
						.findViewById(R.id.txtinterest);

				holder.chkbx = (CheckBox) view.findViewById(R.id.chkbx);
				// The row handles the clicks; the checkbox only shows the state
				holder.chkbx.setEnabled(false);
				holder.chkbx.setClickable(false);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				holder.txtinterest.setText(countries.get(i));

				// The check state comes from the name, compared case-insensitively, not from the
				// position: with selectedValue "India", a row named "INDIA" is checked.
				if (selectedValue.equalsIgnoreCase(countries.get(i))) {
					holder.chkbx.setChecked(true);
				} else {
					holder.chkbx.setChecked(false);
				}
				holder.txtinterest.setText(countries.get(i));

				// A new listener is attached on every bind, capturing the current i and holder, so
				// a recycled row acts on its new position.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Clicking an unchecked row makes it the only selection. The previously
						// checked row clears on the redraw, because its name no longer matches
						// selectedValue.
						if (holder.chkbx.isChecked() == false) {
							Utils.write("==elseif");

							try {
								selectedValue = countries.get(i);
								// An index past the end of countriesid is caught below. By then,
								// selectedValue has already changed.
								selectedid = countriesid.get(i);
								holder.chkbx.setChecked(true);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							selectedValue = "";
							selectedid = "";
							Utils.write("==else else");
							holder.chkbx.setChecked(false);
						}

						// Redraws all rows so each check box matches the new selection.
						notifyDataSetChanged();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	}

	private class CountryNameList extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			// The list stays empty, so the POST carries no form fields.
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.COUNTRYLISTGEO);

			String result = SimpleHTTPConnection.sendByPOST(
					URL.COUNTRYLISTGEO, nameValuePair);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);

			// sendByPOST reports a failure with this literal string, so it is checked before any
			// parsing.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(getActivity(),
						"Request failed. Please try again later.");
			} else {
				try {
					array = new JSONArray(result);


					// Each element needs both a countryname and a countryid key. A missing key
					// throws JSONException, which keeps the entries added so far but skips the
					// refresh.
					for (int i = 0; i < array.length(); i++) {
						countries.add(array.getJSONObject(i).getString("countryname"));
						// Both lists are appended in the same pass, so they stay the same length.
						countriesid.add(array.getJSONObject(i).getString("countryid"));

						Utils.write("CCCCCCC" + countries);
					}

					myAdapter.notifyDataSetChanged();



				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs after the error toast and after a JSON failure alike, so the dialog never stays
			// up.
			if (dialog.isShowing())
				dialog.dismiss();
		}

	}

}
