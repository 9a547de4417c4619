/*
 * Shows one charity's profile inside a fragment container. It reads a charity id from the
 * arguments and posts it, with the saved user id, to the profile endpoint in a background task.
 * The task's onPostExecute fills the header, images, description, subscribe button and two
 * horizontal project lists, and sets shared fields (dataArray, countryofop, share_url, charitname,
 * the encoded amounts and currency codes, enablePayment). Click handlers, dialogs and payment URLs
 * read those fields later, so they depend on a successful load. Subscribing toggles through two
 * POST tasks, fixed-amount donations open a browser on a built payment form URL, and
 * pull-to-refresh reruns the fetch.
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
 * The fragment registers itself as click listener for its own buttons and the activity's back
 * button; one onClick switch routes each click by view id.
 */
public class CharityProfile extends Fragment implements View.OnClickListener {

    public TextView headertext;
    String margin = "";
    TextView pastproject, detailsTv;
    Button editProf, editsubs;
    /**
     * Charity id taken from the "message" argument. It is posted by the profile, follow and
     * unfollow tasks and passed on to child screens and donation activities.
     */
    String charityid;
    ImageView charityProfileImage, imgProfiletxt, back_btn, charityImage;
    TextView addprojectsIcon, charityname;
    ConnectionDetector cd;
    Context context;
    ProgressDialog dialog;
    /**
     * The "info" array from the last successful profile reply. Element 0 is read everywhere as the
     * charity record, and the field stays null until a load succeeds.
     */
    JSONArray dataArray;
    /**
     * The latest fetch task, kept so onDetach can cancel it while it is still running.
     */
    private CharityProfileDonor charityProfileDonor;
    /**
     * The "charityPayment" array from the last reply. Its length decides enablePayment.
     */
    private JSONArray charityPamentArr;
    Animation animation;
    JSONArray projectArray;
    RecyclerView recycler_view_projects, recycler_view_past;
    Button btnpayusdsecond, btnpayusd, btnRegular, btnpayusdthired;
    private PullToRefreshScrollView scrollView;
    private String paymentstatus = "";
    private String charityId;
    private String projId;
    private String transaction_id = "";
    String myprofile;
    public boolean isCHarityProfile_loaded = false;

    private static final String CONFIG_CLIENT_ID = "YOUR_CLIENT_ID";
    protected static final int REQUEST_CODE_PAYMENT = 1;
    private static final String TAG = "paymentExample";
    ImageView shareIcon;
    /**
     * Request code passed with the share chooser, both from the share icon and from the
     * post-donation dialog.
     */
    private static final int SHareCode = 50;
    /**
     * Set from info[0].share_url on each successful load and sent as the share text. It is null
     * before the first load.
     */
    private String share_url;
    /**
     * False until a load finds a non-empty charityPayment array. It gates all four donation
     * buttons, which otherwise show a centered toast.
     */
    private boolean enablePayment;
    /**
     * The encoded* strings are Base64 values used as query parameters by paymentUrl. Amount 1 and
     * currency code 1 come from fixed_amt1, and amount 2, code 2 and currency id 2 come from
     * fixed_amt2 and donor_currencyid. The charity, project and user ids are encoded in
     * onCreateView.
     */
    private String encodedAmount1;
    private String encodedCharityId;
    private String encodedProjectId;
    private String encodedAmount2;
    private String encodedCurrenyCode1;
    private String encodedCurrenyCode2;
    private String encodedCurrencyID1;
    private String encodedCurrencyID2;
    private String encodedUserId;
    TextView textcharity, textnews, textpeople, textsuggested;
    TextView moreOptionTv;
    View lineview;
    String name;
    HomeActivity home;
    ImageView tickright, filtericon;
    LinearLayout linearcharity, linearnews, linearsuggested, linearpeople;
    public EditText search_bar;
    RelativeLayout relativeLayoutleftbackbtn, relativeLayoutright;
    JSONObject infodata;
    static LinearLayout charity_tab;
    static LinearLayout linear_search;
    static LinearLayout searchtab;
    /**
     * The charityscale array taken from the profile info. showDialog joins its "scalename" entries
     * as the countries-of-operation row.
     */
    JSONArray sector, countryofop;
    /**
     * Projects whose status is "1" go here. Every other project goes to jsonListpastproject. Both
     * lists are cleared before each fetch because the fetch only appends.
     */
    ArrayList<JSONObject> jsonListproject = new ArrayList<>();
    ArrayList<JSONObject> jsonListpastproject = new ArrayList<>();
    private String android_id;
    /**
     * btnamount2 holds the raw fixed_amt1 text shown by showsubscribetwo, and btnamount1 holds
     * fixed_amt2 shown by showsubscribe.
     */
    String btnamount1 = "";
    /**
     * Charity name from the last load, shown in dialogs and passed to the donation activities. It
     * is empty before the first load.
     */
    String charitname = "";
    String msgsearch;
    String btnamount2 = "";
    /**
     * Charity name that onResume and onAttach write into the activity header, so the title comes
     * back after navigation.
     */
    String charitynameheader = "";

