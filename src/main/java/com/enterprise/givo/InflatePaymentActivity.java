/*
 * Collects a card's CVV for a donation payment whose other card details arrive as intent extras,
 * then posts everything to the payment endpoint and shows the server's message. onCreate copies
 * the extras into fields. The confirm button checks that a CVV was entered and that a connection
 * is available, stores the CVV and starts Senddetail. Senddetail builds the form from those fields
 * plus the saved user id, posts it off the main thread, and on a "success" status closes the
 * activity.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class InflatePaymentActivity extends Activity implements View.OnClickListener{

    View v;
    Button confirmbtn, cancelbtn;
    EditText cvvet;

    ProgressDialog dialog;
    ConnectionDetector cd;

    /**
     * Filled in onCreate and read by Senddetail on its background thread. cardcvvvv is set only
     * just before the task starts.
     */
    String chrtyIDD  = "";
    String cardtypee = "";
    String cardnumberr = "";
    String cardmonthss = "";
    String cardyearr = "";
    String cardcvvvv = "";
    String currencyyy = "";

    /**
     * Written by validation() and shown by onClick when validation fails.
     */
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inflate_payment_layout);

        cd = new ConnectionDetector(this);

        // Each of these extras must be present. A missing one gives null, and the toString call
        // then throws, so the activity fails to start.
        chrtyIDD = getIntent().getStringExtra("CHARTIYIDDDD").toString().trim();
        cardtypee = getIntent().getStringExtra("CARDTYPE").toString().trim();
        cardnumberr = getIntent().getStringExtra("CREDITCARDNUMBER").toString().trim();
        cardmonthss = getIntent().getStringExtra("CARDMONTH").toString().trim();
        cardyearr = getIntent().getStringExtra("CARDYEAR").toString().trim();
        // The currency is always "USD" and does not come from the intent.
        currencyyy = "USD".toString().trim();

        dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);

        cvvet = (EditText) findViewById(R.id.cvvet);

        cancelbtn = (Button) findViewById(R.id.cancelbtn);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);

        cancelbtn.setOnClickListener(this);
        confirmbtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Closes without sending anything.
            case R.id.cancelbtn:
                finish();
                break;

            case  R.id.confirmbtn:
                if (validation()) {
                    if (cd.isConnectingToInternet()) {
                        // The CVV is read at confirm time, after validation has passed, so an
                        // edited value is picked up on each press.
                        cardcvvvv = cvvet.getText().toString().trim();
                        new Senddetail().execute();
                    } else {
                        Utils.showToast(InflatePaymentActivity.this, getResources().getString(R.string.network_connection));
                    }
                } else {
                    Toast.makeText(InflatePaymentActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Only the CVV is checked, and only for being empty after trimming.
     */
    private boolean validation() {
        boolean valid = true;

        if (TextUtils.isEmpty(cvvet.getText().toString().trim())) {
            valid = false;
            msg = "Please enter cvv number.";
        }
        return valid;
    }

    private class Senddetail extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            // The user id comes from saved preferences and falls back to the given default when
            // none is stored.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(InflatePaymentActivity.this, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", chrtyIDD));
            // projid and donationamount are sent as fixed literals rather than values from the
            // intent.
            nameValuePair.add(new BasicNameValuePair("projid", "4444"));
            nameValuePair.add(new BasicNameValuePair("cardtype", cardtypee));
            nameValuePair.add(new BasicNameValuePair("cardnumber", cardnumberr));
            nameValuePair.add(new BasicNameValuePair("cardmonth", cardmonthss));
            nameValuePair.add(new BasicNameValuePair("cardyear", cardyearr));
            nameValuePair.add(new BasicNameValuePair("cardcvv", cardcvvvv));
            nameValuePair.add(new BasicNameValuePair("currency", currencyyy));
            nameValuePair.add(new BasicNameValuePair("donationamount", "10"));

            // Card details are not written to the log
            Utils.write("NAMEVALUEPAIRSSS====="+nameValuePair.size());

            result = SimpleHTTPConnection.sendByPOST(URL.PAAYMENTURL, nameValuePair);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultData==PAYMENT" + result);
            // Dismissed before parsing, so the dialog closes on every outcome.
            dialog.dismiss();
            try {
                // A null result, bad JSON or a missing status or message key shows an error
                // toast.
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                String message = obj.getString("message");

                // The status is compared case-insensitively. On success, onBackPressed closes this
                // activity; otherwise it stays open with the server's message so the user can
                // retry.
                if (status.equalsIgnoreCase("success")) {
                    Utils.showToast(InflatePaymentActivity.this, message);
                    onBackPressed();
                } else {
                    Utils.showToast(InflatePaymentActivity.this, message);
                }
            } catch (Exception e) {
                Utils.showToast(InflatePaymentActivity.this, "Unable to confirm the payment status. Please try again later.");
            }
        }


    }


}
