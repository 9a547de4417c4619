/*
 * Shows the phone verification screen with the back button hidden, and a prompt naming the number
 * the code was sent to. The number is built from the COUNTRYCODE and Phonenumber intent extras and
 * coloured through an HTML font tag.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class VerificationScreen extends Activity {

	TextView txtconfirmation, header_text;
	ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_screen);

		header_text = (TextView) findViewById(R.id.header_text);
		header_text.setText("Phone Verification");

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.GONE);

		txtconfirmation = (TextView) findViewById(R.id.txtconfirmation);

		String one = "<font color='#ffba53'>" + getIntent().getStringExtra("COUNTRYCODE")
				+ getIntent().getStringExtra("Phonenumber") + "</font>";

		// Html.fromHtml treats the "\n" as plain whitespace, so the prompt stays on one line.
		txtconfirmation.setText(Html.fromHtml("Enter the 4-Digit Verification Code sent \n to" + one));

	}
}