    /*
   charity profile on Oncreated fragment and along with these onclick functionality.
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated without attaching, because the fragment manager adds it to the
        // container itself.
        final View rootview = inflater.inflate(R.layout.profile_charity, container, false);
        context = getActivity();
        cd = new ConnectionDetector(context);
        // Requires arguments with a "message" key. getArguments() returning null would throw here.
        charityid = getArguments().getString("message");
        Utils.write("charityyyid===" + charityid);
        // One non-cancelable progress dialog is shared by all three network tasks. Each shows it
        // in onPreExecute and dismisses it in onPostExecute.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        charityImage = (ImageView) rootview.findViewById(R.id.charityImage);
        charityProfileImage = (ImageView) rootview.findViewById(R.id.charityProfileImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Utils.write("width" + width);
        // The banner height is a third of the screen width. For example, a 1080 px wide screen
        // gives a 360 px tall image.
        charityProfileImage.getLayoutParams().height = width / 3;
        Utils.write("height.Img" + charityProfileImage.getLayoutParams().height);
        shareIcon = (ImageView) rootview.findViewById(R.id.shareIcon);
        addprojectsIcon = (TextView) rootview.findViewById(R.id.addprojectsIcon);
        imgProfiletxt = (ImageView) rootview.findViewById(R.id.imgProfiletxt);
        pastproject = (TextView) rootview.findViewById(R.id.pastproject);
        editsubs = (Button) rootview.findViewById(R.id.editsubs);
        editProf = (Button) rootview.findViewById(R.id.editProf);
        btnpayusd = (Button) rootview.findViewById(R.id.btnpayusd);
        btnpayusdthired = (Button) rootview.findViewById(R.id.btnpayusdthired);
        btnpayusdsecond = (Button) rootview.findViewById(R.id.btnpayusdsecond);
        btnRegular = (Button) rootview.findViewById(R.id.btnRegular);
        scrollView = (PullToRefreshScrollView) rootview.findViewById(R.id.scrollView);
        recycler_view_projects = (RecyclerView) rootview.findViewById(R.id.recycler_view_projects);
        recycler_view_past = (RecyclerView) rootview.findViewById(R.id.recycler_view_past);
        recycler_view_past.requestDisallowInterceptTouchEvent(true);
        recycler_view_projects.requestDisallowInterceptTouchEvent(true);
        recycler_view_projects.setHasFixedSize(true);
        recycler_view_past.setHasFixedSize(true);
        detailsTv = (TextView) rootview.findViewById(R.id.detailsTv);
        moreOptionTv = (TextView) rootview.findViewById(R.id.moreOptionTv);
        charityname = (TextView) rootview.findViewById(R.id.charityname);
        // A horizontal grid with a span count of 1 lays the active projects out as a single
        // scrolling row, like the linear manager used for past projects.
        recycler_view_projects.setLayoutManager(new GridLayoutManager(getActivity(), 1, RecyclerView.HORIZONTAL, false));
        recycler_view_past.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        // Hides the search screen's static tab bars when they exist, so they do not show above the
        // profile.
        if (Main_Search_Charity.charity_tab != null)
            Main_Search_Charity.charity_tab.setVisibility(View.GONE);
        if (Main_Search_Charity.searchtab != null)
            Main_Search_Charity.searchtab.setVisibility(View.GONE);
        // These views belong to the host activity's layout, not to rootview, so they are found
        // through getActivity(). The back button is shown and the tick and filter icons are hidden
        // while the profile is open.
        tickright = (ImageView) getActivity().findViewById(R.id.tickright);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setVisibility(View.VISIBLE);
        tickright.setVisibility(View.GONE);
        filtericon.setVisibility(View.GONE);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);

        // Starts the profile fetch only when a connection is reported. Otherwise it toasts, and
        // the screen keeps its empty layout until a pull-to-refresh succeeds.
        if (cd.isConnectingToInternet()) {
            jsonListproject.clear();
            jsonListpastproject.clear();
            charityProfileDonor = new CharityProfileDonor();
            charityProfileDonor.execute();

        } else {
            Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
        }

        // Scrolls the inner ScrollView back to the top so a new profile opens at its banner.
        scrollView.getRefreshableView().fullScroll(View.FOCUS_BACKWARD);
        // encodeBase64 catches its own exceptions, so a null id yields an empty string rather than
        // a crash.
        encodedCharityId = encodeBase64(charityid);
        encodedUserId = encodeBase64(Utils.getSavedPreferences(context, "userid", ""));
        moreOptionTv.setOnClickListener(this);
        //encoding with default projectid as 0.
        encodedProjectId = encodeBase64("0");
        Utils.write("o==" + encodedProjectId);
        back_btn.setOnClickListener(this);
        editsubs.setOnClickListener(this);
        editProf.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        btnpayusdsecond.setOnClickListener(this);
        btnpayusdthired.setOnClickListener(this);
        btnpayusd.setOnClickListener(this);
        btnRegular.setOnClickListener(this);
        //---------- Pull to refresh -----------
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (cd.isConnectingToInternet()) {
                    jsonListproject.clear();
                    jsonListpastproject.clear();
                    charityProfileDonor = new CharityProfileDonor();
                    charityProfileDonor.execute();
                } else {
                    Utils.showToast(getActivity(), getResources().getString(R.string.network_connection));
                    // Without a connection no task runs to finish the refresh, so
                    // onRefreshComplete is posted here. Posting it makes it run after onRefresh
                    // returns.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.onRefreshComplete();
                        }
                    });
                }

            }
        });


        return rootview;
    }

    @Override
    public boolean getUserVisibleHint() {
        Utils.write("ingetvisible++");
        return super.getUserVisibleHint();
    }

    /*
      all Onclick Listener including application onbackpressed and fragment navigation,sharing url is implemented here.
       */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shareIcon:
                // Shares share_url as plain text through a chooser. The URL is filled only by a
                // successful profile load.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, share_url);
                startActivityForResult(Intent.createChooser(i, "Share URL"), SHareCode);
                break;
            case R.id.moreOptionTv:
                Utils.write("moreeee");
                // showDialog reads dataArray and countryofop directly. The argument it receives is
                // not read.
                showDialog(infodata);
                break;
            case R.id.editProf:
                Utils.write("bhbhhbjj====");
                FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                // The four animations cover enter, exit, pop-enter and pop-exit, so going back
                // slides the profile in from the left.
                FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,
                        R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                StoriesProfile name = new StoriesProfile();
                Bundle b = new Bundle();
                b.putString("charityid", charityid);

