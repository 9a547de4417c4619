/*
 * Lets the user edit either their full name or their username, choosing the mode from the
 * "message" argument ("name" or "username") and setting the shared header text and input hint to
 * match. In username mode, a text watcher strips spaces and resets the availability flag. The
 * keyboard Done action or a tap on the background layout then runs CheckUser, which asks the
 * server whether the name is free and shows a tick or cross icon. Confirm validates the input and
 * posts it through FullNameAsynctask or CheckusernameAsynctask. On a success reply the new value
 * is stored in preferences and in static fields of GeneralInformationFragment, and the fragment
 * pops itself off the back stack. All three tasks share one non-cancelable progress dialog, shown
 * before each request and dismissed after the reply.
 */
package com.enterprise.givo;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import common.ConnectionDetector;
import common.SimpleHTTPConnection;
import common.SoftKeyboard;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingNameEnter extends Fragment implements View.OnClickListener {
    LinearLayout login_button, parent;
    Button cancel, confirm;
    /**
     * name holds the mode argument read in onCreateView; errmsg holds the last validation message,
     * where an empty string means a dialog has already told the user and no toast should follow.
     */
    String msg, errmsg, name;
    EditText editsearch;
    ImageView back_btn;
    ImageView usernameimage;
    InputMethodManager im;
    TextView header_text;
    HomeActivity homeActivity;
    SoftKeyboard softKeyboard;
    ProgressDialog dialog;
    ConnectionDetector cd;
    // Username availability: -1 unchecked, 0 taken, 1 available
    private int status = -1;

    /**
     * Set to the trimmed text only when afterTextChanged has just removed spaces; otherwise it
     * keeps its last value.
     */
    String user_name = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.generalname, container, false);

        // homeActivity stays null when another activity hosts this fragment, which is why the
        // Confirm branches check it before clearing is_profile_loaded.
        if (getActivity() instanceof HomeActivity) homeActivity = (HomeActivity) getActivity();
        // header_text and back_btn belong to the host activity's layout, not this fragment's, so
        // the header is shared with other screens and this fragment replaces the back button's
        // click listener.
        header_text = (TextView) getActivity().findViewById(R.id.header_text);
        LinearLayout parent = (LinearLayout) view.findViewById(R.id.parent);

        im = (InputMethodManager) getActivity().getSystemService(
                getActivity().INPUT_METHOD_SERVICE);

        login_button = (LinearLayout) view.findViewById(R.id.loginhere);
        confirm = (Button) view.findViewById(R.id.Confirmbutton);
        cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);
        usernameimage = (ImageView) view.findViewById(R.id.usernameimage);
        editsearch = (EditText) view.findViewById(R.id.editsearch);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);

        // The fragment must be created with arguments holding "message"; name is compared below
        // without a null check, and any value other than "name" or "username" leaves header and
        // hint unchanged and makes Confirm do nothing.
        name = getArguments().getString("message");

        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");

        cd = new ConnectionDetector(getActivity());
        // Non-cancelable so the user cannot dismiss the wait dialog with back or an outside tap
        // while a request runs; each task dismisses it in onPostExecute.
        dialog.setCancelable(false);

        confirm.setOnClickListener(this);
        login_button.setOnClickListener(this);
        parent.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        usernameimage.setOnClickListener(this);

        if (name.equalsIgnoreCase("name")) {
            header_text.setText("Name");
            editsearch.setHint("Enter New Name");
        } else if (name.equalsIgnoreCase("username")) {
            header_text.setText("Username");
            editsearch.setHint("Enter New Username");

            // Attached only in username mode, so full names keep their spaces and have no
            // availability state.
            editsearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Any edit makes an earlier availability result stale, so status returns to
                    // unchecked until CheckUser answers for the new text.
                    status = -1;

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Usernames may not contain spaces
                    String result = s.toString().replaceAll(" ", "");
                    // Example: typing "jo hn" gives result "john"; setText fires this watcher
                    // again, where the text now matches and nothing is set, so the loop stops
                    // after one extra pass, and the cursor is put back at the end, position 4.
                    if (!s.toString().equals(result)) {
                        editsearch.setText(result);
                        user_name = editsearch.getText().toString().trim();
                        editsearch.setSelection(result.length());
                    }
                    // Clearing the field hides the tick or cross left by an earlier check.
                    if (editsearch.getText().toString().trim().length()==0){
                        usernameimage.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }

        editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the value of EditorInfo.IME_ACTION_DONE; returning false leaves the action
                // to the default handling as well, and empty input sends no request.
                if (actionId == 6) {
                    if (!TextUtils.isEmpty(editsearch.getText().toString().trim())) {
                        if (cd.isConnectingToInternet()) {
                            new CheckUser().execute();

                        } else {
                            Utils.showToast(getActivity(), "No network connection.");
                        }
                    }
                }
                return false;
            }
        });
        return view;

    }

    /**
     * Used in username mode. Empty input sets a toast message; a status of 0 (server said taken)
     * shows the dialog instead and blanks errmsg so callers skip the toast. Status -1, meaning not
     * yet checked or the check failed, passes just like 1.
     */
    public boolean validation() {
        boolean verify = false;
        if (TextUtils.isEmpty(editsearch.getText().toString().trim())) {
            errmsg = "Please enter the username.";
        } else if (status == 0) {
            showusernamedialog();
            errmsg = "";
        } else {
            verify = true;
        }

        return verify;
    }

    /**
     * Name-mode check: it only rejects input that is empty after trimming.
     */
    public boolean valid() {
        boolean verify = false;
        if (TextUtils.isEmpty(editsearch.getText().toString().trim())) {
            errmsg = "Please enter the name.";
        } else {
            verify = true;
        }

        return verify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the background layout acts as a blur: in username mode it validates and
            // then reruns the availability check; in any other mode it only hides the keyboard.
            case R.id.parent:
                Utils.hideSoftKeyboardOne(getActivity());
                if (name.equalsIgnoreCase("username")) {
                    if (validation()) {
                        if (cd.isConnectingToInternet()) {
                            new CheckUser().execute();

                        } else {
                            Utils.showToast(getActivity(), "No network connection.");
                        }
                    } else {
                        // errmsg is empty when validation() already showed the taken-username
                        // dialog.
                        if (!errmsg.equalsIgnoreCase("")) {
                            Utils.showToast(getActivity(), errmsg);
                        }
                    }
                } else {
                    Utils.hideSoftKeyboardOne(getActivity());
                }
                break;
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.Confirmbutton:
                Utils.hideSoftKeyboard(getActivity(), login_button);
                if (name.equalsIgnoreCase("name")) {
                    if (valid()) {
                        if (cd.isConnectingToInternet()) {
                            // is_profile_loaded is cleared before the request is sent, so it stays
                            // false even when the request later fails.
                            if (homeActivity != null) homeActivity.is_profile_loaded = false;
                            new FullNameAsynctask().execute();
                        } else {
                            Utils.showToast(getActivity(), "No network connection.");
                        }
                    } else {
                        Utils.showToast(getActivity(), errmsg);
                    }
                } else if (name.equalsIgnoreCase("username")) {
                    header_text.setText("Username");
                    editsearch.setHint("Enter New Username");
                    if (validation()) {
                        if (cd.isConnectingToInternet()) {
                            if (homeActivity != null) homeActivity.is_profile_loaded = false;
                            // Sends the new username together with the saved userid; the server's
                            // reply decides whether it is stored locally.
                            new CheckusernameAsynctask().execute();
                        } else {
                            Utils.showToast(getActivity(), "No network connection.");
                        }
                    } else {
                        if (!errmsg.equalsIgnoreCase("")) {
                            Utils.showToast(getActivity(), errmsg);
                        }
                    }
                }
                break;
            case R.id.back_btn:
                Utils.hideSoftKeyboardOne(getActivity());
                onBackPressed();
                break;

            // Runs the availability check without calling validation(), so only empty input is
            // filtered out here.
            case R.id.mainLayout:
                Utils.hideSoftKeyboardOne(getActivity());
                if (!TextUtils.isEmpty(editsearch.getText().toString().trim())) {
                    if (cd.isConnectingToInternet()) {
                        new CheckUser().execute();

                    } else {
                        Utils.showToast(getActivity(), "No network connection.");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the same username_dialog layout as showusernamedialog, but wires its dismiss action to
     * the okTv text view instead of the llbtnOk layout.
     */
    public void showinvalid() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.username_dialog);

        TextView btnOk = (TextView) builder.findViewById(R.id.okTv);
        TextView tvTitle = (TextView) builder.findViewById(R.id.titleTv);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Pops the top entry of the host activity's fragment back stack; the tasks call this after a
     * successful save to leave this screen.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Shown when validation() meets status 0 and when the cross icon is tapped after a taken
     * result; the dialog's llbtnOk only dismisses it.
     */
    public void showusernamedialog() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.username_dialog);
        LinearLayout llbtnOk = (LinearLayout) builder.findViewById(R.id.llbtnOk);

        llbtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.show();
    }

    private class CheckusernameAsynctask extends AsyncTask<String, Void, String> {
        /**
         * The text is read when the task is constructed on the UI thread, so doInBackground sends
         * that snapshot rather than touching the view from the worker thread.
         */
        String username = editsearch.getText().toString().trim();

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("username", username));
            // userid comes from saved preferences and defaults to an empty string when none is
            // stored.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.SETUSERNAME);
            return SimpleHTTPConnection.sendByPOST(URL.SETUSERNAME, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // This exact string is treated as the connection failure value; any other reply is
            // parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try " +
                        "again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    // The value is discarded, but getString throws JSONException when "message" is
                    // absent, so a reply without it is treated like unparsable JSON and nothing is
                    // saved.
                    obj.getString("message");

                    // Only a "success" status, in any letter case, saves; another status leaves
                    // the screen open with no message shown.
                    if (STATUS.equalsIgnoreCase("success")) {
                        // The static field receives the untrimmed text while the preference gets
                        // the trimmed one.
                        GeneralInformationFragment.usernametext = editsearch.getText().toString();
                        Utils.savePreferences(getActivity(), "username", editsearch.getText().toString().trim());
                        onBackPressed();
                        Utils.write("name" + getArguments().getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached after the error toast, a handled reply or a caught JSONException, so the
            // shared wait dialog closes on all those paths.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private class FullNameAsynctask extends AsyncTask<String, Void, String> {
        /**
         * Snapshot of the trimmed name taken when the task is created, as in
         * CheckusernameAsynctask.
         */
        String fullname = editsearch.getText().toString().trim();

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("fullname", fullname));
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getActivity(), "userid", "")));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.UPDATEFULLNAME);
            return SimpleHTTPConnection.sendByPOST(URL.UPDATEFULLNAME, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try " +
                        "again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    String msg = obj.getString("message");

                    // The server message is toasted on success and on any other status, so the
                    // user sees why an update was refused.
                    if (STATUS.equalsIgnoreCase("success")) {
                        Utils.showToast(getActivity(), msg);
                        // Saved the same way as the username: untrimmed into the static field,
                        // trimmed into the fullname preference, then the screen closes.
                        GeneralInformationFragment.nametext = editsearch.getText().toString();
                        Utils.savePreferences(getActivity(), "fullname", editsearch.getText().toString().trim());
                        onBackPressed();
                        Utils.write("name" + getArguments().getString("message"));
                    } else {
                        Utils.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Availability check for the username being typed; its result is kept only in status and the
     * icon, and it never saves anything.
     */
    private class CheckUser extends AsyncTask<String, Void, String> {
        String username = editsearch.getText().toString().trim();

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
            // The animated check_user GIF plays in the icon slot until onPostExecute replaces it
            // with a tick or cross.
            usernameimage.setVisibility(View.VISIBLE);
            Glide.with(SettingNameEnter.this).load(R.drawable.check_user).asGif().into(usernameimage);
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // Only the username is posted, without userid.
            nameValuePair.add(new BasicNameValuePair("username", editsearch.getText().toString().trim
                    ()));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair);
            return SimpleHTTPConnection.sendByPOST(URL.CHECKUSER, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try " +
                        "again later.");
                // A connection failure shows a cross and resets status to -1, so validation() will
                // still let Confirm submit.
                Glide.with(getActivity()).load(R.drawable.cross).into(usernameimage);
                status = -1;

            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    obj.getString("message");

                    // Example: a "success" reply sets status 1 and a tick; any other status sets
                    // 0, shows a cross, and makes the icon open the taken-name dialog when tapped.
                    if (STATUS.equalsIgnoreCase("success")) {
                        usernameimage.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(R.drawable.tick).into(usernameimage);
                        status = 1;
                    } else {
                        Glide.with(getActivity()).load(R.drawable.cross).into(usernameimage);
                        // This replaces the fragment-level click listener set in onCreateView, and
                        // a later success does not restore it.
                        usernameimage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showusernamedialog();
                            }
                        });
                        status = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Glide.with(getActivity()).load(R.drawable.cross).into(usernameimage);

                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
