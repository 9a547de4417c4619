package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import common.Utils;
import standin.StandInServer;
import standin.Store;

/**
 * Base of the Robolectric tests: every test starts with the stand-in backend answering from a
 * fresh copy of its seed data (stubs/server/standin/seed.json). It holds what the tests do as a
 * user: open the home screen signed in as the demo donor, tap and type, read screens, lists and
 * dialogs, pull and scroll lists.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GivoTestBase {

    /**
     * This username must belong to a donor in the seed data; signInAsDemo looks the donor up by
     * it.
     */
    protected static final String DEMO_USERNAME = "demo";
    protected static final String DEMO_EMAIL = "demo@givo.example";
    protected static final String DEMO_PASSWORD = "Givo1234";

    /** The stand-in's state for this test; read it to see what the app changed on the server. */
    protected Store server;

    /** The signed-in donor's id and the home screen, once signedInHome() has opened it. */
    protected String me;
    protected HomeActivity home;
    protected ActivityController<HomeActivity> homeScreen;

    @Before
    public void startStandIn() {
        // Runs before every test, so each test reads and changes its own copy of the seed data.
        server = StandInServer.start();
    }

    /**
     * The requests a test leaves running finish before the next test starts, so that their
     * results don't reach the next test's main looper.
     */
    @After
    public void letRequestsFinish() throws Exception {
        // Android's AsyncTask.THREAD_POOL_EXECUTOR is a ThreadPoolExecutor, so it can report its
        // active and queued tasks.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Once the pool is idle, their onPostExecute calls still wait on the main looper; settle()
        // runs them here rather than in the next test.
        settle();
    }

    @After
    public void signOutOfSocialAccounts() {
        AccessToken.signInTestAccount(null);
        TwitterLoginButton.signInTestAccount(null);
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds (an AsyncTask's doInBackground runs on its own
     * thread, its onPostExecute then waits on the main looper); fails after about 10 s.
     */
    protected static void waitFor(Condition condition) throws Exception {
        // The condition is checked before the looper runs, so a condition that already holds
        // returns without running any posted work.
        for (int round = 0; !condition.holds(); round++) {
            // 500 rounds of 20 ms sleep come to 10 s, plus the time the idle() calls take.
            if (round == 500) {
                throw new AssertionError("Still not so after 10 s");
            }
            idle();
            Thread.sleep(20);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted and delayed work run for that long. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the screen settle: the main looper runs while AsyncTasks finish, for about a second. */
    protected static void settle() throws Exception {
        // 40 rounds of 25 ms come to about 1 s.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(25);
        }
    }

    /** Waits until the screen just opened has loaded, i.e. its progress dialog has gone. */
    protected static void waitUntilLoaded() throws Exception {
        // dialog() is null when no dialog has been shown yet. It is the latest dialog of any kind,
        // so a later dialog makes an earlier progress dialog invisible to this check.
        waitFor(() -> dialog() == null || !dialog().isShowing());
    }

    /**
     * Starts the test behind the login, as the app does after one: the demo donor's id saved as
     * "userid" in the app's preferences. Returns that id.
     */
    protected String signInAsDemo() {
        String userid = Store.str(server.donorByUsername(DEMO_USERNAME), "userid");
        Utils.savePreferences(RuntimeEnvironment.getApplication(), "userid", userid);
        return userid;
    }

    /** Signs the demo donor in and opens HomeActivity, as the app does after a login. */
    protected HomeActivity signedInHome() {
        // me is only set here; tests that read it must open home through this method first.
        me = signInAsDemo();
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
        return home;
    }

    /** Signs in and opens the profile tab; returns the profile once it shows the donor's name. */
    protected View openMyProfile() throws Exception {
        signedInHome();
        tap(R.id.profileL1);
        View profile = shown().getView();
        waitFor(() -> !text(profile, R.id.fullname).isEmpty());
        return profile;
    }

    /** Opens Login, types the name and password and taps its login button. */
    protected static Login logIn(String name, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View form = login.getWindow().getDecorView();
        type(form, R.id.username, name);
        type(form, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The next activity from has started, as its intent; null when it started none since. */
    protected static Intent started(Activity from) {
        // Robolectric takes the intent off its queue, so a second call returns the one started
        // after it, or null.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity that from started, as Android would; fails if it started another. */
    protected static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the very intent the app started, so its extras reach it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Gives an activity's started-for-result request the answer the started activity finished with. */
    protected static void answer(Activity asker, Intent request, Activity answerer) throws Exception {
        // The answerer may finish only after its own requests return, so its result is read once
        // it is finishing.
        waitFor(answerer::isFinishing);
        shadowOf(asker).receiveResult(request, shadowOf(answerer).getResultCode(), shadowOf(answerer).getResultIntent());
    }

    /** What the app saved under key in its preferences; "" for nothing. */
    protected static String saved(String key) {
        return Utils.getSavedPreferences(RuntimeEnvironment.getApplication(), key, "");
    }

    /** The fragment shown in HomeActivity's container. */
    protected Fragment shown() {
        return shown(R.id.framelayout);
    }

    protected Fragment shown(int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    protected String header() {
        return text(R.id.header_text);
    }

    /** The text of view id on the home screen, "" while there is no such view. */
    protected String text(int id) {
        TextView view = (TextView) home.findViewById(id);
        // Returns "" rather than failing while the view is not yet on screen, so it can be polled
        // in waitFor.
        return view == null ? "" : view.getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps a view of the home screen, e.g. a bottom tab (homeL1, searchL1, friendsL1, profileL1). */
    protected void tap(int id) {
        tap(home.getWindow().getDecorView(), id);
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click, so work the click posted to the main looper has run before the
        // test reads the screen.
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types the keyword in the search field of the search tab's page shown. */
    protected void search(String keyword) {
        type(shown(R.id.framelayoutinner).getView(), R.id.searchEditText, keyword);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The dialog shown last. */
    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(int id) {
        return text(dialog().getWindow().getDecorView(), id);
    }

    protected static void tapInDialog(int id) {
        tap(dialog().getWindow().getDecorView(), id);
    }

    /** The pull-to-refresh list of a fragment. */
    protected static PullToRefreshListView pullList(Fragment fragment) {
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.list_items);
    }

    /** The list view of a fragment's pull-to-refresh list. */
    protected static ListView list(Fragment fragment) {
        return pullList(fragment).getRefreshableView();
    }

    protected static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list whose adapter is not set yet counts as 0 rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Row i of a list, bound by its adapter as the list would bind it. */
    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter build a new row each call. The row is not attached
        // to the list, so reading it does not scroll.
        return list.getAdapter().getView(i, null, list);
    }

    /** The text of view id in each row of the list, as scrolling through it would show them. */
    protected static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Scrolls the list to the row showing text and returns that row on screen. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < count(list); i++) {
            // Selecting the row and idling lays it out. getChildAt takes an index among the rows
            // on screen, so the adapter position is shifted by the first visible one: with rows 5
            // to 9 on screen, row 7 is child 2.
            list.setSelection(i);
            idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** The view in root showing exactly text. */
    protected static View find(View root, String text) {
        // Depth first in child order; the first exact match wins, and text contained in a longer
        // string does not count.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drags down from the top of a pull-to-refresh view and lets go, which starts a refresh. */
    protected static void pull(View pullToRefresh) {
        long now = SystemClock.uptimeMillis();
        float x = pullToRefresh.getWidth() / 2f;
        // The touch goes down at y = 10 and moves in steps of 60 from 40 to 640, 11 moves, so the
        // drag is long enough to start a refresh.
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 60) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up event comes 700 ms after the down event, after the last move at 640 ms.
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 640, 0));
    }

    /** Scrolls the list to its last rows and lets it come to rest there, as its scroll listener hears. */
    protected static void scrollToEnd(ListView list) {
        AbsListView.OnScrollListener scrolling = shadowOf(list).getOnScrollListener();
        // Reports the last 3 rows as visible: with 10 rows, rows 7 to 9 of 10. Math.max keeps the
        // first visible row at 0 when the list has fewer than 3 rows.
        scrolling.onScroll(list, Math.max(0, count(list) - 3), 3, count(list));
        // The scroll coming to rest is reported after the position, in the order a real fling
        // delivers them.
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Whether userid follows friendid on the server. */
    protected boolean follows(String userid, String friendid) {
        for (JsonObject row : server.where("follows", "userid", userid)) {
            if (Store.str(row, "friendid").equals(friendid)) {
                return true;
            }
        }
        return false;
    }
}
