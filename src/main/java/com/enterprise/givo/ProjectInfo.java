/*
 * Shows one charity project's details and lets the user share it, donate a preset amount or open
 * the project's stories. onCreateView wires the views and starts CharityProfileDonor, and a
 * pull-to-refresh runs that task again. The task posts the user and charity ids, then fills the
 * screen from the project whose projid matches the saved SELECTED_PROJECT_ID. It also saves the
 * figures and colour in preferences, where the info dialog and donation popups read them back. The
 * two preset donation popups turn the Base64 fields set here and in onCreateView into a payment
 * URL through paymentUrl and open it with ACTION_VIEW.
 */
package com.enterprise.givo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import common.ConnectionDetector;
import common.Constants;
import common.DownloadImageTask;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every clickable view, dispatching on the view id: the buttons in this
 * fragment's layout and the back button in the host activity's layout.
 */
public class ProjectInfo extends Fragment implements View.OnClickListener {

    /**
     * Request code passed with the share chooser in onClick.
     */
    private static final int SHareCode = 50;
    ImageView charitylogo, shareIcon, back_btn;
    ImageView filtericon;
    public TextView headertext;
    TextView organisationTv;
    TextView projectTv;
    ProgressDialog dialog;
    Button btnPayUsd, btnPayUsdSecond, btnpayusdthired, loginBtn, editProf;
    LinearLayout linearpeople, linearnews, linearsuggested, linearcharity;
    LinearLayout lldonation;
    View lineview;
    JSONObject infodata;
    JSONArray dataArray;
    JSONArray projectArray;
    ConnectionDetector cd;
    Context context;
    ArrayList<JSONObject> jsonListproject = new ArrayList<JSONObject>();
    ArrayList<JSONObject> jsonListpastproject = new ArrayList<JSONObject>();
    public EditText search_bar;
    String charityid, charityName;
    String projectid;
    TextView raisedtv, targettv, donertv, txtdonate;
    ImageView projectProfileImage;
    private SeekBar seekBar1;
    private TextView percentageTv;
    TextView moreOption;
    HomeActivity home;
    RelativeLayout relativeLayoutleftbackbtn, relativeLayoutright;
    static LinearLayout charity_tab, linear_search, searchtab;
    ImageView tickright;
    String strs = "xyzstring";
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    private PullToRefreshScrollView scrollView;
    String name, msgsearch;
    private String charityId;
    private String projId;
    private String projTitle = "";
    TextView discriptionTv;
    ImageView imgProfiletxt;
    /**
     * btnamount1 and btnamount2 keep the preset amount text exactly as the server sent it, for the
     * popup titles; projtit and headertit keep the matched project's title.
     */
    String btnamount1 = "", charitname = "";
    String btnamount2 = "", projtit = "", headertit = "";
    /**
     * Base64 forms of the payment parameters. The charity and user ids are set in onCreateView;
     * the project id, amounts, currency codes and currency ids are set only when onPostExecute
     * finds the selected project. A donation popup used before that builds its URL from fields
     * that are still null.
     */
    private String encodedAmount1, encodedAmount2;
    private String encodedCharityId, encodedUserId, encodedProjectId, encodedCurrencyID1, encodedCurrencyID2, encodedCurrenyCode1, encodedCurrenyCode2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, so the fragment manager can place it in the
        // container.
        View rootview = inflater.inflate(R.layout.project_info, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);

        // The fragment has to be created with an arguments Bundle holding "CHARITYID", because
        // getArguments() is dereferenced directly here.
        charityid = getArguments().getString("CHARITYID");
        Utils.write("charityyyid===" + charityid);
        // A single non-cancelable progress dialog is shared by every load; the task shows it
        // before the request and dismisses it once the result arrives.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        // These are static views of Main_Search_Charity that are hidden while this screen is up;
        // the null checks cover the case where that screen never set them.
        if (Main_Search_Charity.charity_tab != null) {
            Main_Search_Charity.charity_tab.setVisibility(View.GONE);
        }
        if (Main_Search_Charity.searchtab != null) {
            Main_Search_Charity.searchtab.setVisibility(View.GONE);
        }
        home = (HomeActivity) getActivity();

