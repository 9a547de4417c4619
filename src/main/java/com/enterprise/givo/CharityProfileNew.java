/*
 * Shows a charity's profile as a fragment: one POST request fills the header, description,
 * subscribe button, donation buttons and two horizontal project lists. onCreateView binds the
 * views and calls startService, which either runs CharityProfileDonor or re-applies the cached
 * response in obj. CharityProfileDonor.onPostExecute hands a successful response to setData, which
 * stores dataArray, countryofop, share_url, the Base64 payment fields and enablePayment for the
 * click handlers to read later. Clicks open a details dialog, confirmation dialogs that start the
 * FollowFriend or UnFollowFriend tasks or open a payment URL in a browser, or they replace this
 * fragment's container with a project or stories screen. State is shared with HomeActivity through
 * its flags and with other screens through saved preferences.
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
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
import common.Constants;
import common.DownloadImageTask;
import common.GivoApplication;
import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every button goes through the single onClick switch.
 * Header views such as back_btn, tickright and filtericon belong to the host activity, not to this
 * fragment's layout.
 */
public class CharityProfileNew extends Fragment implements View.OnClickListener{
    /**
     * Only the pull-to-refresh request is kept here, which lets onDetach cancel it while it is
     * still running.
     */
    private CharityProfileDonor charityProfileDonor;
    ConnectionDetector cd;
    TextView moreOptionTv, charityname, addprojectsIcon,pastproject, detailsTv, textnews, textsuggested, textpeople, textcharity;
    ImageView filtericon, tickright, imgProfiletxt,charityProfileImage,shareIcon;
    ImageView charityImage;
    /**
     * One progress dialog is shared by all three AsyncTasks; each shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog dialog;
    RecyclerView recycler_view_projects,recycler_view_past;
    /**
     * Projects whose status is "1" go here and all others go to jsonListpastproject. setData
     * clears and refills both, and the adapters read these same list objects.
     */
    ArrayList<JSONObject> jsonListproject=new ArrayList<JSONObject>();
    ArrayList<JSONObject> jsonListpastproject=new ArrayList<JSONObject>();
    Button btnpayusd, btnpayusdsecond,btnpayusdthired,btnRegular;
    /**
     * dataArray holds the response's data.info array, and setData, showDialog, Unfollowfriend and
     * the editProf click all read entry 0 as the charity record. countryofop is the charityscale
     * array of the last info entry.
     */
    JSONArray dataArray, projectArray, sector, countryofop;
    private JSONArray charityPamentArr;
    /**
     * Passed to showDialog, which fills its views from dataArray and countryofop and does not read
     * this argument.
     */
    JSONObject infodata;
    private Animation animBounc;
    Context context;
    LinearLayout linearnews, linearsuggested, linearpeople, linearcharity, donationLl;
    View lineview;
    /**
     * charityid is the raw id from the arguments. The tasks post it unchanged, and onCreateView
     * Base64-encodes it into encodedCharityId for payment URLs.
     */
    String charityid, myprofile, name;
    ImageView back_btn;
    String msgsearch;
    static LinearLayout linear_search;
    static LinearLayout charity_tab;
    static LinearLayout searchtab;
    public TextView headertext;
    public EditText search_bar;
    Button editsubs,editProf;
    HomeActivity home;
    RelativeLayout relativeLayoutleftbackbtn;
    RelativeLayout relativeLayoutright;
    /**
     * Epoch seconds taken once in onCreateView and appended to every shared link, so repeated
     * shares from one view carry the same suffix.
     */
    private String timestamp;
    private PullToRefreshScrollView scrollView;
    /**
     * Last profile response, stored even when its status is not success, so startService can
     * re-apply it when the view is rebuilt instead of fetching again.
     */
    private JSONObject obj;
    /**
     * charitname is used in dialogs, intents and analytics calls; charitynameheader is the text
     * onResume writes back into the activity header.
     */
    String charitname="",charitynameheader="";
    /**
     * btnamount1 holds the raw fixed_amt2 text and btnamount2 the raw fixed_amt1 text, each in the
     * "code amount" form the donation dialogs display.
     */
    String btnamount1="",btnamount2="",amount_paypal="10";
    private String transaction_id="",paymentstatus="";
    private String share_url;
    /**
     * Request code passed to startActivityForResult with the share chooser.
     */
    private static final int SHareCode = 50;

    private final static String TAG = "paymentExample";

