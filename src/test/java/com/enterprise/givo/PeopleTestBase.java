package com.enterprise.givo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/**
 * What the people, profile, connection and friends tests share: the signed-in home screen, its
 * tabs, and reading and using list rows, pulls and list ends as a user would.
 */
abstract class PeopleTestBase extends GivoTestBase {

    protected String me;
    protected HomeActivity home;

    /** Signs the demo donor in and opens HomeActivity, as the app does after a login. */
    protected HomeActivity signedInHome() {
        me = signInAsDemo();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    /** Taps a bottom tab (homeL1, searchL1, friendsL1, profileL1). */
    protected void tab(int id) {
        home.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment shown in HomeActivity's container. */
    protected Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list view of a fragment's pull-to-refresh list. */
    protected static PullToRefreshListView pullList(Fragment fragment) {
        return (PullToRefreshListView) fragment.getView().findViewById(R.id.list_items);
    }

    /** Row i of a list, bound by its adapter as the list would bind it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    protected static int count(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** The text of view id in each row of the list. */
    protected static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** Drags the list down from its top and lets go, which starts a refresh. */
    protected static void pull(PullToRefreshBase<?> view) {
        long now = SystemClock.uptimeMillis();
        float to = 400 * view.getResources().getDisplayMetrics().density;
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, to / 2, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    protected static void reachEnd(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        AbsListView.OnScrollListener scrolling = shadowOf(list).getOnScrollListener();
        scrolling.onScroll(list, Math.max(0, count(list) - 3), 3, count(list));
        scrolling.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits until the screen just opened has loaded, i.e. its progress dialog has gone. */
    protected static void settle() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets posted and delayed work run for that long. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
