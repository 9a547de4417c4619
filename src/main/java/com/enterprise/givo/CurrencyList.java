/*
 * Shows a searchable list of countries with their currency codes and returns the tapped entry's
 * name, id and code. CountryNameList downloads three parallel lists of names, ids and codes, then
 * points filteredCurrency and filteredCurrencyID at the full code and id lists. ItemFilter matches
 * the query against names and codes and publishes three new parallel lists. The adapter takes the
 * names and the two filtered fields take the rest, so position i means the same entry in all
 * three. Drawing the selected row also writes its code into
 * GeneralInformationFragment.setcurrency.
 */
package com.enterprise.givo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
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

public class CurrencyList extends FragmentActivity {
	EditText searchEditText;
	ListView countrylist;
	MyAdapter myAdapter;
	ProgressDialog dialog;
	/**
	 * Names, ids and codes are appended together in onPostExecute, so one index describes one
	 * entry across all three lists.
	 */
	ArrayList<String> countries = new ArrayList<>();
	ArrayList<String> countriesid = new ArrayList<>();
	ArrayList<String> currency = new ArrayList<>();
	Context context;
	ConnectionDetector cd;
	JSONArray array = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		countrylist = (ListView) findViewById(R.id.countrylist);
		context = this;
		// The adapter starts out holding this same countries object, so entries added by the
		// download appear once it is notified.
		myAdapter = new MyAdapter(context, R.layout.row_country, countries);
		countrylist.setAdapter(myAdapter);
		dialog = new ProgressDialog(this);
		dialog.setTitle("Loading");
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);

		cd = new ConnectionDetector(this);
		if (cd.isConnectingToInternet()) {
			new CountryNameList().execute();
		} else {
			Utils.showToast(this, "No network connection.");
		}

		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (myAdapter != null && s != null) {
					myAdapter.getFilter().filter(s);
				} else if (myAdapter != null) {
					myAdapter.getFilter().filter("");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

	}

	int mselected = -1;

	private class MyAdapter extends ArrayAdapter<String> {
		Context con;
		ArrayList<String> countries;
		private View selectedView;
		ItemFilter itemFilter = new ItemFilter();

		public MyAdapter(Context context, int resource,
				ArrayList<String> countries) {
			super(context, resource);
			this.con = context;
			this.countries = countries;
		}

		@Override
		public Filter getFilter() {
			return itemFilter;
		}

		@Override
		public int getCount() {
			// Before the download the names list is empty and this count is 0. As a result,
			// getView, which reads filteredCurrency, is not reached while that field is still
			// null.
			return countries.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			Utils.write("======getview");
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(con, R.layout.row_country, null);
				holder = new ViewHolder();
				holder.country = (TextView) view.findViewById(R.id.country);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Row text is the name and code joined by a space, for example "Japan JPY". The code
			// is read at the same index from filteredCurrency.
			holder.country.setText(countries.get(i) + " "
					+ filteredCurrency.get(i));

			// The tapped row is highlighted and its code is copied into
			// GeneralInformationFragment.setcurrency. A row matching the launch "country" extra is
			// highlighted too. Other rows are set to white because views are recycled.
			if (i == mselected) {
				view.setBackgroundColor(Color.parseColor("#febd26"));
				GeneralInformationFragment.setcurrency = filteredCurrency
						.get(i);
			} else if (getIntent().getStringExtra("country").equalsIgnoreCase(
					countries.get(i))) {
				view.setBackgroundColor(Color.parseColor("#febd26"));
			} else {
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			view.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					v.setSelected(true);
					Utils.hideActivitySoftKeyboard(CurrencyList.this);
					mselected = i;
					myAdapter.notifyDataSetChanged();
					Intent i2 = new Intent();
					i2.putExtra("country", countries.get(i));
					// Position i indexes the filtered lists, so the id and code are read from
					// filteredCurrencyID and filteredCurrency rather than from the full lists.
					i2.putExtra("countryid", filteredCurrencyID.get(i));
					i2.putExtra("currency", filteredCurrency.get(i));

					setResult(RESULT_OK, i2);
					finish();
				}
			});

			return view;
		}

		private class ViewHolder {
			TextView country;
		}

		public void notifyDataSetChanged(ArrayList<String> countries) {
			this.countries = countries;
			notifyDataSetChanged();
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
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.GETCURRENCYLISTING);
			String result1 = SimpleHTTPConnection.sendByPOST(
					URL.GETCURRENCYLISTING, nameValuePair);
			return result1;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);
			// The POST helper returns this fixed text on failure, so it is checked before parsing.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(CurrencyList.this,
						"Request failed. Please try again later.");
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// Expects an object with "status" and a "data" array whose items have
					// "countryname", "id" and "currency_code". Any other status adds nothing.
					if (jo.getString("status").equalsIgnoreCase("success")) {
						Utils.write("+CHECKB====");
						JSONArray jsonarray = jo.getJSONArray("data");
						if (jsonarray.length() > 0) {

							for (int i = 0; i < jsonarray.length(); i++) {

								countries.add(
										jsonarray.getJSONObject(i).getString(
												"countryname"));
								countriesid.add(jsonarray.getJSONObject(i)
										.getString("id"));
								currency.add(jsonarray.getJSONObject(i)
										.getString("currency_code"));
								Utils.write("CCCCCCC" + countries);

							}

						}
					}
					// Runs for any status and points the filtered fields at the full code and id
					// lists, so getView has a code to read at each index.
					filteredCurrency = currency;
					filteredCurrencyID = countriesid;
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached after success, a failed request and a JSON error, so the loading dialog is
			// closed on each of these paths.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	private ArrayList<String> filteredCurrency;
	private ArrayList<String> filteredCurrencyID;

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			String filterString = constraint.toString().toLowerCase();

			FilterResults filterResult = new FilterResults();

			// Reads the full activity lists, so each new query starts over from every entry.
			final ArrayList<String> originalJsonObj = countries;
			final ArrayList<String> originalJsonObj1 = countriesid;
			final ArrayList<String> originalJsonObj2 = currency;
			final ArrayList<String> jsonObj = new ArrayList<String>(
					originalJsonObj.size());
			final ArrayList<String> currencyList = new ArrayList<String>(
					originalJsonObj2.size());
			final ArrayList<String> jsonObjId = new ArrayList<String>(
					originalJsonObj1.size());
			// Matches on the country name first, then on the currency code
			for (int i = 0; i < originalJsonObj.size(); i++) {

				if (originalJsonObj.get(i).toLowerCase()
						.contains(filterString.toLowerCase())) {

					jsonObj.add(originalJsonObj.get(i));
					currencyList.add(originalJsonObj2.get(i));
					jsonObjId.add(originalJsonObj1.get(i));
				}
			}

			// This pass adds only entries whose code matches and whose name does not, so no entry
			// is listed twice and name matches come first. With "us", Australia/AUD is kept by its
			// name and United States/USD by its code, and Australia is listed first.
			for (int i = 0; i < originalJsonObj2.size(); i++) {
				if (originalJsonObj2.get(i).toLowerCase()
						.contains(filterString.toLowerCase())
						&& !originalJsonObj.get(i).toLowerCase()
								.contains(filterString.toLowerCase())) {
					jsonObj.add(originalJsonObj.get(i));
					currencyList.add(originalJsonObj2.get(i));
					jsonObjId.add(originalJsonObj1.get(i));
				}
			}

			// A blank query publishes the full lists themselves. The array order is names, codes,
			// ids, and publishResults unpacks by index, so both places must change together.
			if (TextUtils.isEmpty(constraint.toString().trim())) {
				filterResult.values = new Object[] { originalJsonObj, originalJsonObj2, originalJsonObj1 };
				filterResult.count = originalJsonObj.size();
			} else {
				filterResult.values = new Object[] { jsonObj, currencyList, jsonObjId };
				filterResult.count = jsonObj.size();
			}

			return filterResult;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the main thread. All three lists are replaced in this one call so row
			// positions stay aligned between names, codes and ids.
			Object[] values = (Object[]) results.values;
			filteredCurrency = (ArrayList<String>) values[1];
			filteredCurrencyID = (ArrayList<String>) values[2];
			myAdapter.notifyDataSetChanged((ArrayList<String>) values[0]);

		}

	}
}
