/*
 * Validates the login form on the UI thread, then runs LoginTask, which posts the typed username
 * and password with the saved device token and the device type "android" off the UI thread. The
 * ProgressDialog built in onCreate is shared: onPreExecute shows it and onPostExecute dismisses it
 * before reading the result. A success answer is copied field by field into preferences, with
 * userid written last and the suspended flag set, before HomeActivity opens and this screen
 * finishes. Any other status shows the server's message. The forgot and sign-up links only start
 * their screens with a slide-in animation.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.ConnectionDetector;
import common.Constants;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with a username or e-mail and a password. On success it saves the user's id and the
 * account details the other screens read from preferences, then opens HomeActivity.
 */
public class Login extends Activity implements View.OnClickListener {
    EditText username, password;
    Button login;
    TextView forgot, signup;
    ProgressDialog dialog;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The dialog is not cancelable, so Back cannot hide it while a request runs; only
        // onPostExecute dismisses it.
        dialog = new ProgressDialog(Login.this);
        dialog.setTitle("Processing");
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        cd = new ConnectionDetector(this);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        login = (Button) findViewById(R.id.login);
        forgot = (TextView) findViewById(R.id.forgot);
        signup = (TextView) findViewById(R.id.signup);
        login.setOnClickListener(this);
        forgot.setOnClickListener(this);
        signup.setOnClickListener(this);
        // ForgotPassword saves the address the reset was sent to before it opens this screen.
        username.setText(Utils.getSavedPreferences(this, "email", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                Utils.hideSoftKeyboard(Login.this, login);
                // The username is trimmed before the empty check but the password is not, so a
                // password of only spaces passes. LoginTask sends the same trimmed username and
                // untrimmed password.
                if (TextUtils.isEmpty(username.getText().toString().trim())) {
                    Utils.showToast(Login.this, "Please enter your username or email.");
                    username.requestFocus();
                } else if (TextUtils.isEmpty(password.getText().toString())) {
                    Utils.showToast(Login.this, "Please enter your password.");
                    password.requestFocus();
                } else if (cd.isConnectingToInternet()) {
                    new LoginTask().execute();
                } else {
                    Utils.showToast(Login.this, "No network connection.");
                }
                break;
            case R.id.forgot:
                startActivity(new Intent(Login.this, ForgotPassword.class));
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                break;
            case R.id.signup:
                startActivity(new Intent(Login.this, SignUp.class));
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                break;
        }
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        /**
         * These initializers run when new LoginTask() is evaluated in onClick, on the UI thread,
         * so the field text is captured before doInBackground runs on a worker thread.
         */
        String name = username.getText().toString().trim();
        String pass = password.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("username", name));
            nameValuePair.add(new BasicNameValuePair("password", pass));
            nameValuePair.add(new BasicNameValuePair("devicetoken", Utils.getSavedPreferences(Login.this, "token", "")));
            nameValuePair.add(new BasicNameValuePair("device_type", "android"));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.Login);
            return SimpleHTTPConnection.sendByPOST(URL.Login, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // Dismissing before any branch means every outcome, including a JSON failure, closes
            // the dialog.
            if (dialog.isShowing())
                dialog.dismiss();
            // This exact text, compared without case, counts as a failed request; any other result
            // is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(Login.this, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only a "success" status, in any letter case, logs in.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        JSONObject data = obj.getJSONObject("data");
                        // The currency is a nested object inside data; its code and id become the
                        // saved currency.
                        JSONObject currency = data.getJSONObject("currency");
                        Utils.savePreferences(Login.this, "fullname", data.getString("fullname"));
                        Utils.savePreferences(Login.this, "username", data.getString("username"));
                        Utils.savePreferences(Login.this, "email", data.getString("email"));
                        // Only a mask as long as the password is kept, for the masked field of General Information.
                        Utils.savePreferences(Login.this, "PASSWORD", pass.replaceAll(".", "*"));
                        Utils.savePreferences(Login.this, "userimage", data.getString("userimage"));
                        Utils.savePreferences(Login.this, Constants.PUSHNOTIFICATION, data.getString("pushnotification"));
                        Utils.savePreferences(Login.this, Constants.AnnonyStatus, data.getString("anonactivities"));
                        Utils.savePreferences(Login.this, Constants.anonymDonation, data.getString("anondonations"));
                        Utils.savePreferences(Login.this, Constants.Invite_URl, data.getString("invite_url"));
                        Utils.savePreferences(Login.this, Utils.Currency, currency.getString("currency_code"));
                        Utils.savePreferences(Login.this, Utils.CurrencyID, currency.getString("id"));
                        // Saved last: the user counts as logged in only when every detail is saved.
                        Utils.savePreferences(Login.this, "userid", data.getString("userid"));
                        // Marked suspended, so HomeActivity's start opens the session, as after a relaunch.
                        Utils.savePreferencesBool(Login.this, Constants.APP_SUSPENDED, true);
                        startActivity(new Intent(Login.this, HomeActivity.class));
                        // finish() takes Login off the back stack, so Back from HomeActivity does
                        // not return to the form.
                        finish();
                    } else {
                        Utils.showToast(Login.this, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing key or a body that is not JSON ends here with only a stack trace:
                    // no toast shows, the dialog is already gone, and preferences written before
                    // the failing key stay saved.
                    e.printStackTrace();
                }
            }
        }
    }
}
