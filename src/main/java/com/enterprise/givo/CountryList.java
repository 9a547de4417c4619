/*
 * Shows a searchable list of country names fetched from the server and returns the tapped name to
 * the caller. onCreate binds the adapter to the shared countries list and starts CountryNameList.
 * That task's onPostExecute fills the list and the name-to-id map from the JSON reply. Each edit
 * of the search box runs ItemFilter over the full list and gives the matching names to MyAdapter,
 * which then draws from that narrower list. Tapping a row puts the name and its id into the result
 * Intent and finishes the activity.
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
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class CountryList extends Activity {
	EditText searchEditText;
	ListView countrylist;
	MyAdapter myAdapter;
	ProgressDialog dialog;
	/**
	 * Holds every name in server order. MyAdapter starts out holding this same object, so names
	 * added by the download appear once the adapter is notified.
	 */
	ArrayList<String> countries = new ArrayList<>();
	Context context;
	ConnectionDetector cd;
	JSONArray array;
	/**
	 * Maps each country name to its id. A name that appears twice keeps the id of its last entry.
	 */
	HashMap<String, String> countriesid = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_country_list);

		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.setHint("Search Country");
		countrylist = (ListView) findViewById(R.id.countrylist);
		context = this;
		myAdapter = new MyAdapter(context, R.layout.row_country, countries);
		countrylist.setAdapter(myAdapter);
		 dialog = new ProgressDialog(this);
	     dialog.setTitle("Loading");
         dialog.setMessage("Please wait...");
         dialog.setCancelable(false);
  		
  		cd = new ConnectionDetector(this);

  		// Without a connection no request is made and the list stays empty.
  		if (cd.isConnectingToInternet()) {
  			new CountryNameList().execute();
  		} else {
  			Utils.showToast(this, "No network connection.");
  		}
		
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke filters again from the whole list, so deleting characters widens
				// the result.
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

	/**
	 * Position of the tapped row within the list the adapter currently shows, or -1 before any
	 * tap.
	 */
	int mselected = -1;

	private class MyAdapter extends ArrayAdapter<String> {
		Context con;
		ArrayList<String> countries;
		ItemFilter itemFilter = new ItemFilter();

		public MyAdapter(Context context, int resource,
				ArrayList<String> countries) {
			// No list is passed to ArrayAdapter. getCount and getView read the countries field
			// instead, which lets publishResults swap in a filtered list.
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
			return countries.size();
		}

		@SuppressWarnings({ "deprecation", "null" })
		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			Utils.write("======getview"+countries);
			ViewHolder holder = null;
			if (view == null) {
				view = View.inflate(con, R.layout.row_country, null);
				holder = new ViewHolder();
				holder.country = (TextView) view.findViewById(R.id.country);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.country.setText(countries.get(i));

			// Highlights the tapped row, or else the row whose name equals the "country" extra the
			// activity was launched with, ignoring case. Every other row is set to white because
			// recycled views keep their old colour.
			if (i == mselected) {
				view.setBackgroundColor(Color.parseColor("#febd26"));				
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
					Utils.hideActivitySoftKeyboard(CountryList.this);
					mselected = i;
					myAdapter.notifyDataSetChanged();
					Intent i2 = new Intent(CountryList.this, SignUp.class);
					i2.putExtra("country", countries.get(i));
					// The id comes from the full name-to-id map, so it matches even when i is a
					// position in a filtered list.
					i2.putExtra("countryid", countriesid.get(countries.get(i)));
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
					+ URL.LISTCOUNTRY);
			String result1 = SimpleHTTPConnection.sendByPOST(URL.LISTCOUNTRY,
					nameValuePair);
			return result1;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);
			// The POST helper reports failure with this fixed text instead of a body, so the text
			// is checked before parsing.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(CountryList.this,
						"Request failed. Please try again later.");
			} else {
				try {
					// Expects a top-level array whose objects carry "countryname" and "countryid".
					// A parse error part-way keeps the entries already added and skips the adapter
					// refresh.
					array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {

						countries.add(array.getJSONObject(i).getString("countryname"));
						countriesid.put(array.getJSONObject(i).getString("countryname"), array.getJSONObject(i).getString("countryid"));
						Utils.write("CCCCCCC" + countries);

					}
					myAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached after success, a failed request and a parse error alike, so the dialog shown
			// in onPreExecute is closed on each of these paths.
			if (dialog.isShowing()) {
        		dialog.dismiss();
 			}
		}
	}
	
	 private class ItemFilter extends Filter
	    {
	     @Override
	     protected FilterResults performFiltering(CharSequence constraint) {

	     // Matching is a case-insensitive substring test: "In" keeps India, China and Spain but
	     // drops France.
	     String filterString = constraint.toString().toLowerCase();

	     FilterResults filterResult = new FilterResults();

	     // This is the activity's full list, not the adapter's current one, because ItemFilter is
	     // a member of CountryList.
	     final ArrayList<String> originalJsonObj = countries;
	     Utils.write("======COuntries"+countries);
	     final ArrayList<String> jsonObj = new ArrayList<String>(originalJsonObj.size());

	     for (int i = 0; i < originalJsonObj.size(); i++) {

	         if (originalJsonObj.get(i).toLowerCase().contains(filterString)) {

	        	 jsonObj.add(originalJsonObj.get(i));

	         }

	     }

	     // A blank or whitespace-only query returns the full list object itself rather than the
	     // filtered copy.
	     if (TextUtils.isEmpty(constraint.toString().trim())) {
	         filterResult.values = originalJsonObj;
	         filterResult.count = originalJsonObj.size();
	     } else {
	         filterResult.values = jsonObj;
	         filterResult.count = jsonObj.size();
	     }
	     return filterResult;

	     }

	     @Override
	     protected void publishResults(CharSequence constraint, FilterResults results) {
	     // Runs on the main thread after performFiltering and replaces the adapter's list with the
	     // result.
	     myAdapter.notifyDataSetChanged((ArrayList<String>) results.values);

	     }

	    }
	 
}
