/*
 * Runs a change-password screen as a support Fragment that checks three password fields and then
 * submits the new password to a server. The old password is verified remotely by CheckUser
 * whenever its field loses focus. The new password is checked locally by validateAlphaNumeric, and
 * the confirmation is compared with the new password. The result of each check is stored in
 * boolean fields (checkOld, checkNew, dialogConfirm) and shown as a tick or cross icon beside the
 * field. The confirm button runs validationnew over those flags in order, and only when all of
 * them pass and a network is available does ChangePswdAsync post the update. Both background tasks
 * share one ProgressDialog, and a successful update stores a masked copy of the password and
 * leaves the screen.
 */
package com.enterprise.givo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class SettingPasswordNew extends Fragment implements View.OnClickListener {
    LinearLayout parentLl;
    EditText nameEt;
    EditText oldPassET;
    EditText newPassEt;
    EditText confirmPassEt;
    ImageView backBtn;
    Button confirm_btn;
    Button cancel_btn;
    TextView headerText;
    Activity context;
    ProgressDialog progressDialog;
    LinearLayout nameLl;
    LinearLayout passwordLL;
    /**
     * Defaults to name-editing mode and is set false once the arguments ask for password editing.
     */
    boolean nameEditBoolean = true;
    /**
     * Set true once the server rejects the old password, so that tapping its cross icon can reopen
     * the "incorrect password" dialog.
     */
    boolean dialogShow = false;
    /**
     * True only while the confirmation field matches the new password; validationnew and the
     * confirmPassImg tap both read it.
     */
    boolean dialogConfirm = false;
    /**
     * True while the new password fails validateAlphaNumeric, so that tapping its cross icon
     * reopens the rules dialog.
     */
    boolean dialogShownew = false;
    ConnectionDetector cd;
    /**
     * Set true only by a successful CheckUser response; callers reset it to false before starting
     * a new check.
     */
    boolean checkOld = false;
    /**
     * Holds the most recent validation message shown as a toast by validationnew.
     */
    String errmsg = "";
    View rootView;
    private String alphaNumeric = "AlphaNumeric";
    /**
     * Set by the new-password focus listener: true when the text passes validateAlphaNumeric,
     * false otherwise.
     */
    private boolean checkNew = false;
    private boolean ispasscorrect;

    ImageView back_btn;
    ImageView incorrectPassIcon;
    ImageView confirmPassImg;
    ImageView newPassImg;
    ImageView incorrectnewPassIcon;




    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds both a name section and a password section, and the arguments
        // decide which of them is visible.
        rootView = inflater.inflate(R.layout.activity_change_name, container, false);
        // Must be assigned before findView, because findView builds the ConnectionDetector from
        // this context.
        context = getActivity();
        // Views must be looked up before onClick() attaches listeners to them, or every listener
        // call would hit null fields.
        findView();
        onClick();
        // getArguments() is dereferenced directly, so this fragment must always be created with an
        // arguments Bundle. The presence of the "editPassword" key alone switches the screen to
        // password mode.
        if (getArguments().containsKey("editPassword")) {
            nameLl.setVisibility(View.GONE);
            passwordLL.setVisibility(View.VISIBLE);
            nameEditBoolean = false;
        }



        oldPassET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }



            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String TempStr = s.toString();
                // Strips every space, so a password can never contain one; for example, typing "ab
                // c" leaves "abc" with the cursor at 3.
                String str = TempStr.replaceAll(" ", "");
                if (!s.toString().equals(str)) {
                    // setText fires this watcher again, but on the second pass the text has no
                    // spaces, so the comparison fails and the recursion stops.
                    oldPassET.setText(str);
                    oldPassET.setSelection(str.length());
                }

                // Hides the verification icon whenever the field is emptied, so a stale tick or
                // cross is never left beside blank input.
                if (oldPassET.getText().toString().trim().length() == 0) {
                    incorrectPassIcon.setVisibility(View.INVISIBLE);
            }


            }

        });


        oldPassET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View v, boolean hasFocus) {
                   // Verification happens only when focus leaves a non-empty field, which avoids
                   // one request per keystroke.
                   if (!hasFocus && !TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
                       if (cd.isConnectingToInternet()) {
                           // Cleared before the request so the old password counts as unverified
                           // until the new response arrives.
                           checkOld = false;
                           new CheckUser().execute();

                       } else {
                           Utils.showCustomToastInCenter(context,
                               getString(R.string.networkCheck));
                       }
                   }
               }
           });


        newPassEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }



            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String TempStr = s.toString();
                // Applies the same space stripping as the old-password watcher, including the
                // single re-entry caused by setText.
                String str = TempStr.replaceAll(" ", "");
                if (!s.toString().equals(str)) {
                    newPassEt.setText(str);
                    newPassEt.setSelection(str.length());
                }

                if (newPassEt.getText().toString().trim().length() == 0) {
                    newPassImg.setVisibility(View.INVISIBLE);
                }


            }

        });


        newPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The new password is validated locally when focus leaves the field, and nothing
                // is sent to the server.
                if (!hasFocus && !TextUtils.isEmpty(newPassEt.getText().toString().trim())) {

                    String value = newPassEt.getText().toString().trim();

                    if (validateAlphaNumeric(value)) {
                        if (!value.equals(value)) {
                            newPassEt.setText(value);
                            newPassEt.setSelection(value.length());
                        }


                        // On a valid password the tick is shown, the rules dialog is disabled and
                        // the shared icon returns to the fragment's own click handler.
                        newPassImg.setVisibility(View.VISIBLE);

                        Glide.with(getActivity())
                                .load(R.drawable.tick)
                                .into(newPassImg);

                        checkNew = true;
                        dialogShownew=false;
                        setClickEvent(false);


                   } else {
                        // On an invalid password the cross is shown, checkNew blocks submission
                        // and setClickEvent(true) installs the wrapping listener.
                        newPassImg.setVisibility(View.VISIBLE);
                        Utils.write("crosssss");

                        Glide.with(getActivity())
                                .load(R.drawable.cross)
                                .into(newPassImg);


                        checkNew = false;
                        dialogShownew=true;
                       setClickEvent(true);

                    }

                }
            }
        });


        confirmPassEt.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }



            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String TempStr = s.toString();
                // Confirmation text is stripped of spaces the same way, so it compares fairly with
                // the new password.
                String str = TempStr.replaceAll(" ", "");
                if (!s.toString().equals(str)) {
                    confirmPassEt.setText(str);
                    confirmPassEt.setSelection(str.length());
                }

                if (confirmPassEt.getText().toString().trim().length() == 0) {
                    confirmPassImg.setVisibility(View.INVISIBLE);
                }


            }

        });


        confirmPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Compares the confirmation with the new password on focus loss. A mismatch
                // immediately opens the mismatch dialog and clears dialogConfirm.
                if (!hasFocus && !TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

                    String value = confirmPassEt.getText().toString().trim();

                    if (value.length() == 0) {
                        confirmPassImg.setVisibility(View.INVISIBLE);

                    } else if (!newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString())) {
                        confirmPassImg.setVisibility(View.VISIBLE);
                        Glide.with(getActivity())
                                .load(R.drawable.cross)
                                .into(confirmPassImg);

                        // Keeps dialogConfirm false so that validationnew refuses submission until
                        // the two fields agree.
                        dialogConfirm = false;
                        showinvalid();
                        setClickEvent(false);

                    } else {
                        confirmPassImg.setVisibility(View.VISIBLE);

                        Glide.with(getActivity())
                                .load(R.drawable.tick)
                                .into(confirmPassImg);
                        // A match sets dialogConfirm, which is the last flag validationnew needs
                        // before it returns true.
                        dialogConfirm = true;
                        setClickEvent(true);

                    }


                }
            }
        });


        // Repeats the focus-loss comparison when the keyboard's Done action is pressed, so the
        // match is checked even if focus never moves.
        confirmPassEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!handled && !TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

                        String value = confirmPassEt.getText().toString().trim();

                        if (value.length() == 0) {
                            confirmPassImg.setVisibility(View.INVISIBLE);

                        } else if (!newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString())) {
                            confirmPassImg.setVisibility(View.VISIBLE);
                            Glide.with(getActivity())
                                    .load(R.drawable.cross)
                                    .into(confirmPassImg);

                            dialogConfirm = false;
                            showinvalid();
                            setClickEvent(false);

                        } else {
                            confirmPassImg.setVisibility(View.VISIBLE);

                            Glide.with(getActivity())
                                    .load(R.drawable.tick)
                                    .into(confirmPassImg);
                            dialogConfirm = true;
                            setClickEvent(true);

                        }


                    }
                }


                // Returning false leaves the IME free to do its default handling of the action
                // after this check has run.
                return false;
            }
        });


        return rootView;
    }


    /**
     * Swaps the click listener of incorrectnewPassIcon, which is the same view as confirmPassImg.
     * With flag true, a wrapper sets ispasscorrect to false and then delegates to onClick. With
     * flag false, ispasscorrect is set to true and the fragment itself becomes the listener.
     */
    private void setClickEvent(boolean flag) {
        if(flag){
            incorrectnewPassIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ispasscorrect = false;
                    SettingPasswordNew.this.onClick(v);
                }
            });
        }else {
            ispasscorrect = true;
            incorrectnewPassIcon.setOnClickListener(this);

        }
    }

    /**
     * Routes the buttons, the parent layout and all three status icons to onClick(View), where a
     * switch on the view id picks the action.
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
     * Shows the dialogue_pass dialog, which closes only through its OK control. It is shown when
     * the new password fails validateAlphaNumeric, either from validationnew or from a tap on
     * newPassImg.
     */
    public void add_to_cart_item(Activity context) {


        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialogue_pass);

        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        LinearLayout lldialogue = (LinearLayout) dialog.findViewById(R.id.lldialogue);

        btnOk.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
        dialog.show();


    }


    private void findView() {
        cd=new ConnectionDetector(context);
        parentLl = (LinearLayout) rootView.findViewById(R.id.parentLl);
        confirm_btn = (Button) rootView.findViewById(R.id.confirm_btn);
        cancel_btn = (Button) rootView.findViewById(R.id.cancel_button);
        incorrectPassIcon = (ImageView) rootView.findViewById(R.id.incorrectPassIcon);
        // Looks up the confirmPassImg id, so incorrectnewPassIcon and confirmPassImg refer to one
        // view, and setClickEvent changes that icon's listener.
        incorrectnewPassIcon = (ImageView) rootView.findViewById(R.id.confirmPassImg);
        newPassImg = (ImageView) rootView.findViewById(R.id.newPassImg);
        // The old-password icon starts hidden and becomes visible only once CheckUser begins a
        // request.
        incorrectPassIcon.setVisibility(View.GONE);
        // back_btn and headerText come from the host activity's layout, not from this fragment, so
        // the activity must contain those ids.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        nameEt = (EditText) rootView.findViewById(R.id.nameEt);
        oldPassET = (EditText) rootView.findViewById(R.id.oldPassET);
        newPassEt = (EditText) rootView.findViewById(R.id.newPassEt);
        confirmPassEt = (EditText) rootView.findViewById(R.id.confirmPassEt);
        nameLl = (LinearLayout) rootView.findViewById(R.id.nameLl);
        passwordLL = (LinearLayout) rootView.findViewById(R.id.passwordLL);
        headerText = (TextView) getActivity().findViewById(R.id.header_text);

        headerText.setText("Password");

        // A single ProgressDialog is shared by CheckUser and ChangePswdAsync, and each task shows
        // it in onPreExecute.
        progressDialog = new ProgressDialog(getActivity());

        confirmPassImg = (ImageView) rootView.findViewById(R.id.confirmPassImg);



    }

    // Valid when at least 8 characters long and containing a digit, an uppercase and a lowercase letter.
    public boolean validateAlphaNumeric(String stringToValidate) {
        // Texts shorter than 8 characters skip the loops and return false. For example, "Abc1"
        // fails on length alone.
        boolean changePassword = false;
        if(stringToValidate.length()>=8) {
            int numberCount = 0;
            int uppercaseCount = 0;
            int lowercaseCount = 0;
            // Each loop breaks at its first match, so each count is either 0 or 1, and reaching a
            // sum of 3 means all three character classes are present.
            for(char ch : stringToValidate.toCharArray()) {
                if (Character.isDigit(ch)) {
                    numberCount++;
                    Utils.write("==="+"isDigit" + ch + "=="+numberCount);
                    break;
                }
            }
            for (char ch : stringToValidate.toCharArray()) {
                if (Character.isLetter(ch)) {

                    if (Character.isUpperCase(ch)) {
                        uppercaseCount++;
                        Utils.write("===" + "isLetter" + ch + "==" + (numberCount + uppercaseCount));
                        break;
                    }
                }
            }
            for (char ch : stringToValidate.toCharArray()) {
                if (Character.isLetter(ch)) {

                    if (Character.isLowerCase(ch)) {
                        lowercaseCount++;
                        Utils.write("===" +  "isLetter" + ch + "==" + (numberCount + uppercaseCount + lowercaseCount));
                        break;
                    }
                }
            }
            // Worked example: "Abcdefg1" gives 1+1+1=3 and passes, while "abcdefgh1" has no
            // uppercase letter, gives 2 and fails.
            if (numberCount + uppercaseCount + lowercaseCount >= 3) {

                changePassword = true;
            }
        }

        return changePassword;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                onBackPressed();
                break;
            case R.id.confirm_btn:

                 // If the old-password field still has focus, its focus listener has not run yet,
                 // so this tap only starts the verification and does not submit.
                 if (oldPassET.hasFocus()) {
                    checkOld = false;
                     new CheckUser().execute();
                }

                else if (validationnew()) {
                     // Submission needs both validationnew passing and a live connection, and
                     // ChangePswdAsync is started only when both hold.
                     if (cd.isConnectingToInternet()) {
                         new ChangePswdAsync().execute();

                     } else
                         Utils.showCustomToastInCenter(context,
                                 getString(R.string.network_connection));
                }
                break;

            case R.id.back_btn:
                onBackPressed();

         break;
            // The old-password dialog reopens only after a failed server check has set dialogShow.
            case R.id.incorrectPassIcon:
                Utils.hideSoftKeyboardOne(context);
                if (dialogShow) {
                    showold();
                }
               break;

            // Tapping the confirmation icon reopens the mismatch dialog only while the fields
            // disagree.
            case R.id.confirmPassImg:
                Utils.hideSoftKeyboardOne(context);
                if (!dialogConfirm) {
                    showinvalid();
                }
                break;
            case R.id.newPassImg:
                Utils.hideSoftKeyboardOne(context);
                if (dialogShownew) {
                    add_to_cart_item(getActivity());
                }
                 break;

            default:
               break;
        }
    }


    /**
     * Checks the fields in order and stops at the first failure, showing a toast or dialog for it.
     * Only the final branch returns true. If the old password is not yet verified, this starts
     * CheckUser and returns false, so the user must tap confirm again after the response arrives.
     */
    private boolean validationnew() {
        boolean isValid = false;
         if (TextUtils.isEmpty(oldPassET.getText().toString().trim())) {
             errmsg = getString(R.string.enterold);
             Utils.showCustomToastInCenter(context, errmsg);
             Utils.write("=================OldPass");

         } else if (!checkOld) {
             // The request runs asynchronously, so even a successful check cannot make this call
             // return true.
             new CheckUser().execute();
         }
        else if (TextUtils.isEmpty(newPassEt.getText().toString().trim())) {
             errmsg = getString(R.string.enternew);
             Utils.showCustomToastInCenter(context, errmsg);
             Utils.write("=================newPassEt");

         }
        else if (!checkNew) {

             add_to_cart_item(context);

         }
        else if (TextUtils.isEmpty(confirmPassEt.getText().toString().trim())) {

            errmsg = getString(R.string.confirmNew);
            Utils.showCustomToastInCenter(context, errmsg);
            Utils.write("=================newPassEt");

        }

        else if (!dialogConfirm || !newPassEt.getText().toString().trim().equals(confirmPassEt.getText().toString().trim())) {
            showinvalid();

        }


         else

         {
             isValid = true;
         }

        return isValid;
    }

    /**
     * Builds a title-less dialog on a transparent window background from username_dialog. The
     * second title line is hidden, and the okTv text dismisses the dialog.
     */
    public void showinvalid() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.username_dialog);
        TextView okTv = (TextView) dialog.findViewById(R.id.okTv);
        TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        TextView titleTvsecond = (TextView) dialog.findViewById(R.id.titleTvsecond);
        titleTvsecond.setVisibility(View.GONE);
        titleTv.setText("Password confirmation does not match new password");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same username_dialog layout as showinvalid, but the whole llbtnOk container closes
     * the dialog, and the title reports a wrong existing password.
     */
    public void showold() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.username_dialog);
        LinearLayout llbtnOk = (LinearLayout) dialog.findViewById(R.id.llbtnOk);
        TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
        TextView titleTvsecond = (TextView) dialog.findViewById(R.id.titleTvsecond);
        titleTvsecond.setVisibility(View.GONE);
        titleTv.setText("Entered existing password was \n incorrect");
        llbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }



    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }


    /**
     * Closes the screen by popping this fragment when the back stack has entries, or by finishing
     * the activity when the stack is empty.
     */
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 0) {

            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class ChangePswdAsync extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loadinMsg));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... aurl) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Sends the user id saved in preferences (or "" when none is saved) together with the
            // trimmed confirmation text as the new password.
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            nameValuePairs.add(new BasicNameValuePair("new_password", confirmPassEt.getText().toString().trim()));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.UPDATEPASSWORD);
            String Result = SimpleHTTPConnection.sendByPOST(URL.UPDATEPASSWORD, nameValuePairs);
            return Result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("result+login" + result);

            try {
                // A response that is not valid JSON, or that lacks "message" or "status", throws
                // here and is caught below, leaving the user on the screen.
                JSONObject jobj = new JSONObject(result);
                String message = jobj.getString("message");
                // Only a "success" status (compared case-insensitively) saves the masked password
                // and closes the screen. Any other status only dismisses the progress dialog.
                if ("success".equalsIgnoreCase(jobj.getString("status"))) {


                    // Only a mask as long as the password is kept, as Login does.
                    Utils.savePreferences(context, "PASSWORD", confirmPassEt.getText().toString().trim().replaceAll(".", "*"));
                    // replaceAll with the regex "." turns each character into an asterisk, so
                    // "Abcdefg1" becomes "********" and only the length survives. The static field
                    // lets GeneralInformationFragment show the same mask.
                    GeneralInformationFragment.passtext =  confirmPassEt.getText().toString().trim().replaceAll(".", "*");
                    onBackPressed();


                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dismissal runs after the try/catch, so the dialog closes on every parsed response
            // and on every parse failure.
            progressDialog.dismiss();
        }
    }

    private class CheckUser extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.loadinMsg));
            progressDialog.show();

            // Shows the check_user animated GIF in the status icon while the request runs;
            // onPostExecute replaces it with a tick or cross.
            incorrectPassIcon.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(R.drawable.check_user)
                    .asGif()
                    .into(incorrectPassIcon);
        }

        @Override
        protected String doInBackground(String... aurl) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            // The old password is sent trimmed, and spaces are already removed by the field's
            // watcher.
            nameValuePair.add(new BasicNameValuePair("password", oldPassET.getText().toString().trim()));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK");
            String Result = SimpleHTTPConnection.sendByPOST(URL.MATCHDONORPASSWORD, nameValuePair);

            return Result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // An exact match with this error text (ignoring case) is treated as a transport
            // failure, so the old password stays unverified and no icon is changed.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(context, "Request failed. Please try again later.");
                checkOld = false;
            } else {
                try {
                    JSONObject jobj = new JSONObject(result);
                    String status = jobj.getString("status");
                    // On success the tick is shown, checkOld is set and focus moves to the
                    // new-password field. That focus change fires no listener on this field,
                    // because focus has already left it.
                    if (status.equalsIgnoreCase("success")) {
                        Utils.write("sssuccesss");
                        Picasso.with(context)
                                .load(R.drawable.tick)
                                .into(incorrectPassIcon);
                        checkOld = true;
                        newPassEt.requestFocus();


                    } else {
                        Utils.write("imggg===" + incorrectPassIcon.getDrawable());

                        Utils.write("failed");
                        Picasso.with(context)
                                .load(R.drawable.cross)
                                .into(incorrectPassIcon);


                        // A rejected password records the failure for icon taps and opens the
                        // dialog right away.
                        checkOld = false;
                        dialogShow = true;
                        showold();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that cannot be parsed shows the cross without changing checkOld
                    // or opening the dialog.
                    Picasso.with(context)
                            .load(R.drawable.cross)
                            .into(incorrectPassIcon);
                }
            }

            // The isShowing guard keeps this dismissal from acting on a dialog that is no longer
            // shown.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
