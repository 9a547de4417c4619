package com.enterprise.givo;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the search and charity tests do as a user: open the home screen signed in as the demo
 * donor, tap views, scroll and pull lists, read rows and dialogs.
 */
public abstract class CharityTestBase extends GivoTestBase {

    protected HomeActivity home;

    /**
     * The requests a test leaves running finish before the next test starts, so that their
     * results don't reach the next test's main looper.
     */
    @After
    public void letRequestsFinish() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        settle();
    }

    protected HomeActivity openHome() {
        signInAsDemo();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    /** Lets the screen settle: the main looper runs while AsyncTasks finish, for about a second. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    protected void tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment shown(int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    protected String header() {
        return ((TextView) home.findViewById(R.id.header_text)).getText().toString();
    }

    /** The text of view id in each row of the list, as scrolling through it would show them. */
    protected static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    /** Scrolls the list to the row showing text and returns that row on screen. */
    protected static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (row != null && find(row, text) != null) {
                return row;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** The view in root showing exactly text. */
    protected static View find(View root, String text) {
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

    /** Scrolls to the last row and lets the scroll come to rest there. */
    protected static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Drags down from the top of a pull-to-refresh view and lets go. */
    protected static void pull(View pullToRefresh) {
        long now = SystemClock.uptimeMillis();
        float x = pullToRefresh.getWidth() / 2f;
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 640; y += 60) {
            pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 700, MotionEvent.ACTION_UP, x, 640, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    protected static void tapInDialog(int id) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    /** Adds charities named name1..nameN to the server, searched less than any seed charity. */
    protected void addCharities(String name, int n) {
        for (int i = 1; i <= n; i++) {
            JsonObject charity = server.charity("5").deepCopy();
            charity.addProperty("charityid", String.valueOf(100 + i));
            charity.addProperty("charityname", name + i);
            charity.addProperty("search_count", "0");
            charity.add("blocked_userids", new JsonArray());
            server.insert("charities", charity);
        }
    }
}
