/*
 * Sets up a recurring donation to a charity and hands payment off through a URL. onCreate seeds
 * Base64-encoded defaults for project, currency, interval and user. The currency field opens
 * Currencydonation, whose result replaces the currency code and id. Confirm validates the form,
 * records the cycle count and type, and shows a confirmation dialog. Its Proceed button encodes
 * the remaining inputs and builds the payment_recursive URL. It opens that URL only within 52
 * weeks or 12 months, and otherwise shows a notice. The encoded* fields are shared state, so
 * whichever code writes them last before Proceed decides what the URL carries.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;

import common.ConnectionDetector;
import common.DownloadImageTask;
import common.GivoApplication;
import common.URL;
import common.Utils;

import java.util.ArrayList;

public class RegularDonation extends Activity implements View.OnClickListener {

    EditText enteramount, enternumber;
    Button cancelbtn, confirmbtn;

    LinearLayout ll1ss;
    EditText usdname;
    ConnectionDetector cd;
    EditText months;
    private String projId;
    /**
     * Fields named encoded* hold Base64 text from encodeBase64, not raw values. Those that are
     * read feed the paymentUrl call in the Proceed handler.
     */
    private String encodedAmount1;
    private String encodedAmount2;
    private String encodedCurrencyID1;
    private String encodedCurrencyID2;
    private String charityId;
    private String encodedProjectId;
    private String encodedCurrenyCode1;
    private String encodedCurrenyCode2;
    private String encodedUserId;
    private String encodedCharityId;
    private String encodedinterval;
    private String encodedintervalcount;
    String charityid = "";
    /**
     * Choices for the interval dialog. Proceed drops each choice's last character to form the
     * interval parameter, so every entry must be a plural with one trailing letter.
     */
    String[] TypeofEnquiry = {"Weeks", "Months"};
    /**
     * Set only when validation fails, and shown by the confirm button's toast.
     */
    private String msg="";

    /**
     * Recorded at confirm time. The Proceed limit check reads these values rather than the live
     * fields.
     */
    int intervalNum;
    String intervalType;
    /**
     * These are filled from the currency picker's result. countryStr is sent back to the picker as
     * the "country" extra on its next launch, and all three stay empty until a pick returns.
     */
    String countryStr = "";
    String countryid = "";
    String currency = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regular_donationamt);
        cd = new ConnectionDetector(this);
        enteramount = (EditText) findViewById(R.id.enteramount);
        enternumber = (EditText) findViewById(R.id.enternumber);
        months = (EditText) findViewById(R.id.months);
        // The project id parameter is "0" for every payment URL built here.
        encodedProjectId = encodeBase64("0");
        GivoApplication.setScreen("Regular-Donations View");
        // Falls back to "227" when no currency id has been saved, and the code below to "USD",
        // the code of that id.
        if (!TextUtils.isEmpty(Utils.getSavedPreferences(this, Utils.CurrencyID, ""))) {
            encodedCurrencyID1 = encodeBase64(Utils.getSavedPreferences(this, Utils.CurrencyID, ""));
        } else {
            encodedCurrencyID1 = encodeBase64("227");
        }
        if (!TextUtils.isEmpty(Utils.getSavedPreferences(this, Utils.Currency, ""))) {
            encodedCurrenyCode1 = encodeBase64(Utils.getSavedPreferences(this, Utils.Currency, ""));
        } else {
            encodedCurrenyCode1 = encodeBase64("USD");
        }
        encodedinterval = encodeBase64("month");
        encodedUserId = encodeBase64(Utils.getSavedPreferences(this, "userid", ""));


        cancelbtn = (Button) findViewById(R.id.cancelbtn);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);

        ll1ss = (LinearLayout) findViewById(R.id.ll1ss);
        usdname = (EditText) findViewById(R.id.usdname);
        // Proceed re-encodes this field's text into the currency code, so what is shown here
        // reaches the URL.
        usdname.setText(Utils.getSavedPreferences(RegularDonation.this, Utils.Currency, ""));

        cancelbtn.setOnClickListener(this);
        confirmbtn.setOnClickListener(this);
        usdname.setOnClickListener(this);
        months.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelbtn:
                finish();
                break;
            case R.id.confirmbtn:

                if(validation()) {
                    // Recorded now so the Proceed limit check sees the confirmed values, for
                    // example 6 and "Months".
                    intervalNum = Integer.parseInt(enternumber.getText().toString());
                    intervalType = months.getText().toString();
                    Utils.write("==============PAYMENT :" + intervalNum + "  : " + intervalType);
                    showsubscribetwo();
                }else{
                    Toast.makeText(RegularDonation.this,msg,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.usdname:
                if (cd.isConnectingToInternet()) {
                    Intent i1 = new Intent(RegularDonation.this, Currencydonation.class);
                    i1.putExtra("country", countryStr);
                    // Request code 5 is the one onActivityResult matches.
                    startActivityForResult(i1, 5);
                } else {
                    Utils.showToast(RegularDonation.this, getString(R.string.network_connection));
                }
                break;
            case R.id.months:
                    Utils.write("month======");
                    spinnerShow(TypeofEnquiry, months, R.id.months, "Select Identity Type");
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure sets msg and returns false. For example,
     * an amount of "0" passes the integer check but fails the next test with "Donation amount
     * cannot be less than 1." Only the amount, the cycle count and the interval are checked.
     */
    private boolean validation(){
        boolean bool = false;
        if (TextUtils.isEmpty(enteramount.getText().toString().trim())) {
           msg = "Please enter amount.";
        }else if (!Utils.isValidInteger(enteramount.getText().toString().trim())) {
            msg = "Please enter a valid amount.";
        }else  if (Integer.valueOf(enteramount.getText().toString().trim())<1) {
            msg = "Donation amount cannot be less than 1.";
        }else if (TextUtils.isEmpty(enternumber.getText().toString().trim())) {
            msg = "Please enter number.";
        }else if (!Utils.isValidInteger(enternumber.getText().toString().trim())) {
            msg = "Please enter a valid number.";
        }else if (Integer.valueOf(enternumber.getText().toString().trim())<1) {
            msg = "Number of cycles cannot be less than 1.";
        } else if (TextUtils.isEmpty(months.getText().toString().trim())) {
            msg = "Please selects weeks or months or years.";
        } else{
            bool = true;
        }
        return bool;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is ignored unless the picker returned RESULT_OK with data, so cancelling
        // keeps the earlier currency.
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            countryStr = data.getStringExtra("country");
            countryid = data.getStringExtra("countryid");
            currency = data.getStringExtra("currency");

            usdname.setText(currency);
            Utils.write("ON ACTIVITY :" + countryStr + " : " + currency + " : " + countryid);
            encodedCurrenyCode1 = encodeBase64(currency);
            // The currency id parameter takes the picker's "countryid" extra.
            encodedCurrencyID1 = encodeBase64(countryid);
        }

    }


    /**
     * Joins the base URL and the eight arguments as query parameters in a fixed order. Arguments
     * are inserted as given, so callers pass them already Base64-encoded.
     */
    public String paymentUrl(String charityID, String projId, String amount, String currency, String currencyId, String userId, String interval, String intervalcount) {
        String str;
        str = URL.GivoDev + "payment/payment_recursive?charityid=" + charityID + "&projid=" + projId + "&amt="
                + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid=" + userId
                + "&interval=" + interval + "&intervalcount=" + intervalcount;
        Utils.write("urll===" + str);
        return str;
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT flags. Any exception, including a null input
     * failing at getBytes, is caught and an empty string is returned.
     */
    public String encodeBase64(String convert) {
        String base64 = "";
        byte[] data = null;
        try {

            data = convert.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
            Log.i("Base 64 ", base64);
            Utils.write("base 64====" + convert + base64 + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Shows a title-less dialog listing the given strings through Value_Adapter_Dialog_Array.
     * Tapping a row copies that row's txt_listitem text into select_type and dismisses the dialog.
     */
    private void spinnerShow(String[] genders, final EditText select_type, final int button_id, String title) {
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewList = li.inflate(R.layout.spinner_show_dialog, null);

        final Dialog dialogMarketList = new Dialog(RegularDonation.this);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);

        dialogMarketList.show();
        final ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView_dialog);
        final TextView tile = (TextView) viewList.findViewById(R.id.title);

        tile.setText(title);
        ArrayList<String> locarry = initData(genders);
        Value_Adapter_Dialog_Array valueAdapter = new Value_Adapter_Dialog_Array(locarry, RegularDonation.this);
        lvForDialog.setAdapter(valueAdapter);

        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final TextView tt = (TextView) view.findViewById(R.id.txt_listitem);
                final TextView tt1 = (TextView) view.findViewById(R.id.txt_listitem_id);

                if (button_id == R.id.selectcard) {
                    select_type.setText(tt.getText().toString());

                }
                select_type.setText(tt.getText().toString());
                dialogMarketList.dismiss();
            }
        });
    }

    /**
     * Copies the array into a list for the adapter. An empty array gives an empty list.
     */
    private ArrayList<String> initData(String[] genders1) {
        ArrayList<String> mStringList = new ArrayList<String>();
        for (int i = 0; i < genders1.length; i++) {
            mStringList.add(genders1[i]);
        }
        return mStringList;
    }


    /**
     * Builds the confirmation dialog from the current field text, the launching intent's charity
     * name and the saved profile image or initial. Cancel closes the whole screen, while Proceed
     * builds and opens the payment URL.
     */
    public void showsubscribetwo(){
        final Dialog builder = new Dialog(RegularDonation.this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.donationation_popup);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        final TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        final TextView regulartxt = (TextView) builder.findViewById(R.id.regulartxt);

        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        // For example, with currency "USD" and amount "25" this reads "Donation Amount: USD 25".
        dontitleTv.setText("Donation Amount: " + usdname.getText().toString() + " " + enteramount.getText().toString());
        projtitleTv.setText("Frequency: Every " + enternumber.getText().toString().trim()+" "+months.getText().toString().trim());
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        regulartxt.setText("Regular Donation Confirmation");


        imgpro.setVisibility(View.VISIBLE);

        String chrname = getIntent().getStringExtra("charityname");

        Utils.write("charityname===" + chrname);
        titleTv.setText(chrname);


        Utils.write("charityimg=====" + Utils.getSavedPreferences(RegularDonation.this, "img", ""));
        // A saved "img" URL is loaded with a default placeholder. Otherwise a round badge shows
        // the first letter of the saved "firstl", with no text if that is empty.
        if (!Utils.getSavedPreferences(RegularDonation.this, "img", "").isEmpty()) {
            DownloadImageTask.loadImageFromURL(RegularDonation.this, Utils.getSavedPreferences(RegularDonation.this, "img", ""), imgProfile, R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        } else {
            String color = Utils.getSavedPreferences(RegularDonation.this, "color", "");
            String name = Utils.getSavedPreferences(RegularDonation.this, "firstl", "");
            if (name.length() > 0) {
                char first = name.charAt(0);
                // Color.parseColor needs the saved "color" to hold a color string such as
                // "#RRGGBB".
                TextDrawable drawable1 = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable1);

            } else {
                TextDrawable drawable1 = TextDrawable.builder().buildRound("", Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable1);
            }


        }


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // Dismissing alone would leave the form open; finish also closes the donation
                // screen.
                finish();

            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
                Utils.write("============MONTH COUNT : "+intervalType +" : "+intervalNum);
                // Re-encoded from the visible field so the URL carries the currency the user sees; an
                // empty field keeps the "USD" fallback.
                if (!TextUtils.isEmpty(usdname.getText()))
                    encodedCurrenyCode1 = encodeBase64(usdname.getText().toString());
                Utils.write("usdname=====" + usdname.getText().toString());


                encodedAmount1 = encodeBase64(enteramount.getText().toString());
                // The charity id comes from the launching intent's "charityid" extra. A missing
                // extra is null, and encodeBase64 turns it into an empty string.
                encodedCharityId = encodeBase64(getIntent().getStringExtra("charityid"));
                encodedintervalcount = encodeBase64(enternumber.getText().toString());
                String months1 = months.getText().toString();
                // "Weeks"/"Months" -> "week"/"month"
                String smallmonth = months1.substring(0,months1.length()-1);
                String smalllmon = smallmonth.substring(0, 1).toLowerCase() + smallmonth.substring(1);
                encodedinterval = encodeBase64(smalllmon);
                Utils.write("smalllmon===" + smalllmon + "====convert" + encodedinterval);
                Utils.write("enteramt====" + encodedAmount1 + "charityid==" + encodedCharityId);
                String url = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount1, encodedCurrenyCode1, encodedCurrencyID1, encodedUserId, encodedinterval, encodedintervalcount);
                Utils.write("=================URL FOR PAYMENT Regular:  " + url);
                // The limit check compares the interval type ignoring case. For example, 52 Weeks
                // or 12 Months opens the URL, while 53 Weeks or 13 Months shows the notice. The
                // URL is built in both cases.
                if ((intervalType.equalsIgnoreCase("Weeks") && intervalNum<=52) || (intervalType.equalsIgnoreCase("Months")&& intervalNum<=12)){
                    GivoApplication.tracker("Donation_action","Proceed to donation", "Donation");
                    // ACTION_VIEW passes the URL to whichever installed app handles it, usually a
                    // browser.
                    Intent k = new Intent(Intent.ACTION_VIEW);
                    k.setData(Uri.parse(url));
                    startActivity(k);
                }else{
                    showValidation(months.getText().toString().trim());
                }
                Utils.write("=================URL FOR PAYMENT Regular: DONATION  "+months1+"==="+smalllmon);
                Utils.write("=======DATA : " + months.getText().toString() + " : MONTH COUNT" + enternumber.getText().toString());


            }
        });


        builder.show();
    }


    /**
     * Shows a "Sorry!" notice with the same one-year text for either cycle type. OK only dismisses
     * it, so the form stays open for editing.
     */
    public void showValidation(String cycleType){
        final Dialog builder = new Dialog(RegularDonation.this);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.username_dialog);

        TextView okTv = (TextView) builder.findViewById(R.id.okTv);
         TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        TextView titleTvsecond = (TextView) builder.findViewById(R.id.titleTvsecond);

        titleTvsecond.setVisibility(View.VISIBLE);

        Utils.write("==============VALIDATION:  "+cycleType);
        titleTv.setText("Sorry!");
        if ("Weeks".equalsIgnoreCase(cycleType)) {
            titleTvsecond.setText("Frequencies of regular donation cannot exceed 1 year ");
        }else{
            titleTvsecond.setText("Frequencies of regular donation cannot exceed 1 year ");
        }

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        builder.show();
    }
}