    private static final String CONFIG_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    protected static final int REQUEST_CODE_PAYMENT = 1;
    String margin="";
    /**
     * Set by setData from whether the charityPayment array is non-empty. All four donation buttons
     * check it before opening any payment screen.
     */
    private boolean enablePayment;
    /**
     * Builds the view, binds the widgets, configures the host header and starts or restores the
     * profile load; everything that uses charityid depends on the "message" argument.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.write("charitynew=====");
        View rootview = inflater.inflate(R.layout.profile_charity, container,
                false);
        context=getActivity();
        cd=new ConnectionDetector(context);
        // getArguments() must be non-null here. If the "message" key is missing, charityid is
        // null; encodeBase64 then catches the resulting exception and yields an empty string.
        charityid=getArguments().getString("message");
        // Whole seconds since the epoch; for example, 1234567 ms gives "1234".
        Long tsLong = System.currentTimeMillis() / 1000;
        timestamp = tsLong.toString();
        Utils.write("charityyyid==="+charityid);
        // Created once per view and not cancelable, so the user waits until a task's onPostExecute
        // dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        charityImage = (ImageView) rootview.findViewById(R.id.charityImage);
        charityProfileImage = (ImageView)rootview. findViewById(R.id.charityProfileImage);
        shareIcon=(ImageView)rootview.findViewById(R.id.shareIcon);
        addprojectsIcon = (TextView) rootview.findViewById(R.id.addprojectsIcon);
        imgProfiletxt= (ImageView) rootview.findViewById(R.id.imgProfiletxt);
        pastproject= (TextView) rootview.findViewById(R.id.pastproject);
        editsubs=(Button)rootview.findViewById(R.id.editsubs);
        editProf=(Button)rootview.findViewById(R.id.editProf);
        btnpayusd=(Button)rootview.findViewById(R.id.btnpayusd);
        btnpayusdthired=(Button)rootview.findViewById(R.id.btnpayusdthired);
        btnpayusdsecond=(Button)rootview.findViewById(R.id.btnpayusdsecond);
        btnRegular=(Button)rootview.findViewById(R.id.btnRegular);
        recycler_view_projects=(RecyclerView)rootview.findViewById(R.id.recycler_view_projects);
        recycler_view_past=(RecyclerView)rootview.findViewById(R.id.recycler_view_past);
        // Called on the list itself, the request is passed up to the parents, so the
        // pull-to-refresh scroll view does not take the list's horizontal touches.
        recycler_view_past.requestDisallowInterceptTouchEvent(true);
        recycler_view_projects.requestDisallowInterceptTouchEvent(true);
        // Bounce played on the subscribe button after a successful subscribe or unsubscribe.
        animBounc = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter contents
        // change.
        recycler_view_projects.setHasFixedSize(true);
        recycler_view_past.setHasFixedSize(true);
        detailsTv = (TextView) rootview.findViewById(R.id.detailsTv);
        moreOptionTv = (TextView) rootview.findViewById(R.id.moreOptionTv);
        charityname = (TextView) rootview.findViewById(R.id.charityname);
        scrollView = (PullToRefreshScrollView) rootview
                .findViewById(R.id.scrollView);
        donationLl= (LinearLayout) rootview.findViewById(R.id.donationLl);

        GivoApplication.setScreen("Charity Profile");

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Utils.write("width" + width);
        // The banner height is a third of the screen width; for example, a 1080 px wide screen
        // gives a 360 px tall image.
        charityProfileImage.getLayoutParams().height=width/3;
        Utils.write("height.Img"+charityProfileImage.getLayoutParams().height);
        // A one-row horizontal grid acts as a horizontal list; the past list uses a plain
        // horizontal LinearLayoutManager.
        recycler_view_projects.setLayoutManager(new GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false));
        recycler_view_past.setLayoutManager ( new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));

        // The static layouts of Main_Search_Charity are touched only when that class has already
        // set them.
        if (Main_Search_Charity.charity_tab != null) Main_Search_Charity.charity_tab.setVisibility(8);
        if (Main_Search_Charity.searchtab != null) Main_Search_Charity.searchtab.setVisibility(8);
        // home stays null in any other host, and every later use of it in this class is
        // null-checked.
        if (getActivity() instanceof HomeActivity) home = (HomeActivity) getActivity();
        // These header views are looked up in the activity's layout, so they must exist there, or
        // the setVisibility calls below throw.
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
        // Runs before the listeners below are attached; the request is asynchronous, so its result
        // arrives only after onCreateView has returned.
        startService();

        // A pull starts a fresh CharityProfileDonor, whose result goes through the same
        // onPostExecute and setData path as the first load.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Clears both lists before fetching, and setData clears them again before
                // refilling them.
                if (cd.isConnectingToInternet()) {
                    jsonListproject.clear();
                    jsonListpastproject.clear();
                    charityProfileDonor = new CharityProfileDonor();
                    charityProfileDonor.execute();
                } else {
                    Utils.showToast(getActivity(), getResources()
                            .getString(R.string.network_connection));
                    // Ending the refresh is posted rather than called directly, so it runs after
                    // this callback returns and the indicator resets even though no request was
                    // made.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.onRefreshComplete();
                        }
                    });
                }
            }
        });

        // The ids are encoded once here and reused by every paymentUrl call from this view.
        encodedCharityId=encodeBase64(charityid);
        encodedUserId=encodeBase64(Utils.getSavedPreferences(context, "userid", ""));

        moreOptionTv.setOnClickListener(this);

        // Project id "0" is used for every payment from this screen, which matches the "Project:
        // General" label in both donation dialogs.
        encodedProjectId=encodeBase64("0");
        Utils.write("o=="+encodedProjectId);

        back_btn.setOnClickListener(this);
        editsubs.setOnClickListener(this);
        editProf.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        btnpayusdsecond.setOnClickListener(this);
        btnpayusdthired.setOnClickListener(this);
        btnpayusd.setOnClickListener(this);
        btnRegular.setOnClickListener(this);

        // Only logs the back stack ids; nothing in this loop changes the stack.
        FragmentManager fm = getFragmentManager();
        for(int entry = 0; entry < fm.getBackStackEntryCount(); entry++){
            Log.i(TAG, "Found fragment: " + fm.getBackStackEntryAt(entry).getId());
        }
        return rootview;
    }

    /**
     * Logs each query of the visibility hint and returns the framework's value unchanged.
     */
    @Override
    public boolean getUserVisibleHint() {
        Utils.write("ingetvisible++");
        return super.getUserVisibleHint();
    }

    /**
     * home.isCharity_Profile_loaded stops a refetch when the view is rebuilt, e.g. on return from
     * the back stack. In that case the last response in obj is re-applied. A new instance, which
     * has no response yet, fetches, and so does any view in a host other than HomeActivity.
     */
    private void startService() {
        // obj is an instance field, so it is non-null only when this same fragment object has
        // already received a response.
        if (home == null || home.isCharity_Profile_loaded==false || obj == null) {
            // Setting the flag before the request does not stop a second fetch while obj is still
            // null, because the condition also checks obj.
            if (home != null) home.isCharity_Profile_loaded = true;
            if (cd.isConnectingToInternet()) {
                new CharityProfileDonor().execute();
            } else {
                // When offline, only the toast appears and the flag stays set; pull-to-refresh is
                // the way to retry.
                Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
            }
        }
        else {
            setData(obj);
        }
    }

