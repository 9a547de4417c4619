package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** The friends tab: what the donors I follow liked, subscribed to and donated. */
public class FriendsTest extends GivoTestBase {

    /**
     * Opens home as the demo donor, taps the friends tab and returns the fragment inside it once
     * its first page of rows has arrived.
     */
    private Fragment friendsTab() throws Exception {
        signedInHome();
        tap(R.id.friendsL1);
        return child();
    }

    /** The friends tab's list shown, once its first page is in. */
    private Fragment child() throws Exception {
        // The tab's page sits in its own container inside the fragment shown on the home screen,
        // so it is looked up through that fragment's child manager.
        final Fragment tab = shown().getChildFragmentManager().findFragmentById(R.id.framelayoutfriend);
        // The list has no adapter, or an empty one, until the first page comes back, so count()
        // stays 0 until then.
        waitFor(() -> count(list(tab)) > 0);
        return tab;
    }

    @Test
    public void activitiesOfFriendsPageAndOpenWhatTheyShow() throws Exception {
        final Fragment activities = friendsTab();
        assertTrue(activities instanceof FriendActivityfrag);
        List<String> rows = texts(list(activities), R.id.descriptionTv);
        // The first page holds 10 rows; scrolling to the end below loads the other 3.
        assertEquals(10, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" - Amara Okafor liked Clean Water Trust's Story"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" - Priya Shah liked Water Watch's Story"));
        assertTrue(rows.get(2), rows.get(2).endsWith(" - Amara Okafor subscribed to Clean Water Trust"));
        assertFalse("Liam keeps his activities private", rows.toString().contains("Liam"));

        scrollToEnd(list(activities));
        waitFor(() -> count(list(activities)) == 13);
        assertTrue(texts(list(activities), R.id.descriptionTv).get(12).endsWith(" - Amara Okafor subscribed to Health For All"));
        // home.jsonarr keeps both pages' rows, 10 + 3 = 13; the tab shows the same 13 when it is
        // opened again at the end.
        assertEquals(13, home.jsonarr.size());

        // Tapping the friends tab again goes back to the top.
        tap(R.id.friendsL1);
        assertEquals(0, shadowOf(list(activities)).getSmoothScrolledPosition());

        // The liked post opens as a single post.
        tap(row(list(activities), 0), R.id.charityImage);
        assertTrue(shown() instanceof SinglePost);
        // The "singlepost" argument is a JSON string; its nsid is the post liked in the first row.
        assertEquals("1", new JSONObject(shown().getArguments().getString("singlepost")).getString("nsid"));
        waitUntilLoaded();
        // I had reposted it: once the repost is removed, the post offers a repost again.
        tap(shown().getView(), R.id.repost);
        tapInDialog(R.id.doneTv);
        waitUntilLoaded();
        tap(shown().getView(), R.id.repost);
        assertEquals("Repost Clean Water Trust 's post to follower?", dialogText(R.id.titleTv));
        home.onBackPressed();
        idle();

        // Priya liked a channel's post: its repost dialog names the channel.
        tap(row(list(child()), 1), R.id.charityImage);
        waitUntilLoaded();
        tap(shown().getView(), R.id.repost);
        assertEquals("Repost Water Watch 's post to follower?", dialogText(R.id.titleTv));
        home.onBackPressed();
        idle();

        // The friend's picture opens their profile.
        tap(row(list(child()), 1), R.id.userProfileImage);
        assertTrue(shown() instanceof OtherProfile);
        // The "message" argument carries the friend's user id.
        assertEquals("4", shown().getArguments().getString("message"));

        // Opened again after another tab, the friends tab shows its rows again.
        tap(R.id.homeL1);
        tap(R.id.friendsL1);
        assertEquals(13, count(list(child())));
    }

    @Test
    public void donationsOfFriendsAndOfSomeoneNewlyFollowed() throws Exception {
        friendsTab();
        // newConnectionLl switches the tab's page from activities to donations.
        tap(shown().getView(), R.id.newConnectionLl);
        final Fragment donations = child();
        assertTrue(donations instanceof FriendDonationfrag);
        List<String> rows = texts(list(donations), R.id.descriptionTv);
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).endsWith(" - Amara Okafor donated GBP 30 to Clean Water Trust"));
        assertTrue(rows.get(1), rows.get(1).endsWith(" - Priya Shah donated INR 1500 to Green Earth Alliance"));
        assertTrue(rows.get(2), rows.get(2).endsWith(" - Amara Okafor donated GBP 12.50 to Health For All"));

        // The follow goes straight into the server's data, so the list only shows it after a pull
        // to refresh. The new donation arrives as the second row, not appended at the end.
        JsonObject follow = new JsonObject();
        follow.addProperty("userid", me);
        follow.addProperty("friendid", "6");
        server.insert("follows", follow);
        pull(pullList(donations));
        waitFor(() -> count(list(donations)) == 4);
        assertTrue(texts(list(donations), R.id.descriptionTv).get(1).endsWith(" - Noah Kim donated USD 20 to Clean Water Trust"));
    }
}
