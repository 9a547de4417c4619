/*
 * Collects an email address, validates it and posts it to the password-reset endpoint on a
 * background task, then on a "success" status saves the email to preferences and opens Login.
 * Every tap goes through onClick. validation() writes its error text into msg, which onClick then
 * shows as a toast. The single ProgressDialog is shown in onPreExecute and dismissed at the end of
 * onPostExecute. A layout listener on the root keeps a background image's height equal to the
 * root's bottom edge.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class ForgotPassword extends Activity implements View.OnClickListener {
	EditText emailid;
	ImageView existinguser;
	TextView newuser;
	Button resetpassword;
	LinearLayout llparent;
	ProgressDialog dialog;
	/**
	 * Filled by validation() and read by onClick only after validation() returns false, so it
	 * always holds the text of the check that just failed.
	 */
	private String msg = "";
	ConnectionDetector cd;
	RelativeLayout Rlparent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		// Built once and reused by every LogintoHome run; with setCancelable(false) it cannot be
		// dismissed by the back key while a request is in flight.
		dialog = new ProgressDialog(ForgotPassword.this);
		dialog.setTitle("Processing");
		dialog.setMessage("Please wait...");
		dialog.setCancelable(false);
		emailid = (EditText) findViewById(R.id.emailid);
		existinguser = (ImageView) findViewById(R.id.existinguser);
		resetpassword = (Button) findViewById(R.id.resetpassword);
		newuser = (TextView) findViewById(R.id.newuser);
		resetpassword.setOnClickListener(this);
		existinguser.setOnClickListener(this);
		newuser.setOnClickListener(this);
		cd = new ConnectionDetector(this);
		Rlparent = (RelativeLayout) findViewById(R.id.Rlparent);
		Rlparent.setOnClickListener(this);
	}
	@Override
	public void onAttachedToWindow() {
		// Runs on every layout pass of the root, so the image height follows the root's bottom
		// coordinate each time the root is laid out again.
		Rlparent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				Utils.write("height == left"+left+" top--"+top+" right--"+right+" bottom--"+bottom+" oldLeft--"+oldLeft+" oldTop--"+oldTop+" oldRight--"+oldRight+" oldBottom--"+oldBottom);
				findViewById(R.id.sign_up_bg_img).getLayoutParams().height = bottom; 
			}
		});
		super.onAttachedToWindow();
	};
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.Rlparent:
			Utils.hideSoftKeyboard(ForgotPassword.this, Rlparent);
			break;
		case R.id.existinguser:
				Utils.hideSoftKeyboard(ForgotPassword.this,existinguser);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// This calls the overridden onBackPressed below, so leaving this screen
						// uses the left/right slide animations.
						onBackPressed();
					}
				}, 300);
			break;
		case R.id.resetpassword:
			Utils.hideSoftKeyboard(ForgotPassword.this,resetpassword);
			if (validation()) {
				// Connectivity is checked only after validation passes, so a bad email shows its
				// validation message even when offline.
				if (cd.isConnectingToInternet())
					new LogintoHome().execute();
				else {
					Utils.showToast(ForgotPassword.this,"No network connection.");
				}
			} else {
				Utils.showToast(ForgotPassword.this,msg);
			}
			break;
		case R.id.newuser:
			Utils.hideSoftKeyboard(ForgotPassword.this,newuser);
			intent = new Intent(ForgotPassword.this, SignUp.class);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_enter_from_right,
					R.anim.animation_leave_out_to_left);
			break;
		case R.id.llparent:
			Utils.hideSoftKeyboard(ForgotPassword.this,llparent);
			break;
		default:
			break;
		}
	}

	/**
	 * The empty check uses the raw text and the format check uses the trimmed text. For example, "
	 * " passes the first check and reaches isEmailValid as "".
	 */
	private boolean validation() {
		boolean flag = true;
		if (TextUtils.isEmpty(emailid.getText().toString())) {
			msg = getString(R.string.enter_email);
			flag = false;
			emailid.requestFocus();
		}else if (!Utils.isEmailValid(emailid.getText().toString().trim())) {
			msg = getString(R.string.enter_valid_Email);
			flag = false;
			emailid.requestFocus();
		}  
		return flag;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_from_left,R.anim.out_to_right);
	}
	private class LogintoHome extends AsyncTask<String, Void, String> {
		/**
		 * This field initializer runs when new LogintoHome() is called on the UI thread, so the
		 * email is read before doInBackground moves off it.
		 */
		String email = emailid.getText().toString().trim();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			{
				nameValuePair.add(new BasicNameValuePair("email", email));
			}

			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair);

			// The returned string is either the response body or the error sentinel text that
			// onPostExecute tests for.
			return SimpleHTTPConnection.sendByPOST(URL.FORGOTPASSWORD,nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.write("ResultLogin" + result);

			/**
			 * SIMPLE CONNECTION ERROR
			 */
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(ForgotPassword.this,"Request failed. Please try again later.");
			} else {

				try {
					JSONObject obj = new JSONObject(result);
					// getString throws JSONException when "status" is absent, and the catch below
					// then shows no toast. optString returns "" for a missing message. This local
					// msg hides the activity's field.
					String STATUS = obj.getString("status");
					String msg = obj.optString("message");
					if (STATUS.equalsIgnoreCase("success")) {
						Utils.showToast(ForgotPassword.this,msg);
						// The email is saved before the field is cleared on the next line, because
						// both read the same EditText.
						Utils.savePreferences(ForgotPassword.this, "email", emailid.getText().toString().trim());
						emailid.setText("");

						Intent intent = new Intent(ForgotPassword.this, Login.class);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_enter_from_right,
								R.anim.animation_leave_out_to_left);
						// Finishing removes this screen from the task, so going back from Login
						// does not return here.
						finish();
					} else {
						Utils.showToast(ForgotPassword.this,msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// This runs on the sentinel, success, failure and JSON-error paths alike, so the
			// dialog closes in each of them.
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}
}
