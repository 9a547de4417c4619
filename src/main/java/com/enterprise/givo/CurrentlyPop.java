/*
 * Popup screen with an invite button and a cancel label; cancel closes the activity, and invite
 * programmatically clicks the searchL1 layout looked up in this activity's own views.
 */
package com.enterprise.givo;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CurrentlyPop extends FragmentActivity implements View.OnClickListener {

	Button invitefrnd;
	Main_Search_Charity popup_call;
	TextView cancel;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.currently_popup);
		context = this;
		invitefrnd = (Button) findViewById(R.id.invitefrnd);
		popup_call = new Main_Search_Charity();
		cancel = (TextView) findViewById(R.id.cancel);
		invitefrnd.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Chooses the action by the clicked view's id; other ids are ignored.
		switch (v.getId()) {
		case R.id.invitefrnd:
            ((LinearLayout) findViewById(R.id.searchL1)).performClick();

			break;
		case R.id.cancel:
		  finish();
			
			break;
		}
		
	}

}
