/*
 * Shows one project's detail screen: a banner, charity logo or initial avatar, description, raised
 * and target totals, a progress bar and two fixed donation buttons. On creation it posts the saved
 * user id and selected project id to the project-detail endpoint in a background task, keeps the
 * parsed response in obj, and setData fills the views and derives the Base64 values that the
 * donation popups later put into a payment URL. A flag on HomeActivity lets a recreated view
 * redraw from the cached obj instead of fetching again, and onBackPressed clears that flag. Shared
 * preferences carry the charity name, totals, donor count and avatar colour from setData to the
 * popups.
 */
package com.enterprise.givo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
import common.Constants;
import common.DownloadImageTask;
import common.GivoApplication;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is its own click listener for every button it wires up, and dispatches on the view
 * id in onClick.
 */
public class ProjectDetails extends Fragment implements OnClickListener {
	ImageView projectProfileImage, back_btn, tickright, imgProfiletxt, filtericon, charitylogo, shareIcon;
	private Button editProf, btnPayUsd, btnPayUsdSecond, btnpayusdthired;
	private SeekBar seekBar1;
	TextView discriptionTv, organisationTv, projectTv, moreOption, targettv, donertv, raisedtv, txtdonate;
	private TextView percentageTv;
	LinearLayout donationLl, lldonation;
	HomeActivity home;
	String name, charityid, projectid;
	JSONArray dataArray, projectArray;
	Button loginBtn;
	private String charityId;
	ProgressDialog dialog;
	/**
	 * Last parsed response from the detail request, kept whatever its status so startService can
	 * redraw without a network call.
	 */
	private JSONObject obj;
	private PullToRefreshScrollView scrollView;
	ArrayList<JSONObject> jsonListproject = new ArrayList<JSONObject>();
	ArrayList<JSONObject> jsonListpastproject = new ArrayList<JSONObject>();
	public EditText search_bar;
	LinearLayout linearsuggested, linearpeople, linearcharity, linearnews;
	ConnectionDetector cd;
	String msgsearch;
	String strs = "xyzstring";
	Context context;
	public TextView headertext;
	RelativeLayout relL;
	JSONObject infodata;
	ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
	static LinearLayout charity_tab, linear_search;
	static LinearLayout searchtab;
	/**
	 * Base64 forms of the ids, amounts and currency fields, filled by setData and read only when a
	 * donation popup builds its payment URL.
	 */
	private String encodedUserId, projId, encodedAmount1, encodedCurrenyCode1, encodedCurrencyID1, encodedAmount2, encodedCurrenyCode2, encodedCurrencyID2, encodedCharityId, encodedProjectId;
	String charityName;
	/**
	 * Raw fixed-amount strings such as "USD 10.00" shown in the donation popups, plus the project
	 * title copies used by the popup text and the header.
	 */
	String btnamount1 = "", charitname = "", btnamount2 = "", projtit = "", headertit = "";
	RelativeLayout relativeLayoutleftbackbtn, relativeLayoutright;
	View lineview;
	/**
	 * True only when the response carried a non-empty charityPayment object; every pay button
	 * checks it before opening a popup or activity.
	 */
	private boolean enablePayment;
	/**
	 * timestamp is seconds since the epoch at view creation and is appended to shareUrl as an
	 * extra path segment whenever the project is shared.
	 */
	private String timestamp, shareUrl;
	/**
	 * Request code passed with the share chooser; no result handling for it appears in this class.
	 */
	private static final int SHareCode = 50;
	private String projTitle = "";
	/**
	 * Donor count text, or "0" when the response field was empty; shown in the info dialog.
	 */
	private String donorStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.project_info, container, false);
		context = getActivity();
		cd = new ConnectionDetector(context);
		Utils.write("charityyyid===" + charityid);

		// Not cancellable, so the user waits until onPostExecute dismisses it after the request
		// finishes or fails.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);

		relL = (RelativeLayout) rootview.findViewById(R.id.relL);

		GivoApplication.setScreen("Project Profile");

		// ------------------------------Message in seconds
		Long tsLong = System.currentTimeMillis() / 1000;
		timestamp = tsLong.toString();

		// The search and charity tabs are static views on Main_Search_Charity and may be null if
		// that screen was never built, hence the checks.
		if (Main_Search_Charity.charity_tab != null) {
			Main_Search_Charity.charity_tab.setVisibility(View.GONE);
		}
		if (Main_Search_Charity.searchtab != null) {
			Main_Search_Charity.searchtab.setVisibility(View.GONE);
		}

		// home stays null when the host is another activity; every later use of home checks for
		// that.
		if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();
		// These three icons belong to the activity's shared header, not to this fragment's layout.
		tickright = (ImageView) getActivity().findViewById(R.id.tickright);
		filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
		back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

		donationLl = (LinearLayout) rootview.findViewById(R.id.donationLl);
		btnPayUsdSecond = (Button) rootview.findViewById(R.id.btnPayUsdSecond);
		btnpayusdthired = (Button) rootview.findViewById(R.id.btnpayusdthired);
		scrollView = (PullToRefreshScrollView) rootview.findViewById(R.id.scrollView);
		btnPayUsd = (Button) rootview.findViewById(R.id.btnPayUsd);
		organisationTv = (TextView) rootview.findViewById(R.id.organisationTv);
		discriptionTv = (TextView) rootview.findViewById(R.id.discriptionTv);
		projectTv = (TextView) rootview.findViewById(R.id.projectTv);

		raisedtv = (TextView) rootview.findViewById(R.id.raisedtv);
		targettv = (TextView) rootview.findViewById(R.id.targettv);
		donertv = (TextView) rootview.findViewById(R.id.donertv);

		moreOption = (TextView) rootview.findViewById(R.id.moreOption);
		lldonation = (LinearLayout) rootview.findViewById(R.id.lldonation);

		charitylogo = (ImageView) rootview.findViewById(R.id.charitylogo);
		imgProfiletxt = (ImageView) rootview.findViewById(R.id.imgProfiletxt);
		projectProfileImage = (ImageView) rootview.findViewById(R.id.projectProfileImage);
		shareIcon = (ImageView) rootview.findViewById(R.id.shareIcon);

		seekBar1 = (SeekBar) rootview.findViewById(R.id.seekBar1);

		percentageTv = (TextView) rootview.findViewById(R.id.percentageTv);
		txtdonate = (TextView) rootview.findViewById(R.id.txtdonate);
		editProf = (Button) rootview.findViewById(R.id.editProf);

		// Starts the pull-to-refresh content at the top.
		scrollView.getRefreshableView().fullScroll(View.FOCUS_BACKWARD);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		// The banner keeps a width-to-height ratio of 2.74, e.g. a 1080 px wide display gives 1080
		// / 2.74 = 394.16, truncated to 394 px.
		Double newHeight = new Double(width / 2.74);

		relL.getLayoutParams().height = newHeight.intValue();
		relL.getLayoutParams().height = newHeight.intValue();
		projectProfileImage.getLayoutParams().height = newHeight.intValue();
		projectProfileImage.getLayoutParams().width = width;
		projectProfileImage.setScaleType(ScaleType.CENTER_CROP);

		editProf.setOnClickListener(this);

		back_btn.setVisibility(View.VISIBLE);
		tickright.setVisibility(View.GONE);
		filtericon.setVisibility(View.GONE);

		back_btn.setOnClickListener(this);
		shareIcon.setOnClickListener(this);

		Utils.write("=============START SERVICE: " + (home != null && home.is_Project_loaded));
		// Must run after cd, dialog and all views are set up, because it may call setData at once
		// or start the task whose callbacks use them.
		startService();

		// Saved user id is encoded once here; an empty preference still goes through encodeBase64.
		encodedUserId = encodeBase64(Utils.getSavedPreferences(context, "userid", ""));
		btnPayUsd.setOnClickListener(this);
		btnpayusdthired.setOnClickListener(this);
		btnPayUsdSecond.setOnClickListener(this);
		moreOption.setOnClickListener(this);

		// A pull always starts a new request, whatever the is_Project_loaded flag says;
		// onPostExecute ends the refresh spinner.
		scrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (cd.isConnectingToInternet()) {
					new CharityProfileDonor().execute();
				} else
					Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));

			}
		});

		return rootview;
	}

	/**
	 * Fetches when there is no HomeActivity, when its flag is false, or when nothing is cached
	 * yet, and sets the flag before the request so a recreated view reuses obj. Otherwise it
	 * redraws from obj with no network call. With no connection it only shows a toast, and the
	 * flag stays set.
	 */
	private void startService() {
		if (home == null || !home.is_Project_loaded || obj == null) {
			if (home != null) home.is_Project_loaded = true;
			if (cd.isConnectingToInternet()) {
				new CharityProfileDonor().execute();
			} else
				Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
		} else {
			setData(obj);
		}
	}

	@Override
	public boolean getUserVisibleHint() {
		Utils.write("ingetvisible++");

		return super.getUserVisibleHint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.shareIcon:
			GivoApplication.tracker("Share", "Share_Project", name);
			Utils.write("===========SHARE URL : " + shareUrl);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			// Shared text is shareUrl plus "/" plus the view-creation timestamp; shareUrl is null
			// until setData has read share_url.
			i.putExtra(Intent.EXTRA_TEXT, shareUrl + "/" + timestamp);
			startActivityForResult(Intent.createChooser(i, "Share URL"), SHareCode);
			break;
		// Opens the Stories fragment in the same container as this one, passing the charity name
		// and project title, and adds it to the back stack so back returns here.
		case R.id.editProf:
			Utils.write("====CHarityName" + charityName);
			Fragment fragmentt = new Stories();
			Bundle bundle = new Bundle();
			bundle.putString("projInfo", charityName);
			bundle.putString("projName", projTitle);
			Utils.write("=========================TEXT CHARITY : " + projTitle);
			fragmentt.setArguments(bundle);
			FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransactionr = fragmentManagerr.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left,
					R.anim.enter_from_left, R.anim.out_to_right);
			fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(), fragmentt);
			fragmentTransactionr.addToBackStack(null);
			fragmentTransactionr.commit();

			break;
		// The third button opens a separate payment activity with plain ids instead of a browser
		// URL; it still requires enablePayment.
		case R.id.btnpayusdthired:
			if (enablePayment) {
				Intent intent = new Intent(context, InflatesecondPayment.class);
				intent.putExtra("charityid", charityid);
				intent.putExtra("projectid", projectid);
				intent.putExtra("charityname", charityName);
				startActivity(intent);
			} else {
				Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
			}
			break;
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.moreOption:
			showDialog();
			break;
		// Both fixed-amount buttons show a confirmation popup first, and only its Proceed action
		// opens the payment page.
		case R.id.btnPayUsd:
			if (enablePayment) {
				showsubscribe();
			} else {
				Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
			}
			break;
		case R.id.btnPayUsdSecond:
			if (enablePayment) {
				showsubscribetwo();
			} else {
				Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reads charity fields from info[0] and project fields from data[0]. Any missing key or bad
	 * number jumps to the outer catch, so views and fields set before the failing line keep their
	 * new values and the rest keep their old ones. A failure inside the charityPayment block is
	 * caught on its own and does not stop the rest.
	 */
	private void setData(JSONObject objj) {

		try {
			dataArray = objj.getJSONArray("info");
			projectArray = objj.getJSONArray("data");
			try {
				JSONObject charityPamentArr = objj.getJSONObject("charityPayment");
				// Payment is enabled only when charityPayment parses and has at least one key; if
				// that key is absent the catch below leaves enablePayment and donationLl as they
				// were.
				if (charitname == null || charityPamentArr.length() <= 0) {
					donationLl.setVisibility(View.GONE);
					enablePayment = false;
				} else {
					enablePayment = true;
					donationLl.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Utils.write("arrray===" + projectArray);

			// The charity id comes from the info array while the project id comes from data[0];
			// both are encoded for the payment URL.
			charityid = dataArray.getJSONObject(0).getString("charityid");

			encodedCharityId = encodeBase64(charityid);
			encodedProjectId = encodeBase64(projectArray.getJSONObject(0).getString("projid"));
			projectid = projectArray.getJSONObject(0).getString("projid");
			organisationTv.setText(projectArray.getJSONObject(0).getString("charityname"));
			charityName = projectArray.getJSONObject(0).getString("charityname");
			// Saved so the donation popups can draw the initial avatar without this object.
			Utils.savePreferences(context, "charitynameproj", charityName);
			charityId = projectArray.getJSONObject(0).getString("charityid");

			if (projectArray.getJSONObject(0).has("projtitle")) {
				projectTv.setText(projectArray.getJSONObject(0).getString("projtitle"));
				projtit = projectArray.getJSONObject(0).getString("projtitle");
			}

			if (projectArray.getJSONObject(0).has("projtitle")) {
				((TextView) getActivity().findViewById(R.id.header_text)).setText(projectArray.getJSONObject(0).getString("projtitle"));
			}

			// Read outside the has() check, so a response without projtitle throws here and ends
			// setData early.
			headertit = projectArray.getJSONObject(0).getString("projtitle");
			projTitle = projectArray.getJSONObject(0).getString("projtitle");

			shareUrl = projectArray.getJSONObject(0).getString("share_url");

			// The content is sent with Java-style escapes, so sequences such as \n are turned back
			// into characters before display.
			discriptionTv.setText(StringEscapeUtils.unescapeJava(projectArray.getJSONObject(0).getString("projcontent")));

			// Only a non-empty donor count is displayed and saved; otherwise donertv keeps its
			// previous text and donorStr becomes "0".
			if (!TextUtils.isEmpty(projectArray.getJSONObject(0).getString("no_of_donors"))) {
				donertv.setText(projectArray.getJSONObject(0).getString("no_of_donors"));
				donorStr = projectArray.getJSONObject(0).getString("no_of_donors");
				Utils.savePreferences(context, Constants.donor, projectArray.getJSONObject(0).getString("no_of_donors"));
				Utils.write("=================DONOR : IF" + projectArray.getJSONObject(0).getString("no_of_donors") + "  : " + Utils.getSavedPreferences(context, Constants.donor, ""));
			} else {
				donorStr = "0";
			}
			Utils.write("=================DONOR :" + projectArray.getJSONObject(0).getString("no_of_donors") + "  : " + Utils.getSavedPreferences(context, Constants.donor, ""));

			raisedtv.setText(projectArray.getJSONObject(0).getJSONObject("currency").getString("currency_code") + " " + projectArray.getJSONObject(0).getString("raised_amt"));
			// Raised and target strings are saved with their currency code, e.g. "USD 250.75", for
			// the info dialog built by showDialog.
			Utils.savePreferences(context, Constants.raised, projectArray.getJSONObject(0).getJSONObject("currency").getString("currency_code") + " "
					+ projectArray.getJSONObject(0).getString("raised_amt"));

			// The screen trims a ".00" ending, e.g. "1000.00" shows as "USD 1000", while the saved
			// target keeps the raw value and showDialog trims it again.
			targettv.setText(projectArray.getJSONObject(0).getJSONObject("currency").getString("currency_code") + " "
					+ decimalValue(projectArray.getJSONObject(0).getString("target_donation_amt")));
			Utils.savePreferences(context, Constants.target, projectArray.getJSONObject(0).getJSONObject("currency").getString("currency_code") + " "
					+ projectArray.getJSONObject(0).getString("target_donation_amt"));

			double raisedAmt = Double.parseDouble(projectArray.getJSONObject(0).getString("raised_amt"));
			double targetAmt = Double.parseDouble(projectArray.getJSONObject(0).getString("target_donation_amt"));
			int y = (int) raisedAmt;
			Utils.write("value of y===" + y);
			int z = (int) targetAmt;
			Utils.write("value of z===" + z);

			// Both amounts are truncated to int first, e.g. raised 250.75 and target 1000.00 give
			// 250 * 100 / 1000 = 25. A zero target gives a float infinity for any positive raised
			// amount, which casts to Integer.MAX_VALUE, and NaN for zero raised, which casts to 0.
			int percent = (int) (y * 100.0F / z);

			Utils.write("percent==" + percent);
			Utils.write("PROFILE LOGO : " + projectArray.getJSONObject(0).getString("charitylogo"));

			// A logo is downloaded only when the field is non-empty and not the literal text
			// "null"; otherwise a round initial avatar in the charity colour is drawn.
			if (!TextUtils.isEmpty(projectArray.getJSONObject(0).getString("charitylogo")) && !projectArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("null")) {
				DownloadImageTask.loadImageFromURL(context, projectArray.getJSONObject(0).getString("charitylogo"), charitylogo, R.drawable.defaultpic);
				charitylogo.setVisibility(View.VISIBLE);
				imgProfiletxt.setVisibility(View.GONE);
			} else {

				// Color.parseColor runs here inside the log call, so a malformed colour throws
				// before any avatar is drawn and ends setData.
				Utils.write("Colorcharityyyy" + Color.parseColor(dataArray.getJSONObject(0).getString("color")) + "====CharityName");
				if (projectArray.getJSONObject(0).getString("charityname").length() > 0) {

					// Takes the first character of the upper-cased charityName field, which was
					// read from the same data[0] value.
					char firstChar1 = charityName.toUpperCase().charAt(0);

					TextDrawable drawable1 = TextDrawable.builder().buildRound(String.valueOf(firstChar1), Color.parseColor(dataArray.getJSONObject(0).getString("color")));
					// This is the only place colorpopproject is written, so the popups see a
					// colour only after a load without a logo.
					Utils.savePreferences(context, "colorpopproject", dataArray.getJSONObject(0).getString("color"));

					charitylogo.setVisibility(View.GONE);
					imgProfiletxt.setVisibility(View.VISIBLE);
					imgProfiletxt.setImageDrawable(drawable1);

				} else {
					TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(dataArray.getJSONObject(0).getString("color")));
					Utils.savePreferences(context, "colorpopproject", dataArray.getJSONObject(0).getString("color"));
					charitylogo.setVisibility(View.GONE);
					imgProfiletxt.setVisibility(View.VISIBLE);
					imgProfiletxt.setImageDrawable(drawable);
				}
			}

			// fixed_amt1 is expected as "<code> <amount>", e.g. "GBP 15.00" shows "GBP 15" on the
			// button and encodes "15.00" and "GBP". A value without a space throws at split[1].
			// Without the key the button falls back to USD 10 with a fixed currency id.
			if (dataArray.getJSONObject(0).has("fixed_amt1")) {
				Utils.write("projecctamount=====" + projectArray.getJSONObject(0).has("fixed_amt1"));
				btnPayUsd.setText(dataArray.getJSONObject(0).getString("fixed_amt1").split("\\.")[0]);
				String fixedamt = dataArray.getJSONObject(0).getString("fixed_amt1");
				btnamount1 = dataArray.getJSONObject(0).getString("fixed_amt1");
				String[] split = fixedamt.split(" ");
				Utils.write("Split===" + split[1]);
				encodedAmount1 = encodeBase64(split[1]);
				Utils.write("encodedamt===" + encodedAmount1);
				encodedCurrenyCode1 = encodeBase64(split[0]);
				encodedCurrencyID1 = encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));
			} else {
				btnPayUsd.setText("USD 10");
				encodedAmount1 = encodeBase64("10");
				encodedCurrencyID1 = encodeBase64("227");
				encodedCurrenyCode1 = encodeBase64("USD");
			}

			// The donation row and its label are shown only when the project status is the string
			// "1".
			if (projectArray.getJSONObject(0).getString("status").equalsIgnoreCase("1")) {
				Utils.write("Visible====");
				lldonation.setVisibility(View.VISIBLE);
				txtdonate.setVisibility(View.VISIBLE);
			} else {
				Utils.write("Gone====");
				lldonation.setVisibility(View.GONE);
				txtdonate.setVisibility(View.GONE);
			}

			// Same format and fallback as the first amount, with USD 20 as the default; both
			// amounts share the donor_currencyid value.
			if (dataArray.getJSONObject(0).has("fixed_amt2")) {
				btnPayUsdSecond.setText(dataArray.getJSONObject(0).getString("fixed_amt2").split("\\.")[0]);
				btnamount2 = dataArray.getJSONObject(0).getString("fixed_amt2");
				String[] split1 = dataArray.getJSONObject(0).getString("fixed_amt2").split(" ");
				Utils.write("Split===" + split1[1]);
				encodedAmount2 = encodeBase64(split1[1]);
				Utils.write("entered amount2==" + encodedAmount2);
				encodedCurrenyCode2 = encodeBase64(split1[0]);
				encodedCurrencyID2 = encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));
			} else {
				btnPayUsdSecond.setText("USD 20");
				encodedCurrencyID2 = encodeBase64("227");
				encodedAmount2 = encodeBase64("20");
				encodedCurrenyCode2 = encodeBase64("USD");
			}

			Utils.write("PROJECT ID : " + Utils.getSavedPreferences(context, "SELECTED_PROJECT_ID", "") + ", IMAGE URL : " + projectArray.getJSONObject(0).getString("projimage"));
			if (!TextUtils.isEmpty(projectArray.getJSONObject(0).getString("projimage")))
				DownloadImageTask.loadImageFromURL(context, projectArray.getJSONObject(0).getString("projimage"), projectProfileImage, R.drawable.rounded_button);
			// The bar is display-only. SeekBar clamps progress to its range, while the label is
			// capped at "100%" here so an over-funded project does not show e.g. "140%".
			seekBar1.setProgress(percent);
			seekBar1.setEnabled(false);
			if (percent > 100) {
				percentageTv.setText("100%");
			} else {
				percentageTv.setText("" + percent + "%");
			}
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}

	};

	/**
	 * Posts the saved user id and selected project id, then handles the response on the UI thread.
	 * Each run shows the shared progress dialog, and each result dismisses it before parsing.
	 */
	private class CharityProfileDonor extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
			nameValuePair.add(new BasicNameValuePair("projid", Utils.getSavedPreferences(context, "SELECTED_PROJECT_ID", "")));
			Utils.write("NAMEVALUEPAIRSSFEEDBACKprojectprofile" + nameValuePair + URL.ProjectDetail);
			// The HTTP call runs on the background thread; the returned string is either the body
			// or the helper's error marker checked in onPostExecute.
			String result = SimpleHTTPConnection.sendByPOST(URL.ProjectDetail, nameValuePair);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Ends the pull-to-refresh spinner for every result, including when the load was not
			// started by a pull.
			scrollView.onRefreshComplete();
			// This exact text is the connection helper's failure value, compared without regard to
			// case.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(getActivity(), "Request failed. Please try again later.");
			} else {
				try {
					// obj is replaced before the status check, so a non-success body is still what
					// startService redraws from later.
					obj = new JSONObject(result);

					if (obj.getString("status").equalsIgnoreCase("success")) {
						// ---------------- SET Data
						setData(obj);
					} else {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Clears the load flag so the next project opened is fetched again, hides the shared back icon
	 * and pops this fragment off the back stack.
	 */
	public void onBackPressed() {
		// ---------------- Reset the flag so the project details are loaded
		// again next time
		if (home != null) home.is_Project_loaded = false;
		back_btn.setVisibility(View.GONE);
		getActivity().getSupportFragmentManager().popBackStack();
	}

	/**
	 * Returns the UTF-8 bytes in Base64, or an empty string if encoding throws. Base64.DEFAULT
	 * wraps lines and ends its output with a newline, and the result is passed on unchanged.
	 */
	public String encodeBase64(String str) {

		byte[] data;
		String base64 = "";
		try {
			data = str.getBytes("UTF-8");
			base64 = Base64.encodeToString(data, Base64.DEFAULT);
			Log.i("Base 64 ", base64);
			Utils.write("base 64====" + str + base64 + data);
		} catch (Exception e) {
			Log.getStackTraceString(e);
		}

		return base64;
	}

	/**
	 * Appends every value to the payment form path as it is given, so callers pass the
	 * already-encoded fields, e.g. "charityid=<b64>&projid=<b64>&amt=<b64>...".
	 */
	public String paymentUrl(String charityID, String projId, String amount, String currency, String currencyId, String userId) {
		String str = URL.GivoDev + "payment/payment_form?charityid=" + charityID + "&projid=" + projId + "&amt=" + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid="
				+ userId;
		Utils.write("urll===" + str);
		return str;
	}

	/**
	 * Shows raised, target and donor count. Raised and target come from the preferences saved by
	 * setData, so they show empty strings until a load has succeeded.
	 */
	public void showDialog() {

		final Dialog builder = new Dialog(context);
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.setContentView(R.layout.show_info);

		TextView headquarterTv = (TextView) builder.findViewById(R.id.headquarterTv);
		TextView scaleTv = (TextView) builder.findViewById(R.id.scaleTv);
		TextView natureTv = (TextView) builder.findViewById(R.id.natureTv);
		TextView countriesActivTv = (TextView) builder.findViewById(R.id.countriesActivTv);
		TextView donationPercentTv = (TextView) builder.findViewById(R.id.donationPercenttv);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		LinearLayout countriesLl = (LinearLayout) builder.findViewById(R.id.countriesLl);
		LinearLayout sectorLl = (LinearLayout) builder.findViewById(R.id.sectorLl);
		LinearLayout scaleLl = (LinearLayout) builder.findViewById(R.id.scaleLl);
		// Local views from the dialog layout that shadow the fragment's donationLl field; they are
		// looked up but not changed here.
		LinearLayout donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);

		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});

		headquarterTv.setText(Utils.getSavedPreferences(context, Constants.raised, ""));
		// Reuses decimalValue on the saved "USD 1000.00" string, giving "USD 1000".
		countriesActivTv.setText(decimalValue(Utils.getSavedPreferences(context, Constants.target, "")));
		Utils.write("==============DONOR STR :" + donorStr);
		if (!TextUtils.isEmpty(donorStr)) {
			scaleTv.setText(donorStr);
		} else {
			scaleTv.setText("0");
		}

		builder.show();
	}

	/**
	 * Confirmation popup for the first fixed amount. It shows the charity name and an avatar, and
	 * Proceed opens the payment form in a browser with the first amount's encoded fields.
	 */
	public void showsubscribe() {

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.setContentView(R.layout.donationation_popup);

		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);

		TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
		TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);

		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
		ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
		ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);

		doneTv.setText("Proceed");
		doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
		cancelTv.setText("Cancel");
		dontitleTv.setText("Donation Amount: " + btnamount1);
		projtitleTv.setText("Project: " + projtit);
		cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
		imgpro.setVisibility(View.VISIBLE);
		titleTv.setText(charityName);
		// When no "img" is saved, the avatar uses "colorpopproject", which is written only on
		// setData's initial-avatar path. An empty value uses the txtfollow colour, and
		// Color.parseColor throws when the value is malformed.
		if (Utils.getSavedPreferences(context, "img", "").isEmpty()) {
			String color = Utils.getSavedPreferences(context, "colorpopproject", "");
			String name = Utils.getSavedPreferences(context, "charitynameproj", "");
			if (name.length() > 0) {
				char firstChar1 = name.charAt(0);
				TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(firstChar1), popupColor(color));

				imgProfile.setVisibility(View.GONE);
				imgProfiletxt.setVisibility(View.VISIBLE);
				imgProfiletxt.setImageDrawable(drawable);

			} else {
				TextDrawable drawable = TextDrawable.builder().buildRound("", popupColor(color));
				imgProfile.setVisibility(View.GONE);
				imgProfiletxt.setVisibility(View.VISIBLE);
				imgProfiletxt.setImageDrawable(drawable);
			}

		} else {

			// A saved "img" URL takes priority over the initial avatar, with a default picture
			// shown if the download falls back.
			DownloadImageTask.loadImageFromURL(context, Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
			imgProfile.setVisibility(View.VISIBLE);
			imgProfiletxt.setVisibility(View.GONE);
		}

		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});

		doneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				// Analytics event recorded only on Proceed for the first amount; Cancel records
				// nothing.
				GivoApplication.tracker("Donation_action", "Proceed to donation", "Donation");

				String url1 = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount1, encodedCurrenyCode1, encodedCurrencyID1, encodedUserId);
				Utils.write("=================URL FOR PAYMENT :  " + url1);
				Intent intent2 = new Intent(Intent.ACTION_VIEW);
				intent2.setData(Uri.parse(url1));
				startActivity(intent2);

			}
		});

		builder.show();
	}

	/**
	 * Same popup as showsubscribe but for the second fixed amount and its encoded fields; its
	 * Proceed action sends no analytics event.
	 */
	public void showsubscribetwo() {

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.setContentView(R.layout.donationation_popup);

		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);

		TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
		TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);

		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
		ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
		ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);

		doneTv.setText("Proceed");
		doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
		cancelTv.setText("Cancel");
		dontitleTv.setText("Donation Amount: " + btnamount2);
		projtitleTv.setText("Project: " + projtit);
		cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
		imgpro.setVisibility(View.VISIBLE);
		titleTv.setText(charityName);
		if (Utils.getSavedPreferences(context, "img", "").isEmpty()) {
			String color = Utils.getSavedPreferences(context, "colorpopproject", "");
			String name = Utils.getSavedPreferences(context, "charitynameproj", "");
			if (name.length() > 0) {
				char firstChar1 = name.charAt(0);
				TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(firstChar1), popupColor(color));

				imgProfile.setVisibility(View.GONE);
				imgProfiletxt.setVisibility(View.VISIBLE);
				imgProfiletxt.setImageDrawable(drawable);

			} else {
				TextDrawable drawable = TextDrawable.builder().buildRound("", popupColor(color));
				imgProfile.setVisibility(View.GONE);
				imgProfiletxt.setVisibility(View.VISIBLE);
				imgProfiletxt.setImageDrawable(drawable);
			}

		} else {

			DownloadImageTask.loadImageFromURL(context, Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
			imgProfile.setVisibility(View.VISIBLE);
			imgProfiletxt.setVisibility(View.GONE);
		}

		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

			}
		});

		doneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();

				String url = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount2, encodedCurrenyCode2, encodedCurrencyID2, encodedUserId);
				Utils.write("=================URL FOR PAYMENT :  " + url);
				Intent intent1 = new Intent(Intent.ACTION_VIEW);
				intent1.setData(Uri.parse(url));
				startActivity(intent1);

			}
		});

		builder.show();
	}

	/**
	 * Offers to share the project after a donation. Close stores "cancel" and Share stores
	 * "complete" under DonationStaus, which stops onResume from showing it again.
	 */
	public void showDonationDialog() {

		final Dialog builder = new Dialog(getActivity());
		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		builder.setContentView(R.layout.sharing_dialog);
		TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
		cancelTv.setText("Close");
		TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);

		TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
		// The project title is inserted in bold orange HTML and rendered by Html.fromHtml into the
		// header sentence.
		String next = "<b><font color='#ffba53'>" + projTitle + "</font></b>";
		headerTV.setText(Html.fromHtml(getString(R.string.share_post) + " " + next + " raise more money."));

		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
				Utils.savePreferences(context, Constants.DonationStaus, "cancel");
			}
		});
		doneTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				builder.dismiss();
				Utils.savePreferences(context, Constants.DonationStaus, "complete");
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_TEXT, shareUrl + "/" + timestamp);
				startActivityForResult(Intent.createChooser(i, "Share URL"), SHareCode);

			}
		});
		builder.show();
	}

	/**
	 * Restores the shared header title, which other screens may have changed, and shows the share
	 * prompt when the saved donation status is "success". headertit is empty until setData has
	 * run.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Utils.write("headerresume=====");

		((TextView) getActivity().findViewById(R.id.header_text)).setText(headertit);

		if (Utils.getSavedPreferences(context, Constants.DonationStaus, "").equalsIgnoreCase("success")) {
			showDonationDialog();
		}
	}

	/**
	 * Drops a fractional part of exactly "00", e.g. "500.00" becomes "500". "500.50", "500" and
	 * empty or null input come back unchanged, and a prefix such as "USD " is kept.
	 */
	private String decimalValue(String val) {
		Utils.write("=====AMOUNT : " + val);
		if (!TextUtils.isEmpty(val)) {
			String[] decimalVal = val.split("\\.");
			if (decimalVal.length > 1 && decimalVal[1].equalsIgnoreCase("00")) {
				return decimalVal[0];
			}
		}
		return val;
	}

	/**
	 * Parses the saved avatar colour, using the txtfollow colour when none is saved.
	 */
	private int popupColor(String color) {
		if (TextUtils.isEmpty(color)) {
			return getResources().getColor(R.color.txtfollow);
		}
		// An empty preference never reaches parseColor; any other value must be a colour string
		// parseColor accepts.
		return Color.parseColor(color);
	}

}