                // The charity name is read from info[0] only when a load has already set
                // dataArray.
                try {
                    // dataArray is null until the first successful load. In that case no charity
                    // name is passed.
                    if (dataArray != null)
                        b.putString("charityname", dataArray.getJSONObject(0).getString("charityname"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                name.setArguments(b);
                // Replaces whatever fragment sits in this fragment's parent container and pushes
                // the change under the "charityprofile" back-stack name.
                fragmentTransaction2.replace(((ViewGroup) getView().getParent()).getId(), name);
                fragmentTransaction2.addToBackStack("charityprofile");
                fragmentTransaction2.commit();
                break;
            case R.id.editsubs:
                // The button's text is the subscription state. "Subscribe" means not yet
                // subscribed and triggers FollowFriend; any other text opens the unsubscribe
                // confirmation. Both the load and the two follow tasks set this text.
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
                if (enablePayment) {
                    // The first button shows fixed_amt1 and confirms through showsubscribetwo
                    // (amount 1). The second shows fixed_amt2 and uses showsubscribe (amount 2).
                    showsubscribetwo();
                } else {
                    Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
                }
                break;

            case R.id.btnpayusdsecond:
                if (enablePayment) {
                    showsubscribe();
                } else {
                    Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
                }
                break;

            case R.id.btnpayusdthired:
                if (enablePayment) {
                    // The third and regular-donation buttons start activities with the raw charity
                    // id and name instead of building a payment URL here.
                    Intent intent = new Intent(context, InflatesecondPayment.class);
                    intent.putExtra("charityid", charityid);
                    intent.putExtra("charityname", charitname);
                    Utils.write("charityname" + charitname);
                    startActivity(intent);
                } else {
                    Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
                }
                break;

            case R.id.btnRegular:
                if (enablePayment) {
                    Intent in = new Intent(context, RegularDonation.class);
                    in.putExtra("charityid", charityid);
                    in.putExtra("charityname", charitname);
                    startActivity(in);
                } else {
                    Utils.showCustomToastInCenter(getActivity(), "No payment information available for this charity.");
                }
                break;

            case R.id.back_btn:
                Utils.write("back=====");
                // The toolbar back arrow runs the same removal and back-stack pop as onBackPressed
                // below.
                onBackPressed();
                break;

            default:
                break;
        }
    }
    /*
    Shows the more-info dialog of the charity.
     */

    public void showDialog(JSONObject info) {
        // Builds a title-less dialog with a transparent window so the layout's own rounded
        // background shows.
        final Dialog builder = new Dialog(context);
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.moreinfodialog);
        TextView headquarterTv = (TextView) builder.findViewById(R.id.headquarterTv);
        TextView scaleTv = (TextView) builder.findViewById(R.id.scaleTv);
        TextView view1 = (TextView) builder.findViewById(R.id.natureTv);
        TextView countriesActivTv = (TextView) builder.findViewById(R.id.countriesActivTv);
        TextView donationPercenttv = (TextView) builder.findViewById(R.id.donationPercenttv);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        LinearLayout countriesLl = (LinearLayout) builder.findViewById(R.id.countriesLl);
        LinearLayout view = (LinearLayout) builder.findViewById(R.id.sectorLl);
        LinearLayout scaleLl = (LinearLayout) builder.findViewById(R.id.scaleLl);
        LinearLayout donationLl = (LinearLayout) builder.findViewById(R.id.donationLl);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        // All fields come from info[0]. Any failure, including dataArray still being null, is
        // caught by the outer handler, which skips the remaining rows while the dialog is still
        // shown.
        try {
            // The percentage text is shown with "%" appended. For example, "85" displays as "85%".
            donationPercenttv.setText(dataArray.getJSONObject(0).getString("charitypercentage_of_Donations_going_to_Projects") + "%");
            JSONObject charityhead = dataArray.getJSONObject(0).getJSONObject("charityheadquarters");
            headquarterTv.setText(charityhead.getString("countryname"));

            //------ Show country in which charity is operating -------//
            if (countryofop != null && countryofop.length() > 0) {
                // Joins the names with ", " between items but not after the last. For example,
                // entries "Local" and "National" give "Local, National". An empty or null array
                // hides both the text and its row.
                String stringCountry = "";
                for (int i = 0; i < countryofop.length(); i++) {
                    JSONObject object = countryofop.getJSONObject(i);
                    stringCountry = stringCountry + object.getString("scalename");
                    Utils.write("ddffv==" + stringCountry);
                    if (i != countryofop.length() - 1) {
                        stringCountry = stringCountry + ", ";
                    }

                }
                Utils.write("=====Intrest" + stringCountry);
                countriesActivTv.setVisibility(View.VISIBLE);
                countriesLl.setVisibility(View.VISIBLE);
                countriesActivTv.setText(stringCountry);
            } else {
                Utils.write("=====Intrest ELSE ");
                countriesActivTv.setVisibility(View.GONE);
                countriesLl.setVisibility(View.GONE);
            }
            //------ Show country in which charity is operating -------//

            //------ Show Sectors -------//
            try {
                // optJSONArray returns null for a missing key, which falls into the else branch
                // and hides the sector row instead of throwing.
                JSONArray charityscale = dataArray.getJSONObject(0).optJSONArray("charitysector");
                String intrest = "";
                if (charityscale != null && charityscale.length() > 0) {
                    for (int i = 0; i < charityscale.length(); i++) {
                        JSONObject innerscaleobj = charityscale.getJSONObject(i);
                        intrest = intrest + innerscaleobj.getString("sectorname");
                        if (i != charityscale.length() - 1) {
                            intrest = intrest + ", ";
                        }
                    }
                    // The sectors are written into the scale row views (scaleLl, scaleTv).
                    scaleLl.setVisibility(View.VISIBLE);
                    scaleTv.setText(intrest);
                } else {
                    scaleLl.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //------ Show Sectors -------//
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.show();
    }
    /*
    Updating header after onresume and shows the sharing dialog after a successful donation.
     */

    @Override
    public void onResume() {
        super.onResume();

        Utils.write("onresumeeeeheader===");
        Utils.write("charitynameheader==" + charitynameheader);
        ((TextView) getActivity().findViewById(R.id.header_text)).setText(charitynameheader);
        // A saved donation status of "success" brings up the share prompt on every resume. Only
        // the prompt's own Cancel and Done buttons overwrite the flag.
        if(Utils.getSavedPreferences(context,Constants.DonationStaus,"").equalsIgnoreCase("success")){
            showDonationDialog();
        }

    }
    /*
    Donation Intreaction dialog opens here.
     */

    public void showDonationDialog() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.sharing_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView headerTV = (TextView) builder.findViewById(R.id.headerTV);
        // Wraps the charity name in bold orange HTML so Html.fromHtml renders it highlighted
        // between the share_post string and the closing text.
        String htmstr = "<b><font color='#ffba53'>" + charitname + "</font></b>";
        headerTV.setText(Html.fromHtml(getString(R.string.share_post) + htmstr + " raise more money."));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // Storing "cancel" clears the "success" flag so onResume stops showing the prompt.
                Utils.savePreferences(context,Constants.DonationStaus,"cancel");
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
                // Storing "complete" clears the flag, then the same text share as the share icon
                // runs, with share_url and SHareCode.
                Utils.savePreferences(context,Constants.DonationStaus,"complete");
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, share_url);
                startActivityForResult(Intent.createChooser(i, "Share URL"), SHareCode);
            }
        });
        builder.show();
    }
    /*
   removes this fragment and pops the back stack.
    */

    public void onBackPressed() {
        // back_btn is in the activity toolbar and would stay visible after this fragment is gone,
        // so it is hidden first.
        back_btn.setVisibility(View.GONE);
        // Removes this fragment, then pops the back stack so the previous entry is restored.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        getActivity().getSupportFragmentManager().popBackStack();
    }
