/*
 * Collects full name, username, email, password and a country, and validates them locally. It then
 * runs two requests in a row: CheckUser posts the username and, on a success status, starts
 * Register, which posts all the fields. A successful registration stores the returned userid in
 * preferences, opens StartUpScreen and closes this screen. The country comes back from CountryList
 * through onActivityResult, and one progress dialog that cannot be cancelled stays up across both
 * requests.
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
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a donor: checks that the username is free, then registers the account, saves its user
 * id and continues with the start-up pages. Signing up with a phone number starts at
 * PhoneVerification instead.
 */
public class SignUp extends Activity implements View.OnClickListener {
    EditText fullname, username, email, password;
    TextView country, phonesignup;
    Button signup;
    ProgressDialog dialog;
    ConnectionDetector cd;
    /**
     * Empty until CountryList returns a choice; validation fails while it is empty.
     */
    String countryid = "";
    /**
     * Holds the message of the first failed check, shown by onClick.
     */
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        dialog = new ProgressDialog(SignUp.this);
        dialog.setTitle("Processing");
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        cd = new ConnectionDetector(this);
        fullname = (EditText) findViewById(R.id.fullname);
        username = (EditText) findViewById(R.id.username);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        country = (TextView) findViewById(R.id.country);
        signup = (Button) findViewById(R.id.signup);
        phonesignup = (TextView) findViewById(R.id.phonesignup);
        country.setOnClickListener(this);
        signup.setOnClickListener(this);
        phonesignup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country:
                // CountryList marks the current choice, so it needs the extra even when empty.
                Intent intent = new Intent(SignUp.this, CountryList.class);
                intent.putExtra("country", country.getText().toString());
                // Request code 1 is the one onActivityResult matches to read the chosen country.
                startActivityForResult(intent, 1);
                break;
            case R.id.signup:
                Utils.hideSoftKeyboard(SignUp.this, signup);
                // validation stores the reason for the first failing check in msg, so the toast
                // shows that one message.
                if (!validation()) {
                    Utils.showToast(SignUp.this, msg);
                } else if (cd.isConnectingToInternet()) {
                    new CheckUser().execute();
                } else {
                    Utils.showToast(SignUp.this, "No network connection.");
                }
                break;
            case R.id.phonesignup:
                // This screen is not finished, so back from PhoneVerification returns here.
                startActivity(new Intent(SignUp.this, PhoneVerification.class));
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the earlier country and countryid as they were.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            country.setText(data.getStringExtra("country"));
            countryid = data.getStringExtra("countryid");
        }
    }

    /**
     * Returns false and sets msg on the first field that is empty or not valid.
     */
    private boolean validation() {
        // The checks run in order and stop at the first failure. Example: a name is given but the
        // username is blank, so msg becomes "Please enter a username." and true is never reached.
        if (TextUtils.isEmpty(fullname.getText().toString().trim())) {
            msg = "Please enter your full name.";
        } else if (TextUtils.isEmpty(username.getText().toString().trim())) {
            msg = "Please enter a username.";
        } else if (TextUtils.isEmpty(email.getText().toString().trim())) {
            msg = getString(R.string.enter_email);
        } else if (!Utils.isEmailValid(email.getText().toString().trim())) {
            msg = getString(R.string.enter_valid_Email);
        } else if (TextUtils.isEmpty(password.getText().toString())) {
            msg = "Please enter a password.";
        } else if (TextUtils.isEmpty(countryid)) {
            msg = "Please select your country.";
        } else {
            return true;
        }
        return false;
    }

    /**
     * Asks whether the username is still free; "success" means it is, and registration follows.
     */
    private class CheckUser extends AsyncTask<String, Void, String> {
        /**
         * Read when the task is created in onClick, on the UI thread, before the background work
         * starts.
         */
        String name = username.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown once for both requests; when the username is free, Register dismisses it.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("username", name));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.CHECKUSER);
            return SimpleHTTPConnection.sendByPOST(URL.CHECKUSER, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultCheckUser" + result);
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                // Every path that does not go on to Register dismisses the dialog itself.
                dialog.dismiss();
                Utils.showToast(SignUp.this, "Request failed. Please try again later.");
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                if (obj.getString("status").equalsIgnoreCase("success")) {
                    // The dialog stays up, and Register does not show it again.
                    new Register().execute();
                } else {
                    dialog.dismiss();
                    Utils.showToast(SignUp.this, obj.getString("message"));
                }
            } catch (JSONException e) {
                dialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    /**
     * The fields are read in onPreExecute, on the UI thread.
     */
    private class Register extends AsyncTask<String, Void, String> {
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            nameValuePair.add(new BasicNameValuePair("fullname", fullname.getText().toString().trim()));
            nameValuePair.add(new BasicNameValuePair("username", username.getText().toString().trim()));
            nameValuePair.add(new BasicNameValuePair("email", email.getText().toString().trim()));
            // The password is sent as typed, without trimming.
            nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));
            nameValuePair.add(new BasicNameValuePair("countryid", countryid));
        }

        @Override
        protected String doInBackground(String... params) {
            // Only the URL is logged here, not the pairs, which include the password.
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.SIGNUP);
            return SimpleHTTPConnection.sendByPOST(URL.SIGNUP, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultSignUp" + result);
            if (dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(SignUp.this, "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        // The new account's id is read from data.userid, and later screens read it
                        // back under the "userid" key.
                        Utils.savePreferences(SignUp.this, "userid", obj.getJSONObject("data").getString("userid"));
                        startActivity(new Intent(SignUp.this, StartUpScreen.class));
                        overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                        // Finishing removes this screen from the back stack, so back from
                        // StartUpScreen does not return to the form.
                        finish();
                    } else {
                        Utils.showToast(SignUp.this, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
