/*
 * Tests the connections screen reached from the signed-in donor's profile: its following,
 * followers and new-connections tabs, each a pull-to-refresh list in framelayoutconnection.
 * openConnections opens the screen, loaded waits for the tab just shown to have rows, and button
 * gets a row's follow button. The tests tap these and check both the list and the follows rows on
 * the server.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Arrays;

import standin.Store;

/** My connections: following, followers and new connections, from my profile. */
public class ConnectionsTest extends GivoTestBase {

    private ConnectionFragment openConnections() throws Exception {
        // Tapping Following on the profile puts the connections fragment in the main container,
        // which shown() then returns.
        tap(openMyProfile(), R.id.Following);
        return (ConnectionFragment) shown();
    }

    /** The tab's list once its first page is in. */
    private Fragment loaded() throws Exception {
        final Fragment tab = shown(R.id.framelayoutconnection);
        // count is 0 while the list has no adapter, so this waits until the first page is bound.
        waitFor(() -> count(list(tab)) > 0);
        return tab;
    }

    private static View button(Fragment tab, int i) {
        // row binds a fresh view through the adapter, so the button acts on row i's data; after a
        // change the row must be fetched again to read its new state.
        return row(list(tab), i).findViewById(R.id.btnFollowing);
    }

    @Test
    public void followingFollowersAndNewConnections() throws Exception {
        ConnectionFragment connections = openConnections();
        Fragment following = loaded();
        assertTrue(following instanceof FollowingFrag);
        assertEquals(Arrays.asList("priya", "liam", "amara"), texts(list(following), R.id.tvUserName));

        tap(connections.getView(), R.id.followersLl);
        final Fragment followers = loaded();
        assertTrue(followers instanceof FollowersFrag);
        assertEquals(Arrays.asList("sofia", "priya", "amara"), texts(list(followers), R.id.tvUserName));
        assertEquals(Arrays.asList("Follow", "Following", "Following"), texts(list(followers), R.id.btnFollowing));

        // Follow back at once.
        button(followers, 0).performClick();
        // Row 0 is sofia; after the follow, the rebound row reads Following and the server holds a
        // follow of id 5.
        waitFor(() -> text(row(list(followers), 0), R.id.btnFollowing).equals("Following"));
        assertTrue(follows(me, "5"));

        // Unfollow asks first: cancel keeps the follow, Unfollow ends it.
        button(followers, 1).performClick();
        Dialog confirm = dialog();
        assertEquals("Unfollow priya?", dialogText(R.id.titleTv));
        confirm.findViewById(R.id.cancelTv).performClick();
        // Cancel only closes the dialog, and the follow of priya, id 4, stays.
        assertFalse(confirm.isShowing());
        assertTrue(follows(me, "4"));
        button(followers, 1).performClick();
        tapInDialog(R.id.doneTv);
        waitFor(() -> text(row(list(followers), 1), R.id.btnFollowing).equals("Follow"));
        assertFalse(follows(me, "4"));

        // Sofia is new: the badge goes when I look, and the server counts her as seen.
        View badge = connections.getView().findViewById(R.id.exclamation);
        assertEquals(View.VISIBLE, badge.getVisibility());
        tap(connections.getView(), R.id.newConnectionLl);
        // The badge hides as soon as the tab is tapped, before its list has loaded.
        assertEquals(View.GONE, badge.getVisibility());
        Fragment fresh = loaded();
        assertTrue(fresh instanceof NewConnectionsFrag);
        assertTrue(text(row(list(fresh), 0), R.id.tvUserName).endsWith(" - Sofia Rossi started following you."));
        // Every follow of me must have is_new "0" once the new connections are seen, not only
        // sofia's.
        for (JsonObject follow : server.where("follows", "friendid", me)) {
            assertEquals("0", Store.str(follow, "is_new"));
        }

        // A name opens that donor's profile.
        tap(row(list(fresh), 0), R.id.user_name_layout);
        final OtherProfile profile = (OtherProfile) shown();
        waitFor(() -> text(profile.getView(), R.id.fullname).equals("Sofia Rossi"));
        assertEquals("Following", text(profile.getView(), R.id.Following));
    }

    @Test
    public void aPullAfterPagingStartsAgainFromTheFirstPage() throws Exception {
        // Ten more donors, ids 7 to 16, all followed by user 1, join the three seeded follows, for
        // 13 in all.
        for (int i = 7; i <= 16; i++) {
            JsonObject donor = new JsonObject();
            donor.addProperty("userid", String.valueOf(i));
            donor.addProperty("username", "friend" + i);
            donor.addProperty("fullname", "Friend " + i);
            server.insert("donors", donor);
            JsonObject follow = new JsonObject();
            follow.addProperty("userid", "1");
            follow.addProperty("friendid", String.valueOf(i));
            follow.addProperty("followdate", "2024-01-" + (10 + i) + " 10:00:00");
            server.insert("follows", follow);
        }
        openConnections();
        final Fragment following = loaded();
        // The first page holds 10 rows; reaching its end loads the other 3.
        assertEquals(10, count(list(following)));
        scrollToEnd(list(following));
        waitFor(() -> count(list(following)) == 13);

        pull(pullList(following));
        waitFor(() -> !pullList(following).isRefreshing());
        // After a pull, the list holds only the first page: 10 rows starting again with priya, not
        // the 13 it had.
        assertEquals(10, count(list(following)));
        assertEquals("priya", text(row(list(following), 0), R.id.tvUserName));
    }
}
