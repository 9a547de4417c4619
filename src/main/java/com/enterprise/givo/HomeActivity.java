package com.enterprise.givo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Main screen of a logged-in user: the shared header, the fragment container R.id.framelayout and
 * the bottom tabs (home feed, search, friends, profile). Its public fields hold what the fragments
 * share across their instances: subscriptions, search filters, cached rows, page numbers and flags.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so these arrays outlive this activity and are shared by every instance of it.
     */
    public static JSONArray dataArray = new JSONArray(), dataChannel = new JSONArray(), datahashtag = new JSONArray();
    /**
     * isClear is set by the search filters when they close; isSaerch makes the search open its
     * charity tab next.
     */
    public static boolean isClear, isSaerch;

    public TextView header_text;
    public String countryid = "", geo = "", scale = "", scaleId = "", sector = "";
    public ArrayList<String> selectedListID = new ArrayList<String>();
    public boolean backToResult, clearData, isStory, is_channel_loaded, is_charity_loaded, is_frienddonation_frag,
            is_friendfrag_loaded, is_news_loaded, is_people_loaded, is_profile_loaded, is_Project_loaded,
            is_search_loaded, is_story_loaded, is_suggested_loaded, isCHannelSubs, isCharity_Profile_loaded,
            isCharitySubscribed, isHashtagSubcribed, isOtherProfile_loaded;
    public int charity_Fragment_pageCharity = 1, charity_Fragment_pageSearch = 1, friendActivityfrag_page_count = 1,
            friendDonationfrag_page_count = 1, people_Fragment_pageCharity = 1, people_Fragment_pageSearch = 1,
            suggested_Fragment_page = 1;
    public ArrayList<JSONObject> jsonarr = new ArrayList<JSONObject>(), jsonarr_dona = new ArrayList<JSONObject>(),
            jsonList_charity = new ArrayList<JSONObject>(), jsonList_news = new ArrayList<JSONObject>(),
            jsonList_suggested = new ArrayList<JSONObject>(), jsonListCharity_people = new ArrayList<JSONObject>(),
            jsonListhash_news = new ArrayList<JSONObject>();

    /**
     * The tab fragments are kept, so a tab opened again comes back as it was left.
     */
    Fragment[] tabFragments = {new Stories(), new Main_Search_Charity(), new FriendsActivity(), new MyProfile()};
    static final String[] TAB_ACTIONS = {"RECEIVE_CLICK", "RECEIVE_CLICK_SEARCH", "RECEIVE_CLICK_FRIEND", "RECEIVE_CLICK_PROFILE"};
    LinearLayout[] tabs;
    /**
     * -1 so that the first onClick(tabs[0]) from onCreate is not taken as a tap on the current
     * tab.
     */
    int currentTab = -1;
    /** Whether a push opened a donor's profile that Home has not come back from yet. */
    boolean pushProfileOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        header_text = (TextView) findViewById(R.id.header_text);
        tabs = new LinearLayout[]{(LinearLayout) findViewById(R.id.homeL1), (LinearLayout) findViewById(R.id.searchL1),
                (LinearLayout) findViewById(R.id.friendsL1), (LinearLayout) findViewById(R.id.profileL1)};
        for (LinearLayout tab : tabs) {
            tab.setOnClickListener(this);
        }
        // A recreated activity does not read the push again, so the profile does not open twice.
        if (savedInstanceState == null) {
            readPush(getIntent());
        }
        onClick(tabs[0]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest push.
        setIntent(intent);
        readPush(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs once Home is visible again after OtherProfileNoti, so the profile tab
        // reloads only then.
        if (pushProfileOpen) {
            pushProfileOpen = false;
            is_profile_loaded = false;
        }
    }

    /**
     * A tapped notification opens this screen with the whole push bundle as "message". Its
     * "action" holds the id of the donor it tells of, whose profile then opens. Its settings may
     * change the user's details, so the profile tab loads them again once Home is back from it.
     */
    void readPush(Intent intent) {
        Bundle push = intent.getBundleExtra("message");
        if (push != null) {
            Utils.write("push message===" + push.getString("message") + " action===" + push.getString("action"));
            if (push.getString("action", "").length() > 0) {
                pushProfileOpen = true;
                startActivity(new Intent(this, OtherProfileNoti.class).putExtra("message", push.getString("action")));
            }
        }
    }

    public void setHeader(String text) {
        header_text.setText(text);
    }

    /**
     * Tapping the current tab again, while its own fragment is shown, tells its screens to scroll
     * back to the top. Otherwise the tab starts at its own first screen, so the screens opened from
     * the previous tab are dropped.
     */
    @Override
    public void onClick(View v) {
        // v must be one of the four tabs; any other view gives -1.
        int tab = Arrays.asList(tabs).indexOf(v);
        // A screen opened from the tab, rather than the tab's own fragment, does not count as
        // current.
        boolean current = tab == currentTab && tabFragments[tab] == getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (current && !(tab == 1 && isClear)) {
            sendBroadcast(new Intent(TAB_ACTIONS[tab]));
            return;
        }
        if (current) {
            // The filters have closed: the search is built again and shows their result.
            isClear = false;
            is_search_loaded = false;
            tabFragments[1] = new Main_Search_Charity();
        } else {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        if (tab == 2 && tab != currentTab) {
            // Support-v4 19.1.0 leaves a detached fragment's child fragment manager unusable, so
            // the friends tab is built again; its rows come back from this activity's caches.
            tabFragments[2] = new FriendsActivity();
        }
        currentTab = tab;
        // The selected tab gets color_bg with white text and the others the reverse; the label is
        // each tab's first child.
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setBackgroundColor(getResources().getColor(i == tab ? R.color.color_bg : R.color.color_white));
            ((TextView) tabs[i].getChildAt(0)).setTextColor(getResources().getColor(i == tab ? R.color.color_white : R.color.color_bg));
        }
        // The search filter taps the search tab while it is being detached, even when the
        // activity is closing, so the state may already be saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, tabFragments[tab]).commitAllowingStateLoss();
    }

    /**
     * The fragments have no common base class: the back key goes to the shown fragment's own
     * public onBackPressed() when it declares one and a screen opened from a tab is shown.
     */
    @Override
    public void onBackPressed() {
        // With nothing on the back stack, or no public onBackPressed in the fragment, the
        // activity's own back handling runs.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 || !callFragment("onBackPressed", new Class<?>[0])) {
            super.onBackPressed();
        }
    }

    /**
     * A fragment's own requests come back to it through super. Results of requests started from
     * the activity for a fragment, such as the Twitter login button's (140), go to the fragment shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        // Fragment requests carry their index in the upper 16 bits and were routed by super. For
        // example, 140 >> 16 is 0 and goes on, while 65541 >> 16 is 1 and is skipped.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The permission prompts are asked through this activity; the answer goes to the fragment shown
     * when it declares onRequestPermissionsResult (support Fragment 19.1.0 has none to override).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A fragment without the method gets no answer; the false return is not used.
        callFragment("onRequestPermissionsResult", new Class<?>[]{int.class, String[].class, int[].class},
                requestCode, permissions, grantResults);
    }

    /**
     * Calls a public method of the fragment shown in R.id.framelayout; false when there is no
     * such fragment or method.
     */
    boolean callFragment(String method, Class<?>[] types, Object... args) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.framelayout);
        if (fragment == null) {
            return false;
        }
        try {
            // getMethod finds only public methods, inherited ones included.
            fragment.getClass().getMethod(method, types).invoke(fragment, args);
            return true;
        } catch (InvocationTargetException e) {
            // An exception thrown by the fragment's method is rethrown with its own cause, not
            // hidden.
            throw new RuntimeException(e.getCause());
        } catch (NoSuchMethodException | IllegalAccessException e) {
            return false;
        }
    }
}