        // These three views come from the activity's layout, a toolbar shared with other screens,
        // so their visibility changes here outlive this fragment.
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);


        btnPayUsdSecond = (Button) rootview.findViewById(R.id.btnPayUsdSecond);
        btnpayusdthired = (Button) rootview.findViewById(R.id.btnpayusdthired);
        scrollView = (PullToRefreshScrollView) rootview.findViewById(R.id.scrollView);
        btnPayUsd = (Button) rootview.findViewById(R.id.btnPayUsd);
        organisationTv = (TextView) rootview.findViewById(R.id.organisationTv);
        discriptionTv = (TextView) rootview.findViewById(R.id.discriptionTv);
        projectTv = (TextView) rootview.findViewById(R.id.projectTv);
        raisedtv = (TextView) rootview.findViewById(R.id.raisedtv);
        targettv = (TextView) rootview.findViewById(R.id.targettv);
        donertv = (TextView) rootview.findViewById(R.id.donertv);
        moreOption = (TextView) rootview.findViewById(R.id.moreOption);
        lldonation = (LinearLayout) rootview.findViewById(R.id.lldonation);
        charitylogo = (ImageView) rootview.findViewById(R.id.charitylogo);
        imgProfiletxt = (ImageView) rootview.findViewById(R.id.imgProfiletxt);
        projectProfileImage = (ImageView) rootview.findViewById(R.id.projectProfileImage);
        shareIcon = (ImageView) rootview.findViewById(R.id.shareIcon);
        seekBar1 = (SeekBar) rootview.findViewById(R.id.seekBar1);
        percentageTv = (TextView) rootview.findViewById(R.id.percentageTv);
        txtdonate = (TextView) rootview.findViewById(R.id.txtdonate);
        editProf = (Button) rootview.findViewById(R.id.editProf);


        // Starts the content at the top of the scroll view.
        scrollView.getRefreshableView().fullScroll(View.FOCUS_BACKWARD);

        editProf.setOnClickListener(this);
        back_btn.setVisibility(View.VISIBLE);

        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);


        // The profile request only runs when ConnectionDetector reports a connection; otherwise
        // the user only sees a toast and the views keep their layout defaults.
        if (cd.isConnectingToInternet()) {
            CharityProfileDonor charityProfileDonor = new CharityProfileDonor();
            charityProfileDonor.execute();
        } else {
            Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        }

        back_btn.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        // The charity and user ids are encoded once here, because neither changes while this
        // fragment lives. The user id falls back to an empty string when the "userid" preference
        // is missing.
        Utils.write("encodebase64===" + encodeBase64(charityid));
        encodedCharityId = encodeBase64(charityid);
        encodedUserId = encodeBase64(Utils.getSavedPreferences(context, "userid", ""));
        btnPayUsd.setOnClickListener(this);
        btnpayusdthired.setOnClickListener(this);
        btnPayUsdSecond.setOnClickListener(this);
        moreOption.setOnClickListener(this);

        // Add Pull to Refresh Listener
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (cd.isConnectingToInternet()) {
                    CharityProfileDonor charityProfileDonor = new CharityProfileDonor();
                    charityProfileDonor.execute();
                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                }
            }
        });

        return rootview;
    }

    /**
     * Only logs, then returns the superclass value unchanged.
     */
    @Override
    public boolean getUserVisibleHint() {
        Utils.write("ingetvisible++");
        return super.getUserVisibleHint();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The shared text is the "SHAREURL" preference, sent through the system chooser as
            // plain text.
            case R.id.shareIcon:

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, Utils.getSavedPreferences(context, "SHAREURL", ""));
                startActivityForResult(
                        Intent.createChooser(i, "Share URL"), SHareCode);

                break;

            case R.id.editProf:
                Utils.write("====CHarityName" + charityName);
                // Opens Stories, passing the charity name and project title that the last load
                // filled in.
                Fragment fragmentt = new Stories();
                Bundle bundle = new Bundle();
                bundle.putString("projInfo", charityName);
                bundle.putString("projName", projTitle);
                Utils.write("=========================TEXT CHARITY : " + projTitle);
                fragmentt.setArguments(bundle);
                FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransactionr = fragmentManagerr.beginTransaction();
                // Replaces whatever fragment occupies this view's parent container. Because the
                // transaction goes on the back stack, popping it returns to this screen.
                fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(), fragmentt);
                fragmentTransactionr.addToBackStack(null);
                fragmentTransactionr.commit();
                break;

            case R.id.btnpayusdthired:

                // Unlike the popup payment flow, this passes the raw ids, not Base64 ones.
                // projectid stays null until a load has matched the selected project.
                Intent intent = new Intent(context, InflatesecondPayment.class);
                intent.putExtra("charityid", charityid);
                intent.putExtra("projectid", projectid);
                intent.putExtra("charityname", charityName);
                startActivity(intent);

                break;

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.moreOption:
                showDialog();
                break;

            case R.id.btnPayUsd:
                showsubscribe();
                break;

            case R.id.btnPayUsdSecond:
                showsubscribetwo();
                break;

            default:
                break;
        }
    }

    /**
     * Called from the back button's click, not by the system. It hides the shared back button
     * before popping, since that toolbar view stays visible across fragments.
     */
    public void onBackPressed() {
        back_btn.setVisibility(View.GONE);
        getActivity().getSupportFragmentManager().popBackStack();
    }


    /**************************
     * ASYNCTASK FOR CHARITY PROFILE DONOR
     *****************************************/
    private class CharityProfileDonor extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            // The user id comes from saved preferences and defaults to an empty string when none
            // is stored.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            Utils.write("NAMEVALUEPAIRSSFEEDBACKprojectprofile" + nameValuePair + URL.CHARITYPROFILEDONOR);
            return SimpleHTTPConnection.sendByPOST(URL.CHARITYPROFILEDONOR, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // The progress dialog and the refresh indicator are both cleared before the result is
            // inspected, so every outcome releases them.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            scrollView.onRefreshComplete();
            // SimpleHTTPConnection reports a failure through this exact text instead of a response
            // body, so it is checked before any JSON parsing.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    // The expected shape is {"status": ..., "data": {"info": [...], "projects":
                    // [...]}}. Only the first element of info is read, for its colour, preset
                    // amounts and donor currency id.
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    if (STATUS.equalsIgnoreCase("success")) {
                        JSONObject infodata = obj.getJSONObject("data");

                        dataArray = infodata.getJSONArray("info");
                        projectArray = infodata.getJSONArray("projects");
                        Utils.write("arrray===" + projectArray);

                        // Every project is walked, but only the ones whose projid equals
                        // SELECTED_PROJECT_ID (ignoring case) update the screen. If several match,
                        // the last one wins; if none match, the views keep their previous
                        // contents.
                        for (int i = 0; i < projectArray.length(); i++) {
                            jsonarr.add(projectArray.getJSONObject(i));

                            if (Utils.getSavedPreferences(context, "SELECTED_PROJECT_ID", "").equalsIgnoreCase(projectArray.getJSONObject(i).getString("projid"))) {
                                encodedProjectId = encodeBase64(projectArray.getJSONObject(i).getString("projid"));
                                projectid = projectArray.getJSONObject(i).getString("projid");
                                organisationTv.setText(projectArray.getJSONObject(i).getString("charityname"));
                                charityName = projectArray.getJSONObject(i).getString("charityname");
                                // Saved so that the donation popups can draw a letter avatar from
                                // the charity name's first character.
                                Utils.savePreferences(context, "charitynameproj", charityName);
                                charityId = projectArray.getJSONObject(i).getString("charityid");
                                if (projectArray.getJSONObject(i).has("projtitle")) {
                                    projectTv.setText(projectArray.getJSONObject(i).getString("projtitle"));
                                    projtit = projectArray.getJSONObject(i).getString("projtitle");
                                }
                                // The title goes to the host activity's header here, and is kept
                                // in headertit so onResume can set it again.
                                if (projectArray.getJSONObject(i).has("projtitle")) {
                                    ((HomeActivity) context).setHeader(projectArray.getJSONObject(i).getString("projtitle"));
                                }
                                headertit = projectArray.getJSONObject(i).getString("projtitle");
                                projTitle = projectArray.getJSONObject(i).getString("projtitle");

                                discriptionTv.setText(projectArray.getJSONObject(i).getString("projcontent"));

                                // An empty donor count leaves both the label and the stored
                                // Constants.donor value as they were.
                                if (!projectArray.getJSONObject(i).getString("no_of_donors").equalsIgnoreCase("")) {
                                    donertv.setText(projectArray.getJSONObject(i).getString("no_of_donors"));
                                    Utils.savePreferences(context, Constants.donor, projectArray.getJSONObject(i).getString("no_of_donors"));
                                }
                                // The raised label uses the preformatted raised_amt_in_string,
                                // while the percentage below is computed from the raw raised_amt.
                                // The currency symbol comes from the project's "currency" object.
                                raisedtv.setText(jsonarr.get(i).getJSONObject("currency").getString("currrency_symbol") + " " + projectArray.getJSONObject(i).getString("raised_amt_in_string"));
                                Utils.write("raise====" + jsonarr.get(i).getJSONObject("currency").getString("currrency_symbol") + " " + projectArray.getJSONObject(i).getString("raised_amt"));
                                Utils.write("raiseamt====" + projectArray.getJSONObject(i).getString("raised_amt"));

                                // The raised and target strings are saved under Constants.raised
                                // and Constants.target; showDialog shows them later without
                                // re-querying.
                                Utils.savePreferences(context, Constants.raised, jsonarr.get(i).getJSONObject("currency").getString("currrency_symbol") + " " + projectArray.getJSONObject(i).getString("raised_amt_in_string"));
                                targettv.setText(jsonarr.get(i).getJSONObject("currency").getString("currrency_symbol") + " " + projectArray.getJSONObject(i).getString("target_donation_amt"));
                                Utils.savePreferences(context, Constants.target, jsonarr.get(i).getJSONObject("currency").getString("currrency_symbol") + " " + projectArray.getJSONObject(i).getString("target_donation_amt"));

                                // Both amounts are truncated to int before dividing, so fractional
                                // parts are dropped: raised "250.75" and target "1000" give y=250
                                // and z=1000.
                                double raisedAmt = Double.parseDouble(projectArray.getJSONObject(i).getString("raised_amt"));
                                double targetAmt = Double.parseDouble(projectArray.getJSONObject(i).getString("target_donation_amt"));
                                int y = (int) (raisedAmt);
                                Utils.write("value of y===" + y);
                                int z = (int) (targetAmt);
                                Utils.write("value of z===" + z);

                                // The float multiply keeps the division from truncating to zero
                                // too early: 250 * 100.0f / 1000 = 25.0, which is cast to 25.
                                int percent = (int) ((y * 100.0f) / z);
                                Utils.write("percent==" + percent);


                                Utils.write("PROFILE LOGO : " + projectArray.getJSONObject(i).getString("charitylogo"));

                                // The logo is downloaded only when the URL is non-empty and not
                                // the literal text "null". Otherwise a round letter avatar is
                                // drawn from the upper-cased first character of charityName, in
                                // the colour given by the first info entry.
                                if (!TextUtils.isEmpty(projectArray.getJSONObject(i).getString("charitylogo")) && !projectArray.getJSONObject(i).getString("charitylogo").equalsIgnoreCase("null")) {
                                    DownloadImageTask.loadImageFromURL(context, projectArray.getJSONObject(i).getString("charitylogo"), charitylogo, R.drawable.defaultpic);
                                    charitylogo.setVisibility(View.VISIBLE);
                                    imgProfiletxt.setVisibility(View.GONE);
                                    // The colour is saved for the popups' fallback avatar only
                                    // when the info entry has one.
                                    if (dataArray.getJSONObject(0).has("color")) {
                                        Utils.savePreferences(context, "colorpopproject", dataArray.getJSONObject(0).getString("color"));
                                    }
                                } else {
                                    Utils.write("Colorcharityyyy" + Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                                    TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(charityName.toUpperCase().charAt(0)), Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                                    Utils.savePreferences(context, "colorpopproject", dataArray.getJSONObject(0).getString("color"));
                                    charitylogo.setVisibility(View.GONE);
                                    imgProfiletxt.setVisibility(View.VISIBLE);
                                    imgProfiletxt.setImageDrawable(drawable);
                                }

                                // fixed_amt1 is expected to be "<currency code> <amount>", split
                                // on a single space: for "USD 10", split[0]="USD" becomes the
                                // currency code and split[1]="10" the amount. Each is
                                // Base64-encoded separately, along with donor_currencyid.
                                if (dataArray.getJSONObject(0).has("fixed_amt1")) {
                                    Utils.write("projecctamount=====" + projectArray.getJSONObject(i).has("fixed_amt1"));
                                    btnPayUsd.setText(dataArray.getJSONObject(0).getString("fixed_amt1"));
                                    String fixedamt = dataArray.getJSONObject(0).getString("fixed_amt1");
                                    btnamount1 = dataArray.getJSONObject(0).getString("fixed_amt1");
                                    String[] split = fixedamt.split(" ");
                                    Utils.write("Split===" + split[1]);
                                    encodedAmount1 = encodeBase64(split[1]);
                                    Utils.write("encodedamt===" + encodedAmount1);
                                    encodedCurrenyCode1 = encodeBase64(split[0]);
                                    encodedCurrencyID1 = encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));


                                } else {
                                    // When the server gives no first preset, the button and the
                                    // encoded fields fall back to the literal values written here.
                                    btnPayUsd.setText("USD 10");
                                    encodedAmount1 = encodeBase64("10");
                                    encodedCurrencyID1 = encodeBase64("4");
                                    encodedCurrenyCode1 = encodeBase64("USD");
                                }

                                // A project status of "1" shows the donation buttons and their
                                // caption; any other value hides both.
                                if (projectArray.getJSONObject(i).getString("status").equalsIgnoreCase("1")) {
                                    Utils.write("Visible====");
                                    lldonation.setVisibility(View.VISIBLE);
                                    txtdonate.setVisibility(View.VISIBLE);
                                } else {
                                    Utils.write("Gone====");
                                    lldonation.setVisibility(View.GONE);
                                    txtdonate.setVisibility(View.GONE);
                                }

                                // The second preset is parsed in the same "<code> <amount>" form
                                // as the first, and its own literal fallbacks apply when it is
                                // absent.
                                if (dataArray.getJSONObject(0).has("fixed_amt2")) {
                                    btnPayUsdSecond.setText(dataArray.getJSONObject(0).getString("fixed_amt2"));
                                    btnamount2 = dataArray.getJSONObject(0).getString("fixed_amt2");
                                    String fixedamt = dataArray.getJSONObject(0).getString("fixed_amt2");
                                    String[] split = fixedamt.split(" ");
                                    Utils.write("Split===" + split[1]);
                                    encodedAmount2 = encodeBase64(split[1]);
                                    Utils.write("entered amount2==" + encodedAmount2);

                                    encodedCurrenyCode2 = encodeBase64(split[0]);
                                    encodedCurrencyID2 = encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));
                                } else {
                                    btnPayUsdSecond.setText("USD 20");
                                    encodedCurrencyID2 = encodeBase64("227");
                                    encodedAmount2 = encodeBase64("20");
                                    encodedCurrenyCode2 = encodeBase64("USD");
                                }

                                // An empty projimage shows the placeholder drawable directly.
                                // Otherwise Picasso loads the URL and shows that placeholder until
                                // the image arrives.
                                if (projectArray.getJSONObject(i).getString("projimage").equalsIgnoreCase("")) {
                                    projectProfileImage.setImageResource(R.drawable.rounded_button);
                                } else {
                                    Utils.write("PROJECT ID : " + Utils.getSavedPreferences(context, "SELECTED_PROJECT_ID", "") + ", IMAGE URL : " + projectArray.getJSONObject(i).getString("projimage"));
                                    Picasso.with(getActivity())
                                            .load(projectArray.getJSONObject(i).getString("projimage"))
                                            .placeholder(R.drawable.rounded_button)
                                            .into(projectProfileImage);
                                }

                                // The seek bar is only a progress display, so it is disabled
                                // against dragging. It gets the raw percent, but the label is
                                // capped: a raised 1500 against a target of 1000 gives percent 150
                                // and the label "100%".
                                seekBar1.setProgress(percent);
                                seekBar1.setEnabled(false);
                                if (percent > 100) {
                                    percentageTv.setText("100%");
                                } else {
                                    percentageTv.setText("" + percent + "%");
                                }
                            }

                        }
                    } else {
                        // A non-success status changes no views; it only makes sure the dialog is
                        // gone.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }
    }


    /*--------------------Encode base64--------------------*/
    public String encodeBase64(String s) {
        String eStr = "";
        try {
            byte[] data1 = s.getBytes("UTF-8");
            // With DEFAULT flags, Android's encoder ends its output with a newline, and that text
            // is returned as is.
            eStr = Base64.encodeToString(data1, Base64.DEFAULT);
            Log.i("Base 64 ", eStr);

            Utils.write("base 64====" + s + eStr + data1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eStr;
    }

    /*--------------------PaymentURL--------------------*/
    public String paymentUrl(String charityID, String projId, String amount, String currency,
                             String currencyId, String userId) {
        String str = URL.GivoDev + "payment/payment_form?charityid=" + charityID + "&projid=" + projId + "&amt=" + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid=" + userId;
        Utils.write("urll===" + str);
        return str;
    }

    /****************************
     * SHOWING ONE TIME POPUP DETAILS
     ******************************************/
    public void showDialog() {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The window background is made transparent so the layout's own shape is what the user
        // sees.
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.show_info);
        TextView headquarterTv = (TextView) builder.findViewById(R.id.headquarterTv);
        TextView scaleTv = (TextView) builder.findViewById(R.id.scaleTv);
        TextView natureTv = (TextView) builder.findViewById(R.id.natureTv);
        TextView countriesActivTv = (TextView) builder.findViewById(R.id.countriesActivTv);
        TextView donationPercenttv = (TextView) builder.findViewById(R.id.donationPercenttv);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);

        LinearLayout countriesLl = (LinearLayout) builder.findViewById(R.id.countriesLl);
        LinearLayout sector = (LinearLayout) builder.findViewById(R.id.sectorLl);
        LinearLayout scales = (LinearLayout) builder.findViewById(R.id.scaleLl);
        LinearLayout donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        headquarterTv.setText(Utils.getSavedPreferences(context, Constants.raised, ""));
        countriesActivTv.setText(Utils.getSavedPreferences(context, Constants.target, ""));
        scaleTv.setText(Utils.getSavedPreferences(context, Constants.donor, ""));
        builder.show();

    }

    /*----------SHOWING SUBSCRIBE POPUP-----------*/
    public void showsubscribe() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.donationation_popup);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);

        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        dontitleTv.setText("Donation Amount: " + btnamount1);
        projtitleTv.setText("Project: " + projtit);
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));


        imgpro.setVisibility(View.VISIBLE);

        titleTv.setText(charityName);
        // A non-empty "img" preference is loaded as the avatar. Otherwise a letter avatar is drawn
        // from the first character of "charitynameproj" in the "colorpopproject" colour, both
        // saved by onPostExecute.
        if (!Utils.getSavedPreferences(context, "img", "").isEmpty()) {
            DownloadImageTask.loadImageFromURL(context,
                    Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        } else {
            String color = Utils.getSavedPreferences(context, "colorpopproject", "");
            char ch = Utils.getSavedPreferences(context, "charitynameproj", "").charAt(0);
            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(ch), Color.parseColor(color));
            imgProfile.setVisibility(View.GONE);
            imgProfiletxt.setVisibility(View.VISIBLE);
            imgProfiletxt.setImageDrawable(drawable);
        }


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The popup is dismissed before the payment URL is built and the viewer activity
                // starts.
                builder.dismiss();
                String url = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount1, encodedCurrenyCode1, encodedCurrencyID1, encodedUserId);
                Utils.write("=================URL FOR PAYMENT :  " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        builder.show();
    }

    /**
     * Same popup as showsubscribe, but it shows btnamount2 and pays with the second preset's
     * encoded amount, currency code and currency id.
     */
    public void showsubscribetwo() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);

        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.donationation_popup);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);

        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        dontitleTv.setText("Donation Amount: " + btnamount2);
        projtitleTv.setText("Project: " + projtit);
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));


        imgpro.setVisibility(View.VISIBLE);

        titleTv.setText(charityName);
        if (!Utils.getSavedPreferences(context, "img", "").isEmpty()) {
            DownloadImageTask.loadImageFromURL(context,
                    Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        } else {
            String color = Utils.getSavedPreferences(context, "colorpopproject", "");
            char ch = Utils.getSavedPreferences(context, "charitynameproj", "").charAt(0);
            TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(ch), Color.parseColor(color));
            imgProfile.setVisibility(View.GONE);
            imgProfiletxt.setVisibility(View.VISIBLE);
            imgProfiletxt.setImageDrawable(drawable);
        }


        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                builder.dismiss();
                String url = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount2, encodedCurrenyCode2, encodedCurrencyID2, encodedUserId);
                Utils.write("=================URL FOR PAYMENT :  " + url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        builder.show();
    }


    /****************************
     * SET THE HEADER
     ****************************/
    @Override
    public void onResume() {
        // Sets the host's header again on every resume, because other screens change it. Before
        // the first successful load, headertit is still its initial empty string.
        super.onResume();
        Utils.write("headerresume=====");
        ((HomeActivity) context).setHeader(headertit);
    }

}
