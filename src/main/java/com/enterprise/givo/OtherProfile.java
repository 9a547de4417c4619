/*
 * Shows another user's profile inside HomeActivity's fragment container. On creation it reads the
 * profile id from the "message" argument and posts it to the profile endpoint through
 * MyProfileWeb, and setData fills the header, the follow button, the favourite charity and a list
 * of donation rows from the JSON reply. The parsed reply is kept in obj, so with the activity's
 * isOtherProfile_loaded flag a later onCreateView can redraw without a request. The follow
 * button's text serves as the follow state: FollowFriend, and UnFollowFriend after the
 * showsubscribe confirmation, flip it and patch obj to match. Taps on charity logos and donation
 * rows replace the container with CharityProfileNew or SubscriptionCharityProfileNew, and the row
 * path first asks the server through CharityCheckedAsync whether the charity still exists.
 */
package com.enterprise.givo;

import android.app.Activity;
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
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import common.ConnectionDetector;
import common.CustomListView;
import common.DownloadImageTask;
import common.GivoApplication;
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
 * Must be hosted by HomeActivity, because onCreateView casts getActivity() to it, and must be
 * given arguments with a "message" key holding the profile id. The one ProgressDialog created in
 * onCreateView is shared by all four AsyncTasks, each showing it before its request and dismissing
 * it when the reply arrives.
 */
