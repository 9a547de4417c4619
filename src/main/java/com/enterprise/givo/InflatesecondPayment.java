/*
 * Collects a donation amount and a currency, validates the amount, shows a confirmation dialog,
 * then opens a payment form in the browser. Every value sent in the payment URL is first turned
 * into Base64 and kept in a field. onCreate fills these fields from saved preferences, with
 * defaults. The currency picker (request code 5) can replace the currency fields, and the dialog's
 * Proceed handler sets the amount, charity and project fields last. Proceed then builds the URL,
 * posts a delayed ACTION_VIEW intent and finishes the activity.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.GivoApplication;
import common.URL;
import common.Utils;

public class InflatesecondPayment extends Activity implements View.OnClickListener {

    /**
     * enteramount holds the typed amount; usdname shows the current currency code and opens the
     * currency picker when tapped.
     */
    EditText enteramount, usdname;
    ConnectionDetector cd;
    String charityid = "";
    Button cancelbtn, confirmbtn;
    LinearLayout ll1ss;
    Activity mActivity;
    /**
     * Set to true when the picker is launched and back to false when it returns a result; it is
     * only ever read by the log line in onPause.
     */
    private boolean open;
    /**
     * Base64 text that goes into the payment URL. Of these fields, only the ones ending in 1, plus
     * the charity, user and project ids, are passed to paymentUrl.
     */
    private String encodedAmount1, encodedAmount2, encodedCharityId,
            encodedCurrencyID1, encodedCurrencyID2, encodedCurrenyCode1,
            encodedCurrenyCode2, encodedUserId, encodedProjectId;
    private String charityId, projId, msg;
    String countryStr = "";
    String countryid = "", currency = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.inflate_second_layout);
        msg = "";
        mActivity = this;
        cd = new ConnectionDetector(InflatesecondPayment.this);

        enteramount = (EditText) findViewById(R.id.enteramount);
        // Project id defaults to the encoded "0" and is replaced only if the launching intent
        // carries a "projectid" extra.
        encodedProjectId = encodeBase64("0");
        // Falls back to the currency id "227" and its code "USD" when no currency has been saved,
        // so the payment URL never gets an empty value here.
        if (!TextUtils.isEmpty(Utils.getSavedPreferences(
                InflatesecondPayment.this, Utils.CurrencyID, "")))
            encodedCurrencyID1 = encodeBase64(Utils.getSavedPreferences(
                    InflatesecondPayment.this, Utils.CurrencyID, ""));
        else
            encodedCurrencyID1 = encodeBase64("227");

        if (!TextUtils.isEmpty(Utils.getSavedPreferences(
                InflatesecondPayment.this, Utils.Currency, "")))
            encodedCurrenyCode1 = encodeBase64(Utils.getSavedPreferences(
                    InflatesecondPayment.this, Utils.Currency, ""));
        else
            encodedCurrenyCode1 = encodeBase64("USD");

        // User id comes from the "userid" preference and is encoded once here; nothing later in
        // this class changes it.
        encodedUserId = encodeBase64(Utils.getSavedPreferences(
                InflatesecondPayment.this, "userid", ""));

        cancelbtn = (Button) findViewById(R.id.cancelbtn);

        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        ll1ss = (LinearLayout) findViewById(R.id.ll1ss);
        usdname = (EditText) findViewById(R.id.usdname);
        // Pre-filled with the saved currency code. If none is saved the field stays blank, while
        // encodedCurrenyCode1 already holds the fallback code.
        usdname.setText(Utils.getSavedPreferences(InflatesecondPayment.this,
                Utils.Currency, ""));

        cancelbtn.setOnClickListener(this);
        confirmbtn.setOnClickListener(this);
        usdname.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the three views that register this activity as their listener in onCreate.
        switch (v.getId()) {

            case R.id.cancelbtn:
                mActivity.finish();
                break;
            case R.id.confirmbtn:
                // Validation runs here before the dialog and again when Proceed is pressed; on
                // failure, msg holds the text set by validation.
                if (validation()) {
                    showsubscribetwo();

                } else {
                    Toast.makeText(InflatesecondPayment.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.usdname:
                // The picker opens only when a connection is reported; the result comes back
                // through onActivityResult with the same request code, 5.
                if (cd.isConnectingToInternet()) {
                    open = true;
                    Utils.hideSoftKeyboardOne(InflatesecondPayment.this);
                    Intent i = new Intent(InflatesecondPayment.this,
                            Currencydonation.class);
                    // Passes the last country chosen in the picker; this is empty until the picker
                    // has returned once.
                    i.putExtra("country", countryStr);
                    startActivityForResult(i, 5);
                } else {
                    Utils.showToast(InflatesecondPayment.this,
                            getString(R.string.network_connection));
                }
                break;
            default:
                break;
        }
    }

    // validation for edittext

    private boolean validation() {
        // Returns true only for a non-empty amount that parses to an integer of at least 1; msg
        // carries the text shown on failure. A decimal or over-long value such as "2.5" is
        // rejected with its own message.
        boolean b1 = false;
        // The text is trimmed first, so an amount made only of spaces counts as empty.
        if (TextUtils.isEmpty(enteramount.getText().toString().trim())) {
            b1 = false;
            msg = "Please enter amount.";
        }

        else if (!Utils.isValidInteger(enteramount.getText().toString().trim())) {
            b1 = false;
            msg = "Please enter a valid amount.";
        }

        else if (Integer.valueOf(enteramount.getText().toString().trim()) >= 1)
            b1 = true;

        else {
            msg = "Donation amount cannot be less than 1.";
            b1 = false;
        }

        return b1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the currency picker's request is handled. A cancelled picker leaves the earlier
        // currency and encoded values as they were.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Stored so the next picker launch receives the country chosen this time.
                    countryStr = data.getStringExtra("country");
                    countryid = data.getStringExtra("countryid");

                    currency = data.getStringExtra("currency");

                    usdname.setText(currency);

                    // The picker's currency replaces the encoded code. The encoded currency id is
                    // taken from the "countryid" extra.
                    encodedCurrenyCode1 = encodeBase64(currency);
                    encodedCurrencyID1 = encodeBase64(countryid);

                    open = false;
                }
            }
        }
    }

    public String paymentUrl(String charityID, String projid, String amt,
                             String currency, String currencyid, String Userid) {

        // Joins the six values, in this fixed order, into a query string on the payment_form path
        // under URL.GivoDev. Each value is inserted exactly as passed, so callers pass the Base64
        // forms.
        String paymentUrl = URL.GivoDev + "payment/payment_form?" + "charityid="
                + charityID + "&projid=" + projid + "&amt=" + amt + "&currency="
                + currency + "&currencyid=" + currencyid + "&userid=" + Userid;
        Utils.write("urll===" + paymentUrl);
        return paymentUrl;
    }

    /**
     * Returns the Base64 of the UTF-8 bytes using Base64.DEFAULT, which ends the output with a
     * line break; for example, "0" gives "MA==" plus a newline. A null argument throws inside the
     * try block, so the method returns the initial empty string.
     */
    public String encodeBase64(String text) {
        String base64encoded = "";
        try {
            byte[] data = null;
            data = text.getBytes("UTF-8");
            base64encoded = Base64.encodeToString(data, Base64.DEFAULT);
            Log.i("Base 64 ", base64encoded);

            Utils.write("base 64====" + text + base64encoded + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64encoded;
    }

    @Override
    protected void onPause() {

        super.onPause();
        // This log line is the only reader of open.
        Utils.write("IS OPEN : " + open);

    }


    /**
     * Builds and shows the confirmation dialog. Its Proceed button assembles the payment URL and
     * leaves the activity.
     */
    public void showsubscribetwo() {
        final Dialog builder = new Dialog(InflatesecondPayment.this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A colour value of 0 is fully transparent, so only the popup layout's own background is
        // visible.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        builder.setContentView(R.layout.donationation_popup);

        final TextView cancelTv = (TextView) builder
                .findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        final TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        final TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        final RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);

        final ImageView imgProfile = (ImageView) builder
                .findViewById(R.id.imgProfile);

        final ImageView imgProfiletxt = (ImageView) builder
                .findViewById(R.id.imgProfiletxt);

        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));

        cancelTv.setText("Cancel");
        // Shows the currency first, then the amount as typed, for example "Donation Amount: USD
        // 25".
        dontitleTv.setText("Donation Amount: " + usdname.getText().toString() + " " + enteramount.getText().toString());
        projtitleTv.setText("Project: " + "General");

        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));

        imgpro.setVisibility(View.VISIBLE);

        // Charity name comes from the "charityname" extra of the intent that started this
        // activity.
        String chrname = getIntent().getStringExtra("charityname");
        Utils.write("charityname===" + chrname);
        titleTv.setText(chrname);

        Utils.write("charityimg====="
                + Utils.getSavedPreferences(InflatesecondPayment.this, "img",
                ""));

        // If an image URL is saved under "img", it is downloaded into imgProfile with a default
        // picture as placeholder. Otherwise a round letter avatar is built from the saved "firstl"
        // and "color" preferences.
        if (!Utils.getSavedPreferences(InflatesecondPayment.this, "img", "")
                .isEmpty()) {
            DownloadImageTask
                    .loadImageFromURL(
                            InflatesecondPayment.this,
                            Utils.getSavedPreferences(InflatesecondPayment.this,
                                    "img", ""), imgProfile,
                            R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        } else {
            String color = "";
            String name = "";
            color = Utils.getSavedPreferences(InflatesecondPayment.this, "color",
                    "");
            name = Utils.getSavedPreferences(InflatesecondPayment.this, "firstl",
                    "");
            // The first character of the saved name becomes the avatar's text, drawn on the saved
            // colour parsed by Color.parseColor.
            char firstLetter = name.charAt(0);
            TextDrawable drawable = TextDrawable.builder().buildRound(
                    String.valueOf(firstLetter), Color.parseColor(color));
            imgProfile.setVisibility(View.GONE);
            imgProfiletxt.setVisibility(View.VISIBLE);
            imgProfiletxt.setImageDrawable(drawable);
        }

        // Cancel closes both the dialog and the whole activity, not just the dialog.
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                finish();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                // Validating again means the Integer.valueOf call below runs only on text that
                // validation has just accepted.
                if (validation()) {
                    // proceed to payment

                    // An empty field keeps the "USD" fallback set in onCreate.
                    if (!TextUtils.isEmpty(usdname.getText()))
                        encodedCurrenyCode1 = encodeBase64(usdname.getText()
                                .toString());
                    encodedAmount1 = encodeBase64(enteramount.getText()
                            .toString());

                    Utils.write("amt====="
                            + Integer.valueOf(enteramount.getText().toString().trim()));

                    // A missing "charityid" extra gives null, which encodeBase64 turns into an
                    // empty string through its catch block.
                    encodedCharityId = encodeBase64(getIntent().getStringExtra(
                            "charityid"));

                    // Without this extra, the encoded "0" set in onCreate is sent as the project
                    // id.
                    if (getIntent().hasExtra("projectid")) {
                        encodedProjectId = encodeBase64(getIntent()
                                .getStringExtra("projectid"));
                    }

                    Utils.write("enteramt====" + encodedAmount1 + "charityid=="
                            + encodedCharityId + "======Currency Id"
                            + encodedCurrencyID1 + "===curr_code"
                            + encodedCurrenyCode1);
                    final String url1 = paymentUrl(encodedCharityId,
                            encodedProjectId, encodedAmount1, encodedCurrenyCode1,
                            encodedCurrencyID1, encodedUserId);
                    Utils.write("=================URL FOR PAYMENT :  " + url1);

                    // The Runnable is posted on this thread's Handler, and finish() below runs
                    // before it. The browser intent is therefore started 300 ms after the activity
                    // has been asked to finish.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            // Records the donation event before handing the URL to whichever app
                            // handles ACTION_VIEW.
                            GivoApplication.tracker("Donation_action", "Proceed to donation", "Donation");

                            Intent redirect = new Intent(Intent.ACTION_VIEW);
                            redirect.setData(Uri.parse(url1));
                            startActivity(redirect);

                        }
                    }, 300);

                    finish();
                } else {
                    // Shows the message that validation left in msg.
                    Toast.makeText(InflatesecondPayment.this, msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.show();
    }

    /**
     * Prepares a title-less dialog from username_dialog with the title "Sorry!" and its second
     * title line made visible; the OK text dismisses it.
     */
    public void showinvalid() {
        final Dialog builder = new Dialog(InflatesecondPayment.this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        builder.setContentView(R.layout.username_dialog);

        final TextView okTv = (TextView) builder.findViewById(R.id.okTv);

        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        final TextView titleTvsecond = (TextView) builder
                .findViewById(R.id.titleTvsecond);
        titleTvsecond.setVisibility(View.VISIBLE);

        titleTv.setText("Sorry!");
        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();

            }
        });

    }


}
