/*
 * Collects a phone number and a country code and hands both to VerificationScreen. onCreate binds
 * the views, sets the header title and hides the header's back button. The next button is the only
 * click handled: it reads both fields when tapped and passes their text on as intent extras.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class PhoneVerification extends Activity implements View.OnClickListener {

    EditText phoneno;
    TextView countrycode;
    Button btnnext;
    String phonenumber, cc;
    TextView header_text;
    ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification);


        phoneno = (EditText) findViewById(R.id.phoneno);
        countrycode = (TextView) findViewById(R.id.countrycode);

        btnnext = (Button) findViewById(R.id.btnnext);
        header_text = (TextView) findViewById(R.id.header_text);
        header_text.setText("Phone Verification");
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setVisibility(View.GONE);
        btnnext.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnnext:
                // Both values are read as typed. Nothing here checks them, so empty fields are
                // forwarded as empty strings.
                cc = countrycode.getText().toString();
                phonenumber = phoneno.getText().toString();

                Intent i = new Intent(PhoneVerification.this, VerificationScreen.class);
                // Extra keys are case-sensitive and differ in style. VerificationScreen must read
                // exactly "Phonenumber" and "COUNTRYCODE".
                i.putExtra("Phonenumber", phonenumber);
                i.putExtra("COUNTRYCODE", cc);
                startActivity(i);

                break;
        }

    }
}
