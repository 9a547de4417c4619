/*
 * Shows a searchable list of countries with their currency codes, downloaded from a server, and
 * returns the tapped entry to the calling activity. onCreate binds the list to an adapter over the
 * shared countries list and, when a connection exists, starts a background POST. Its JSON response
 * fills three parallel lists (names, ids, currency codes) and points the filtered currency and id
 * lists at them. Typing in the search box runs the adapter's filter, which builds new aligned
 * lists and hands them back to the adapter. Tapping a row puts its name, id and currency in the
 * result intent and finishes.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class Currencydonation extends Activity {
	EditText searchEditText;
	MyAdapter myAdapter;
	Context context;
	ListView countrylist;
	ProgressDialog dialog;
	ConnectionDetector cd;
	/**
	 * Position of the tapped row in the list currently shown; -1 means nothing tapped, so no
	 * position matches it.
	 */
	int mselected = -1;
	/**
	 * These three lists are parallel: index i of each describes the same country, and the filter
	 * and row code depend on that alignment.
	 */
	ArrayList<String> countries = new ArrayList<String>();
	ArrayList<String> countriesid = new ArrayList<String>();
	ArrayList<String> currency = new ArrayList<String>();
	JSONArray array = new JSONArray();

	/**
	 * Kept aligned with the adapter's current countries list, because getView reads both by the
	 * same position; reassigned after the download and after each filter pass.
	 */
	private ArrayList<String> filteredCurrency;
	private ArrayList<String> filteredCurrencyID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		countrylist = (ListView) findViewById(R.id.countrylist);
		context = this;

		// The adapter holds this same countries list, so entries added after the download appear
		// once notifyDataSetChanged runs.
		myAdapter = new MyAdapter(context, R.layout.row_country, countries);
		countrylist.setAdapter(myAdapter);

		dialog = new ProgressDialog(this);
		dialog.setTitle("Loading");
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		cd = new ConnectionDetector(this);
		// Without a connection the download never starts and the list stays empty.
		if (cd.isConnectingToInternet()) {
			new CountryNameList().execute();
		} else {
			Utils.showToast(Currencydonation.this, "No network connection.");
		}
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A null text falls back to an empty filter, which performFiltering answers with
				// the full list.
				if ((myAdapter != null) && (s != null))
					myAdapter.getFilter().filter(s);
				else if (myAdapter != null)
					myAdapter.getFilter().filter("");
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

	// ============================================ADAPTER CLASS FOR THE
	// CURRENCY LIST=================================

	private class MyAdapter extends ArrayAdapter<String> {
		ArrayList<String> countries;
		Context con;

		/**
		 * The list is not passed to super, so ArrayAdapter's own storage stays empty; the count
		 * and rows come from the countries field through getCount and getView.
		 */
		public MyAdapter(Context context, int resource,
				ArrayList<String> countries) {
			super(context, resource);
			con = context;
			this.countries = countries;

		}

		/**
		 * Takes a list produced by the filter and redraws the rows from it.
		 */
		public void notifyDataSetChanged(ArrayList<String> countries) {
			this.countries = countries;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView country;
		}

		private View selectedView;

		ItemFilter itemFilter = new ItemFilter();

		@Override
		public Filter getFilter() {
			return itemFilter;
		}

		@Override
		public int getCount() {
			return countries.size();
		}

		/**
		 * Reuses a recycled row and its ViewHolder when one is given, so findViewById runs only
		 * when a row is inflated.
		 */
		public View getView(final int i, View view, ViewGroup viewGroup) {
			Utils.write("======getview");
			ViewHolder holder;
			View row = view;
			if (row == null) {

				row = View.inflate(con, R.layout.row_country, null);
				holder = new ViewHolder();
				holder.country = (TextView) row.findViewById(R.id.country);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			holder.country.setText(countries.get(i) + " "
					+ filteredCurrency.get(i));
			// A recycled row may keep an old color, so every branch sets one: the tapped row, or
			// else the row whose name matches the "country" extra ignoring case, is highlighted,
			// and all others are set to white.
			if (i == mselected) {
				row.setBackgroundColor(Color.parseColor("#febd26"));
				GeneralInformationFragment.setcurrency = filteredCurrency
						.get(i);
			} else {
				if (getIntent().getStringExtra("country").equalsIgnoreCase(
						countries.get(i))) {
					row.setBackgroundColor(Color.parseColor("#febd26"));
				} else {
					row.setBackgroundColor(Color.parseColor("#ffffff"));
				}
			}

			// The result intent takes name, id and currency from the same position, so the three
			// lists must still be aligned when the tap happens.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setSelected(true);
					Utils.hideActivitySoftKeyboard(Currencydonation.this);
					mselected = i;
					myAdapter.notifyDataSetChanged();
					Intent i2 = new Intent();
					i2.putExtra("country", countries.get(i));
					i2.putExtra("countryid", filteredCurrencyID.get(i));
					i2.putExtra("currency", filteredCurrency.get(i));
					Currencydonation.this.setResult(RESULT_OK, i2);
					finish();
				}
			});
			return row;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen finishes it, so reopening it starts again with a new download.
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it does not outlive the activity's window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching ignores case; for example "eur" matches the currency code "EUR".
			String filterString = constraint.toString().toLowerCase();

			FilterResults results = new FilterResults();

			final ArrayList<String> list = countries;
			final ArrayList<String> idlist = countriesid;
			final ArrayList<String> currencylist = currency;

			int count = list.size();
			final ArrayList<String> nlist = new ArrayList<String>(count);
			final ArrayList<String> currencyname = new ArrayList<String>(
					currencylist.size());
			final ArrayList<String> countryid = new ArrayList<String>(
					idlist.size());

			String filterableString;

			// match on the country name, then on the currency code
			for (int i = 0; i < list.size(); i++) {
				// The first pass keeps entries whose name contains the text, and the second
				// appends entries whose currency code contains it; each match adds all three
				// values at the same index so the lists stay aligned.
				filterableString = list.get(i);
				if (filterableString.toLowerCase().contains(
						filterString.toLowerCase())) {
					nlist.add(list.get(i));
					currencyname.add(currencylist.get(i));
					countryid.add(idlist.get(i));
				}
			}

			for (int i = 0; i < currencylist.size(); i++) {
				filterableString = currencylist.get(i);
				if (filterableString.toLowerCase().contains(
						filterString.toLowerCase())) {
					nlist.add(list.get(i));
					currencyname.add(currencylist.get(i));
					countryid.add(idlist.get(i));
				}
			}

			// Text that is blank after trimming, such as "  ", returns the full lists instead of
			// the matches.
			if (TextUtils.isEmpty(constraint.toString().trim())) {
				results.values = new Object[] { list, currencylist, idlist };
				results.count = list.size();
			} else {
				results.values = new Object[] { nlist, currencyname, countryid };
				results.count = nlist.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The values are packed as names, currencies, ids; both filtered fields are set before
			// notifying, so getView reads lists of matching length.
			Object[] values = (Object[]) results.values;
			filteredCurrency = (ArrayList<String>) values[1];
			filteredCurrencyID = (ArrayList<String>) values[2];
			myAdapter.notifyDataSetChanged((ArrayList<String>) values[0]);
		}
	}

	// =========================================================ASYNCHRONOUS
	// CLASS FOR THE CURRENCY
	// LIST==========================================

	private class CountryNameList extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// setCancelable(false) in onCreate keeps this dialog up until onPostExecute dismisses
			// it.
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
					+ URL.GETCURRENCYLISTING);
			return SimpleHTTPConnection.sendByPOST(URL.GETCURRENCYLISTING,
					nameValuePair);

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);
			// Only this exact failure text is handled as an error; any other result is parsed as
			// JSON.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(Currencydonation.this,
						"Request failed. Please try again later.");

			} else {
				try {
					JSONObject object = new JSONObject(result);
					// Rows are added only on a "success" status, and they are appended to the
					// lists already held.
					if (object.getString("status")
							.equalsIgnoreCase("success")) {
						Utils.write("+CHECKB====");
						JSONArray data = object.getJSONArray("data");
						if (data.length() > 0) {
							for (int i = 0; i < data.length(); i++) {
								countries.add(data.getJSONObject(i).getString(
										"countryname"));
								countriesid.add(data.getJSONObject(i)
										.getString("id"));
								currency.add(data.getJSONObject(i).getString(
										"currency_code"));
								Utils.write("CCCCCCC" + countries);
							}
						}
					}

					// The filtered fields now refer to the full lists themselves, so the
					// unfiltered view stays aligned; this runs whatever the status was.
					filteredCurrency = currency;
					filteredCurrencyID = countriesid;
					myAdapter.notifyDataSetChanged();

				} catch (JSONException e) {
					// A parse failure is only logged, and entries added before the failing one
					// stay in the lists.
					e.printStackTrace();
				}

			}
			// Reached on both the error and the parse path, so the dialog always closes.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
