package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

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

    /**
     * Signs in, then waits until the feed holds at least one row, so callers can read rows at
     * once.
     */
    ListView openFeed() throws Exception {
        signedInHome();
        ListView list = feed();
        waitFor(() -> count(list) > 0);
        return list;
    }

    /** The list of the screen shown now. */
    ListView feed() {
        // The list is looked up on home at each call rather than kept, so after navigating it
        // returns the list of whichever feed screen is now shown. The pull-to-refresh wrapper
        // holds the ListView itself.
        return ((PullToRefreshListView) home.findViewById(R.id.lst_newsfeed)).getRefreshableView();
    }

    /** The post at that position, scrolled to the top of the list once the list has laid it out. */
    static View post(ListView list, int position) {
        // The loop runs at least once, so setSelection is always applied. It then keeps going
        // while a layout is pending, no child exists, or the position lies outside the visible
        // range, for up to 50 rounds of 20 ms, about one second.
        for (int frame = 0; frame < 50 && (frame == 0 || list.isLayoutRequested() || list.getChildCount() == 0
                || position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()); frame++) {
            list.setSelection(position);
            idleFor(20);
        }
        // Children are indexed from the first visible position: with position 12 and first visible
        // 10, the row is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The row is still not on screen after the 50 rounds, so this fails with the position
        // rather than returning null.
        if (row == null) {
            throw new AssertionError("Row " + position + " is not on screen");
        }
        return row;
    }

    /** The post whose title (or project title, which a hashtag row has not) is the given one, scrolled into view. */
    static View post(ListView list, String title) {
        // Scrolls to each position in turn and returns the first row whose title matches, so with
        // duplicate titles the earliest row wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = post(list, i);
            // && binds tighter than ||, so the project title is read only when the row has that
            // view.
            if (title.equals(text(row, R.id.tvName))
                    || row.findViewById(R.id.projtitle) != null && title.equals(text(row, R.id.projtitle))) {
                return row;
            }
        }
        throw new AssertionError("No row " + title);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = post(list, i);
            // A row whose name view is visible reports that text; otherwise its project title
            // stands as its title.
            titles.add(text(row, row.findViewById(R.id.tvName).getVisibility() == View.VISIBLE ? R.id.tvName : R.id.projtitle));
        }
        return titles;
    }

    /** Taps the link in the text that reads as given (a hashtag, "[Read Full Story]"). */
    static void tapLink(TextView view, String link) {
        // The view's text must be a Spanned. The text each clickable span covers is compared with
        // the link, ignoring case.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equalsIgnoreCase(link)) {
                // The span's click is called directly, and idle() lets the navigation it starts
                // finish before the caller looks at the screen.
                span.onClick(view);
                idle();
                return;
            }
        }
        throw new AssertionError("No link " + link + " in " + text);
    }

    static void doubleTap(View view) {
        // Two down-up pairs at the same point, 100 ms apart, each lifted 50 ms after its press, so
        // a gesture detector reads them as one double tap.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[]{t, t + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }

    /** Whether the stand-in holds the donor's like, repost or report of the post. */
    boolean has(String table, String nsid) {
        // The post's rows are filtered to the signed-in donor's id, so another user's like, repost
        // or report does not count.
        for (JsonObject row : server.where(table, "nsid", nsid)) {
            if (Store.str(row, "userid").equals(me)) {
                return true;
            }
        }
        return false;
    }

    boolean subscribed(String type, String id) {
        // A subscription exists when the server finds a row for the donor, type and id.
        return server.subscription(me, type, id) != null;
    }

    @Test
    public void homeFeedShowsWhatTheDonorFollowsPagesRefreshesAndScrollsBackUp() throws Exception {
        // Six one-character lines give post 13 a short story that is still longer than five lines.
        server.post("13").addProperty("nscontent", "1\n2\n3\n4\n5\n6");
        ListView list = openFeed();
        PullToRefreshListView pullList = (PullToRefreshListView) home.findViewById(R.id.lst_newsfeed);
        assertEquals("Stories", header());
        // The first page holds ten posts. Scrolling to the end loads seven more, for 17.
        assertEquals(10, count(list));
        assertEquals("Cooler streets, healthier summers", text(post(list, 0), R.id.tvName));
        // A story of short lines is cut at five lines like a long one.
        assertTrue(text(post(list, 0), R.id.descnews).endsWith("[Read Full Story]"));
        assertTrue(text(post(list, "Vaccination vans on the road"), R.id.repostedthis).endsWith("Amara Okafor reposted this"));

        scrollToEnd(list);
        waitFor(() -> count(list) == 17);
        List<String> titles = titles(list);
        assertEquals("Rainwater Tanks 2024", titles.get(16));
        // The donor is not yet subscribed to charity 5, so its post stays out until the
        // subscription below is inserted and the feed refreshed.
        assertFalse(titles.contains("Playground plans"));

        JsonObject sub = new JsonObject();
        sub.addProperty("userid", me);
        sub.addProperty("type", "charity");
        sub.addProperty("id", "5");
        server.insert("subscriptions", sub);
        // Scrolling to the top first lets the pull start a refresh. Afterwards the feed holds the
        // first page again, ten rows, with the newly subscribed charity's post last.
        post(list, 0);
        pull(pullList);
        assertTrue(pullList.isRefreshing());
        waitFor(() -> !pullList.isRefreshing());
        assertEquals(10, count(list));
        assertEquals("Playground plans", text(post(list, 9), R.id.tvName));

        // From position 6, tapping the home tab again scrolls the feed back to its top.
        post(list, 6);
        home.findViewById(R.id.homeL1).performClick();
        waitFor(() -> list.getFirstVisiblePosition() == 0);
    }

    @Test
    public void aDonorWhoFollowsNothingHasNoStories() throws Exception {
        // With no subscriptions or follows for user 1, the feed loads an empty adapter and shows
        // its no-records text.
        for (String table : new String[]{"subscriptions", "follows"}) {
            for (JsonObject row : server.where(table, "userid", "1")) {
                server.delete(table, row);
            }
        }
        signedInHome();
        waitFor(() -> feed().getAdapter() != null && home.findViewById(R.id.mNoRecordTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, feed().getAdapter().getCount());
    }

    @Test
    public void likeAndUnlikeWithTheHeartOrADoubleTapOnTheImage() throws Exception {
        ListView list = openFeed();
        View row = post(list, "First well opens in Kisumu");
        // The donor has already liked this post, so the heart removes the like: 3 becomes 2 and
        // the donor's like row is gone.
        assertEquals("3", text(row, R.id.txtcount));
        row.findViewById(R.id.likenews).performClick();
        waitFor(() -> "2".equals(text(post(list, "First well opens in Kisumu"), R.id.txtcount)));
        assertFalse(has("likes", "1"));

        // A double tap on the image likes the post again and brings the count back to 3.
        doubleTap(post(list, "First well opens in Kisumu").findViewById(R.id.imgnews));
        waitFor(() -> "3".equals(text(post(list, "First well opens in Kisumu"), R.id.txtcount)));
        assertTrue(has("likes", "1"));
        // A double tap on a post already liked only shows the thumb again.
        doubleTap(post(list, "First well opens in Kisumu").findViewById(R.id.imgnews));
        idle();
        // Three like rows for post 1 remain, so the second double tap added none.
        assertEquals(3, server.where("likes", "nsid", "1").size());
    }

    @Test
    public void repostAndRemoveTheRepostAfterConfirming() throws Exception {
        ListView list = openFeed();
        // The same button reposts or, once the post is reposted, offers to remove the repost.
        // Either way the server changes only after the dialog's confirm.
        post(list, "Water in the news").findViewById(R.id.repost).performClick();
        assertEquals("Repost Water Watch 's post to follower?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> has("reposts", "8"));

        post(list, "Water in the news").findViewById(R.id.repost).performClick();
        assertEquals("Remove repost of Water Watch 's post to follower?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> !has("reposts", "8"));
    }

    @Test
    public void shareRecordsTheShareAndOffersTheLink() throws Exception {
        ListView list = openFeed();
        post(list, "Water in the news").findViewById(R.id.share).performClick();
        // Share opens a chooser that wraps a text intent. Its link starts with the server's share
        // path for post 8, and the tap also writes one share row.
        Intent chooser = started(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url("share/post/8") + "/"));
        waitFor(() -> server.where("shares", "id", "8").size() == 1);
    }

    @Test
    public void reportAPostOnceAfterConfirming() throws Exception {
        ListView list = openFeed();
        // The same steps run twice: the first report is stored, and the second is refused with its
        // own toast. The menu's shareBtn entry leads to the report confirmation.
        for (String expected : new String[]{"Thank you. The post has been reported.", "You have already reported this post."}) {
            post(list, "Heat and health").findViewById(R.id.btnFollowing).performClick();
            tapInDialog(R.id.shareBtn);
            assertEquals("Report Post?", dialogText(R.id.titleTv));
            tapInDialog(R.id.doneTv);
            waitFor(() -> expected.equals(toast()));
        }
        assertTrue(has("reports", "10"));
    }

    @Test
    public void unsubscribeFromAPostsCharityOrItsFeaturingChannelAndTheFeedStartsAgain() throws Exception {
        ListView list = openFeed();
        // Both pages are loaded first, so the drop back to ten rows shows the unsubscribe
        // restarted the feed from its first page.
        scrollToEnd(list);
        waitFor(() -> count(list) == 17);

        post(list, "New books arrive").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Bright Futures Education?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "You have unsubscribed from Bright Futures Education.".equals(toast()));
        waitFor(() -> count(list) == 10);
        assertFalse(subscribed("charity", "2"));
        assertFalse(titles(list).contains("New books arrive"));

        // A post featured by a channel hides its usual menu button. The second button's
        // unsubscribe targets the featuring channel, and that channel's other post leaves the
        // feed.
        View featured = post(list, "Scholarship results");
        assertEquals(View.GONE, featured.findViewById(R.id.btnFollowing).getVisibility());
        featured.findViewById(R.id.btnFollowingone).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Classroom Stories?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> !subscribed("channel", "2"));
        waitFor(() -> count(list) == 10 && !titles(list).contains("Teachers who inspire"));

        // On a channel's own post, the menu unsubscribes that channel.
        post(list, "Water in the news").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe to Water Watch?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> !subscribed("channel", "1"));
    }

    @Test
    public void readTheFullStoryAndActOnTheOnePost() throws Exception {
        ListView list = openFeed();
        // Read for longer than the feed's half-second refresh before leaving it, as Back shows it again.
        post(list, 0);
        idleFor(500);
        tapLink((TextView) post(list, 0).findViewById(R.id.descnews), "[Read Full Story]");
        // The single-post view shows the poster's name in the header and the full story, hashtags
        // included, with no cut.
        assertTrue(shown() instanceof SinglePost);
        View post = shown().getView();
        waitFor(() -> "Cooler streets, healthier summers".equals(text(post, R.id.tvName)));
        assertEquals("Green Earth Alliance", header());
        assertTrue(text(post, R.id.descnews).endsWith("#climate #health"));

        // Like, repost, report and unsubscribe each act on post 13 from this view as they do from
        // the feed.
        post.findViewById(R.id.likenews).performClick();
        waitFor(() -> "1".equals(text(post, R.id.txtcount)));
        assertTrue(has("likes", "13"));

        post.findViewById(R.id.repost).performClick();
        assertEquals("Repost Green Earth Alliance 's post to follower?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> has("reposts", "13"));

        post.findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.shareBtn);
        assertEquals("Report Post?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Thank you. The post has been reported.".equals(toast()));
        assertTrue(has("reports", "13"));

        post.findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe Green Earth Alliance?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "You have unsubscribed from Green Earth Alliance.".equals(toast()));
        assertFalse(subscribed("charity", "4"));

        // Back returns to the feed screen.
        home.onBackPressed();
        idle();
        assertTrue(shown() instanceof Stories);

        // Its charity has left since: the post no longer loads, and its heart does nothing.
        server.charity("4").addProperty("deleted", "1");
        tapLink((TextView) post(feed(), 0).findViewById(R.id.descnews), "[Read Full Story]");
        View gone = shown().getView();
        waitUntilLoaded();
        tap(gone, R.id.likenews);
        assertTrue(has("likes", "13"));
    }

    @Test
    public void aHashtagsFeedFromTheTagInAPost() throws Exception {
        ListView list = openFeed();
        // Tapping the hashtag span opens that tag's feed. The button reads Subscribed because the
        // donor already holds hashtag 3.
        tapLink((TextView) post(list, "Heat and health").findViewById(R.id.descnews), "#health");
        assertTrue(shown() instanceof HashtagActivity);
        TextView subscribe = (TextView) home.findViewById(R.id.subscribeBtn);
        waitFor(() -> "#health".equals(header()) && subscribe.getVisibility() == View.VISIBLE);
        ListView tagged = feed();
        assertEquals("Subscribed", subscribe.getText().toString());
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Vaccination vans on the road", "Heat and health",
                "Solar fridges keep vaccines cold", "Thank you, water heroes"), titles(tagged));
        PullToRefreshListView pullTagged = (PullToRefreshListView) home.findViewById(R.id.lst_newsfeed);
        // Scrolled to the top so the pull can start a refresh.
        post(tagged, 0);
        pull(pullTagged);
        assertTrue(pullTagged.isRefreshing());
        waitFor(() -> !pullTagged.isRefreshing());

        // Unsubscribing asks for confirmation; subscribing again does not.
        subscribe.performClick();
        assertEquals("Unsubscribe to #health ?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(subscribe.getText().toString()));
        assertFalse(subscribed("hashtag", "3"));
        subscribe.performClick();
        waitFor(() -> "Subscribed".equals(subscribe.getText().toString()));
        assertTrue(subscribed("hashtag", "3"));

        // After the tap the count reads 1 and the donor holds no like of post 4.
        post(tagged, "Vaccination vans on the road").findViewById(R.id.likenews).performClick();
        waitFor(() -> "1".equals(text(post(tagged, "Vaccination vans on the road"), R.id.txtcount)));
        assertFalse(has("likes", "4"));

        // The post's menu unsubscribes from the post's own charity.
        post(tagged, "Thank you, water heroes").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        waitFor(() -> "You have unsubscribed from Clean Water Trust.".equals(toast()));
        assertFalse(subscribed("charity", "1"));
    }

    @Test
    public void aChannelsFeedFromAChannelPost() throws Exception {
        ListView list = openFeed();
        // The profile picture of a channel post opens that channel's feed, to which the donor is
        // not yet subscribed.
        tap(post(list, "Heat and health"), R.id.imgProfile);
        assertTrue(shown() instanceof ChannelPostActivity);
        TextView subscribe = (TextView) home.findViewById(R.id.subscribeBtn);
        waitFor(() -> "Health Desk".equals(header()) && "Subscribe".equals(subscribe.getText().toString()));
        ListView channel = feed();
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Heat and health"), titles(channel));
        // A charity's post in a channel's feed is shown under the charity's name.
        assertEquals("Green Earth Alliance", text(post(channel, "Cooler streets, healthier summers"), R.id.tvUserName));

        // Subscribing takes one tap; unsubscribing goes through a dialog.
        subscribe.performClick();
        waitFor(() -> "Subscribed".equals(subscribe.getText().toString()));
        assertTrue(subscribed("channel", "3"));
        subscribe.performClick();
        assertEquals("Unsubscribe to Health Desk ?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(subscribe.getText().toString()));
        assertFalse(subscribed("channel", "3"));

        post(channel, "Heat and health").findViewById(R.id.repost).performClick();
        // The repost prompt names the channel that posted.
        assertEquals("Repost Health Desk 's post to follower?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> has("reposts", "10"));

        // A charity's post in the channel: its menu unsubscribes from that charity.
        post(channel, "Cooler streets, healthier summers").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe toGreen Earth Alliance?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "You have unsubscribed from Green Earth Alliance.".equals(toast()));
        assertFalse(subscribed("charity", "4"));
    }

    @Test
    public void newsSearchListsChannelsAndTrendingHashtagsSearchesSubscribesAndOpens() throws Exception {
        openFeed();
        tap(R.id.searchL1);
        // The search tab opens the news search, which lists three channels and four trending
        // hashtags, each with its own subscribe button.
        Fragment news = shown(R.id.framelayoutinner);
        assertTrue(news instanceof NewsFragment);
        View screen = news.getView();
        ListView channels = (ListView) screen.findViewById(R.id.list_items2);
        ListView hashtags = (ListView) screen.findViewById(R.id.list_items1);
        waitFor(() -> channels.getChildCount() == 3 && hashtags.getChildCount() == 4);
        assertEquals(Arrays.asList("#health", "#education", "#water", "#climate"), texts(hashtags, R.id.tvUserName));
        assertEquals("Subscribed", text(row(channels, "Water Watch"), R.id.btnFollowing));
        assertEquals("Subscribe", text(row(channels, "Health Desk"), R.id.btnFollowing));

        // As in the feeds, subscribing is immediate, while unsubscribing needs the dialog's
        // confirm for channels and hashtags alike.
        row(channels, "Health Desk").findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "Subscribed".equals(text(row(channels, "Health Desk"), R.id.btnFollowing)));
        assertTrue(subscribed("channel", "3"));
        row(channels, "Water Watch").findViewById(R.id.btnFollowing).performClick();
        assertEquals("Unsubscribe to Water Watch ?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(text(row(channels, "Water Watch"), R.id.btnFollowing)));
        assertFalse(subscribed("channel", "1"));

        row(hashtags, "#education").findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "Subscribed".equals(text(row(hashtags, "#education"), R.id.btnFollowing)));
        assertTrue(subscribed("hashtag", "2"));
        row(hashtags, "#water").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(text(row(hashtags, "#water"), R.id.btnFollowing)));
        assertFalse(subscribed("hashtag", "1"));

        ListView results = (ListView) screen.findViewById(R.id.search_list_view);
        // "heal" matches one channel and one hashtag.
        search("heal");
        waitFor(() -> texts(results, R.id.tvUserName).size() == 2);
        // A search without hits takes the earlier results, whose list it emptied, off the screen.
        search("zz");
        waitFor(() -> screen.findViewById(R.id.mNoRecordTextView).getVisibility() == View.VISIBLE);
        assertFalse(results.isShown());
        // A search with hits shows the result list again and hides the no-records text.
        search("heal");
        waitFor(() -> texts(results, R.id.tvUserName).equals(Arrays.asList("Health Desk", "#health")));
        assertEquals(View.GONE, screen.findViewById(R.id.mNoRecordTextView).getVisibility());

        // A hashtag result opens that tag's feed. Back rebuilds the news search, so its channel
        // list is looked up again before use.
        tap(row(results, "#health"), R.id.tvUserName);
        waitFor(() -> "#health".equals(header()));
        assertTrue(shown(R.id.framelayoutinner) instanceof HashtagActivity);
        home.onBackPressed();
        idle();
        ListView shownAgain = (ListView) shown(R.id.framelayoutinner).getView().findViewById(R.id.list_items2);
        waitFor(() -> shownAgain.getChildCount() == 3);
        // Tapping a channel's name opens its feed of two posts.
        row(shownAgain, "Classroom Stories").findViewById(R.id.tvUserName).performClick();
        waitFor(() -> "Classroom Stories".equals(header()) && feed().getAdapter() != null);
        assertEquals(Arrays.asList("Scholarship results", "Teachers who inspire"), titles(feed()));
    }

    @Test
    public void aCharitysPostsFromItsProfile() throws Exception {
        ListView list = openFeed();
        // The poster's picture opens the charity profile, and its editProf button opens a feed of
        // that charity's two posts.
        tap(post(list, "First well opens in Kisumu"), R.id.imgProfile);
        assertTrue(shown() instanceof CharityProfileNew);
        waitFor(() -> "Clean Water Trust".equals(header()));
        tap(shown().getView(), R.id.editProf);
        assertTrue(shown() instanceof StoriesProfile);
        waitFor(() -> count(feed()) == 2);
        ListView charityPosts = feed();
        assertEquals(Arrays.asList("First well opens in Kisumu", "Thank you, water heroes"), titles(charityPosts));
        // The like raises the count to 2 and stores the donor's like row.
        post(charityPosts, "Thank you, water heroes").findViewById(R.id.likenews).performClick();
        waitFor(() -> "2".equals(text(post(charityPosts, "Thank you, water heroes"), R.id.txtcount)));
        assertTrue(has("likes", "2"));
        post(charityPosts, "Thank you, water heroes").findViewById(R.id.btnFollowing).performClick();
        tapInDialog(R.id.deleteBtm);
        assertEquals("Unsubscribe Clean Water Trust?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> !subscribed("charity", "1"));

        // With ten more posts a second page comes; back from the charity, the list starts at page 1 again.
        for (int i = 0; i < 10; i++) {
            // Ten copies of post 2 give the charity twelve posts. Each copy has its own nsid, 100
            // to 109, and its own live time built from i.
            JsonObject older = Store.copy(server.post("2"));
            older.addProperty("nsid", String.valueOf(100 + i));
            older.addProperty("nslivedatetime", "2025-01-1" + i + " 12:00:00");
            server.insert("posts", older);
        }
        // Back at the top so the pull refreshes. The first page then shows ten rows, and scrolling
        // to the end adds the remaining two.
        post(charityPosts, 0);
        pull((PullToRefreshListView) home.findViewById(R.id.lst_newsfeed));
        waitFor(() -> count(feed()) == 10);
        scrollToEnd(feed());
        waitFor(() -> count(feed()) == 12);
        // Leaving for the charity and coming Back reloads the list from page one: ten rows, with
        // the same first post as before.
        tap(post(feed(), 0), R.id.imgProfile);
        assertTrue(shown() instanceof CharityProfileNew);
        home.onBackPressed();
        idle();
        waitFor(() -> shown() instanceof StoriesProfile && count(feed()) > 0);
        assertEquals("First well opens in Kisumu", text(post(feed(), 0), R.id.tvName));
        assertEquals(10, count(feed()));
    }

    @Test
    public void aProjectsPostsFromTheProjectInTheFeed() throws Exception {
        ListView feed = openFeed();
        // Both pages are loaded so the project post further down can be reached.
        scrollToEnd(feed);
        waitFor(() -> count(feed) == 17);
        tap(post(feed, "Plant 10,000 Trees"), R.id.readMoreBtn);
        assertTrue(shown() instanceof ProjectDetails);
        waitFor(() -> "Plant 10,000 Trees".equals(header()));
        // The pay button opens a donation dialog for USD 5.00, cancelled here.
        tap(R.id.btnPayUsd);
        assertEquals("Donation Amount: USD 5.00", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.cancelTv);
        // The project's editProf button opens a feed of its two posts and shows a back button.
        tap(shown().getView(), R.id.editProf);
        assertTrue(shown() instanceof Stories);
        waitFor(() -> count(feed()) == 2);
        ListView projectPosts = feed();
        assertEquals(Arrays.asList("Cooler streets, healthier summers", "Tree planting weekend"), titles(projectPosts));
        assertEquals("Green Earth Alliance", text(post(projectPosts, 0), R.id.tvUserName));
        assertEquals(View.VISIBLE, home.findViewById(R.id.back_btn).getVisibility());
        // The repost prompt names the charity that posted.
        post(projectPosts, "Tree planting weekend").findViewById(R.id.repost).performClick();
        assertEquals("Repost Green Earth Alliance 's post to follower?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> has("reposts", "5"));
    }
}