    /**
     * Dispatches by view id. The share, payment and stories branches need setData to have run
     * first, because they read share_url, charitname, dataArray, enablePayment and the encoded
     * fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareIcon:
                GivoApplication.tracker("Share", "Share_Charity", charitname);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is share_url plus "/" plus the timestamp; for example, "abc" and
                // "1234" give "abc/1234". share_url stays null until setData runs.
                i.putExtra(Intent.EXTRA_TEXT, share_url + "/"+timestamp);
                startActivityForResult(Intent.createChooser(i, "Share URL"),SHareCode);
                break;
            case R.id.moreOptionTv:
                Utils.write("moreeee");
                showDialog(infodata);
                break;
            case R.id.editProf:
                Utils.write("bhbhhbjj====");
                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction()
                        .setCustomAnimations(R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);

                // The stories screen gets the raw charity id and, once the profile has loaded, the
                // charity name.
                StoriesProfile name = new StoriesProfile();
                Bundle b = new Bundle();
                b.putString("charityid", charityid);
                try {
                    // If the profile has not loaded, dataArray is null and no name is passed.
                    if (dataArray != null) b.putString("charityname",dataArray.getJSONObject(0).getString("charityname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                // Replaces the container that holds this fragment's view, so the new screen takes
                // the same slot; the back stack name "charityprofile" lets back return here.
                fragmentTransaction2.replace(((ViewGroup) getView().getParent()).getId(), name);
                fragmentTransaction2.addToBackStack("charityprofile");
                fragmentTransaction2.commit();
                break;
            case R.id.editsubs:
                // The button label is the subscription state. setData and the two subscribe tasks
                // set it to "Subscribe" or "Subscribed", and any label other than "Subscribe"
                // leads to the unsubscribe confirmation.
                if (editsubs.getText().toString().equalsIgnoreCase("Subscribe")) {
                    if (cd.isConnectingToInternet()) {
                        new FollowFriend().execute();
                    } else {
                        Utils.showToast(getActivity(), getString(R.string.network_connection));
                    }
                } else {
                    Utils.write("unfollow====");
                    Unfollowfriend();

                }
                break;

            case R.id.btnpayusd:
                // btnpayusd shows fixed_amt1 and opens showsubscribetwo, whose displayed amount
                // and encoded amount both come from fixed_amt1. btnpayusdsecond below does the
                // same with fixed_amt2 through showsubscribe.
                if(enablePayment) {
                    showsubscribetwo();
                } else{
                    Utils.showCustomToastInCenter(getActivity(),"No payment information available for this charity.");
                }
                break;
            case R.id.btnpayusdsecond:
                if(enablePayment) {
                    showsubscribe();
                } else{
                    Utils.showCustomToastInCenter(getActivity(),"No payment information available for this charity.");
                }
                break;
            case R.id.btnpayusdthired:
                if(enablePayment) {
                    // The third button opens InflatesecondPayment with the raw id and name, not
                    // the Base64 fields.
                    Intent intent = new Intent(context, InflatesecondPayment.class);
                    intent.putExtra("charityid", charityid);
                    intent.putExtra("charityname", charitname);
                    Utils.write("charityname" + charitname);
                    startActivity(intent);
                } else{
                    Utils.showCustomToastInCenter(getActivity(),"No payment information available for this charity.");
                }
                break;

            case R.id.btnRegular:
                if(enablePayment) {
                    Intent in = new Intent(context, RegularDonation.class);
                    in.putExtra("charityid", charityid);
                    in.putExtra("charityname", charitname);
                    startActivity(in);
                }else{
                    Utils.showCustomToastInCenter(getActivity(),"No payment information available for this charity.");
                }
                break;
            case R.id.back_btn:
                FragmentManager fm = getFragmentManager();
                for(int entry = 0; entry < fm.getBackStackEntryCount(); entry++){
                    Log.i(TAG, "Found fragment: " + fm.getBackStackEntryAt(entry).getId());
                }
                // Clearing the flag makes the next CharityProfileNew created under this
                // HomeActivity fetch again instead of reusing a cached response.
                if (home != null) home.isCharity_Profile_loaded = false;

                // getCurrentFragment reads the top back stack entry, so this log call needs a
                // non-empty back stack.
                Utils.write("back====="+getCurrentFragment());

                onBackPressed();
                break;

            default:
                break;
        }
    }


    /**
     * Asks the user to share the charity after a donation. onResume opens it while the saved
     * DonationStaus is "success", and both buttons overwrite that value, so the prompt does not
     * return on the next resume. The charity name is inserted into the header as bold, coloured
     * HTML.
     */
    public void showDonationDialog(){
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        builder.setContentView(R.layout.sharing_dialog);
        final TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        cancelTv.setText("Close");
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        String next = "<b><font color='#ffba53'>"+charitname+"</font></b>";
        headerTV.setText(Html.fromHtml(getString(R.string.share_post)+" "+next+"  raise more money."));

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                builder.dismiss();
                Utils.savePreferences(context, Constants.DonationStaus,"cancel");
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();
                Utils.savePreferences(context, Constants.DonationStaus,"complete");

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, share_url + "/"+timestamp);
                // Opens the share chooser with the same text the share icon uses.
                startActivityForResult(Intent.createChooser(i, "Share URL"),SHareCode);
            }
        });

        builder.show();

    }

    /**
     * Fills the more-info dialog from entry 0 of dataArray and from countryofop. Sections without
     * data are hidden, and the dialog is still shown if parsing stops part way.
     */
    public void showDialog(final JSONObject infodata) {
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        builder.setContentView(R.layout.moreinfodialog);

        TextView headquarterTv = (TextView) builder
                .findViewById(R.id.headquarterTv);
        TextView scaleTv = (TextView) builder.findViewById(R.id.scaleTv);
        TextView view1 = (TextView) builder.findViewById(R.id.natureTv);
        TextView countriesActivTv = (TextView) builder
                .findViewById(R.id.countriesActivTv);
        TextView donationPercenttv = (TextView) builder
                .findViewById(R.id.donationPercenttv);
        final TextView cancelTv = (TextView) builder
                .findViewById(R.id.cancelTv);
        LinearLayout countriesLl = (LinearLayout) builder
                .findViewById(R.id.countriesLl);
        LinearLayout layout = (LinearLayout) builder
                .findViewById(R.id.sectorLl);
        LinearLayout scaleLl = (LinearLayout) builder.findViewById(R.id.scaleLl);
        LinearLayout donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);
        LinearLayout countriesnewLl = (LinearLayout) builder.findViewById(R.id.countriesnewLl);
        TextView countriesActivNewTv = (TextView) builder
                .findViewById(R.id.countriesActivNewTv);


        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        try {
            // A percentage of exactly "0" hides the row; any other value is shown with a % suffix,
            // so "85" becomes "85%".
            if("0".equalsIgnoreCase(dataArray.getJSONObject(0).getString("charitypercentage_of_Donations_going_to_Projects"))){
                donationLl.setVisibility(View.GONE);
            }else {
                donationLl.setVisibility(View.VISIBLE);
                donationPercenttv.setText(dataArray.getJSONObject(0).getString("charitypercentage_of_Donations_going_to_Projects") +"%");
            }
            // getJSONObject and getString throw when a key is missing. That jumps to the outer
            // catch and skips everything below, including the three joined lists.
            JSONObject charityHeadQ = dataArray.getJSONObject(0).getJSONObject("charityheadquarters");
            headquarterTv.setText(charityHeadQ.getString("countryname"));
            // scale of operation
            if (countryofop != null && countryofop.length() > 0) {
                String stringCountry = "";
                // Joins the scale names with ", " only between items; for example,
                // ["Local","National"] gives "Local, National".
                for (int i = 0; i < countryofop.length(); i++) {
                    stringCountry += countryofop.getJSONObject(i)
                            .getString("scalename");
                    Utils.write("ddffv==" + stringCountry);

                    if (i != countryofop.length() - 1) {
                        stringCountry += ", ";
                    }
                }
                Utils.write("=====Intrest" + stringCountry);
                countriesActivTv.setVisibility(View.VISIBLE);
                countriesLl.setVisibility(View.VISIBLE);

                countriesActivTv.setText(stringCountry);
            } else {
                countriesActivTv.setVisibility(View.GONE);
                countriesLl.setVisibility(View.GONE);
            }
            // The sector and country sections each have their own try, so a failure in one still
            // lets the other be filled.
            try {
                // optJSONArray returns null for a missing or non-array value, which hides the row
                // instead of throwing.
                JSONArray Sector = dataArray.getJSONObject(0).optJSONArray("charitysector");
                String intrest = "";

                if (Sector != null && Sector.length() > 0) {
                    for (int i = 0; i < Sector.length(); i++) {
                        intrest += Sector.getJSONObject(i).getString("sectorname");
                        if (i != Sector.length() - 1) {
                            intrest += ", ";
                        }
                    }
                    scaleLl.setVisibility(View.VISIBLE);
                    scaleTv.setText(intrest);
                } else {
                    scaleLl.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONArray countries = dataArray.getJSONObject(0).optJSONArray("charityCountriesofOperation");
                String intrest = "";

                if (countries != null && countries.length() > 0) {
                    for (int i = 0; i < countries.length(); i++) {
                        intrest += countries.getJSONObject(i).getString("countryname");
                        if (i != countries.length() - 1) {
                            intrest += ", ";
                        }
                    }

                    Utils.write("===============Country : "+intrest);

                    countriesnewLl.setVisibility(View.VISIBLE);
                    countriesActivNewTv.setVisibility(View.VISIBLE);
                    countriesActivNewTv.setText(intrest);
                } else {
                    Utils.write("===============Country : "+intrest);
                    countriesnewLl.setVisibility(View.GONE);
                    countriesActivNewTv.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.show();
    }

    /**
     * Restores the shared activity header to this charity's name, because other screens write to
     * it. Until setData runs, the field still holds its initial value.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TextView) getActivity().findViewById(R.id.header_text)).setText(charitynameheader);
        // A saved DonationStaus of "success", compared ignoring case, triggers the share prompt.
        if (Utils.getSavedPreferences(context, Constants.DonationStaus, "").equalsIgnoreCase("success") ) {
            showDonationDialog();
        }
    }

    /**
     * Not an override; the back button click calls it. popBackStackImmediate runs the pop
     * synchronously instead of scheduling it.
     */
    public void onBackPressed() {
        back_btn.setVisibility(View.GONE);
        // pop the fragment from stack
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }



    /**
     * Shows an unsubscribe confirmation with the charity logo. When the logo is empty or the text
     * "null", it shows a round badge with the first letter of the upper-cased name in the
     * response's colour instead. Only the Unsubscribe button starts UnFollowFriend, and only when
     * the device is online.
     */
    public void Unfollowfriend() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        ImageView imgProfiletxt= (ImageView) builder.findViewById(R.id.imgProfiletxt);
        RelativeLayout imgpro= (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile= (ImageView) builder.findViewById(R.id.imgProfile);
        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");

        imgpro.setVisibility(View.VISIBLE);
        try {
            // A JSONException from a missing field leaves the dialog partly filled, but it is
            // still shown below.
            titleTv.setText("Unsubscribe to "+dataArray.getJSONObject(0).getString("charityname")+"?");
            String test = dataArray.getJSONObject(0).getString("charityname").toUpperCase();
            if (!dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("") && !dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("null")) {
                DownloadImageTask.loadImageFromURL(context, dataArray.getJSONObject(0).getString("charitylogo"), imgProfile, R.drawable.oval_bg);
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(test)) {
                    char first = test.charAt(0);
                    TextDrawable drawable = TextDrawable.builder().buildRound("" + first, Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);

                } else {
                    // An empty name gives a coloured badge with no letter.
                    TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                    imgProfile.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                }
            }
        }
        catch (JSONException e) {
        e.printStackTrace();
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();

            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    new UnFollowFriend().execute();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.network_connection));
                }
            }
        });

        builder.show();

    }


    /**
     * Converts dp to pixels using the physical horizontal dpi rather than the density bucket,
     * rounding to the nearest pixel; for example, 20 dp at xdpi 320 gives round(20 * 320 / 160) =
     * 40.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }


    /**
     * Holds the title, image and wrapper views of one row_projects item; both adapters use this
     * holder.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView projectImage;
        public LinearLayout llparentimg;
        public FrameLayout frameimg;

        public RecyclerViewHolder(View view) {
            super(view);

            nameTv =(TextView) view.findViewById(R.id.nameTv);
            projectImage = (ImageView)view.findViewById(R.id.projectImage);
            frameimg=(FrameLayout)view.findViewById(R.id.frameimg);
            llparentimg=(LinearLayout)view.findViewById(R.id.llparentimg);
        }

    }

    /**
     * Binds current projects into the horizontal projects list; tapping an image opens
     * ProjectDetails for that project.
     */
    public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;
        /**
         * Refers to the same list object the fragment fills, so clears and adds on that list are
         * what this adapter reports.
         */
        ArrayList<JSONObject> jsonListproject;

        public RecyclerView_Adapter(FragmentActivity activity, ArrayList<JSONObject> jsonListproject) {
            this.context = activity;
            this.jsonListproject=jsonListproject;
        }

        @Override
        public int getItemCount() {
            return jsonListproject ==null ?0: jsonListproject.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
      try {
            // org.json's getString throws instead of returning null for a missing key. A row
            // missing either field jumps to the catch with its title and image left as they were,
            // but it still gets the click listener below.
            if (jsonListproject.get(position).getString("projtitle") != null && jsonListproject.get(position).getString("projbuttonimage") != null) {
                holder.nameTv.setText(jsonListproject.get(position).getString("projtitle"));
                // An empty image URL shows the rectangle placeholder instead of loading an image.
                if (!jsonListproject.get(position).getString("projbuttonimage").equalsIgnoreCase("")) {
                    DownloadImageTask.loadImageFromURL(getActivity(), jsonListproject.get(position).getString("projbuttonimage"), holder.projectImage, R.drawable.rectangle);
                } else {
                    holder.projectImage.setImageResource(R.drawable.rectangle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.projectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (home != null) home.is_Project_loaded = false;
                    // The chosen project id goes through the SELECTED_PROJECT_ID preference, not
                    // the argument bundle, which carries only CHARITYID.
                    Utils.savePreferences(context, "SELECTED_PROJECT_ID", jsonListproject.get(position).getString("projid"));
                    Fragment fragmentt = new ProjectDetails();

                    Bundle bundlew = new Bundle();
                    bundlew.putString("CHARITYID", charityid);
                    fragmentt.setArguments(bundlew);

                    FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransactionr = fragmentManagerr.beginTransaction().
                            setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                    fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(), fragmentt);
                    // Added to the back stack with a null name, so back returns to this profile.
                    fragmentTransactionr.addToBackStack(null);
                    fragmentTransactionr.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
}
        /**
         * Sizes each item from the parent's measured width: half the width wide, and half of
         * (width minus 20 dp) tall. For example, 1080 px with 20 dp = 40 px gives 540 by 520 px.
         * The parent must already be measured, or both sizes come out as 0.
         */
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View mainGroup = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_projects, viewGroup,false);
            int width = viewGroup.getMeasuredWidth();
            int height = viewGroup.getMeasuredWidth()-CharityProfileNew.this.dpToPx(20);
            mainGroup.getLayoutParams().width = width / 2;
            mainGroup.getLayoutParams().height = height / 2;
            RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
            return listHolder;
        }
    }



    /**
     * Works like RecyclerView_Adapter, but for projects whose status is not "1"; rows are bound,
     * sized and clicked in the same way.
     */
    public class RecyclerView_Adapter_past extends RecyclerView.Adapter<RecyclerViewHolder>{
        private Context context;
        ArrayList<JSONObject> jsonListpastproject;

        public RecyclerView_Adapter_past(FragmentActivity activity, ArrayList<JSONObject> jsonListpastproject) {
            this.context = activity;
            this.jsonListpastproject=jsonListpastproject;
        }

        @Override
        public int getItemCount() {
            return jsonListpastproject ==null ?0: jsonListpastproject.size();
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            try {
                if (jsonListpastproject.get(position).getString("projtitle") != null && jsonListpastproject.get(position).getString("projbuttonimage") != null) {
                    holder.nameTv.setText(jsonListpastproject.get(position).getString("projtitle"));
                    Utils.write("givoooootext===="+jsonListpastproject.get(position).getString("projtitle"));
                    Utils.write("givoooooimg1===="+jsonListpastproject.get(position).getString("projbuttonimage"));
                    if (!jsonListpastproject.get(position).getString("projbuttonimage").equalsIgnoreCase("")) {
                        Utils.write("givoooooimg2===="+jsonListpastproject.get(position).getString("projbuttonimage"));
                        DownloadImageTask.loadImageFromURL(getActivity(), jsonListpastproject.get(position).getString("projbuttonimage"), holder.projectImage, R.drawable.rectangle);
                    } else {
                        holder.projectImage.setImageResource(R.drawable.rectangle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            holder.projectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (home != null) home.is_Project_loaded=false;
                        Utils.savePreferences(context, "SELECTED_PROJECT_ID",jsonListpastproject.get(position).getString("projid"));
                        Fragment fragmentt = new ProjectDetails();

                        Bundle bundlew = new Bundle();
                        bundlew.putString("CHARITYID", charityid);
                        fragmentt.setArguments(bundlew);

                        FragmentManager fragmentManagerr=getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransactionr=fragmentManagerr.beginTransaction().
                                setCustomAnimations(R.anim.animation_enter_from_right,R.anim.animation_leave_out_to_left,R.anim.enter_from_left, R.anim.out_to_right);
                        fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(),fragmentt);
                        fragmentTransactionr.addToBackStack(null);
                        fragmentTransactionr.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Uses the same half-width sizing rule as the current-projects adapter.
         */
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View mainGroup = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_projects, viewGroup,false);
            int width = viewGroup.getMeasuredWidth();
            int height = viewGroup.getMeasuredWidth()-CharityProfileNew.this.dpToPx(20);
            mainGroup.getLayoutParams().width = width / 2;
            mainGroup.getLayoutParams().height = height / 2;
            RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
            return listHolder;
        }
    }

    /**
     * Cancels the stored refresh task only while it is running, and dismisses its progress dialog.
     * AsyncTask then skips onPostExecute for that task, so it does not touch this detached
     * fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (charityProfileDonor != null
                && charityProfileDonor.getStatus() == AsyncTask.Status.RUNNING) {
            charityProfileDonor.cancel(true);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Encodes the UTF-8 bytes of str with Base64.DEFAULT, which ends the output with a line break;
     * for example, "0" becomes "MA==" plus a newline. Any exception, including one from a null
     * str, is caught and an empty string is returned.
     */
    public String encodeBase64(String str) {
        String encoded = "";
        try {
            byte[] data = str.getBytes("UTF-8");
            encoded = Base64.encodeToString(data, Base64.DEFAULT);
            Log.i("Base 64 ",encoded );
            Utils.write("base 64===="+str+encoded+data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }



    /**
     * onCreateView fills the charity, user and project fields, and setData fills the amounts,
     * currency codes and donor currency id. Each holds Base64 text ready for paymentUrl.
     */
    private String encodedCharityId;
    private String encodedUserId;
    private String encodedProjectId;
    private String encodedAmount1;
    private String encodedCurrenyCode1;
    private String encodedAmount2;
    private String encodedCurrenyCode2;
    private String encodedCurrencyID1;
    private String encodedCurrencyID2;
    private String projId;
    private String charityId;


    /**
     * Appends the six values as the query parameters charityid, projid, amt, currency, currencyid
     * and userid, in that order, to the base URL constant plus "payment/payment_form". The
     * donation dialogs pass the Base64 fields.
     */
    public String paymentUrl (String charityID, String projId, String amount,String currency,String currencyId,String userId){
        String url = URL.GivoDev +"payment/payment_form"
                + "?charityid=" + charityID + "&projid=" + projId + "&amt=" + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid=" + userId;

        Utils.write("urll===" + url);
        return url;

    }

    /**
     * Confirmation for the second fixed amount. It shows btnamount1 (fixed_amt2), and Proceed
     * opens the payment URL built from encodedAmount2, encodedCurrenyCode2 and the donor currency
     * id through ACTION_VIEW.
     */
    public void showsubscribe() {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        builder.setContentView(R.layout.donationation_popup);
        TextView cancelTv = (TextView) builder
                .findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro= (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile= (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt= (ImageView) builder.findViewById(R.id.imgProfiletxt);
        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        dontitleTv.setText("Donation Amount: "+btnamount1);
        projtitleTv.setText("Project: General");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        titleTv.setText(charitname);
        // The avatar comes from preferences that setData writes: "img" holds the charity logo URL,
        // "firstl" the upper-cased charity name and "color" the badge colour, the last only on
        // setData's no-logo path.
        if(!Utils.getSavedPreferences(context,"img","").isEmpty()){
            Utils.write("if====="+Utils.getSavedPreferences(context,"img","").isEmpty());
            DownloadImageTask.loadImageFromURL(context,Utils.getSavedPreferences(getActivity(),"img",""),imgProfile,R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        }else{
            Utils.write("if====="+Utils.getSavedPreferences(context,"img","").isEmpty());
            String color=Utils.getSavedPreferences(context,"color","");
            String name=Utils.getSavedPreferences(context,"firstl","");
            Utils.write("color"+color);
            if(!TextUtils.isEmpty(name)){
                char first = name.charAt(0);
                Utils.write("first=="+first);
                TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            }else{
                TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            }

        }



        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();

            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();

                String url = paymentUrl(encodedCharityId,encodedProjectId,encodedAmount2,encodedCurrenyCode2,encodedCurrencyID2,encodedUserId);
                Utils.write("=================URL FOR P0: "+" "+encodedCurrenyCode2+"==== : "+encodedCurrencyID2);
                Utils.write("=================URL FOR PAYMENT : "+" "+url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        builder.show();
    }

    /**
     * Confirmation for the first fixed amount. It shows btnamount2 (fixed_amt1), and Proceed logs
     * an analytics event, then opens the payment URL with encodedAmount1 and encodedCurrenyCode1.
     * The currency id is the same donor_currencyid value that showsubscribe sends.
     */
    public void showsubscribetwo() {

        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        builder.setContentView(R.layout.donationation_popup);
        TextView cancelTv = (TextView) builder
                .findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView dontitleTv = (TextView) builder.findViewById(R.id.dontitleTv);
        TextView projtitleTv = (TextView) builder.findViewById(R.id.projtitleTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        RelativeLayout imgpro= (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile= (ImageView) builder.findViewById(R.id.imgProfile);
        ImageView imgProfiletxt= (ImageView) builder.findViewById(R.id.imgProfiletxt);
        doneTv.setText("Proceed");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        dontitleTv.setText("Donation Amount: "+btnamount2);
        projtitleTv.setText("Project: General");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        titleTv.setText(charitname);

        if(!Utils.getSavedPreferences(context,"img","").isEmpty()){
            DownloadImageTask.loadImageFromURL(context,Utils.getSavedPreferences(getActivity(),"img",""),imgProfile,R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);
        }else{

            String color=Utils.getSavedPreferences(context,"color","");
            String name=Utils.getSavedPreferences(context,"firstl","");
            Utils.write("Name : "+color);
            if(name.length()>0){
                char first = name.charAt(0);
                Utils.write("Name : FIRST : "+first);
                // The initial is upper-cased here, although setData already saves the name
                // upper-cased.
                TextDrawable drawable = TextDrawable.builder().buildRound((""+name.charAt(0)).toUpperCase(), Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            }else{
                TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(color));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable);
            }

        }
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });

        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                builder.dismiss();
                GivoApplication.tracker("Donation_action","Proceed to donation","Donation");
                String url = paymentUrl(encodedCharityId,encodedProjectId,encodedAmount1,encodedCurrenyCode1,encodedCurrencyID2,encodedUserId);

                Utils.write("=================URL FOR PAYMENT : "+" "+url);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                startActivity(intent1);
            }
        });

        builder.show();
    }

    /**
     * Fetches the profile by POSTing userid and charityid. The progress dialog covers the request,
     * and the pull-to-refresh indicator is ended when it finishes.
     */
    private class CharityProfileDonor extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.CHARITYPROFILEDONOR);
            return SimpleHTTPConnection.sendByPOST(URL.CHARITYPROFILEDONOR,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            scrollView.onRefreshComplete();

            // A failed request is recognised by this exact text, compared ignoring case; any other
            // result is parsed as JSON.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    // obj is stored before the status check, so startService would later re-apply
                    // a non-success response as well.
                    obj = new JSONObject(result);
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        setData(obj);
                    } else {
                        if (dialog.isShowing()) dialog.dismiss();
                    }
                } catch (JSONException e) {
                    if (dialog.isShowing()) dialog.dismiss();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Applies a profile response to the screen and to the fields the click handlers read. A JSON
     * error at any step stops the rest, so earlier views are updated and later ones keep their old
     * state.
     */
    public void setData(JSONObject obj) {
        try {
            // Clearing first keeps a re-applied or refreshed response from duplicating projects.
            jsonListproject.clear();
            jsonListpastproject.clear();
            // This local infodata hides the field of the same name, which this method leaves
            // unchanged.
            JSONObject infodata = obj.getJSONObject("data");
            dataArray = infodata.getJSONArray("info");
            try {
                // A missing charityPayment key throws inside this inner try. donationLl and
                // enablePayment then keep their previous values, and the rest of the method still
                // runs.
                charityPamentArr=infodata.getJSONArray("charityPayment");
                // charitname starts as "" and getString never returns null, so the length of
                // charityPamentArr decides this branch.
                if(charitname!=null && charityPamentArr.length()>0)
                {
                    donationLl.setVisibility(View.VISIBLE);
                    enablePayment=true;
                }else
                {
                    donationLl.setVisibility(View.GONE);
                    enablePayment=false;
                }


            }catch (Exception e){
                    e.printStackTrace();
            }
             share_url=dataArray.getJSONObject(0).getString("share_url");
            Utils.savePreferences(context,"SHAREURL",dataArray.getJSONObject(0).getString("share_url"));
            // The button shows the text before the first dot, so "USD 10.00" shows "USD 10"; a
            // value with no dot is shown whole.
            btnpayusd.setText(dataArray.getJSONObject(0).getString("fixed_amt1").split("\\.")[0]);
            String fixedamt=(dataArray.getJSONObject(0).getString("fixed_amt1"));
            btnamount2=dataArray.getJSONObject(0).getString("fixed_amt1");
            // fixed amounts come as "<currency code> <amount>"
            String[] split = fixedamt.split(" ");
            // A value with no space makes split[1] throw ArrayIndexOutOfBoundsException. The outer
            // catch takes it, and the rest of setData does not run.
            Utils.write("Split==="+split[1]);

            // For "USD 10.00", the amount "10.00" and the code "USD" are encoded separately for
            // paymentUrl.
            encodedAmount1=encodeBase64(split[1]);
            Utils.write("encodedamt==="+encodedAmount1);
            encodedCurrenyCode1=encodeBase64(split[0]);
            Utils.write("Currencycode==");


            btnpayusdsecond.setText(dataArray.getJSONObject(0).getString("fixed_amt2").split("\\.")[0]);
            btnamount1=dataArray.getJSONObject(0).getString("fixed_amt2");
            String[] split1 = (dataArray.getJSONObject(0).getString("fixed_amt2")).split(" ");
            Utils.write("Split==="+split1[1]);
            encodedAmount2=encodeBase64(split1[1]);
            Utils.write("entered amount2=="+encodedAmount2);
            encodedCurrenyCode2=encodeBase64(split1[0]);
            Utils.write("currencycode===="+encodedCurrenyCode2);
            // Only one donor currency id is stored; both donation dialogs send it.
            encodedCurrencyID2=encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));

            String test = dataArray.getJSONObject(0).getString("charityname").toUpperCase();
            // Saved upper-cased for the avatar initial that the donation dialogs draw.
            Utils.savePreferences(context,"firstl",test);
            Utils.write("charityimage1===="+dataArray.getJSONObject(0).getString("charityimage"));

            if(!dataArray.getJSONObject(0).getString("charityimage").equalsIgnoreCase("")) {
                Utils.write("charityimage2====="+dataArray.getJSONObject(0).getString("charityimage"));
                DownloadImageTask.loadImageFromURL(getActivity(), dataArray.getJSONObject(0).getString("charityimage"), charityProfileImage, R.drawable.rectangle_btn);
            }
            else{
                charityProfileImage.setBackgroundResource(R.drawable.rectangle_btn);
            }

            charityname.setText(dataArray.getJSONObject(0).getString("charityname"));
            charitname=dataArray.getJSONObject(0).getString("charityname");
            ((TextView) getActivity().findViewById(R.id.header_text)).setText(dataArray.getJSONObject(0).getString("charityname"));
            charitynameheader=dataArray.getJSONObject(0).getString("charityname");
            Utils.write("charityname==="+dataArray.getJSONObject(0).getString("charityname"));
            // The description is unescaped as Java string escapes, so a literal backslash-n in the
            // JSON text becomes a newline.
            detailsTv.setText(StringEscapeUtils.unescapeJava(dataArray.getJSONObject(0).getString("charitydesc")));
            // Only "Yes", in any case, gives the subscribed style; any other value shows
            // "Subscribe", which onClick then treats as not subscribed.
            if (dataArray.getJSONObject(0).getString("issubscribe").equalsIgnoreCase("Yes")) {
                Utils.write("subscribeyellow====");
                editsubs.setText("Subscribed");
                editsubs.setBackgroundResource(R.drawable.rounded_button);
                if (getResources() != null) {
                    editsubs.setTextColor(getResources().getColor(R.color.white_color));
                }
            } else {
                Utils.write("subscribegrey====");
                editsubs.setText("Subscribe");
                editsubs.setBackgroundResource(R.drawable.roundedgrey);
                editsubs.setTextColor(getResources().getColor(R.color.subscribed_color));
            }
            // "projects" is required; without it, the lists, logo and avatar below are not
            // updated.
            projectArray=infodata.getJSONArray("projects");
            Utils.write("arrray==="+projectArray);
            for(int i=0;i<projectArray.length();i++)
            {
                Utils.write("projectssss==="+projectArray.getJSONObject(i).getString("status").equalsIgnoreCase("1"));
                // Status "1" marks a current project and every other value marks a past one; for
                // example, statuses "1", "0", "1" give two current projects and one past project.
                if(projectArray.getJSONObject(i).getString("status").equalsIgnoreCase("1"))
                {
                    jsonListproject.add(projectArray.getJSONObject(i));
                }else
                {
                    jsonListpastproject.add(projectArray.getJSONObject(i));
                }
            }


            // Each section title is hidden when its list is empty.
            if (jsonListproject.size() <= 0) {
                addprojectsIcon.setVisibility(View.GONE);
            } else {
                addprojectsIcon.setVisibility(View.VISIBLE);
            }
            if(jsonListpastproject.size()<=0)
            {
                pastproject.setVisibility(View.GONE);
            }else {
                pastproject.setVisibility(View.VISIBLE);
            }

            try {
                // getJSONArray throws instead of returning null, so a missing charityscale jumps
                // to this catch and leaves countryofop as it was. With several info entries, the
                // last one's array is kept.
                for (int i = 0; i < dataArray.length(); i++) {
                    if (dataArray.getJSONObject(i).getJSONArray("charityscale") != null) {
                        countryofop = dataArray.getJSONObject(i).getJSONArray("charityscale");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is set on each call, wrapping the same jsonListproject object.
            RecyclerView_Adapter adapter=new RecyclerView_Adapter(getActivity(), jsonListproject);
            recycler_view_projects.setAdapter(adapter);

            Handler handler = new Handler();
            // The scroll to the first item waits 500 ms so the list can lay out the new adapter;
            // it is skipped when the list is empty.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (jsonListproject.size() > 0) {
                        recycler_view_projects.smoothScrollToPosition(0);
                    }
                }
            }, 500);


            RecyclerView_Adapter_past adapterone=new RecyclerView_Adapter_past(getActivity(), jsonListpastproject);
            recycler_view_past.setAdapter(adapterone);
            Handler handlerr = new Handler();
            handlerr.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (jsonListpastproject.size() > 0) {
                        recycler_view_past.smoothScrollToPosition(0);
                    }
                }
            }, 500);




            Utils.write("CHARITY LOGO : " + dataArray.getJSONObject(0).getString("charitylogo"));

            // The logo URL is saved under "img" even when it is empty; the donation dialogs read
            // that key to choose between loading an image and drawing an initial.
            Utils.savePreferences(context, "img", dataArray.getJSONObject(0).getString("charitylogo"));
            // An empty logo, or the text "null", falls back to a round badge with the name's first
            // letter in the response's colour, and that colour is also saved for the donation
            // dialogs.
            if (!dataArray.getJSONObject(0).getString("charitylogo")
                    .equalsIgnoreCase("")
                    && !dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("null")) {
                DownloadImageTask.loadImageFromURL(context, dataArray.getJSONObject(0).getString("charitylogo"), charityImage, R.drawable.oval_bg);
                Utils.savePreferences(context, "charitylogo",dataArray.getJSONObject(0).getString("charitylogo"));

                charityImage.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
            } else {
                if (test.length() > 0) {
                    char first = test.charAt(0);
                    TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                    Utils.savePreferences(context, "color", dataArray.getJSONObject(0).getString("color"));
                    charityImage.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);

                } else {
                    TextDrawable drawable = TextDrawable.builder().buildRound("", Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                    Utils.savePreferences(context, "color", dataArray.getJSONObject(0).getString("color"));
                    charityImage.setVisibility(View.GONE);
                    imgProfiletxt.setVisibility(View.VISIBLE);
                    imgProfiletxt.setImageDrawable(drawable);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * POSTs userid and charityid to the unsubscribe endpoint. On success, the button bounces and
     * returns to the grey "Subscribe" style; otherwise the server's message is shown.
     */
    private class UnFollowFriend extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid",charityid));

            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            // idfrnd is only logged; the request carries just userid and charityid.
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            }else {
                try {

                    JSONObject obj = new JSONObject(result);
                    // message is read before status, so a response without it throws, and neither
                    // the toast nor the style change happens.
                    final String msg = obj.getString("message");
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        // Sets home.isCharitySubscribed to true, the same value FollowFriend sets.
                        if (home != null) home.isCharitySubscribed=true;
                        editsubs.startAnimation(animBounc);
                        editsubs.setText("Subscribe");
                        editsubs.setTextColor(getResources().getColor(R.color.subscribed_color));
                        editsubs.setBackgroundResource(R.drawable.roundedgrey);
                    } else {
                        Utils.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * POSTs userid and charityid to the SETCHARITY endpoint. On success, the button bounces into
     * the "Subscribed" style, so the next click leads to the unsubscribe dialog.
     */
    private class FollowFriend extends
            AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

            nameValuePair.add(new BasicNameValuePair("userid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid",charityid));

            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.SETCHARITY);
            return SimpleHTTPConnection.sendByPOST(URL.SETCHARITY,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {

                    JSONObject obj = new JSONObject(result);
                    // message is read before status, so a response without it throws, and neither
                    // the toast nor the style change happens.
                    final String msg = obj.getString("message");
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        editsubs.startAnimation(animBounc);
                        if (home != null) home.isCharitySubscribed=true;
                        editsubs.setBackgroundResource(R.drawable.rounded_button);
                        editsubs.setText("Subscribed");
                        editsubs.setTextColor(getResources().getColor(R.color.white_color));
                    } else {
                        Utils.showToast(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Finds the fragment whose tag equals the top back stack entry's name. It needs at least one
     * entry, because the index count - 1 is -1 on an empty stack, and it returns null when no
     * fragment has that tag.
     */
    private Fragment getCurrentFragment()
    {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        String fragmentTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Fragment currentFragment = fragmentManager.findFragmentByTag(fragmentTag);
        return currentFragment;
    }
}