/*
unfollow charity from users.
 */

    public void Unfollowfriend() {
        // Confirmation dialog for unsubscribing. It reuses the logout dialog layout, with its
        // button texts and title replaced.
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        builder.setContentView(R.layout.logout_dialog);
        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);
        ImageView imgProfiletxt = (ImageView) builder.findViewById(R.id.imgProfiletxt);
        RelativeLayout imgpro = (RelativeLayout) builder.findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder.findViewById(R.id.imgProfile);

        doneTv.setText("Unsubscribe");
        cancelTv.setText("Cancel");
        imgpro.setVisibility(View.VISIBLE);
        try {
            titleTv.setText("Unsubscribe to " + dataArray.getJSONObject(0).getString("charityname") + "?");
            // Needs a non-empty charity name to take the first letter for the avatar.
            char first = dataArray.getJSONObject(0).getString("charityname").toUpperCase().charAt(0);
            Utils.write("========charityimage");
            // A logo counts as missing when it is empty or the literal text "null". Then a round
            // letter avatar is drawn in the record's "color" value, which Color.parseColor must
            // accept, for example "#ffba53".
            if (TextUtils.isEmpty(dataArray.getJSONObject(0).getString("charitylogo"))
                    || dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("null")) {
                TextDrawable drawable1 = TextDrawable.builder()
                        .buildRound(String.valueOf(first), Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable1);

            } else {
                // Otherwise the logo URL is loaded into the photo view, with oval_bg as the
                // placeholder.
                DownloadImageTask.loadImageFromURL(context, dataArray.getJSONObject(0)
                        .getString("charitylogo"), imgProfile, R.drawable.oval_bg);
                imgProfile.setVisibility(View.VISIBLE);
                imgProfiletxt.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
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
                    // The unfollow request starts only after confirmation and only when online.
                    // The dialog is dismissed either way.
                    new UnFollowFriend().execute();
                } else {
                    Utils.showToast(getActivity(), getString(R.string.network_connection));
                }
            }
        });
        builder.show();
    }

    /**
     * Posts the user id and charity id to SETCHARITY. On a "success" status the button switches to
     * the filled "Subscribed" style with a bounce; any other status toasts the server's message.
     */
    private class FollowFriend extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress dialog, which onPostExecute dismisses.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.SETCHARITY);
            return SimpleHTTPConnection.sendByPOST(URL.SETCHARITY, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // Dismisses the progress dialog before inspecting the result, so it closes on failure
            // too.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // SimpleHTTPConnection reports network failure with this fixed string instead of
            // throwing. Any other result is parsed as JSON, and parse errors are only logged.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    String msg = obj.getString("message");
                    if (STATUS.equalsIgnoreCase("success")) {
                        // These styles match the "Yes" branch of the profile load, so a fresh load
                        // and a follow look the same.
                        editsubs.setBackgroundResource(R.drawable.rounded_button);
                        editsubs.setText("Subscribed");
                        editsubs.startAnimation(animation);
                        editsubs.setTextColor(getResources().getColor(R.color.white_color));
                    } else Utils.showToast(getActivity(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The mirror of FollowFriend, posting to unset_charity_support. On success it restores the
     * grey "Subscribe" look that the load uses for unsubscribed users.
     */
    private class UnFollowFriend extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            Utils.write("userid====" + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid====" + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.unset_charity_support);
            return SimpleHTTPConnection.sendByPOST(URL.unset_charity_support, nameValuePair);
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
                    String STATUS = obj.getString("status");
                    String msg = obj.getString("message");
                    if (STATUS.equalsIgnoreCase("success")) {
                        editsubs.startAnimation(animation);
                        editsubs.setText("Subscribe");
                        // Text color and background return to the subscribed_color and roundedgrey
                        // pair, so the next tap follows again.
                        editsubs.setTextColor(getResources().getColor(R.color.subscribed_color));
                        editsubs.setBackgroundResource(R.drawable.roundedgrey);
                    } else Utils.showToast(getActivity(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Converts with the physical horizontal dpi (xdpi) over the 160 baseline, not with the display
     * density. For example, xdpi 320 turns 20 dp into 40 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Binds the active-project list. Its constructor keeps a reference to the fragment's list, not
     * a copy.
     */
    public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;
        ArrayList<JSONObject> jsonListproject;

        public RecyclerView_Adapter(FragmentActivity activity, ArrayList<JSONObject> jsonListproject) {
            this.context = activity;
            this.jsonListproject = jsonListproject;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View mainGroup = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_projects, viewGroup, false);

            // Each card is half the parent's measured width wide, and its height is half of the
            // width minus 20 dp. For example, width 1000 with dpToPx(20) = 40 gives a 500 by 480
            // card.
            final int width = viewGroup.getMeasuredWidth();
            final int height = viewGroup.getMeasuredWidth() - dpToPx(20);
            mainGroup.getLayoutParams().width = width / 2;
            mainGroup.getLayoutParams().height = height / 2;
            RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            try {
                // org.json getString throws for a missing key instead of returning null. So a
                // project lacking either key skips setting the title and image, and only the
                // exception is logged.
                if (jsonListproject.get(position).getString("projtitle") != null &&
                        jsonListproject.get(position).getString("projbuttonimage") != null) {

                    holder.nameTv.setText(jsonListproject.get(position).getString("projtitle"));
                    // An empty image URL shows the rectangle placeholder directly. Otherwise the
                    // same drawable is used while the image loads.
                    if (!jsonListproject.get(position).getString("projbuttonimage").equalsIgnoreCase("")) {
                        DownloadImageTask.loadImageFromURL(getActivity(), jsonListproject.get(position).getString("projbuttonimage"), holder.projectImage, R.drawable.rectangle);
                    } else {
                        holder.projectImage.setImageResource(R.drawable.rectangle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The click saves the project id under "SELECTED_PROJECT_ID", passes only the charity
            // id as an argument, and replaces this fragment's container with ProjectDetails on the
            // back stack. position is captured when the view is bound.
            holder.projectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Utils.savePreferences(context, "SELECTED_PROJECT_ID", jsonListproject.get(position).getString("projid"));
                        Fragment fragmentt = new ProjectDetails();
                        Bundle bundlew = new Bundle();
                        bundlew.putString("CHARITYID", charityid);
                        fragmentt.setArguments(bundlew);
                        FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransactionr = fragmentManagerr.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(), fragmentt);
                        fragmentTransactionr.addToBackStack(null);
                        fragmentTransactionr.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return (null != jsonListproject ? jsonListproject.size() : 0);
        }
    }

    /**
     * One holder type serves both adapters, because both inflate row_projects.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView nameTv;
        public ImageView projectImage;
        public FrameLayout frameimg;
        public LinearLayout llparentimg;

        public RecyclerViewHolder(View view) {
            super(view);
            this.nameTv = (TextView) view.findViewById(R.id.nameTv);
            this.projectImage = (ImageView) view.findViewById(R.id.projectImage);
            this.frameimg = (FrameLayout) view.findViewById(R.id.frameimg);
            this.llparentimg = (LinearLayout) view.findViewById(R.id.llparentimg);
        }
    }

    /**
     * Same layout, sizing and click behaviour as RecyclerView_Adapter, applied to projects whose
     * status is not "1".
     */
    public class RecyclerView_Adapter_past extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;
        ArrayList<JSONObject> jsonListpastproject;

        public RecyclerView_Adapter_past(FragmentActivity activity, ArrayList<JSONObject> jsonListpastproject) {
            this.context = activity;
            this.jsonListpastproject = jsonListpastproject;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View mainGroup = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_projects, viewGroup, false);

            final int width = viewGroup.getMeasuredWidth();
            final int height = viewGroup.getMeasuredWidth() - dpToPx(20);
            mainGroup.getLayoutParams().width = width / 2;
            mainGroup.getLayoutParams().height = height / 2;
            RecyclerViewHolder listHolder = new RecyclerViewHolder(mainGroup);
            return listHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {

            try {
                // As in the active adapter, a missing key throws instead of yielding null, so a
                // row lacking either field skips its title and image.
                if (jsonListpastproject.get(position).getString("projtitle") != null &&
                        jsonListpastproject.get(position).getString("projbuttonimage") != null) {
                    holder.nameTv.setText(jsonListpastproject.get(position).getString("projtitle"));
                    Utils.write("givoooootext====" + jsonListpastproject.get(position).getString("projtitle"));
                    Utils.write("givoooooimg1====" + jsonListpastproject.get(position).getString("projbuttonimage"));
                    if (!jsonListpastproject.get(position).getString("projbuttonimage").equalsIgnoreCase("")) {
                        Utils.write("givoooooimg2====" + jsonListpastproject.get(position).getString("projbuttonimage"));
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
                public void onClick(View view) {
                    try {
                        // Saves the past project's id under the same preference key as active
                        // projects, so ProjectDetails gets the id the same way for both lists.
                        Utils.savePreferences(context, "SELECTED_PROJECT_ID", jsonListpastproject.get(position).getString("projid"));
                        Fragment fragmentt = new ProjectDetails();
                        Bundle bundlew = new Bundle();
                        bundlew.putString("CHARITYID", charityid);
                        fragmentt.setArguments(bundlew);
                        FragmentManager fragmentManagerr = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransactionr = fragmentManagerr.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,
                                R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                        fragmentTransactionr.replace(((ViewGroup) getView().getParent()).getId(), fragmentt);
                        fragmentTransactionr.addToBackStack(null);
                        fragmentTransactionr.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return (null != jsonListpastproject ? jsonListpastproject.size() : 0);
        }
    }
/*
It fetches Data of charity profile from the server
 */

    private class CharityProfileDonor extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown for every fetch, including pull-to-refresh.
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("charityid", charityid));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.CHARITYPROFILEDONOR);
            return SimpleHTTPConnection.sendByPOST(URL.CHARITYPROFILEDONOR, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result + "");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Ends the pull-to-refresh spinner whatever the outcome. On the first load, when no
            // refresh is running, this is still called.
            scrollView.onRefreshComplete();

            // On the connection-error string nothing on screen changes, apart from the toast.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(), "Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    if (STATUS.equalsIgnoreCase("success")) {
                        JSONObject infodata = obj.getJSONObject("data");
                        dataArray = infodata.getJSONArray("info");
                        // share_url is taken first, so the share actions work as soon as any later
                        // step of this parse fails.
                        share_url = dataArray.getJSONObject(0).getString("share_url");

                        //Checking charity donation is enable or not
                        try {
                            // A missing charityPayment key jumps to the catch and leaves
                            // enablePayment at its previous value.
                            charityPamentArr = infodata.getJSONArray("charityPayment");

                            // We need-two condition here that charityname must be there and charityPayment Array lenght must be grater than 0 to enable the payment functinality
                            if (charitname != null && charityPamentArr.length() > 0) {
                                enablePayment = true;
                            } else {
                                enablePayment = false;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The share URL is also saved to preferences under "SHAREURL".
                        Utils.savePreferences(context, "SHAREURL", dataArray.getJSONObject(0).getString("share_url"));
                        // Each fixed amount must have the form "CODE amount", with a space. For
                        // example, "USD 10.00" shows "USD 10" (the text before the first dot).
                        // split(" ") gives "USD" and "10.00", which are Base64-encoded as currency
                        // code 1 and amount 1.
                        btnpayusd.setText(dataArray.getJSONObject(0).getString("fixed_amt1").split("\\.")[0]);

                        String fixedamt = dataArray.getJSONObject(0).getString("fixed_amt1");
                        btnamount2 = dataArray.getJSONObject(0).getString("fixed_amt1");

                        String[] split = fixedamt.split(" ");
                        Utils.write("Split===" + split[1]);

                        encodedAmount1 = encodeBase64(split[1]);
                        Utils.write("encodedamt===" + encodedAmount1);
                        encodedCurrenyCode1 = encodeBase64(split[0]);
                        Utils.write("Currencycode==");

                        //-------------------//
                        btnpayusdsecond.setText(dataArray.getJSONObject(0).getString("fixed_amt2").split("\\.")[0]);
                        btnamount1 = dataArray.getJSONObject(0).getString("fixed_amt2");

                        String fixedamt1 = dataArray.getJSONObject(0).getString("fixed_amt2");
                        String[] split1 = fixedamt1.split(" ");
                        Utils.write("Split===" + split1[1]);
                        encodedAmount2 = encodeBase64(split1[1]);
                        Utils.write("entered amount2==" + encodedAmount2);
                        encodedCurrenyCode2 = encodeBase64(split1[0]);
                        Utils.write("currencycode====" + encodedCurrenyCode2);
                        // donor_currencyid is the currency id used by both payment dialogs.
                        encodedCurrencyID2 = encodeBase64(dataArray.getJSONObject(0).getString("donor_currencyid"));

                        //---------------//
                        String test = dataArray.getJSONObject(0).getString("charityname").toUpperCase();
                        char first = test.charAt(0);
                        Utils.savePreferences(context, "firstl", test);
                        Utils.write("charityimage1====" + dataArray.getJSONObject(0).getString("charityimage"));
                        // An empty image URL sets a background drawable instead of loading
                        // anything.
                        if (!dataArray.getJSONObject(0).getString("charityimage").equalsIgnoreCase("")) {
                            Utils.write("charityimage2=====" + dataArray.getJSONObject(0).getString("charityimage"));
                            DownloadImageTask.loadImageFromURL(getActivity(), dataArray.getJSONObject(0).getString("charityimage"), charityProfileImage, R.drawable.rectangle_btn);
                        } else {
                            charityProfileImage.setBackgroundResource(R.drawable.rectangle_btn);
                        }
                        charityname.setText(dataArray.getJSONObject(0).getString("charityname"));
                        // charitname is assigned after the enablePayment check above, so that
                        // check sees the value from the previous load.
                        charitname = dataArray.getJSONObject(0).getString("charityname");
                        ((TextView) getActivity().findViewById(R.id.header_text)).setText(dataArray.getJSONObject(0).getString("charityname"));
                        charitynameheader = dataArray.getJSONObject(0).getString("charityname");
                        Utils.write("charityname===" + dataArray.getJSONObject(0).getString("charityname"));
                        detailsTv.setText(dataArray.getJSONObject(0).getString("charitydesc"));
                        // "Yes" (in any case) selects the filled "Subscribed" look, and anything
                        // else the grey "Subscribe" look. onClick reads this text back to decide
                        // between follow and unfollow.
                        if (dataArray.getJSONObject(0).getString("issubscribe").equalsIgnoreCase("Yes")) {
                            Utils.write("subscribeyellow====");
                            editsubs.setText("Subscribed");
                            editsubs.setBackgroundResource(R.drawable.rounded_button);
                            editsubs.setTextColor(getResources().getColor(R.color.white_color));

                        } else {
                            Utils.write("subscribegrey====");
                            editsubs.setText("Subscribe");
                            editsubs.setBackgroundResource(R.drawable.roundedgrey);
                            editsubs.setTextColor(getResources().getColor(R.color.subscribed_color));
                        }
                        // Splits projects by status. For example, statuses "1", "0", "1" put two
                        // projects in the active list and one in the past list, in reply order.
                        projectArray = infodata.getJSONArray("projects");
                        Utils.write("arrray===" + projectArray);
                        for (int i = 0; i < projectArray.length(); i++) {
                            Utils.write("projectssss===" + projectArray.getJSONObject(i).getString("status").equalsIgnoreCase("1"));
                            if (projectArray.getJSONObject(i).getString("status").equalsIgnoreCase("1")) {
                                jsonListproject.add(projectArray.getJSONObject(i));
                            } else {
                                jsonListpastproject.add(projectArray.getJSONObject(i));
                            }
                        }

                        // The section headers are hidden when their list is empty.
                        if (jsonListproject.size() <= 0)
                            addprojectsIcon.setVisibility(View.GONE);
                        else addprojectsIcon.setVisibility(View.VISIBLE);

                        if (jsonListpastproject.size() <= 0)
                            pastproject.setVisibility(View.GONE);
                        else pastproject.setVisibility(View.VISIBLE);

                        try {
                            // getJSONArray throws instead of returning null, so an element without
                            // charityscale ends the loop through the catch. The last element that
                            // has the key sets countryofop.
                            for (int j = 0; j < dataArray.length(); j++) {
                                if (dataArray.getJSONObject(j).getJSONArray("charityscale") != null) {
                                    countryofop = dataArray.getJSONObject(j).getJSONArray("charityscale");
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // New adapters are attached on every load, wrapping the refilled lists.
                        RecyclerView_Adapter adapter = new RecyclerView_Adapter(getActivity(), jsonListproject);
                        recycler_view_projects.setAdapter(adapter);

                        // After 500 ms each row is scrolled to its first item, if it has any, so a
                        // refresh does not keep an old horizontal offset.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonListproject.size() > 0) {
                                    recycler_view_projects.smoothScrollToPosition(0);
                                }
                            }
                        }, 500);
                        RecyclerView_Adapter_past adapterone = new RecyclerView_Adapter_past(getActivity(), jsonListpastproject);
                        recycler_view_past.setAdapter(adapterone);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (jsonListpastproject.size() > 0) {
                                    recycler_view_past.smoothScrollToPosition(0);
                                }
                            }
                        }, 500);
                        Utils.write("CHARITY LOGO : " + dataArray.getJSONObject(0).getString("charitylogo"));
                        // The logo URL is saved as "img" even when it is empty or "null". The
                        // payment dialogs only test it for emptiness when choosing between photo
                        // and letter avatar.
                        Utils.savePreferences(context, "img", dataArray.getJSONObject(0).getString("charitylogo"));

                        // The letter avatar is used when the logo is empty or the text "null". Its
                        // color is saved as "color" only in this branch, for the payment dialogs.
                        if (dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("")
                                || dataArray.getJSONObject(0).getString("charitylogo").equalsIgnoreCase("null")) {
                            TextDrawable drawable1 = TextDrawable.builder()
                                    .buildRound(String.valueOf(first), Color.parseColor(dataArray.getJSONObject(0).getString("color")));
                            Utils.savePreferences(context, "color", dataArray.getJSONObject(0).getString("color"));
                            charityImage.setVisibility(View.GONE);
                            imgProfiletxt.setVisibility(View.VISIBLE);
                            imgProfiletxt.setImageDrawable(drawable1);

                        } else {
                            DownloadImageTask.loadImageFromURL(context, dataArray.getJSONObject(0)
                                    .getString("charitylogo"), charityImage, R.drawable.oval_bg);
                            Utils.savePreferences(context, "charitylogo", dataArray.getJSONObject(0).getString("charitylogo"));
                            charityImage.setVisibility(View.VISIBLE);
                            imgProfiletxt.setVisibility(View.GONE);
                        }

                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON parse failure stops the fill midway, so some views may already show
                    // new values while later ones keep old ones.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method is used to ecode the input string with base64 encoding
     */
    public String encodeBase64(String inputString) {
        // Encodes the UTF-8 bytes of the input. Base64.DEFAULT wraps lines at 76 characters and
        // ends with a newline. Any exception, such as a null input, is logged and leaves the
        // result as the empty string.
        String strBase64 = "";
        try {
            byte[] data = inputString.getBytes("UTF-8");
            strBase64 = Base64.encodeToString(data, Base64.DEFAULT);
            Log.i("Base 64 ", strBase64);

            Utils.write("base 64====" + inputString + strBase64 + data);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return strBase64;
    }

    public String paymentUrl(String charityId, String projectid, String amount, String currency, String currencyId, String userId) {
        String str = "";

        // Appends the values in the given order to the GivoDev base as they are, with no further
        // URL encoding. Base64 characters such as '+', '/', '=' and the trailing newline go into
        // the query unchanged.
        str = URL.GivoDev + "payment/payment_form?charityid=" + charityId + "&projid=" + projectid + "&amt=" + amount + "&currency=" + currency + "&currencyid=" + currencyId + "&userid=" + userId;
        Utils.write("urll===" + str);
        return str;
    }

    /**
     * Confirmation for the second fixed amount. It shows btnamount1 (fixed_amt2) and, on Proceed,
     * opens the payment form with amount 2 and currency code 2 in the browser.
     */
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
        projtitleTv.setText("Project: General");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        titleTv.setText(charitname);
        // A non-empty saved "img" loads the logo. Otherwise the dialog draws a letter avatar from
        // "firstl" and "color", which need a non-empty name and a color that Color.parseColor
        // accepts.
        if (!Utils.getSavedPreferences(context, "img", "").isEmpty()) {
            Utils.write("if=====" +  Utils.getSavedPreferences(context, "img","").isEmpty());
            DownloadImageTask.loadImageFromURL(context, Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);

        } else {
            Utils.write("if=====" +  Utils.getSavedPreferences(context, "img","").isEmpty());
            String colr=Utils.getSavedPreferences(context,"color","");
            String name=Utils.getSavedPreferences(context,"firstl","");
            char first=name.charAt(0);
            Utils.write("first=="+first);
            Utils.write("color"+colr);
            TextDrawable drawable1 = TextDrawable.builder()
                    .buildRound(String.valueOf(first), Color.parseColor(colr));
            imgProfile.setVisibility(View.GONE);
            imgProfiletxt.setVisibility(View.VISIBLE);
            imgProfiletxt.setImageDrawable(drawable1);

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
                Utils.write("===" + encodedCharityId + " :" + encodedProjectId + " : " + encodedAmount2 + " : " + encodedCurrenyCode2 + " : " + encodedCurrencyID2 + " : " + encodedUserId);
                Utils.write("===" + encodedCharityId + " :" + encodedProjectId + " : " + encodedAmount2 + " : " + encodedCurrenyCode2 + " : " + encodedCurrencyID2 + " : " + encodedUserId);

                // The project id is the encoded "0" set in onCreateView, so these donations are
                // for "Project: General", as the dialog states.
                String paymentURL = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount2, encodedCurrenyCode2, encodedCurrencyID2, encodedUserId);
                Utils.write("=================URL FOR PAYMENT :  " + paymentURL);
                Intent url_payment = new Intent(Intent.ACTION_VIEW);
                url_payment.setData(Uri.parse(paymentURL));
                startActivity(url_payment);
            }
        });
        builder.show();
    }

    /**
     * Confirmation for the first fixed amount. It shows btnamount2 (fixed_amt1) and pays with
     * amount 1 and currency code 1, using the same currency id as showsubscribe.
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
        projtitleTv.setText("Project: General");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        titleTv.setText(charitname);
        if (!Utils.getSavedPreferences(context, "img", "").isEmpty()) {
            DownloadImageTask.loadImageFromURL(context, Utils.getSavedPreferences(getActivity(), "img", ""), imgProfile, R.drawable.defaultprofilepic);
            imgProfile.setVisibility(View.VISIBLE);
            imgProfiletxt.setVisibility(View.GONE);

        } else {
            String colr = Utils.getSavedPreferences(context, "color", "");
            String name = Utils.getSavedPreferences(context, "firstl", "");
            Utils.write("Name : " + colr);
            // An empty saved name skips the letter avatar, so the avatar views keep their layout
            // defaults.
            if ((name.length() > 0)) {
                char first = name.charAt(0);
                Utils.write("Name : FIRST : " + first);
                TextDrawable drawable1 = TextDrawable.builder()
                        .buildRound((name.charAt(0) + "").toUpperCase(), Color.parseColor(colr));
                imgProfile.setVisibility(View.GONE);
                imgProfiletxt.setVisibility(View.VISIBLE);
                imgProfiletxt.setImageDrawable(drawable1);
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
            public void onClick(View view) {
                builder.dismiss();
                // Opens the built URL with ACTION_VIEW, which hands it to a browser or any app
                // that handles the URL.
                String paymentURL = paymentUrl(encodedCharityId, encodedProjectId, encodedAmount1, encodedCurrenyCode1, encodedCurrencyID2, encodedUserId);
                Utils.write("=================URL FOR PAYMENT :  " + paymentURL);
                Intent url_payment = new Intent(Intent.ACTION_VIEW);
                url_payment.setData(Uri.parse(paymentURL));
                startActivity(url_payment);
            }
        });
        builder.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels a fetch still running when the fragment detaches. cancel(true) prevents
        // onPostExecute from running, so the progress dialog that method would close is dismissed
        // here.
        if (charityProfileDonor != null && (charityProfileDonor.getStatus() == AsyncTask.Status.RUNNING)) {
            charityProfileDonor.cancel(true);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
        }
    }

    @Override
    public void onAttach(android.app.Activity context) {
        Utils.write("onAttachr===Outside");
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if ((isAdded()) && (activity != null)) {
            Utils.write("onAttachr===");
            Utils.write("onAttachr=======" + charitynameheader);
            ((TextView) activity.findViewById(R.id.header_text)).setText(charitynameheader);
        }
    }
}
