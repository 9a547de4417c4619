package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/**
 * The home tab's feed and what a donor does with its posts. Native graphics measure the text, so
 * long stories end in "[Read Full Story]" as on a phone.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsFeedTest extends GivoTestBase {

    HomeActivity home;
    String userid;

    ListView openFeed() throws Exception {
        userid = signInAsDemo();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView list = feed();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list of the screen shown now. */
    ListView feed() {
        return ((PullToRefreshListView) home.findViewById(R.id.lst_newsfeed)).getRefreshableView();
    }

    /** The fragment shown in the home screen's container. */
    Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
    }

    /** The row of a channel, hashtag or search result list whose name is the given one. */
    static View named(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.tvUserName))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No " + name + " in the list");
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.tvUserName));
        }
        return names;
    }

    /** The row at that position, scrolled to the top of the list once the list has laid it out. */
    static View row(ListView list, int position) {
        for (int frame = 0; frame < 50 && (frame == 0 || list.isLayoutRequested() || list.getChildCount() == 0
                || position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); frame++) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("Row " + position + " is not on screen");
        }
        return row;
    }

    /** The row whose title (or project title) is the given one, scrolled into view. */
    static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (title.equals(text(row, R.id.tvName)) || title.equals(text(row, R.id.projtitle))) {
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            titles.add(text(row, row.findViewById(R.id.tvName).getVisibility() == View.VISIBLE ? R.id.tvName : R.id.projtitle));
        }
        return titles;
    }

    /** The text of a view in the row or screen; "" where it has no such view (a project title in a hashtag row). */
    static String text(View view, int id) {
        TextView text = (TextView) view.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /** Taps a button of the dialog shown last; returns that dialog's title before the tap. */
    static String tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = (TextView) dialog.findViewById(R.id.titleTv);
        String shown = title == null ? "" : title.getText().toString();
        dialog.findViewById(id).performClick();
        return shown;
    }

    /** Taps the link in the text that reads as given (a hashtag, "[Read Full Story]"). */
    static void tapLink(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equalsIgnoreCase(link)) {
                span.onClick(view);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No link " + link + " in " + text);
    }

    static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /** Drags the list down from its top and lets go, as a pull to refresh. */
    static void pull(PullToRefreshListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /** What the list does when its last row comes to rest on screen: the listener the fragment set. */
    static void lastRowShows(PullToRefreshListView list) throws Exception {
        Field field = PullToRefreshListView.class.getDeclaredField("onLastItemVisibleListener");
        field.setAccessible(true);
        ((PullToRefreshBase.OnLastItemVisibleListener) field.get(list)).onLastItemVisible();
    }

    /** Whether the stand-in holds the donor's like, repost or report of the post. */
    boolean has(String table, String nsid) {
        for (JsonObject row : server.where(table, "nsid", nsid)) {
            if (Store.str(row, "userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }

    boolean subscribed(String type, String id) {
        return server.subscription(userid, type, id) != null;
    }

    @Test
    public void homeFeedShowsWhatTheDonorFollowsPagesRefreshesAndScrollsBackUp() throws Exception {
        ListView list = openFeed();
        PullToRefreshListView pullList = (PullToRefreshListView) home.findViewById(R.id.lst_newsfeed);
        assertEquals("Stories", home.header_text.getText().toString());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Cooler streets, healthier summers", text(row(list, 0), R.id.tvName));
        assertTrue(text(row(list, "Vaccination vans on the road"), R.id.repostedthis).endsWith("Amara Okafor reposted this"));

        lastRowShows(pullList);
        waitFor(() -> list.getAdapter().getCount() == 17);
        List<String> titles = titles(list);
        assertEquals("Rainwater Tanks 2024", titles.get(16));
        assertFalse(titles.contains("Playground plans"));

        JsonObject sub = new JsonObject();
        sub.addProperty("userid", userid);
        sub.addProperty("type", "charity");
        sub.addProperty("id", "5");
        server.insert("subscriptions", sub);
        row(list, 0);
        pull(pullList);
        assertTrue(pullList.isRefreshing());
        waitFor(() -> !pullList.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Playground plans", text(row(list, 9), R.id.tvName));

        row(list, 6);
        home.findViewById(R.id.homeL1).performClick();
        waitFor(() -> list.getFirstVisiblePosition() == 0);
    }

    @Test
    public void aDonorWhoFollowsNothingHasNoStories() throws Exception {
        for (String table : new String[]{"subscriptions", "follows"}) {
            for (JsonObject row : server.where(table, "userid", "1")) {
                server.delete(table, row);
            }
        }
        signInAsDemo();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> feed().getAdapter() != null && home.findViewById(R.id.mNoRecordTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, feed().getAdapter().getCount());
    }

    @Test
    public void likeAndUnlikeWithTheHeartOrADoubleTapOnTheImage() throws Exception {
        ListView list = openFeed();
        View row = row(list, "First well opens in Kisumu");
        assertEquals("3", text(row, R.id.txtcount));
        row.findViewById(R.id.likenews).performClick();
        waitFor(() -> "2".equals(text(row(list, "First well opens in Kisumu"), R.id.txtcount)));
        assertFalse(has("likes", "1"));

        doubleTap(row(list, "First well opens in Kisumu").findViewById(R.id.imgnews));
        waitFor(() -> "3".equals(text(row(list, "First well opens in Kisumu"), R.id.txtcount)));
        assertTrue(has("likes", "1"));
        // A double tap on a post already liked only shows the thumb again.
        doubleTap(row(list, "First well opens in Kisumu").findViewById(R.id.imgnews));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, server.where("likes", "nsid", "1").size());
    }

    @Test
    public void repostAndRemoveTheRepostAfterConfirming() throws Exception {
        ListView list = openFeed();
        row(list, "Water in the news").findViewById(R.id.repost).performClick();
        assertEquals("Repost Water Watch 's post to follower?", tapInDialog(R.id.doneTv));
        waitFor(() -> has("reposts", "8"));

        row(list, "Water in the news").findViewById(R.id.repost).performClick();
        assertEquals("Remove repost of Water Watch 's post to follower?", tapInDialog(R.id.doneTv));
        waitFor(() -> !has("reposts", "8"));
    }

    @Test
    public void shareRecordsTheShareAndOffersTheLink() throws Exception {
        ListView list = openFeed();
        row(list, "Water in the news").findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url("share/post/8") + "/"));
        waitFor(() -> server.where("shares", "id", "8").size() == 1);
    }

    @Test
    public void reportAPostOnceAfterConfirming() throws Exception {
        ListView list = openFeed();
        for (String expected : new String[]{"Thank you. The post has been reported.", "You have already reported this post."}) {
            row(list, "Heat and health").findViewById(R.id.btnFollowing).performClick();
            tapInDialog(R.id.shareBtn);
            assertEquals("Report Post?", tapInDialog(R.id.doneTv));
            waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(has("reports", "10"));
    }

    @Test
    public void unsubscribeFromAPostsCharityOrItsFeaturingChannelAndTheFeedStartsAgain() throws Exception {
        ListView list = openFeed();
        lastRowShows((PullToRefreshListView) home.findViewById(R.id.lst_newsfeed));
        waitFor(() -> list.getAdapter().getCount() == 17);

        row(list, "New books arrive").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Bright Futures Education?", tapInDialog(R.id.doneTv));
        waitFor(() -> "You have unsubscribed from Bright Futures Education.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertFalse(subscribed("charity", "2"));
        assertFalse(titles(list).contains("New books arrive"));

        View featured = row(list, "Scholarship results");
        assertEquals(View.GONE, featured.findViewById(R.id.btnFollowing).getVisibility());
        featured.findViewById(R.id.btnFollowingone).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Classroom Stories?", tapInDialog(R.id.doneTv));
        waitFor(() -> !subscribed("channel", "2"));
        waitFor(() -> list.getAdapter().getCount() == 10 && !titles(list).contains("Teachers who inspire"));

        row(list, "Water in the news").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Water Watch?", tapInDialog(R.id.doneTv));
        waitFor(() -> !subscribed("channel", "1"));
    }

    @Test
    public void readTheFullStoryAndActOnTheOnePost() throws Exception {
        ListView list = openFeed();
        tapLink((TextView) row(list, 0).findViewById(R.id.descnews), "[Read Full Story]");
        assertTrue(shown() instanceof SinglePost);
        View post = shown().getView();
        waitFor(() -> "Cooler streets, healthier summers".equals(text(post, R.id.tvName)));
        assertEquals("Green Earth Alliance", home.header_text.getText().toString());
        assertTrue(text(post, R.id.descnews).endsWith("#climate #health"));

        post.findViewById(R.id.likenews).performClick();
        waitFor(() -> "1".equals(text(post, R.id.txtcount)));
        assertTrue(has("likes", "13"));

        post.findViewById(R.id.repost).performClick();
        assertEquals("Repost Green Earth Alliance 's post to follower?", tapInDialog(R.id.doneTv));
        waitFor(() -> has("reposts", "13"));

        post.findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.shareBtn);
        assertEquals("Report Post?", tapInDialog(R.id.doneTv));
        waitFor(() -> "Thank you. The post has been reported.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("reports", "13"));

        post.findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe Green Earth Alliance?", tapInDialog(R.id.doneTv));
        waitFor(() -> "You have unsubscribed from Green Earth Alliance.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(subscribed("charity", "4"));

        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Stories);
    }

    @Test
    public void aHashtagsFeedFromTheTagInAPost() throws Exception {
        ListView list = openFeed();
        tapLink((TextView) row(list, "Heat and health").findViewById(R.id.descnews), "#health");
        assertTrue(shown() instanceof HashtagActivity);
        TextView subscribe = (TextView) home.findViewById(R.id.subscribeBtn);
        waitFor(() -> "#health".equals(home.header_text.getText().toString()) && subscribe.getVisibility() == View.VISIBLE);
        ListView tagged = feed();
        assertEquals("Subscribed", subscribe.getText().toString());
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Vaccination vans on the road", "Heat and health",
                "Solar fridges keep vaccines cold", "Thank you, water heroes"), titles(tagged));

        subscribe.performClick();
        assertEquals("Unsubscribe to #health ?", tapInDialog(R.id.doneTv));
        waitFor(() -> "Subscribe".equals(subscribe.getText().toString()));
        assertFalse(subscribed("hashtag", "3"));
        subscribe.performClick();
        waitFor(() -> "Subscribed".equals(subscribe.getText().toString()));
        assertTrue(subscribed("hashtag", "3"));

        row(tagged, "Vaccination vans on the road").findViewById(R.id.likenews).performClick();
        waitFor(() -> "1".equals(text(row(tagged, "Vaccination vans on the road"), R.id.txtcount)));
        assertFalse(has("likes", "4"));

        // The post's menu unsubscribes from the post's own charity.
        row(tagged, "Thank you, water heroes").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        waitFor(() -> "You have unsubscribed from Clean Water Trust.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(subscribed("charity", "1"));
    }

    @Test
    public void aChannelsFeedFromAChannelPost() throws Exception {
        ListView list = openFeed();
        row(list, "Heat and health").findViewById(R.id.imgProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ChannelPostActivity);
        TextView subscribe = (TextView) home.findViewById(R.id.subscribeBtn);
        waitFor(() -> "Health Desk".equals(home.header_text.getText().toString()) && "Subscribe".equals(subscribe.getText().toString()));
        ListView channel = feed();
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Heat and health"), titles(channel));

        subscribe.performClick();
        waitFor(() -> "Subscribed".equals(subscribe.getText().toString()));
        assertTrue(subscribed("channel", "3"));
        subscribe.performClick();
        assertEquals("Unsubscribe to Health Desk ?", tapInDialog(R.id.doneTv));
        waitFor(() -> "Subscribe".equals(subscribe.getText().toString()));
        assertFalse(subscribed("channel", "3"));

        row(channel, "Heat and health").findViewById(R.id.repost).performClick();
        tapInDialog(R.id.doneTv);
        waitFor(() -> has("reposts", "10"));

        // A charity's post in the channel: its menu unsubscribes from that charity.
        row(channel, "Cooler streets, healthier summers").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe toGreen Earth Alliance?", tapInDialog(R.id.doneTv));
        waitFor(() -> "You have unsubscribed from Green Earth Alliance.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(subscribed("charity", "4"));
    }

    @Test
    public void newsSearchListsChannelsAndTrendingHashtagsSearchesSubscribesAndOpens() throws Exception {
        openFeed();
        home.findViewById(R.id.searchL1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment news = home.getSupportFragmentManager().findFragmentById(R.id.framelayoutinner);
        assertTrue(news instanceof NewsFragment);
        View screen = news.getView();
        ListView channels = (ListView) screen.findViewById(R.id.list_items2);
        ListView hashtags = (ListView) screen.findViewById(R.id.list_items1);
        waitFor(() -> channels.getChildCount() == 3 && hashtags.getChildCount() == 4);
        assertEquals(Arrays.asList("#health", "#education", "#water", "#climate"), names(hashtags));
        assertEquals("Subscribed", text(named(channels, "Water Watch"), R.id.btnFollowing));
        assertEquals("Subscribe", text(named(channels, "Health Desk"), R.id.btnFollowing));

        named(channels, "Health Desk").findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "Subscribed".equals(text(named(channels, "Health Desk"), R.id.btnFollowing)));
        assertTrue(subscribed("channel", "3"));
        named(channels, "Water Watch").findViewById(R.id.btnFollowing).performClick();
        assertEquals("Unsubscribe to Water Watch ?", tapInDialog(R.id.doneTv));
        waitFor(() -> "Subscribe".equals(text(named(channels, "Water Watch"), R.id.btnFollowing)));
        assertFalse(subscribed("channel", "1"));

        named(hashtags, "#education").findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "Subscribed".equals(text(named(hashtags, "#education"), R.id.btnFollowing)));
        assertTrue(subscribed("hashtag", "2"));
        named(hashtags, "#water").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(text(named(hashtags, "#water"), R.id.btnFollowing)));
        assertFalse(subscribed("hashtag", "1"));

        TextView search = (TextView) screen.findViewById(R.id.searchEditText);
        ListView results = (ListView) screen.findViewById(R.id.search_list_view);
        search.setText("zz");
        waitFor(() -> screen.findViewById(R.id.mNoRecordTextView).getVisibility() == View.VISIBLE);
        search.setText("heal");
        waitFor(() -> names(results).equals(Arrays.asList("Health Desk", "#health")));

        named(results, "#health").findViewById(R.id.tvUserName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "#health".equals(home.header_text.getText().toString()));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.framelayoutinner) instanceof HashtagActivity);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ListView shownAgain = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.framelayoutinner).getView().findViewById(R.id.list_items2);
        waitFor(() -> shownAgain.getChildCount() == 3);
        named(shownAgain, "Classroom Stories").findViewById(R.id.tvUserName).performClick();
        waitFor(() -> "Classroom Stories".equals(home.header_text.getText().toString()) && feed().getAdapter() != null);
        assertEquals(Arrays.asList("Scholarship results", "Teachers who inspire"), titles(feed()));
    }

    @Test
    public void aCharitysPostsFromItsProfile() throws Exception {
        ListView list = openFeed();
        row(list, "First well opens in Kisumu").findViewById(R.id.imgProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof CharityProfileNew);
        waitFor(() -> "Clean Water Trust".equals(home.header_text.getText().toString()));
        shown().getView().findViewById(R.id.editProf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof StoriesProfile);
        waitFor(() -> feed().getAdapter() != null && feed().getAdapter().getCount() == 2);
        ListView charityPosts = feed();
        assertEquals(Arrays.asList("First well opens in Kisumu", "Thank you, water heroes"), titles(charityPosts));
        row(charityPosts, "Thank you, water heroes").findViewById(R.id.likenews).performClick();
        waitFor(() -> "2".equals(text(row(charityPosts, "Thank you, water heroes"), R.id.txtcount)));
        assertTrue(has("likes", "2"));
        row(charityPosts, "Thank you, water heroes").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe Clean Water Trust?", tapInDialog(R.id.doneTv));
        waitFor(() -> !subscribed("charity", "1"));
    }

    @Test
    public void aProjectsPostsFromTheProjectInTheFeed() throws Exception {
        ListView feed = openFeed();
        lastRowShows((PullToRefreshListView) home.findViewById(R.id.lst_newsfeed));
        waitFor(() -> feed.getAdapter().getCount() == 17);
        row(feed, "Plant 10,000 Trees").findViewById(R.id.readMoreBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ProjectDetails);
        shown().getView().findViewById(R.id.editProf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof Stories);
        waitFor(() -> feed().getAdapter() != null && feed().getAdapter().getCount() == 2);
        ListView projectPosts = feed();
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Tree planting weekend"), titles(projectPosts));
        assertEquals("Green Earth Alliance", text(row(projectPosts, 0), R.id.tvUserName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.back_btn).getVisibility());
        row(projectPosts, "Tree planting weekend").findViewById(R.id.repost).performClick();
        assertEquals("Repost Green Earth Alliance 's post to follower?", tapInDialog(R.id.doneTv));
        waitFor(() -> has("reposts", "5"));
    }
}
