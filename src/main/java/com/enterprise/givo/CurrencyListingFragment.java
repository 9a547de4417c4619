/*
 * Lets the user pick a default currency and saves it locally and on the server. Tapping the
 * currency row opens CurrencyList with request code 5. onActivityResult keeps the returned name,
 * id and code and shows them on the row. Confirm checks that a choice is shown, starts
 * UpdateCurrency to post the id, stores the code and id in preferences, and leaves the screen
 * without waiting for the reply. A successful reply sets isCharitySubscribed on the host
 * HomeActivity.
 */
package com.enterprise.givo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyListingFragment extends Fragment implements
		View.OnClickListener {
	LinearLayout selectcurrency;
	TextView selectcountrylst, headerText;
	Button confirm, cancel;
	public static String setcountry;
	int i;
	ProgressDialog dialog;
	ConnectionDetector cd;
	ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
	ArrayList<String> json = new ArrayList<String>();
	private HomeActivity home;
	ImageView back_btn;
	/**
	 * countryStr, countryid and currency hold the last choice returned by CurrencyList. errmsg
	 * holds the message valid() last set.
	 */
	String errmsg="", currency_code="",country="",countryStr="",countryid = "";
	String currency = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.default_currency_layout, container,
				false);
		// The back button and header title belong to the host activity's layout, not this
		// fragment's view, so they are found through getActivity().
		back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
		selectcurrency = (LinearLayout) v.findViewById(R.id.currencylisting);
		selectcountrylst = (TextView) v.findViewById(R.id.setcountrylist);
		confirm = (Button) v.findViewById(R.id.Confirmcurrency);
		cancel = (Button) v.findViewById(R.id.cancel);
		headerText = (TextView) getActivity().findViewById(R.id.header_text);
		
		dialog = new ProgressDialog(getActivity());
		cd = new ConnectionDetector(getActivity());
		headerText.setText("Default Currency");
		// home stays null under any other host, and UpdateCurrency then skips setting the
		// subscription flag.
		if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		selectcurrency.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		Utils.write("SETCOUNTRYLIST" + setcountry);
		return v;
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.cancel:
			Utils.hideSoftKeyboardOne(getActivity());
			onBackPressed();
			break;
		case R.id.currencylisting:
			Utils.hideSoftKeyboard(getActivity(), selectcurrency);
			if (cd.isConnectingToInternet()) {
			i = new Intent(getActivity(), CurrencyList.class);
			// Passes the current choice so CurrencyList highlights it. Before any pick this is the
			// empty string.
			i.putExtra("country", countryStr);
			startActivityForResult(i, 5);
			}
			else {
				Utils.showToast(getActivity(),
						getString(R.string.network_connection));
			}
			break;
		case R.id.Confirmcurrency:
			Utils.hideSoftKeyboard(getActivity(), selectcurrency);
			if (valid()) {
				if(cd.isConnectingToInternet()){
					// execute() runs onPreExecute on this thread at once, so the dialog and its
					// string are set up while the fragment is still attached, before onBackPressed
					// below closes it.
					new UpdateCurrency().execute();
					Utils.write("======currency"+currency);
					// Preferences are written now from the value chosen in CurrencyList, not from
					// the server reply. Nothing is stored until a currency has been picked.
					if(!TextUtils.isEmpty(currency)){
						Utils.savePreferences(getActivity(), Utils.Currency, currency);
						Utils.savePreferences(getActivity(), Utils.CurrencyID, countryid);
					}
					onBackPressed();
				}else{
					Utils.showCustomToastInCenter(getActivity(), getString(R.string.networkCheck));
				}
				
			} else {
				Utils.showToast(getActivity(), errmsg);
			}
			break;
		case R.id.back_btn:
			Utils.hideSoftKeyboardOne(getActivity());
			onBackPressed();
			break;
		default:
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5) {
			// Only a RESULT_OK reply with data changes the choice. Cancelling CurrencyList keeps
			// the previous values and label.
			if (getActivity().RESULT_OK == resultCode) {
				if (null != data) {
					countryStr = data.getStringExtra("country");
					countryid = data.getStringExtra("countryid");
					currency = data.getStringExtra("currency");
					Utils.write("CURRENCY" + currency_code);
					Utils.write("COUNTRY" + country);
					// The label reads like "Japan (JPY)". valid() later checks this text to see
					// whether a choice was made.
					selectcountrylst.setText(countryStr+" ("+currency+")");
				}
			}
		}
	}

	public void onBackPressed() {
		// With no fragment on the back stack the whole activity is finished. Otherwise only the
		// top entry is popped.
		if (getFragmentManager().getBackStackEntryCount() == 0) {
			getActivity().finish();
		} else {
			getFragmentManager().popBackStack();
		}

	}

	public boolean valid() {
		boolean flag = true;
		// Only the label text is checked; the stored country, id and code are not.
		if (TextUtils.isEmpty(selectcountrylst.getText().toString().trim())) {
			errmsg = "Please select country.";
			flag = false;
		}
		return flag;
	}

	private class UpdateCurrency extends AsyncTask<String, Void, String> {
		// Taken while the fragment is attached: Confirm closes the fragment right after starting the task.
		final Context context = getActivity();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.loadinMsg));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid",Utils.getSavedPreferences(context,"userid", "")));
			// The value sent under "currency" is the id returned by CurrencyList, not the code.
			nameValuePair.add(new BasicNameValuePair("currency",countryid));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair+ URL.UPDATEDONORCURRENCY);
			String result = SimpleHTTPConnection.sendByPOST(URL.UPDATEDONORCURRENCY, nameValuePair);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("result+login" + result);

			try {
				JSONObject obj = new JSONObject(result);
				// Expects JSON with "status" and an optional "message". On any status other than
				// success, the message is shown as a toast through the context captured at
				// construction.
				String STATUS = obj.getString("status");
				String msg = obj.optString("message");
				if (STATUS.equalsIgnoreCase("success")) {
					if (home != null) home.isCharitySubscribed = true;
					Utils.write("========Currency" + currency);
				} else {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					Utils.showToast(context, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Closes the dialog after success, an error status or bad JSON.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