public class OtherProfile extends Fragment implements View.OnClickListener {
    private PullToRefreshScrollView scrollView;
    /**
     * Set by a Handler post after onCreateView returns, because getView() is still null while
     * onCreateView runs. Every fragment replace in this class except Setting uses the id of this
     * view's parent as its container.
     */
    private View fragmentView;
    /**
     * Host activity cast once; its isOtherProfile_loaded and isCharity_Profile_loaded flags are
     * read and written here as shared screen state.
     */
    private HomeActivity home;
    ConnectionDetector cd;
    /**
     * The "charitydetail" array from the last setData; null until a reply has been parsed that
     * far.
     */
    JSONArray dataArray;
    View rootView;
    TextView username, fullname, charityname, currentlysupporting, statusAnonym;
    Button subscription, Following;
    ImageView imgProfile, charitylogo, imgProfiletxt, btnsetting;
    Activity context;
    String phonenumber = "1234";
    /**
     * Last parsed profile reply. MyProfileWeb assigns it before checking the status, and the
     * follow tasks patch its "info" object after a success.
     */
    private JSONObject obj;
    CustomListView listView;
    /**
     * Donation rows. The same list instance is handed to every CustumAdapter, and setData clears
     * and refills it in place.
     */
    ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>();
    int page = 1;
    /**
     * id holds the charity id of the favourite charity found by setData, and img holds the profile
     * picture URL that the unfollow dialog shows.
     */
    String name = "", img = "", id = "", urls = "";
    private ImageView back_btn, filtericon;
    private TextView header_text;
    CustumAdapter adapter;
    Animation anim;
    String user = "";
    /**
     * datahashtag stays null until setData reaches "hashtagDetail", and the subscription click
     * treats null as "nothing loaded".
     */
    JSONArray dataChannel, datahashtag;
    String idfrnd, fullusername, usernameother;
    /**
     * Kept index for index with dataArray, because setData clears it before refilling it in the
     * same loop.
     */
    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
    char first;
    ProgressDialog dialog;
    RelativeLayout left;
    int clickedPos = 0;
    /**
     * Static, so it is shared across every instance; this class only ever sets it to true, on the
     * back button path.
     */
    public static boolean fromPeople;
    ImageView tickright;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.other, container, false);
        btnsetting = (ImageView) rootView.findViewById(R.id.btnsetting);
        currentlysupporting = (TextView) rootView
                .findViewById(R.id.currentlysupporting);
        context = getActivity();
        home = (HomeActivity) getActivity();
        username = (TextView) rootView.findViewById(R.id.username);
        fullname = (TextView) rootView.findViewById(R.id.fullname);

        imgProfile = (ImageView) rootView.findViewById(R.id.imgProfile);
        imgProfiletxt = (ImageView) rootView.findViewById(R.id.imgProfiletxt);
        charityname = (TextView) rootView.findViewById(R.id.charityname);
        charitylogo = (ImageView) rootView.findViewById(R.id.charitylogo);
        statusAnonym = (TextView) rootView.findViewById(R.id.statusAnonym);
        listView = (CustomListView) rootView.findViewById(R.id.listView);

        left = (RelativeLayout) rootView.findViewById(R.id.left);



        GivoApplication.setScreen("Other User Profile View");


        // The favourite-charity panel starts hidden and is shown only when setData finds an entry
        // with is_fav equal to "1".
        charityname.setVisibility(View.GONE);
        currentlysupporting.setVisibility(View.GONE);
        left.setVisibility(View.GONE);

        listView.setExpanded(true);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView);

        subscription = (Button) rootView.findViewById(R.id.subscription);
        Following = (Button) rootView.findViewById(R.id.Following);

        Following.setOnClickListener(this);
        // tickright belongs to the activity's layout, not this fragment's, and is hidden while
        // this screen is shown.
        tickright=(ImageView) getActivity().findViewById(R.id.tickright);

        Utils.write("imgeeee"+Utils.getSavedPreferences(getActivity(),"userimage",""));
        Utils.write("NOSUB==="+Utils.getSavedPreferences(getActivity(),"nosub",""));

        // Without an arguments Bundle, getArguments() returns null and this line throws, so
        // callers must supply one. idfrnd has to be set before startService, because the request
        // sends it.
        idfrnd = getArguments().getString("message");
        anim = AnimationUtils.loadAnimation(context, R.anim.bounce);

        // Saved for the subscriptions screen, which reads the profile id back from preferences. A
        // push's profile may overwrite it meanwhile, so the subscriptions tap saves it again.
        Utils.savePreferences(getActivity(), "idfrnd", idfrnd);




        btnsetting.setOnClickListener(this);
        charitylogo.setOnClickListener(this);
        subscription.setOnClickListener(this);
        // A single non-cancelable dialog, reused by every request in this class.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        tickright.setVisibility(View.GONE);


        imgProfiletxt.setOnClickListener(this);

        cd = new ConnectionDetector(context);
        // The posted runnable runs after this method has returned and the view is attached, so
        // getView() then gives the inflated root.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                fragmentView = getView();

            }
        });
        // These toolbar views come from the activity layout. They must be looked up before
        // startService, because its cached branch calls setData synchronously and setData writes
        // header_text.
        back_btn = (ImageView) getActivity().findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        filtericon = (ImageView) getActivity().findViewById(R.id.filtericon);
        header_text = (TextView) getActivity().findViewById(R.id.header_text);


        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }
        if (filtericon != null) {
            filtericon.setVisibility(View.GONE);
        }

        startService();

        // A pull always fetches, whatever the loaded flag says. MyProfileWeb.onPostExecute calls
        // onRefreshComplete to end the pull indicator.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (cd.isConnectingToInternet()) {

                    new MyProfileWeb().execute();


                } else {
                    Utils.showCustomToastInCenter(getActivity(),
                            getString(R.string.networkCheck));
                }
            }
        });

        return rootView;

    }


    /**
     * Both branches end in setData. The fetching branch reaches it only when the reply's status is
     * "true", while the cached branch redraws straight from obj.
     */
    private void startService() {
        // The flag is kept on the activity, so returning to this screen reuses the last parsed
        // response instead of fetching again. onBackPressed clears it so the next visit reloads.
        // A profile with no answer of its own yet fetches whatever the flag says.
        if (!home.isOtherProfile_loaded || obj == null) {
            home.isOtherProfile_loaded = true;
            if (cd.isConnectingToInternet()) {
                new MyProfileWeb().execute();

            } else {
                Utils.showToast(getActivity(), getResources().getString(
                        R.string.network_connection));
            }
        } else {
            setData(obj);
        }

    }

    /**
     * Fills every view from a profile reply. A missing key or an unparsable colour throws, and the
     * catch at the end stops the update there, so views set before that point keep their new
     * values.
     */
    private void setData(JSONObject obj) {

        jsonarr.clear();
        try {
            JSONObject info = obj.getJSONObject("info");
            user = info.getString("username");
            // substring(0) yields the whole string, so this shows the username in lower case.
            String userrr = user.substring(0).toLowerCase();
            username.setText(userrr);
            fullname.setText(info.getString("fullname"));
            header_text.setText(info.getString("fullname"));
            fullusername=info.getString("fullname");
            // All three arrays are read before any list work. If one is missing, the follow
            // button, donation list and charity panel are left untouched.
            dataArray = obj.getJSONArray("charitydetail");
            dataChannel = obj.getJSONArray("channeldetail");
            datahashtag = obj.getJSONArray("hashtagDetail");

            // The same count is shown on the button and saved as "subcount", which the
            // subscription click compares with "0".
            subscription.setText("Subscriptions: " + info.getString("Total_charity_follow"));
            Utils.savePreferences(context, "subcount", info.getString("Total_charity_follow"));

            // An empty image string shows the default picture and leaves img unchanged. The literal
            // string "null" is kept as an empty value instead.
            if (info.getString("userimage").isEmpty()) {
                imgProfile.setImageResource(R.drawable.defaultprofilepic);
            } else {
                if (info.getString("userimage").equalsIgnoreCase("") || info.getString("userimage").equalsIgnoreCase("null")) {
                    img = "";


                } else {
                    img = info.getString("userimage");
                    DownloadImageTask.loadImageFromURL(context,
                            info.getString("userimage"), imgProfile, R.drawable.defaultprofilepic);

                }
            }

            // Only "1" gives the Following style, and any other value gives Follow. onClick later
            // reads the button text back, so these labels must stay exactly "Follow" and
            // "Following".
            if (info.getString("user_follows").equalsIgnoreCase("1")) {

                Following.setBackgroundResource(R.drawable.rounded_button);
                Following.setText("Following");
                Following.setTextColor(Color.parseColor("#ffffff"));


            } else {
                Following.setBackgroundResource(R.drawable.follow_unpressed);
                Following.setText("Follow");
                Following.setTextColor(Color.parseColor("#ffba53"));

            }
            Utils.write("userrrimg" + info.getString("userimage"));
            Utils.write("USERRRRRR=====" + username.getText().toString());
            Utils.write("USERRRRRRddddd=====" + fullname.getText().toString());
            JSONArray projects = null;
            jsonarr.clear();
            // Copies each "donationdetail" object into jsonarr. The else-if branch only logs when
            // the array is empty.
            projects = obj.getJSONArray("donationdetail");
            if (projects.length() > 0) {
                for (int i = 0; i < projects.length(); i++) {
                    jsonarr.add(projects.getJSONObject(i));

                }
            } else if (jsonarr.size() == 0) {

                Utils.write("=====ELseCaseResult");
            }


            // Private donations hide the list whatever its size. Otherwise an empty list shows "No
            // Activity Yet" in the same TextView.
            if (info.getString("anondonations").equalsIgnoreCase("1")) {
                statusAnonym.setText("Donations are set as private");
                statusAnonym.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                if(jsonarr.size()>0)
                {
                    statusAnonym.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                else
                {
                    statusAnonym.setText("No Activity Yet");
                    statusAnonym.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            // A fresh adapter is built on every call, over the same jsonarr list.
            adapter = new CustumAdapter(context, jsonarr);
            listView.setAdapter(adapter);

            jsonList.clear();
            for (int i = 0; i < dataArray.length(); i++) {

                jsonList.add(dataArray.getJSONObject(i));
                // Each entry marked is_fav overwrites id, the name and the logo, so with several
                // marked entries the last one is shown. With none, the panel stays hidden.
                if (jsonList.get(i).getString("is_fav").equalsIgnoreCase("1")) {
                    Utils.write("isfav===");
                    left.setVisibility(View.VISIBLE);
                    charityname.setVisibility(View.VISIBLE);
                    currentlysupporting.setVisibility(View.VISIBLE);
                    id = jsonList.get(i).getString("charityid");
                    if (dataArray.getJSONObject(i).getString("charityname").isEmpty()) {
                        charityname.setVisibility(View.GONE);
                    } else {
                        charityname.setVisibility(View.VISIBLE);
                        // The first character, upper-cased, becomes the letter avatar. When the
                        // name is empty, first keeps whatever it last held.
                        first = dataArray.getJSONObject(i).getString("charityname").toUpperCase().charAt(0);

                    }

                    // A logo of "null" or "" gives a round letter drawable tinted with the entry's
                    // "color" field. Color.parseColor throws on an unparsable value, which the
                    // outer catch absorbs.
                    if (dataArray.getJSONObject(i).getString("charitylogo").equalsIgnoreCase("null") || dataArray.getJSONObject(i).getString("charitylogo").equalsIgnoreCase("")) {

                        TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(first), Color.parseColor(jsonList.get(i).getString("color")));
                        charitylogo.setVisibility(View.GONE);
                        imgProfiletxt.setVisibility(View.VISIBLE);
                        imgProfiletxt.setImageDrawable(drawable);
                    } else {

                        DownloadImageTask.loadImageFromURL(context,
                                dataArray.getJSONObject(i).getString("charitylogo"), charitylogo, R.drawable.plus);
                        charitylogo.setVisibility(View.VISIBLE);
                        imgProfiletxt.setVisibility(View.GONE);
                    }
                    charityname.setText(jsonList.get(i).getString("charityname"));

                } else {

                    Utils.write("currentlyyyy====");
                }


            }
            // Saves the number of charitydetail entries as text; for example, 3 entries save "3"
            // under "nosub".
            int a = dataArray.length();
            String x = String.valueOf(a);
            Utils.write("length==="+x);
            Utils.savePreferences(context, "nosub",x);
            if (!TextUtils.isEmpty(Utils.getSavedPreferences(context, "nosub", ""))) {
                Utils.write("nosubbb==" + Utils.getSavedPreferences(context, "nosub", ""));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the profile in the background and, on the UI thread, parses it and hands it to
     * setData.
     */
    private class MyProfileWeb extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();


        }

        @Override
        protected String doInBackground(String... param) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // The viewer's own saved id goes out as "friendid" and the viewed profile's id as
            // "userid", the reverse of the follow and unfollow requests.
            nameValuePair.add(new BasicNameValuePair("friendid", Utils
                    .getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("userid", idfrnd));
            // page starts at 1, and nothing in this class changes it.
            nameValuePair.add(new BasicNameValuePair("page_no", page + ""));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.MYPROFILE);
            return SimpleHTTPConnection.sendByPOST(URL.MYPROFILE,
                    nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // The dialog is dismissed before any parsing, so it closes on every reply.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Called on every reply, including the first load, which was not started by a pull.
            scrollView.onRefreshComplete();

            // This exact string is the failure result compared against in all three profile and
            // follow replies.
            if (result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                Utils.showToast(getActivity(),"Request failed. Please try again later.");
            } else {
                try {

                    // If parsing throws, obj keeps its previous value; if it succeeds, obj is
                    // replaced even when the status is not "true".
                    obj = new JSONObject(result);
                    // The profile endpoint signals success with "true", while the follow endpoints
                    // use "success".
                    if (obj.getString("status").equalsIgnoreCase("true")) {
                        setData(obj);
                    } else {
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

    /**
     * Shows the back button again, because onBackPressed hides it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Dispatches taps by view id, for the listeners registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnsetting:


                // Setting replaces the activity's framelayout by its fixed id, not fragmentView's
                // parent like the other transitions.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,R.anim.animation_leave_out_to_left,R.anim.enter_from_left,R.anim.out_to_right)
                        .replace(R.id.framelayout, new Setting())
                        .addToBackStack(null).commit();

                break;
            case R.id.currentlysupporting:

                if (dataArray.length() == 0) {
                    Utils.showToast(getActivity(), "Please subscribe a charity.");
                } else {
                    Intent intent = new Intent(getActivity(), CurrentlySupporting.class);
                    intent.putExtra("charityArray", dataArray.toString());
                    Utils.write("iffqnfkq==" + dataArray);
                    Utils.write("iffqnfkq==" + dataArray);
                    startActivityForResult(intent, 123);
                }
                break;
            case R.id.charitylogo:
                // Opens the favourite charity only while its name is visible, using the id saved
                // by setData.
                if (charityname.getVisibility() == View.VISIBLE) {
                    home.isCharity_Profile_loaded = false;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,R.anim.animation_leave_out_to_left,R.anim.enter_from_left,R.anim.out_to_right);

                    CharityProfileNew name = new CharityProfileNew();
                    Bundle b = new Bundle();
                    b.putString("myprofile", "MyProfile");
                    b.putString("message", id);
                    Utils.write("friendid====" + id);
                    name.setArguments(b);
                    // Depends on fragmentView, which is set only after the Handler post in
                    // onCreateView has run.
                    fragmentTransaction.replace(((ViewGroup) fragmentView.getParent()).getId(), name);
                    fragmentTransaction.addToBackStack("charityprofile");
                    fragmentTransaction.commit();
                    break;
                }
                // Without a visible charity name the click falls through to the back action
            case R.id.back_btn:
                Utils.write("back=====");
                Utils.hideSoftKeyboardOne(getActivity());
                fromPeople = true;
                onBackPressed();

                break;
            // The letter avatar opens the same charity profile as charitylogo, but without the
            // visibility check.
            case R.id.imgProfiletxt:
                FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,R.anim.animation_leave_out_to_left,R.anim.enter_from_left,R.anim.out_to_right);
                home.isCharity_Profile_loaded = false;
                CharityProfileNew namep = new CharityProfileNew();
                Bundle b = new Bundle();
                b.putString("myprofile", "MyProfile");
                b.putString("message", id);
                Utils.write("friendid====" + id);
                namep.setArguments(b);
                fragmentTransaction3.replace(((ViewGroup) fragmentView.getParent()).getId(), namep);
                fragmentTransaction3.addToBackStack("charityprofile");
                fragmentTransaction3.commit();
                break;

            case R.id.Following:

                // The viewer's id is compared with the profile id, so viewing your own
                // profile never sends a follow request.
                if (!Utils.getSavedPreferences(context, "userid", "")
                        .equalsIgnoreCase(idfrnd)) {
                    // The button label is the follow state: "Follow" sends a follow request, and
                    // any other label asks for unfollow confirmation first.
                    if (Following.getText().toString()
                            .equalsIgnoreCase("Follow")) {
                        if (cd.isConnectingToInternet()) {

                            new FollowFriend().execute();
                        } else {
                            Utils.showToast(getActivity(),
                                    getString(R.string.network_connection));
                        }


                    } else {
                        showsubscribe();
                    }
                } else {
                    Utils.showToast(getActivity(),"User cannot follow their own profile.");
                }

                break;
            case R.id.subscription:

                // Refuses when no reply has reached "hashtagDetail" yet, or when the last saved
                // subscription count is "0".
                if(datahashtag == null || Utils.getSavedPreferences(context,"subcount","").equalsIgnoreCase("0"))
                {
                    Utils.showToast(getActivity(), "No charity subscribed yet.");
                }
                else {
                    FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right, R.anim.animation_leave_out_to_left, R.anim.enter_from_left, R.anim.out_to_right);
                    home.isCharity_Profile_loaded = false;
                    SubscriptionCharityProfileNew namesubs = new SubscriptionCharityProfileNew();
                    Utils.savePreferences(context, "idfrnd", idfrnd);

                    Bundle bundle = new Bundle();
                    // The subscriptions screen receives the hashtagDetail array as a JSON string
                    // under "fromOtherProfile".
                    bundle.putString("fromOtherProfile", datahashtag.toString());
                    namesubs.setArguments(bundle);
                    Utils.write("======BUND0.LE" + dataArray.toString() + "====DATA channelArray" + dataChannel.toString() + "hastagArray:" + datahashtag.toString());
                    fragmentTransaction1.replace(((ViewGroup) fragmentView.getParent()).getId(), namesubs);
                    fragmentTransaction1.addToBackStack("SubscriptionCharityProfile");
                    fragmentTransaction1.commit();
                }

                break;
        }

    }

    /**
     * On the first attach back_btn is still null, because it is looked up in onCreateView; only a
     * later re-attach of this instance shows it here.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (back_btn != null) {
            back_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the loaded flag so the next visit fetches again. The back button is hidden and the
     * stack popped only when it has entries; otherwise only the flag changes.
     */
    public void onBackPressed() {
        home.isOtherProfile_loaded = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            back_btn.setVisibility(View.GONE);
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Asks for confirmation before unfollowing. It reuses the logout_dialog layout, relabelling
     * its buttons and showing the user's picture and bold username.
     */
    public void showsubscribe() {
        final Dialog builder = new Dialog(getActivity());
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(0));
        builder.setContentView(R.layout.logout_dialog);

        TextView cancelTv = (TextView) builder.findViewById(R.id.cancelTv);
        TextView doneTv = (TextView) builder.findViewById(R.id.doneTv);
        TextView titleTv = (TextView) builder.findViewById(R.id.titleTv);

        RelativeLayout imgpro = (RelativeLayout) builder
                .findViewById(R.id.imgpro);
        ImageView imgProfile = (ImageView) builder
                .findViewById(R.id.imgProfile);
        doneTv.setText("Unfollow");
        doneTv.setTextColor(getResources().getColor(R.color.txtfollow));
        cancelTv.setText("Cancel");
        cancelTv.setTextColor(getResources().getColor(R.color.txtfollow));
        imgpro.setVisibility(View.VISIBLE);
        // Html.fromHtml turns the b tags into bold, with user being the username saved by setData.
        String unfollowTitle = "Unfollow <b>" + user + "</b>?";
        titleTv.setText(Html.fromHtml(unfollowTitle));
        // The picture shown is whatever setData last kept in img.
        DownloadImageTask.loadImageFromURL(
                context,
                img, imgProfile, R.drawable.defaultprofilepic);

        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        doneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the network check, so an offline tap shows only the
                // toast.
                builder.dismiss();
                if (cd.isConnectingToInternet()) {
                    if (cd.isConnectingToInternet()) {

                        new UnFollowFriend().execute();
                    } else {
                        Utils.showToast(getActivity(),
                                getString(R.string.network_connection));
                    }
                } else {
                    Utils.showCustomToastInCenter(getActivity(),
                            getString(R.string.network_check));
                }

            }
        });
        builder.show();
    }

    /**
     * Sends the viewer's id as "userid" and the profile id as "friendid" to the unfollow endpoint.
     */
    private class UnFollowFriend extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();

        }

        @Override
        protected String doInBackground(String... param) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("friendid",
                    idfrnd));

            Utils.write("userid===="
                    + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid===="
                    + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.UNFOLLOWFRIENDIN);
            return SimpleHTTPConnection.sendByPOST(URL.UNFOLLOWFRIENDIN,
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
                Utils.showToast(getActivity(),"Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);

                    String msg = obj.getString("message");

                    // On "success" the button returns to the Follow look with the bounce
                    // animation; any other status shows the server's message.
                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        Following.startAnimation(anim);
                        Following.setBackgroundResource(R.drawable.follow_unpressed);
                        Following.setText("Follow");
                        Following.setTextColor(Color.parseColor("#ffba53"));
                        // The local obj shadows the field, hence OtherProfile.this. Patching the
                        // cache keeps a later cached redraw through startService in step with the
                        // button.
                        if (OtherProfile.this.obj != null) OtherProfile.this.obj.getJSONObject("info").put("user_follows", "0");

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
     * Mirror of UnFollowFriend: the same parameters, but posted to the follow endpoint and
     * switching the button to Following.
     */
    private class FollowFriend extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();


        }

        @Override
        protected String doInBackground(String... param) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("userid",
                    Utils.getSavedPreferences(context, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("friendid",
                    idfrnd));


            Utils.write("userid===="
                    + Utils.getSavedPreferences(context, "userid", ""));
            Utils.write("frndid===="
                    + Utils.getSavedPreferences(context, "idfrnd", ""));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + URL.FOLLOWFRIENDIN);
            return SimpleHTTPConnection.sendByPOST(URL.FOLLOWFRIENDIN,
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
                Utils.showToast(getActivity(),"Request failed. Please try again later.");
            } else {
                try {
                    JSONObject obj = new JSONObject(result);

                    String msg = obj.getString("message");

                    if (obj.getString("status").equalsIgnoreCase("success")) {
                        Following.startAnimation(anim);
                        Following.setBackgroundResource(R.drawable.rounded_button);
                        Following.setText("Following");
                        Following.setTextColor(Color.parseColor("#ffffff"));
                        // Keeps the cached reply in step, so a redraw from obj shows Following.
                        if (OtherProfile.this.obj != null) OtherProfile.this.obj.getJSONObject("info").put("user_follows", "1");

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
     * The base ArrayAdapter gets no list. getCount reads json, and getView builds each row from
     * json, so the JSONObject list alone decides what is shown.
     */
    public class CustumAdapter extends ArrayAdapter<Void> {

        Context context;
        ArrayList<JSONObject> json;

        CustumAdapter(Context con, ArrayList<JSONObject> json) {
            super(con, R.layout.donation_inflate);

            this.context = con;
            this.json = json;
        }

        @Override
        public int getCount() {
            return json.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Holder holder;
            // A new row inflates the layout and stores its views in a Holder tag, and a recycled
            // row reads the Holder back.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = View.inflate(context,
                        R.layout.donation_inflate, null);
                holder = new Holder();
                holder.tvUserName = (TextView) convertView
                        .findViewById(R.id.tvUserName);

                holder.imgProfile = (ImageView) convertView
                        .findViewById(R.id.imgProfile);
                holder.imgProfiletxt = (ImageView) convertView
                        .findViewById(R.id.imgProfiletxt);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }


            // The tag carries this row's position, which the click listener reads back to pick the
            // JSON object.
            holder.imgProfile.setTag(position);
            holder.imgProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    final int pos = (Integer) view.getTag();
                    try {


                        // Only when both flags are "0" is the server asked. Otherwise a deleted
                        // charity takes precedence over a block in the message shown, and a
                        // missing key is caught silently.
                        if (json.get(pos).getString("user_blocked").equalsIgnoreCase("0") && json.get(pos).getString("charity_deleted").equalsIgnoreCase("0")) {

                            if (cd.isConnectingToInternet()) {
                                try {
                                    new CharityCheckedAsync(json.get(pos).getString("charityid"), pos, json).execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Utils.showToast(getActivity(), "No Network Connection.");
                            }
                        } else {
                            // jsonarr is the same list as json for adapters built by setData.
                            if (jsonarr.get(pos).getString("charity_deleted").equalsIgnoreCase("1")) {
                                Utils.showCustomToastInCenter(getActivity(),
                                        "This charity has been deleted.");
                            } else {
                                Utils.showCustomToastInCenter(getActivity(),
                                        "You are blocked by this chairty.");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // The letter avatar and the text span both delegate to imgProfile's click, so all
            // three taps share one path.
            holder.imgProfiletxt
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            holder.imgProfile.performClick();
                        }
                    });

            try {

                // An empty charity name makes charAt throw, and the catch leaves this row's text
                // as it was.
                String test = json.get(position).getString("charityname").toUpperCase();
                Utils.write("test===" + test);
                char chrt = test.charAt(0);
                // A logo is used unless it is empty or the string "null"; otherwise a round letter
                // drawable in the entry's colour is shown.
                if (!TextUtils.isEmpty(json.get(position).getString(
                        "charitylogo"))
                        && !json.get(position).getString("charitylogo")
                        .equalsIgnoreCase("null")) {
                    DownloadImageTask.loadImageFromURL(context,
                            json.get(position).getString("charitylogo"),
                            holder.imgProfile, R.drawable.defaultprofilepic);
                    holder.imgProfile.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setVisibility(View.GONE);
                } else {

                    TextDrawable drawable = TextDrawable.builder().buildRound(String.valueOf(chrt), Color.parseColor(json.get(position).getString("color")));
                    holder.imgProfile.setVisibility(View.GONE);
                    holder.imgProfiletxt.setVisibility(View.VISIBLE);
                    holder.imgProfiletxt.setImageDrawable(drawable);
                }


                String timeStr1 = json.get(position).getString(
                        "donationdatetime");

                String nextStr1 = json.get(position).getString("charityname");

                // nextstr1 and nextStr1 are used only for their lengths when the span is placed.
                String nextstr1 = fullusername;


                // The font tags colour the time grey and both names orange.
                String timeSt = "<b><font color='#595959'>" + json.get(position).getString("donationdatetime") + "</font></b>";
                String next = "<b><font color='#ffba53'>" + fullusername + "</font></b>";
                String next1 = "<b><font color='#ffba53'>" + json.get(position).getString("charityname") + "</font></b>";
                String donation = json.get(position).getJSONObject("donationcurrency").getString("currency_code");
                String amount = json.get(position).getString("donationamount");
                // A fractional part of "00" is dropped: "25.00" splits into "25" and "00" and
                // shows as "25", while "25.50" and "25" stay as given.
                if (!TextUtils.isEmpty(json.get(position).getString("donationamount"))) {
                    String[] amountParts = amount.split("\\.");
                    if (amountParts.length > 1 && amountParts[1].equalsIgnoreCase("00")) {
                        amount = amountParts[0];
                    } else {
                        amount = json.get(position).getString("donationamount");
                    }
                }

                // Html.fromHtml removes the tags, so offsets into this SpannableString count only
                // the visible characters.
                SpannableString ss = new SpannableString(Html.fromHtml(timeSt + " - " + next + " donated " + donation + " " + amount + " to " + next1 + "."));
                Utils.write("spnable====" + ss);

                // Tapping the charity name runs the image click path. The drawn span has no
                // underline and uses the color_bg colour.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Utils.write("spnableclick====");
                        holder.imgProfile.performClick();

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.color_bg));
                    }
                };
                // The span starts after time, " - " (3), the full name, " donated " (9), the code,
                // " " (1), the amount and " to " (4). With a 16-character time, a 7-character
                // name, a 3-letter code and amount "25", it starts at 16+3+7+9+3+1+2+4 = 45 and
                // ends at 45 plus the charity name's length.
                Utils.write("timeSt" + timeSt.length() + "3");
                Utils.write("timeSt2" + next.length() + " donated ".length());
                Utils.write("timeSt3" + donation.length());
                Utils.write("timeSt4" + amount.length() + " to ".length());
                Utils.write("timeSt5" + next1.length() + ".".length());

                // The clickable span covers the charity name in the rendered (tag-free) text
                ss.setSpan(clickableSpan, timeStr1.length() + 3 + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4, timeStr1.length() + 3 + nextstr1.length() + 9 + donation.length() + 1 + amount.length() + 4 + nextStr1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvUserName.setText(ss);
                // Without LinkMovementMethod the TextView would not pass taps to the
                // ClickableSpan.
                holder.tvUserName.setMovementMethod(LinkMovementMethod.getInstance());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class Holder {
            TextView tvUserName;

            ImageView imgProfile, imgProfiletxt;
        }

    }

    /**
     * Asks the server whether a charity still exists before opening its profile.
     */
    private class CharityCheckedAsync extends AsyncTask<String, Void, String> {
        String charityId = "";
        ArrayList<JSONObject> json = new ArrayList<JSONObject>();
        int pos;

        public CharityCheckedAsync(String charityId, int pos, ArrayList<JSONObject> js) {
            this.charityId = charityId;
            this.pos = pos;
            // addAll copies the rows into this task's own list, so pos keeps indexing the rows as
            // they were at click time even if setData refills jsonarr meanwhile.
            json.addAll(js);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The message is set again because this dialog is shared with the other tasks.
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();


        }

        @Override
        protected String doInBackground(String... param) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("charityid",
                    charityId));
            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair
                    + URL.CHECKIFCHARITYDELETED);
            return SimpleHTTPConnection.sendByPOST(
                    URL.CHECKIFCHARITYDELETED, nameValuePair);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("share_result" + result);
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("status");
                response.getString("message");

                // On "success" the charity profile opens; any other status shows the deleted
                // message.
                if (status.equalsIgnoreCase("success")) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    home.isCharity_Profile_loaded = false;
                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction().setCustomAnimations(R.anim.animation_enter_from_right,R.anim.animation_leave_out_to_left,R.anim.enter_from_left,R.anim.out_to_right);
                    CharityProfileNew name = new CharityProfileNew();
                    Bundle b = new Bundle();

                    try {
                        // The bundle gets only "message", not the "myprofile" key the logo taps
                        // add. With an empty snapshot it gets no id at all.
                        if (json.size() > 0) {
                            b.putString("message", json.get(pos).getString("charityid"));
                            Utils.write("friendid====" + json.get(pos).getString("charityid"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    name.setArguments(b);
                    fragmentTransaction2.replace(((ViewGroup) fragmentView.getParent()).getId(), name);
                    fragmentTransaction2.addToBackStack("charityprofile");
                    fragmentTransaction2.commit();


                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Utils.showToast(context, "This charity has been deleted.");
                }

            } catch (Exception e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }


}
