/*
 * Shows the account settings screen inside the host activity's framelayout. It fills the profile
 * name and picture from saved preferences and sets the three toggles from stored "1"/"0" flags.
 * Taps on its rows go through one onClick switch to other fragments, activities or dialogs. Each
 * toggle change starts its own AsyncTask, which posts the new flag with the saved userid and
 * writes it back to preferences only when the server returns a "success" status. A new picture
 * goes from ChooseImageActivity through onActivityResult to SendImagesService, which uploads it
 * and stores the returned image URL; logout is confirmed in a dialog, posts the session details,
 * then clears preferences and restarts at Login.
 */
package com.enterprise.givo;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import common.ConnectionDetector;
import common.Constants;
import common.DownloadImageTask;
import common.GivoApplication;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import static common.SimpleHTTPConnection.sendByPOST;
import static common.Utils.write;

/**
 * Acts as the click listener for every row, the profile image, the header back button, logout and
 * the three checkboxes. View fields are looked up in onCreateView, so they are null until that has
 * run.
 */
public class Setting extends Fragment implements View.OnClickListener {
    /**
     * These three belong to the host activity's layout, not this fragment's, and are shown or
     * hidden here to suit the settings screen.
     */
    ImageView back_btn, filtericon, tickright;
    TextView header_text, tvUserName, tvName;
    /**
     * Storage and camera permissions, checked before the image picker opens.
     */
    String[] requestPermission1 = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
    /**
     * Contacts permission, checked before InviteContact opens.
     */
    String[] requestPermission = {Manifest.permission.READ_CONTACTS};
    Button btnlogout;
    View mView;
    /**
     * Both receive the same path from the picker result; only filepathForProfile feeds the upload.
     */
    String filepathForProfile = "", filePath = "";
    RelativeLayout mRelativeLayoutTerms, relativegeneral, privacyRl, cookiesRL, invitefbRl, taxRL, phoneRL, peopleknowRl,
            oneoffRl, regularRl, myreceiptRL;
    CheckBox anonymousactivityChk, anonymousDonationChk, pushnotichck;
    ImageView imgProfile;
    /**
     * The *Status fields hold the current "1"/"0" value of each toggle. anonymStatus,
     * anonymDonation and pushnotification hold what was read from preferences when the view was
     * built. typeAnonymousStr names which anonymity toggle last changed, "activity" or "donation".
     */
    String typeAnonymousStr = "", activityStatus, donationStatus, anonymStatus, anonymDonation, pushnotification, pushstatus;
    Intent mIntent;
    /**
     * Shared by SendImagesService and Logout; the toggle tasks each build their own dialog
     * instead.
     */
    ProgressDialog dialog;
    ConnectionDetector cd;
    Context context;
    /**
     * Invite link and preview image, filled just before the Facebook invite dialog is built.
     */
    String appLinkUrl, previewImageUrl;

