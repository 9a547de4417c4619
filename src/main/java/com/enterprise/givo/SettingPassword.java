/*
 * Runs a password-change screen that checks each field as the user leaves it. The old password is
 * checked on the server, the new one is checked locally for length and character mix, and the
 * confirmation must match the new one. Each listener sets a shared flag (status, statusnew,
 * statusconfirm) to 1 on a pass and 0 on a fail, and shows a tick or cross icon beside the field.
 * The confirm button reads those flags through validationnew, so CheckUser must have reported
 * success before ChangePswdAsync can run. On success the screen stores a star mask of the new
 * password and leaves.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPassword extends Fragment implements OnClickListener {

	Button cancel_btn, confirm_btn;
	LinearLayout parentLl;
	View rootView;
	EditText nameEt, newPassEt, confirmPassEt, oldPassET;
	TextView headerText;
	ImageView back_btn;
	ImageView incorrectPassIcon, backBtn, newPassImg, confirmPassImg, incorrectnewPassIcon;
	LinearLayout nameLl, passwordLL;
	/**
	 * Cleared when the arguments ask for the password section instead of the name section.
	 */
	boolean nameEditBoolean = true;
	Activity context;

	ConnectionDetector cd;
	ProgressDialog progressDialog;
	/**
	 * Each is true while its field's last check failed; the icon taps in onClick open the matching
	 * explanation dialog only while these are true.
	 */
	boolean dialogShow = false, dialogConfirm = false, dialogShownew = false;
	/**
	 * Written by validationnew: "1" means the field is filled but failed its check, and "0" means
	 * it is empty. onClick reads them in the order old, new, confirm to choose a dialog.
	 */
	String old = "", confirm = "", newpass = "";
	/**
	 * Each flag starts at 0, so the confirm button cannot pass until every field has been checked
	 * at least once in this view's life.
	 */
	private int status = 0, statusnew=0, statusconfirm=0;
	String errmsg = "";
	private String alphaNumeric = "AlphaNumeric";

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout holds both a name section and a password section; the argument check below
		// picks which one shows.
		rootView = inflater.inflate(R.layout.activity_change_name, container, false);
		context = getActivity();
		findView();
		onClick();
		// With the editPassword key, only the password section is visible; without it, the
		// layout's own visibility stays.
		if (getArguments().containsKey("editPassword")) {
			nameLl.setVisibility(View.GONE);
			passwordLL.setVisibility(View.VISIBLE);
			nameEditBoolean = false;
		}

		oldPassET.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Strips spaces as they are typed. Writing the stripped text back fires this
				// watcher again, but that pass finds no spaces and stops. The cursor goes to the
				// end because setText resets it: "ab c" becomes "abc" with the cursor at 3.
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					oldPassET.setText(result);
					oldPassET.setSelection(result.length());
				}

				// Clearing the field hides any old tick or cross.
				if (oldPassET.getText().toString().trim().length() == 0) {
					incorrectPassIcon.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		oldPassET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The server check runs only when focus leaves a non-empty field. status drops to
				// 0 first, so confirm stays blocked until CheckUser reports success.
				if (!hasFocus) {
					if (!TextUtils.isEmpty(oldPassET.getText().toString().trim())) {

						if (cd.isConnectingToInternet()) {
							status = 0;
							new CheckUser().execute();
						} else {

							Utils.showCustomToastInCenter(context, getString(R.string.networkCheck));
						}
					}

				}
			}
		});

		newPassEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				// Same space stripping as the old-password field.
				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					newPassEt.setText(result);
					newPassEt.setSelection(result.length());
				}

				if (newPassEt.getText().toString().trim().length() == 0) {
					newPassImg.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		newPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!TextUtils.isEmpty(newPassEt.getText().toString().trim())) {

						String result = newPassEt.getText().toString().trim();

						// A pass shows a tick, sets statusnew to 1 and turns the rule dialog off.
						// A failure shows a cross, sets statusnew to 0 and lets a tap on
						// newPassImg open the rule dialog.
						if (validateAlphaNumeric(result)) {
							if (!result.equals(result)) {
								newPassEt.setText(result);
								newPassEt.setSelection(result.length());

							}
							newPassImg.setVisibility(View.VISIBLE);
							Glide.with(getActivity()).load(R.drawable.tick).into(newPassImg);
							statusnew = 1;
							dialogShownew = false;
							setClickEvent(false);
						} else {
							newPassImg.setVisibility(View.VISIBLE);
							Utils.write("crosssss");
							Glide.with(getActivity()).load(R.drawable.cross).into(newPassImg);
							statusnew = 0;
							dialogShownew = true;
							setClickEvent(true);

						}
					}

				}
			}
		});
		confirmPassEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {

				String result = s.toString().replaceAll(" ", "");
				if (!s.toString().equals(result)) {
					confirmPassEt.setText(result);
					confirmPassEt.setSelection(result.length());
				}

				if (confirmPassEt.getText().toString().trim().length() == 0) {
					confirmPassImg.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});

		confirmPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

						// The trimmed new text is compared with the raw confirm text, and the
						// watchers already remove spaces. With "Passw0rd" in both fields, this
						// shows a tick and sets statusconfirm to 1; a mismatch shows a cross and
						// opens showinvalid at once.
						String result = confirmPassEt.getText().toString().trim();
						if (result.length() == 0) {
							confirmPassImg.setVisibility(View.INVISIBLE);
						} else if (!newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString())) {
							confirmPassImg.setVisibility(View.VISIBLE);
							Glide.with(getActivity()).load(R.drawable.cross).into(confirmPassImg);
							dialogConfirm = true;
							statusconfirm = 0;
							showinvalid();
							setClickEvent(false);

						} else {
							confirmPassImg.setVisibility(View.VISIBLE);
							Glide.with(getActivity()).load(R.drawable.tick).into(confirmPassImg);
							dialogConfirm = false;
							statusconfirm = 1;
							setClickEvent(true);
						}
					}
				}
			}
		});

		// Repeats the focus-loss check when the keyboard's Done action fires, so statusconfirm is
		// set even if focus never leaves the field.
		confirmPassEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					boolean skip = false;
					if (!skip) {
						if (!TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

							String result = confirmPassEt.getText().toString().trim();
							if (result.length() == 0) {
								confirmPassImg.setVisibility(View.INVISIBLE);
							} else if (!newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString())) {
								confirmPassImg.setVisibility(View.VISIBLE);
								statusconfirm = 0;
								Glide.with(getActivity()).load(R.drawable.cross).into(confirmPassImg);
								dialogConfirm = true;
								showinvalid();
								setClickEvent(false);

							} else {
								confirmPassImg.setVisibility(View.VISIBLE);
								statusconfirm = 1;
								Glide.with(getActivity()).load(R.drawable.tick).into(confirmPassImg);
								dialogConfirm = false;

								setClickEvent(true);
							}
						}

					}
				}

				// Not consuming the action lets the platform's default Done handling still run.
				return false;
			}
		});

		return rootView;
	}

	/**
	 * Written only by setClickEvent: true when the icon listener is removed, and false after a tap
	 * on the icon.
	 */
	private boolean ispasscorrect = false;

	/**
	 * With true, a tap on incorrectnewPassIcon opens the dialogue_pass dialog. With false, the
	 * icon's tap listener is removed. Either way this replaces whatever listener onClick() set on
	 * that view.
	 */
	private void setClickEvent(boolean boolval) {
		if (boolval) {
			incorrectnewPassIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ispasscorrect = false;
					add_to_cart_item(getActivity());
				}
			});

		} else {
			ispasscorrect = true;
			incorrectnewPassIcon.setOnClickListener(null);
		}
	}

	/**
	 * Routes these views to onClick(View), which switches on their ids; it must run after findView
	 * has filled the fields.
	 */
	private void onClick() {

		cancel_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
		parentLl.setOnClickListener(this);
		incorrectPassIcon.setOnClickListener(this);
		newPassImg.setOnClickListener(this);
		confirmPassImg.setOnClickListener(this);
	}

	/**
	 * Builds and shows a dialog from the dialogue_pass layout; its OK view only dismisses it. It
	 * is opened when the new password fails validateAlphaNumeric.
	 */
	public void add_to_cart_item(final Activity context) {

		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);

		dialog.setContentView(R.layout.dialogue_pass);
		TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.lldialogue);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * Must run after rootView is inflated. It also reads back_btn and header_text from the host
	 * activity, so the activity layout must contain those ids.
	 */
	private void findView() {
		cd = new ConnectionDetector(context);
		parentLl = (LinearLayout) rootView.findViewById(R.id.parentLl);
		confirm_btn = (Button) rootView.findViewById(R.id.confirm_btn);
		cancel_btn = (Button) rootView.findViewById(R.id.cancel_button);
		incorrectPassIcon = (ImageView) rootView.findViewById(R.id.incorrectPassIcon);
		// Uses the same id as confirmPassImg below, so both fields point to one ImageView.
		incorrectnewPassIcon = (ImageView) rootView.findViewById(R.id.confirmPassImg);
		newPassImg = (ImageView) rootView.findViewById(R.id.newPassImg);
		// The old-password icon stays hidden until the first server check shows it.
		incorrectPassIcon.setVisibility(View.GONE);
		back_btn = (ImageView) (getActivity().findViewById(R.id.back_btn));
		nameEt = (EditText) rootView.findViewById(R.id.nameEt);
		oldPassET = (EditText) rootView.findViewById(R.id.oldPassET);
		newPassEt = (EditText) rootView.findViewById(R.id.newPassEt);
		confirmPassEt = (EditText) rootView.findViewById(R.id.confirmPassEt);
		nameLl = (LinearLayout) rootView.findViewById(R.id.nameLl);
		passwordLL = (LinearLayout) rootView.findViewById(R.id.passwordLL);
		headerText = (TextView) (getActivity().findViewById(R.id.header_text));
		headerText.setText("Password");
		// This one ProgressDialog is shared by CheckUser and ChangePswdAsync.
		progressDialog = new ProgressDialog(getActivity());
		confirmPassImg = (ImageView) rootView.findViewById(R.id.confirmPassImg);

	}

	// At least 8 characters with a digit, an uppercase and a lowercase letter
	public boolean validateAlphaNumeric(String input) {

		boolean valid = false;
		// Each of the three scans below adds at most one to count, so it ends between 0 and 3, and
		// 3 means every character class is present.
		int count = 0;
		// Input shorter than 8 characters returns false without scanning.
		if (input.length() >= 8) {
			// Each loop breaks at its first match. "Passw0rd" gets 1 for '0', 1 for 'P' and 1 for
			// 'a', so count is 3 and the input is valid. "password1" reaches only 2.
			for (char num : input.toCharArray()) {
				if (Character.isDigit(num)) {
					count++;
					Utils.write("===isDigit==" + count);
					break;

				}
			}

			for (char num : input.toCharArray()) {
				if (Character.isLetter(num)) {
					if (Character.isUpperCase(num)) {
						count++;
						Utils.write("===isLetter==" + count);
						break;
					}

				}
			}

			for (char num : input.toCharArray()) {
				if (Character.isLetter(num)) {
					if (Character.isLowerCase(num)) {
						count++;
						Utils.write("===isLetter==" + count);
						break;
					}

				}
			}

			if (count >= 3) {
				valid = true;
			}
		}

		return valid;
	}

	@Override
	public void onClick(View v) {
		// Dispatches taps by view id for the listeners set in onClick().
		switch (v.getId()) {

		case R.id.incorrectPassIcon:
			Utils.hideSoftKeyboardOne(context);
			// The old-password dialog opens only after CheckUser has reported a non-success
			// status.
			if (dialogShow) {
				
				showold();
			}
			break;
			
		case R.id.confirmPassImg:
			
			Utils.hideSoftKeyboardOne(context);
			if (dialogConfirm) {
				showinvalid();
			}

		case R.id.newPassImg:
			Utils.hideSoftKeyboardOne(context);
			if (dialogShownew) {
				add_to_cart_item(getActivity());
			}
			break;

		case R.id.cancel_button:
			onBackPressed();
			break;

		case R.id.confirm_btn:
			// If every check passes, the update is posted when a connection exists. Otherwise the
			// first flagged field picks a dialog, and empty fields fall back to a toast of errmsg.
			if (validationnew()) {
				if (cd.isConnectingToInternet())
					new ChangePswdAsync().execute();
				else
					Utils.showCustomToastInCenter(context, getString(R.string.network_connection));
			} else {
				
				// Checked in screen order, so an old-password failure wins over new or confirm
				// failures.
				if (old.equalsIgnoreCase("1")) {
					
					Utils.write("show old======");
					showold();

				} else if (newpass.equalsIgnoreCase("1")) {
					
					Utils.write("show new======");
					add_to_cart_item(getActivity());

				} else if (confirm.equalsIgnoreCase("1")) {
					Utils.write("confirmpopup===");
					showinvalid();

				} else {
					Utils.showToast(getActivity(), errmsg);
				}
			}
			break;

		case R.id.back_btn:
			onBackPressed();
			break;

		}

	}

	/**
	 * Walks the fields in screen order and stops at the first problem, recording it in errmsg or
	 * old/newpass/confirm. It returns true only when all three fields are filled and all three
	 * flags are 1. For example, status 1 and statusnew 1, with "Passw0rd" in both new and confirm
	 * and statusconfirm 1, gives true.
	 */
	private boolean validationnew() {
		boolean validate = false;

		if (TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
			errmsg = getString(R.string.enterold);
			old = "0";

		} else if (status == 0) {
			Utils.write("Statusold====");
			old = "1";

		} else if (TextUtils.isEmpty(newPassEt.getText().toString().trim())) {
			errmsg = getString(R.string.enternew);
			newpass = "0";

		} else if (statusnew == 0) {
			newpass = "1";

		} 
		
		else if (TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {
			errmsg = getString(R.string.confirmNew);
			confirm = "0";

		} else if (statusconfirm == 0 || !newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString().trim())) {
			Utils.write("statusconfimr");
			confirm = "1";

		} else {

			validate = true;
		}
		return validate;
	}

	/**
	 * Checks in a different order (new, confirm, then old) and redraws the confirm icon with
	 * Picasso. Empty or unverified fields set errmsg; a mismatch opens showinvalid instead.
	 */
	private boolean validation() {
		boolean validate = false;

		if (TextUtils.isEmpty(newPassEt.getText().toString().trim())) {
			errmsg = getString(R.string.enternew);

		} else if (TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {
			errmsg = getString(R.string.confirmNew);

		} else if (!newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString())) {
			showinvalid();
			confirmPassImg.setVisibility(View.VISIBLE);
			Picasso.with(context).load(R.drawable.cross).into(confirmPassImg);
		} else {
			confirmPassImg.setVisibility(View.VISIBLE);
			Picasso.with(context).load(R.drawable.tick).into(confirmPassImg);

			if (TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
				errmsg = getString(R.string.emptyOldPassword);

			} else if (status == 0) {

				errmsg = getString(R.string.oldPassword);

			} else {
				validate = true;
			}
		}

		return validate;
	}

	/**
	 * Shows a title-less dialog with a transparent window. It reuses the username_dialog layout
	 * with the second title line hidden, and okTv dismisses it.
	 */
	public void showinvalid() {

		final Dialog builder = new Dialog(getActivity());

		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		builder.setContentView(R.layout.username_dialog);
		TextView okTv = (TextView) builder.findViewById(R.id.okTv);

		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		TextView titleTvsecond = (TextView) builder.findViewById(R.id.titleTvsecond);
		titleTvsecond.setVisibility(View.GONE);
		titleTv.setText("Password confirmation does not match new password");
		okTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * Uses the same layout as showinvalid, but here the llbtnOk container, not okTv, dismisses the
	 * dialog.
	 */
	public void showold() {

		final Dialog builder = new Dialog(getActivity());

		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		builder.setContentView(R.layout.username_dialog);
		LinearLayout llbtnOk = (LinearLayout) builder.findViewById(R.id.llbtnOk);

		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		TextView titleTvsecond = (TextView) builder.findViewById(R.id.titleTvsecond);
		titleTvsecond.setVisibility(View.GONE);

		titleTv.setText("Entered existing password was \n incorrect");
		llbtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * Uses the same layout again, this time keeping the second title line visible.
	 */
	public void toastcorrectpass() {

		final Dialog builder = new Dialog(getActivity());

		builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		builder.setContentView(R.layout.username_dialog);
		TextView okTv = (TextView) builder.findViewById(R.id.okTv);

		TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
		titleTv.setText("Please enter correct old password.");
		okTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();

			}
		});
		builder.show();
	}

	/**
	 * Posts the saved userid and the trimmed old password to MATCHDONORPASSWORD. While the request
	 * runs, a non-cancelable progress dialog and the check_user GIF in the icon are shown.
	 */
	private class CheckUser extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loadinMsg));
			progressDialog.show();
			incorrectPassIcon.setVisibility(View.VISIBLE);
			Glide.with(context).load(R.drawable.check_user).asGif().into(incorrectPassIcon);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));

			nameValuePair.add(new BasicNameValuePair("password", oldPassET.getText().toString().trim()));

			return SimpleHTTPConnection.sendByPOST(URL.MATCHDONORPASSWORD, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("ResultLogin" + result);
			// On this connection error only a toast is shown. status keeps the 0 set before
			// execute, so confirm stays blocked.
			if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
				Utils.showToast(context, "Request failed. Please try again later.");
			} else

				try {

					JSONObject response = new JSONObject(result);
					String status12 = response.getString("status");

					// Only a "success" status (any case) sets status to 1. Any other status shows
					// a cross and sets dialogShow, so a tap on the icon opens showold.
					if (status12.equalsIgnoreCase("success")) {

						Utils.write("sssuccesss");

						Picasso.with(context).load(R.drawable.tick).into(incorrectPassIcon);
						status = 1;
						dialogShow = false;

					} else {
						Utils.write("imggg===" + incorrectPassIcon.getDrawable());
						Utils.write("failed");
						Picasso.with(context).load(R.drawable.cross).into(incorrectPassIcon);
						status = 0;
						dialogShow = true;
						status = 0;
					}

				} catch (JSONException e) {
					// Unparseable JSON shows a cross but leaves status and dialogShow as they
					// were.
					e.printStackTrace();
					Picasso.with(context).load(R.drawable.cross).into(incorrectPassIcon);

				}

			// Runs after every branch, so the progress dialog from onPreExecute is always
			// dismissed.
			if (progressDialog.isShowing()) {

				progressDialog.dismiss();
			}

		}

	}

	/**
	 * Posts the saved userid and the confirm field as new_password to UPDATEPASSWORD. When
	 * validationnew has passed, the confirm text equals the new text.
	 */
	private class ChangePswdAsync extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCancelable(false);
			progressDialog.setMessage(getString(R.string.loadinMsg));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));

			nameValuePair.add(new BasicNameValuePair("new_password", confirmPassEt.getText().toString().trim()));
			Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.UPDATEPASSWORD);

			return SimpleHTTPConnection.sendByPOST(URL.UPDATEPASSWORD, nameValuePair);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.write("result+login" + result);

			try {

				JSONObject response = new JSONObject(result);

				// getString throws if either key is missing. The catch below then skips the
				// success branch, and the screen stays open.
				String message = response.getString("message");

				String status123 = response.getString("status");
				if ("success".equalsIgnoreCase(status123)) {
					// Only a mask as long as the password is kept, as Login does.
					Utils.savePreferences(context, "PASSWORD", confirmPassEt.getText().toString().trim().replaceAll(".", "*"));
					// The static passtext field gets the same mask the preferences get.
					GeneralInformationFragment.passtext = confirmPassEt.getText().toString().trim().replaceAll(".", "*");
					onBackPressed();
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			// Runs whether or not parsing succeeded, so the progress dialog never stays up.
			progressDialog.dismiss();
		}
	}

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);

	}

	/**
	 * Pops this fragment when the back stack has an entry; otherwise it finishes the host
	 * activity.
	 */
	public void onBackPressed() {
		if (getFragmentManager().getBackStackEntryCount() == 0)
			getActivity().finish();
		else
			getFragmentManager().popBackStack();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

}
