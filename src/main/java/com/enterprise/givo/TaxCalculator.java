/*
 * Lets the user pick a start and an end date and enter a percentage. It then posts the saved user
 * id and both dates to a server, and shows the returned total together with that percentage of it.
 * A click on a date field sets the static dateId and opens SelectDateFragment as a child dialog.
 * The dialog calls back into populateSetDate, which shows the date as dd/MM/yyyy and stores it as
 * yyyy-MM-dd in the static startDateStr or endDateStr. Confirm checks the fields and connectivity
 * before running the Calculator task, whose onPostExecute fills the hidden result views.
 */
package com.enterprise.givo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.ConnectionDetector;
import common.GivoApplication;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TaxCalculator extends Fragment implements View.OnClickListener {

	View view;
	Activity context;
	EditText edtrate;
	TextView txtper, txtnote, txtresult;
	public String msg = "";
	/**
	 * Hold the chosen dates as yyyy-MM-dd, the form sent as fromDate and endDate. Being static,
	 * they outlive any one fragment instance.
	 */
	public static String startDateStr = "", endDateStr = "";
	/**
	 * Parsed forms of the chosen dates, kept only for the start-before-end check in
	 * populateSetDate; endDate is set only once an end date is picked.
	 */
	Date strDate = null, endDate = null;
	/**
	 * Tells populateSetDate which field gets the picked date: 1 for the start, 2 for the end.
	 * onClick sets it before showing the dialog.
	 */
	public static int dateId = 1;
	private Calendar calendar;
	private int year, month, day;
	RelativeLayout rlStartDate, rlEndDate;
	TextView fromedt, toedt, header_text, txtdonatn;
	Button btnconfirm;
	ProgressDialog dialog;
	ConnectionDetector cd;
	ImageView back_btn;
	LinearLayout resultll, selectcountry;
	StringBuilder toedtdate;
	String fromedtdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.calculator, container, false);
		findViewById();
		GivoApplication.setScreen("Tax Calculator View");

		return view;
	}

	/**
	 * Must run after view is inflated, because it looks up children of view; back_btn instead
	 * comes from the activity's layout, which may lack it, hence the null check.
	 */
	private void findViewById() {

		context = getActivity();

		back_btn = (ImageView) context.findViewById(R.id.back_btn);

		if (back_btn != null) {

			back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideSoftKeyboard(context, back_btn);
					onBackPressed();
				}
			});
		}

		rlEndDate = (RelativeLayout) view.findViewById(R.id.rlEndDate);
		rlStartDate = (RelativeLayout) view.findViewById(R.id.rlStartDate);

		fromedt = (TextView) view.findViewById(R.id.fromedt);
		toedt = (TextView) view.findViewById(R.id.toedt);

		edtrate = (EditText) view.findViewById(R.id.edtrate);

		txtdonatn = (TextView) view.findViewById(R.id.txtdonatn);
		txtper = (TextView) view.findViewById(R.id.txtper);
		txtnote = (TextView) view.findViewById(R.id.txtnote);
		txtresult = (TextView) view.findViewById(R.id.txtresult);

		resultll = (LinearLayout) view.findViewById(R.id.resultll);

		header_text = (TextView) view.findViewById(R.id.header_text);

		btnconfirm = (Button) view.findViewById(R.id.btnconfirm);

		// One progress dialog, reused by every Calculator run; it cannot be cancelled, so it stays
		// up until onPostExecute dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		cd = new ConnectionDetector(context);

		// The result area stays hidden until a response with status success.
		resultll.setVisibility(View.GONE);
		txtnote.setVisibility(View.GONE);
		txtresult.setVisibility(View.GONE);

		fromedt.setOnClickListener(this);
		toedt.setOnClickListener(this);
		rlStartDate.setOnClickListener(this);
		rlEndDate.setOnClickListener(this);
		fromedt.setOnClickListener(this);
		btnconfirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.fromedt:
			case R.id.rlStartDate:

				dateId = 1;

				DialogFragment dialogFragment = new SelectDateFragment();
				dialogFragment.show(getChildFragmentManager(), "DatePickerStart");

				break;

			case R.id.toedt:
			case R.id.rlEndDate:

				Utils.write("edt====");

				Utils.write("from====");

				// The end picker opens only once a start date is shown, since handling an end date
				// parses and compares against startDateStr.
				if (!TextUtils.isEmpty(fromedt.getText().toString().trim())) {

					dateId = 2;
					DialogFragment newFragment = new SelectDateFragment();
					newFragment.show(getChildFragmentManager(), "DatePickerEnd");

				} else {
					Utils.showCustomToastInCenter(context, getString(R.string.starDateEmpty));
				}

				break;

			case R.id.btnconfirm:
				Utils.hideSoftKeyboard(context, btnconfirm);

				// On failure, validation has already put the reason for the first empty field in
				// msg.
				if (validation()) {

					if (cd.isConnectingToInternet()) {

						new Calculator().execute();
					} else {
						Utils.showToast(context, getString(R.string.network_connection));
					}
				} else {
					Toast.makeText(context, msg, 0).show();
				}
				break;
		}
	}

	/**
	 * Checks end date, start date and rate in that order and returns at the first empty one; only
	 * emptiness is checked, so a rate that is not a number passes here.
	 */
	private boolean validation() {

		if (TextUtils.isEmpty(toedt.getText().toString().trim())) {
			msg = "Please enter end date.";
			return false;
		} else if (TextUtils.isEmpty(fromedt.getText().toString().trim())) {
			msg = "Please enter from date.";
			return false;
		} else if (TextUtils.isEmpty(edtrate.getText().toString().trim())) {
			msg = "Please enter percentage";
			return false;
		}

		return true;
	}

	/**
	 * Turns the dd/MM/yyyy text shown in the fields into the yyyy-MM-dd form sent to the server;
	 * callers trim the trailing space that populateSetDate appends.
	 */
	public static String dateParse(String str) {

		Utils.write("=====STR DATE" + str);
		DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;

		try {
			date = inputFormat.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String outputText = outputFormat.format(date);

		Utils.write("=====STR DATE Parse" + outputText);
		return outputText;
	}

	@SuppressLint("SimpleDateFormat")
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

		@SuppressWarnings("deprecation")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// The picker opens on today, and setting the max date to today stops it from offering
			// future dates.
			Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);

			DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, yy, mm, dd);
			dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
			((TaxCalculator) getParentFragment()).populateSetDate(yy, mm + 1, dd);
		}
	}

	/**
	 * Pads day and month to two digits, so day 7 of month 3 becomes "07" and "03". It then writes
	 * the field chosen by dateId and checks that the start is not after the end.
	 */
	public void populateSetDate(int year, int month, int day) {

		String da, mm;

		if (day < 10)
			da = "0" + day;
		else
			da = String.valueOf(day);

		if (month < 10)
			mm = "0" + month;
		else
			mm = String.valueOf(month);

		if (dateId == 1) {

			fromedt.setText(da + "/" + mm + "/" + year + " ");
			startDateStr = dateParse(fromedt.getText().toString().trim());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			try {
				strDate = sdf.parse(startDateStr);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// A new start date is checked against the end only when an end date was already
			// picked; if it is later, the start field is cleared.
			if (!TextUtils.isEmpty(endDateStr) && endDate != null)

				if (strDate.after(endDate)) {
					Utils.write("====IF");
					Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
					fromedt.setText("");

				} else {
					Utils.write("====ELSE");

					fromedt.setText(da + "/" + mm + "/" + year + " ");
					startDateStr = dateParse(fromedt.getText().toString().trim());

				}

		} else if (dateId == 2) {

			toedt.setText(da + "/" + mm + "/" + year + " ");
			endDateStr = dateParse(toedt.getText().toString().trim());

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			// Both strings are parsed again, so the comparison uses the current start date as well
			// as the new end.
			try {
				strDate = sdf.parse(startDateStr);
				endDate = sdf.parse(endDateStr);

			} catch (ParseException e) {
				e.printStackTrace();
			}

			// An end date before the start clears both the field and endDateStr. Equal dates pass,
			// because after is false for them.
			if (strDate.after(endDate)) {
				Utils.write("====IF");
				Utils.showCustomToastInCenter(getActivity(), getString(R.string.valid_interval));
				toedt.setText("");
				endDateStr = "";

			} else {
				Utils.write("====ELSE");
				toedt.setText(da + "/" + mm + "/" + year + " ");
				endDateStr = dateParse(toedt.getText().toString().trim());

			}
		}
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground does the POST off it, and
	 * onPostExecute reads the JSON and updates the views back on the UI thread.
	 */
	private class Calculator extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// The user id comes from saved preferences and defaults to an empty string when none
			// is stored.
			nameValuePair
					.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("fromDate", startDateStr));
			nameValuePair.add(new BasicNameValuePair("endDate", endDateStr));

			Utils.write("NAMEVALUEPAIRSSFEEDBACK CALC" + nameValuePair + URL.TAXCALC);

			return SimpleHTTPConnection.sendByPOST(URL.TAXCALC, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("ResultLogin" + result);

			if (dialog.isShowing())
				dialog.dismiss();

			// A result equal to this text is treated as a failed request; any other text is parsed
			// as JSON.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context, "Request failed. Please try again later.");
			} else {

				try {
					JSONObject obj = new JSONObject(result);
					String STATUS = obj.getString("status");
					String msg = obj.getString("message");

					if (STATUS.equalsIgnoreCase("success")) {

						txtnote.setVisibility(View.VISIBLE);
						txtresult.setVisibility(View.VISIBLE);
						resultll.setVisibility(View.VISIBLE);

						// The currency code and total_amt are both read from the data object; the
						// total is shown as text here and parsed as a number just below.
						JSONObject info = obj.getJSONObject("data");
						txtdonatn.setText(info.getJSONObject("currency").getString("currency_code") + " "
								+ info.getString("total_amt"));

						double amount = Double.parseDouble(info.getString("total_amt"));
						double rate = Double.parseDouble(edtrate.getText().toString());

						// The percentage is applied to the total, not the total to the percentage:
						// a total of 250 at rate 20 gives 250 / 100 * 20 = 50.0. The rate field is
						// parsed here rather than in validation, so non-numeric input such as "."
						// is caught below and leaves the percentage as it was.
						double res = (amount / 100) * rate;

						txtper.setText(info.getJSONObject("currency").getString("currency_code") + " " + res);

					} else {

						if (dialog.isShowing())
							dialog.dismiss();

					}
					// The server's message is shown whatever the status, after the result views
					// have been updated on success.
					Utils.showCustomToastInCenter(context, msg);

				} catch (JSONException e) {
					if (dialog.isShowing())
						dialog.dismiss();

					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pops the top entry of the activity's fragment back stack.
	 */
	public void onBackPressed() {
		getActivity().getSupportFragmentManager().popBackStack();
	}

}