    public Setting() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity, used as the Context for preferences, dialogs and toasts by this
        // fragment and its inner tasks.
        context = getActivity();
        mView = inflater.inflate(R.layout.fragment_setting, container, false);
        mRelativeLayoutTerms = (RelativeLayout) mView.findViewById(R.id.termsRl);
        anonymousactivityChk = (CheckBox) mView.findViewById(R.id.anonymousactivityChk);
        anonymousDonationChk = (CheckBox) mView.findViewById(R.id.anonymousDonationChk);
        pushnotichck = (CheckBox) mView.findViewById(R.id.pushnotichck);
        privacyRl = (RelativeLayout) mView.findViewById(R.id.privacyRl);
        cookiesRL = (RelativeLayout) mView.findViewById(R.id.cookiesRL);
        invitefbRl = (RelativeLayout) mView.findViewById(R.id.invitefbRl);
        taxRL = (RelativeLayout) mView.findViewById(R.id.taxRL);
        phoneRL = (RelativeLayout) mView.findViewById(R.id.phoneRL);
        peopleknowRl = (RelativeLayout) mView.findViewById(R.id.peopleknowRl);
        oneoffRl = (RelativeLayout) mView.findViewById(R.id.oneoffRl);
        regularRl = (RelativeLayout) mView.findViewById(R.id.regularRl);
        myreceiptRL = (RelativeLayout) mView.findViewById(R.id.myreceiptRL);
        myreceiptRL.setOnClickListener(this);
        regularRl.setOnClickListener(this);
        oneoffRl.setOnClickListener(this);
        // One non-cancelable progress dialog is built per view and blocks input while an upload or
        // logout is running.
        dialog = new ProgressDialog(context);
        dialog.setTitle("Processing");
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        cd = new ConnectionDetector(context);
        relativegeneral = (RelativeLayout) mView.findViewById(R.id.relativegeneral);
        btnlogout = (Button) mView.findViewById(R.id.btnlogout);
        imgProfile = (ImageView) mView.findViewById(R.id.imgProfile);
        tvUserName = (TextView) mView.findViewById(R.id.tvUserName);
        GivoApplication.setScreen("Settings View");
        tvName = (TextView) mView.findViewById(R.id.tvName);
        write("==========UTILS SHARE PREF" + Utils.getSavedPreferences(context, "userimage", ""));
        // An empty saved URL, as after logout clears preferences, shows the bundled default
        // picture. Otherwise the image loads from the saved URL, with the same default drawable
        // passed along.
        if (Utils.getSavedPreferences(context, "userimage", "").isEmpty()) {
            write("ifffimage==");
            imgProfile.setImageResource(R.drawable.defaultprofilepic);
        } else {
            write("elssseeimg");
            DownloadImageTask.loadImageFromURL(context, Utils.getSavedPreferences(context, "userimage", ""), imgProfile, R.drawable.defaultprofilepic);
        }
        // These lookups go through the activity, not mView, because the header views belong to the
        // host layout.
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
        header_text = (TextView) getActivity().findViewById(R.id.header_text);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        // Made visible here; onDetach hides it again.
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }
        header_text.setText("Settings");
        // The profile loads again when it shows next instead of redrawing its cached answer, so it
        // shows what is changed here.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).is_profile_loaded = false;
        }
        mRelativeLayoutTerms.setOnClickListener(this);
        relativegeneral.setOnClickListener(this);
        peopleknowRl.setOnClickListener(this);
        write("ifuser===" + Utils.getSavedPreferences(getActivity(), "username", ""));
        write("ifuserdddd===" + Utils.getSavedPreferences(getActivity(), "fullname", ""));
        // Shows the saved username and full name, each empty text when nothing is saved.
        tvUserName.setText(Utils.getSavedPreferences(getActivity(), "username", ""));
        tvName.setText(Utils.getSavedPreferences(getActivity(), "fullname", ""));
        write("iffull===" + tvName);
        privacyRl.setOnClickListener(this);
        cookiesRL.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        btnlogout.setOnClickListener(this);
        imgProfile.setOnClickListener(this);
        invitefbRl.setOnClickListener(this);
        phoneRL.setOnClickListener(this);
        taxRL.setOnClickListener(this);
        // The checkboxes also reach onClick, which has no case for them. Their requests come from
        // the checked-change listeners below.
        anonymousactivityChk.setOnClickListener(this);
        anonymousDonationChk.setOnClickListener(this);
        pushnotichck.setOnClickListener(this);
        // These preferences are written only after the server reports success, so they hold the
        // last values it accepted.
        anonymStatus = Utils.getSavedPreferences(context, Constants.AnnonyStatus, "");
        anonymDonation = Utils.getSavedPreferences(context, Constants.anonymDonation, "");
        pushnotification = Utils.getSavedPreferences(context, Constants.PUSHNOTIFICATION, "");
        // Runs on every change of checked state. Checking gives status "1" with type "activity",
        // and on success DonaTionTypeAsync saves "1" under Constants.AnnonyStatus.
        anonymousactivityChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                write("========CLIck" + isChecked);
                typeAnonymousStr = "activity";
                if (isChecked) {
                    activityStatus = "1";
                    new DonaTionTypeAsync(activityStatus, typeAnonymousStr).execute();
                } else {
                    activityStatus = "0";
                    new DonaTionTypeAsync(activityStatus, typeAnonymousStr).execute();
                }

            }
        });
        // Same flow with type "donation"; on success the status is saved under
        // Constants.anonymDonation.
        anonymousDonationChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                write("========CLIck" + isChecked);
                typeAnonymousStr = "donation";
                if (isChecked) {
                    donationStatus = "1";
                    new DonaTionTypeAsync(donationStatus, typeAnonymousStr).execute();

                } else {
                    donationStatus = "0";
                    new DonaTionTypeAsync(donationStatus, typeAnonymousStr).execute();
                }
            }
        });

        // Like the anonymity toggles, the push toggle saves its state locally, and only after
        // the server reports success.
        pushnotichck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Posts "1" or "0" through PushAsync, which saves it under Constants.PUSHNOTIFICATION
            // on success.
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                write("========CLIck" + isChecked);
                if (isChecked) {
                    pushstatus = "1";
                    new PushAsync(pushstatus).execute();

                } else {
                    pushstatus = "0";
                    new PushAsync(pushstatus).execute();
                }
            }
        });

        write("status====" + anonymStatus);
        write("statusdonation====" + anonymDonation);
        // For this flag and the two checks below, any saved value other than "1", including the
        // empty default, counts as off. The *Status fields are set to match the boxes.
        if (anonymStatus.equalsIgnoreCase("1")) {
            activityStatus = "1";
            anonymousactivityChk.setChecked(true);
        } else {
            activityStatus = "0";
            anonymousactivityChk.setChecked(false);
        }
        if (anonymDonation.equalsIgnoreCase("1")) {
            donationStatus = "1";
            anonymousDonationChk.setChecked(true);
        } else {
            donationStatus = "0";
            anonymousDonationChk.setChecked(false);
        }
        if (pushnotification.equalsIgnoreCase("1")) {
            pushstatus = "1";
            pushnotichck.setChecked(true);
        } else {
            pushstatus = "0";
            pushnotichck.setChecked(false);
        }
        return mView;
    }

    /**
     * On the first attach back_btn is still null, because onCreateView has not run yet. The check
     * only has an effect when the fragment attaches again with its fields kept.
     */
    public void onAttach(android.app.Activity context) {
        super.onAttach(context);
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the host back button when this fragment leaves, so the next screen does not inherit
     * it.
     */
    public void onDetach() {
        super.onDetach();

        if (back_btn != null) {
            back_btn.setVisibility(View.GONE);
        }
    }


    /**
     * Dispatches on the tapped view's id; ids with no case here do nothing.
     */
    public void onClick(View view) {
        write("===onClick");
        switch (view.getId()) {
            case R.id.btnlogout:
                // Logout never starts directly; it waits for the confirmation dialog.
                showDialog();
                break;

            case R.id.imgProfile:

                // The picker opens only when checkAndRequestPermissions returns true; otherwise
                // this tap does nothing further.
                if (Utils.checkAndRequestPermissions(getActivity(), requestPermission1, Constants.REQUEST_ID_MULTIPLE_PERMISSIONS)) {

                    Intent mIntent1 = new Intent(getActivity(), ChooseImageActivity.class);
                    // Request code 5 is the one onActivityResult matches to accept the picked
                    // file.
                    startActivityForResult(mIntent1, 5);


                }
                break;


            case R.id.relativegeneral:
                // Replaces whatever is in the host's framelayout and adds the change to the back
                // stack, so Back or onBackPressed returns here. The four animations are enter,
                // exit, pop-enter and pop-exit.
                FragmentManager genmanager = getActivity().getSupportFragmentManager();
                FragmentTransaction genfragmentTransaction = genmanager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                GeneralInformationFragment general = new GeneralInformationFragment();
                // The "general" tag lets the fragment be found later with findFragmentByTag.
                genfragmentTransaction.replace(R.id.framelayout, general, "general");
                genfragmentTransaction.addToBackStack("GeneralInformationFragment");
                genfragmentTransaction.commit();
                break;


            case R.id.peopleknowRl:
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = manager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                FindFriendSetting pass = new FindFriendSetting();
                fragmentTransaction.replace(R.id.framelayout, pass);
                fragmentTransaction.addToBackStack("FindFriendSetting");
                fragmentTransaction.commit();
                break;

            case R.id.invitefbRl:
                // Initializes the Facebook SDK only if it is not already set up, then logs out any
                // Facebook login session before the invite.
                if (!FacebookSdk.isInitialized()) {
                    FacebookSdk.sdkInitialize(getActivity());
                }
                LoginManager.getInstance().logOut();

                // The invite is built 300 ms later on the main thread. The link comes from the
                // saved Constants.Invite_URl preference, so an unset value gives an empty app
                // link. If AppInviteDialog.canShow() is false, nothing is shown and no message
                // appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appLinkUrl = Utils.getSavedPreferences(context, Constants.Invite_URl, "");
                        write("====APP URL" + appLinkUrl);
                        previewImageUrl = URL.Preview_Img_Invite;
                        if (AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl(appLinkUrl)
                                    .setPreviewImageUrl(previewImageUrl)
                                    .build();
                            AppInviteDialog.show(getActivity(), content);
                        }
                    }
                }, 300);
                break;

            case R.id.phoneRL:
                // InviteContact opens only when the contacts permission check returns true.
                if (Utils.checkAndRequestPermissions(getActivity(), requestPermission, Constants.REQUEST_ID_CONTACT_PERMISSION)) {
                    Intent callDialog = new Intent(getActivity(), InviteContact.class);
                    startActivity(callDialog);
                }

                break;

            case R.id.oneoffRl:
                // Sets the host header before swapping in the screen. addToBackStack(null) adds an
                // unnamed back stack entry, so Back returns to Settings; the receipts and tax rows
                // below work the same way.
                header_text.setText("One-Off Donation");
                OneOffDonation oneOffDonation = new OneOffDonation();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, oneOffDonation).addToBackStack(null)
                        .commit();
                break;

            case R.id.regularRl:
                header_text.setText("Regular Donation");
                RegularDonationFragment regularDonation = new RegularDonationFragment();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, regularDonation).addToBackStack(null)
                        .commit();
                break;

            case R.id.myreceiptRL:
                header_text.setText("My Receipts");
                MYReciptsFragment myReciptsFragment = new MYReciptsFragment();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, myReciptsFragment).addToBackStack(null)
                        .commit();
                break;

            case R.id.taxRL:
                header_text.setText("Tax Calculator");
                TaxCalculator taxCalculator = new TaxCalculator();
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right)
                        .replace(R.id.framelayout, taxCalculator).addToBackStack(null)
                        .commit();
                break;

            case R.id.termsRl:
                write("===onClicktermsRl");

                // Each policy row opens the same StaticPage activity. The "static_page" extra
                // chooses the page and "header" sets its title.
                mIntent = new Intent(getActivity(), StaticPage.class);
                mIntent.putExtra("header", "Terms & Conditions");
                mIntent.putExtra("static_page", "terms-conditions");
                startActivity(mIntent);
                break;
            case R.id.privacyRl:

                mIntent = new Intent(getActivity(), StaticPage.class);
                mIntent.putExtra("header", "Privacy Policy");
                mIntent.putExtra("static_page", "privacy-policy");
                startActivity(mIntent);
                break;
            case R.id.cookiesRL:

                mIntent = new Intent(getActivity(), StaticPage.class);
                mIntent.putExtra("header", "Cookies Policy");
                mIntent.putExtra("static_page", "cookies-policy");
                startActivity(mIntent);
                break;
            case R.id.back_btn:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        write("requestCode" + requestCode + " resultCode = " + resultCode);
        // Only a successful picker result that carries data is used. A cancel or a null Intent
        // leaves the current picture and sends nothing.
        if (requestCode == 5 && resultCode == getActivity().RESULT_OK && data != null) {
            try {
                filepathForProfile = data.getStringExtra("filepath");
                filePath = data.getStringExtra("filepath");
                write("FILE PATH FOR PROFILE: " + filepathForProfile);
                write("FILEPATH: " + filePath);
                // Glide shows the local file at once, before the upload. The saved URL changes
                // only if the server accepts the upload.
                Glide.with(this).load(filepathForProfile).into(imgProfile);
                new SendImagesService().execute();
            } catch (OutOfMemoryError e) {
                getActivity().finish();
                Log.getStackTraceString(e);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }

        }
    }

    /**
     * Builds a fresh untitled dialog on each call, with a transparent window background so the
     * logout_dialog layout draws its own shape.
     */
    public void showDialog() {
        Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        final TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTv = (TextView) builder.findViewById(R.id.headerTV);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
                // Without a connection, a network toast is shown and the user stays signed in.
                if (cd.isConnectingToInternet()) {
                    new Logout().execute();
                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                }
            }
        });

        builder.show();
    }


    /**
     * Pops the top back stack entry of the host; with an empty stack nothing changes.
     */
    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the activity title on each resume, including on return from screens this fragment
        // opened.
        getActivity().setTitle("Settings");

    }

    /**
     * Uploads the picked picture as multipart form data and saves the image URL the server
     * returns.
     */
    private class SendImagesService extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();

        }

        /**
         * If building the entity throws, the exception is only logged, and sendByPOST still gets
         * whatever httppost holds at that point.
         */
        protected String doInBackground(String... params) {
            HttpPost httppost = null;
            try {
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                httppost = new HttpPost(URL.UPDATEDONORPROFILEIMG);
                write("htttpghjjj===" + filepathForProfile);
                write("htttpghjjj===" + httppost);
                // A picked path is sent as a file part under "userimage"; an empty path sends an
                // empty text part under the same name.
                if (!TextUtils.isEmpty(filepathForProfile)) {
                    entity.addPart("userimage", new FileBody(new File(filepathForProfile), "*.jpg*"));
                } else {
                    entity.addPart("userimage", new StringBody("", "text/plain", Charset.forName("UTF-8")));
                }
                // The saved userid identifies whose picture is replaced, or an empty string if
                // none is saved.
                entity.addPart("userid", new StringBody(Utils.getSavedPreferences(getActivity(), "userid", ""), "text/plain", Charset.forName("UTF-8")));
                httppost.setEntity(entity);
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }
            return sendByPOST(httppost);

        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            write("ResultSendImages" + result);
            // The literal result "Simple HTTP Connection Error" counts as a connection failure and
            // gets a toast. Any other text is parsed as JSON with status, message and
            // data.userimage.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Toast.makeText(context, "Request failed. Please try again later.", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject userdata = new JSONObject(result);
                    String status = userdata.getString("status");
                    String message = userdata.getString("message");
                    if (status.equalsIgnoreCase("success")) {

                        JSONObject jobject = userdata.getJSONObject("data");
                        String userimg = jobject.getString("userimage");
                        // The stored URL is what onCreateView loads the next time Settings is
                        // built.
                        Utils.savePreferences(getActivity(), "userimage", userimg);
                        write("imggggg===" + Utils.getSavedPreferences(context, "userimage", ""));

                    } else {
                        // A non-success status shows the server's message; the Glide preview stays
                        // until the view is rebuilt.
                        Utils.showToast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
            // Dismissed after every branch, including a JSON parse failure, which is only logged.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Tells the server to end this device's session, then wipes local state and returns to Login.
     */
    private class Logout extends AsyncTask<String, Void, String> {


        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // Sends the userid, the saved device token and the session id, each empty if not
            // saved.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("devicetoken", Utils.getSavedPreferences(context, "token", "")));
            nameValuePair.add(new BasicNameValuePair("sessionid", Utils.getSavedPreferences(context, Utils.SessionId, "")));
            write("NAMEVALUEPAIRSSFEEDBACK" + URL.LOGOUT);
            return sendByPOST(URL.LOGOUT, nameValuePair);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            write("ResultLogin" + result);
            // Dismissed before the result is handled, so the later checks on the same dialog find
            // it already closed.
            if (dialog.isShowing())
                dialog.dismiss();
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    String MESSAGE = obj.getString("message");
                    if (STATUS.equalsIgnoreCase("success")) {
                        Intent back = new Intent(getActivity(), Login.class);
                        // Clears all preferences before Login starts, so userid, session, picture
                        // and toggle flags are gone, and a later Settings view shows defaults.
                        Utils.clearAllSavedPreferences(getActivity());
                        // Removes notifications posted for the signed-out account.
                        MyGcmListenerService.cancelNotification(getActivity());
                        // CLEAR_TASK with NEW_TASK opens Login as the only screen of a cleared task,
                        // so Back does not return to the signed-in screens.
                        back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(back);
                        // Slides Login in from the right, matching the fragment transitions.
                        getActivity().overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left);
                    } else {
                        if (dialog.isShowing())
                            dialog.dismiss();

                    }

                } catch (JSONException e) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                    Log.getStackTraceString(e);
                }

            }
        }
    }

    /**
     * Posts one anonymity setting, given as type "activity" or "donation" with status "1" or "0",
     * and saves it locally when the server reports success, as the push toggle does.
     */
    private class DonaTionTypeAsync extends AsyncTask<String, Void, String> {
        /**
         * Copied at construction, so a later toggle change cannot alter what this task posts or
         * saves.
         */
        String donationStatus, typeAnonymousStr;
        ProgressDialog pdialog;

        public DonaTionTypeAsync(String donationStatus, String typeAnonymousStr) {
            this.donationStatus = donationStatus;
            this.typeAnonymousStr = typeAnonymousStr;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Each toggle task has its own dialog, so two quick changes each show and dismiss
            // their own.
            pdialog = new ProgressDialog(context);
            pdialog.setMessage(getString(R.string.loadinMsg));
            pdialog.setCancelable(false);
            pdialog.show();
        }

        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // "type" names which anonymity setting changes and "status" carries its new "1"/"0"
            // value.
            nameValuePairs.add(new BasicNameValuePair("type", typeAnonymousStr));
            nameValuePairs.add(new BasicNameValuePair("status", donationStatus));
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            write("====USER_DONATIO_NAMEVALUEPAIR" + URL.DONATIONTYPE + nameValuePairs);
            return sendByPOST(URL.DONATIONTYPE, nameValuePairs);
        }

        /**
         * Any parse failure, including the connection error text, which is not JSON, is logged and
         * nothing is saved, so the preference keeps its earlier value. The dialog is dismissed in
         * every case.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            write("result+login" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                String message = jobj.getString("message");
                write("=================Result Save PayPal" + result);
                if ("success".equalsIgnoreCase(jobj.getString("status"))) {
                    // For type "activity" and status "0", a success response saves "0" under
                    // Constants.AnnonyStatus; any other type saves under Constants.anonymDonation.
                    Utils.savePreferences(context, "activity".equals(typeAnonymousStr) ? Constants.AnnonyStatus : Constants.anonymDonation, donationStatus);
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }

            pdialog.dismiss();


        }
    }

    /**
     * Posts the push notification flag and saves it locally when the server reports success.
     */
    private class PushAsync extends AsyncTask<String, Void, String> {
        String pushstatus;
        ProgressDialog pdialog;

        /**
         * The argument is the new push flag, "1" or "0", kept in this task's own field.
         */
        public PushAsync(String donationStatus) {
            this.pushstatus = donationStatus;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(context);
            pdialog.setMessage(getString(R.string.loadinMsg));
            pdialog.setCancelable(false);
            pdialog.show();
        }

        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // "notification" carries "1" to turn push on or "0" to turn it off.
            nameValuePairs.add(new BasicNameValuePair("notification", pushstatus));
            nameValuePairs.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            write("====USER_DONATIO_NAMEVALUEPAIR" + URL.ONOFFPUSH + nameValuePairs);
            return sendByPOST(URL.ONOFFPUSH, nameValuePairs);
        }

        /**
         * As with the anonymity tasks, a failed parse or a non-success status leaves the saved
         * flag unchanged, and the dialog is always dismissed.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            write("result+login" + result);
            try {
                JSONObject jobj = new JSONObject(result);
                String message = jobj.getString("message");
                write("=================Result Save PayPal" + pushstatus + "=== : " + pushnotification);
                if ("success".equalsIgnoreCase(jobj.getString("status"))) {
                    // The saved value is what onCreateView reads next time to set the push box.
                    Utils.savePreferences(context, Constants.PUSHNOTIFICATION, pushstatus);
                }
            } catch (Exception e) {
                Log.getStackTraceString(e);
            }

            pdialog.dismiss();


        }
    }


}
