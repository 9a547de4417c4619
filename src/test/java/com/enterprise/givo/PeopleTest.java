package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import common.Constants;
import standin.Store;
import common.Utils;

/** Finding people, another donor's profile, and people you may know. */
public class PeopleTest extends GivoTestBase {

    /** The search tab's people list, after its first load. */
    private People_Fragment openPeople() throws Exception {
        // Signs in, opens the search tab, switches to its people list and waits for the first load
        // to give at least one row.
        signedInHome();
        tap(R.id.searchL1);
        tap(shown().getView(), R.id.linearpeople);
        final People_Fragment people = (People_Fragment) shown(R.id.framelayoutinner);
        waitFor(() -> count(list(people)) > 0);
        return people;
    }

    private void addDonor(String id, String name) {
        JsonObject donor = new JsonObject();
        donor.addProperty("userid", id);
        // The username is the full name in lower case, so "Extra Donor7" gives "extra donor7".
        donor.addProperty("username", name.toLowerCase());
        donor.addProperty("fullname", name);
        donor.addProperty("search_count", "1");
        server.insert("donors", donor);
    }

    @Test
    public void topPeopleAndAKeywordFindExactlyTheMatchingDonors() throws Exception {
        final People_Fragment people = openPeople();
        // Before any search, the top list shows five donors by username.
        assertEquals(Arrays.asList("amara", "priya", "noah", "liam", "sofia"), texts(list(people), R.id.tvUserName));

        search("ar");
        // "ar" matches two full names, shown in this order.
        waitFor(() -> texts(list(people), R.id.tvName).equals(Arrays.asList("Amara Okafor", "Liam Carter")));

        search("zzz");
        // A keyword with no match empties the list and shows the no-records text.
        waitFor(() -> people.getView().findViewById(R.id.mNoRecordTextView).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list(people)));

        search("shah");
        waitFor(() -> count(list(people)) == 1);
        row(list(people), 0).performClick();
        idle();
        // With one hit, a tap on it opens that donor's profile in place of the list.
        final OtherProfile profile = (OtherProfile) shown(R.id.framelayoutinner);
        waitFor(() -> text(profile.getView(), R.id.fullname).equals("Priya Shah"));

        // Noah leaves after he was found: his profile cannot load, and Subscriptions says there is nothing.
        home.onBackPressed();
        idle();
        final People_Fragment again = (People_Fragment) shown(R.id.framelayoutinner);
        search("kim");
        waitFor(() -> texts(list(again), R.id.tvUserName).equals(Arrays.asList("noah")));
        // Donor 6 is deleted after the search listed it, so the row is still on screen but the
        // profile fetch finds nothing.
        server.delete("donors", server.donor("6"));
        row(list(again), 0).performClick();
        idle();
        waitUntilLoaded();
        tap(shown(R.id.framelayoutinner).getView(), R.id.subscription);
        assertEquals("No charity subscribed yet.", toast());
    }

    @Test
    public void theTopListPagesAndComesBackWithoutDuplicates() throws Exception {
        // Fifteen more donors, ids 7 to 21, make the top list long enough for two full pages of
        // ten.
        for (int i = 7; i <= 21; i++) {
            addDonor(String.valueOf(i), "Extra Donor" + i);
        }
        final People_Fragment people = openPeople();
        assertEquals(10, count(list(people)));
        scrollToEnd(list(people));
        waitFor(() -> count(list(people)) == 20);
        // Clearing a search starts the top list again from its first page: no row twice.
        search("shah");
        waitFor(() -> count(list(people)) == 1);
        // An empty keyword brings back the top list. Its dialog closing marks the reload as done,
        // and ten rows, not thirty, show it began again from page one.
        search("");
        waitFor(() -> !people.dialog.isShowing());
        assertEquals(10, count(list(people)));
        scrollToEnd(list(people));
        waitFor(() -> count(list(people)) == 20);
        // The next page is empty: the list stays as it was.
        scrollToEnd(list(people));
        // The load after the twentieth row brings nothing, so the count, the list's visibility and
        // the hidden no-records text stay unchanged.
        waitFor(() -> !people.dialog.isShowing());
        assertEquals(20, count(list(people)));
        assertEquals(View.VISIBLE, pullList(people).getVisibility());
        assertEquals(View.GONE, people.getView().findViewById(R.id.mNoRecordTextView).getVisibility());

        // Switching to the profile tab and back keeps the twenty loaded rows.
        tap(R.id.profileL1);
        tap(R.id.searchL1);
        assertEquals(20, count(list(shown(R.id.framelayoutinner))));
    }

    /** The profile of the donor found by keyword, opened from the people list. */
    private OtherProfile openProfileOf(String keyword, final String fullname) throws Exception {
        // The keyword must match exactly one donor, or the wait never ends. The full-name check
        // waits until the profile's data has arrived.
        final People_Fragment people = openPeople();
        search(keyword);
        waitFor(() -> count(list(people)) == 1);
        row(list(people), 0).performClick();
        idle();
        final OtherProfile profile = (OtherProfile) shown(R.id.framelayoutinner);
        waitFor(() -> text(profile.getView(), R.id.fullname).equals(fullname));
        return profile;
    }

    /** Opens the profile's favourite charity and goes Back; returns the redrawn follow button. */
    private View backFromTheirCharity(OtherProfile profile) throws Exception {
        // Opening the charity and returning redraws the profile, so callers take the returned
        // button rather than the one they held.
        tap(profile.getView(), R.id.charitylogo);
        waitUntilLoaded();
        home.onBackPressed();
        idle();
        return profile.getView().findViewById(R.id.Following);
    }

    @Test
    public void followAndUnfollowFromTheirProfile() throws Exception {
        final OtherProfile profile = openProfileOf("noah", "Noah Kim");
        // A push opens Sofia's profile over his; Back comes back to his.
        OtherProfileNoti push = Robolectric.buildActivity(OtherProfileNoti.class, new Intent().putExtra("message", "5")).setup().get();
        waitFor(() -> text(push.getWindow().getDecorView(), R.id.fullname).equals("Sofia Rossi"));
        push.onBackPressed();
        View following = profile.getView().findViewById(R.id.Following);
        assertEquals("Follow", text(profile.getView(), R.id.Following));
        // The profile's first activity row describes the donor's latest donation.
        assertTrue(texts((ListView) profile.getView().findViewById(R.id.listView), R.id.tvUserName).get(0)
                .endsWith(" - Noah Kim donated USD 20 to Clean Water Trust."));

        // Following takes one tap and writes the follow row for the signed-in donor.
        following.performClick();
        waitFor(() -> text(profile.getView(), R.id.Following).equals("Following"));
        assertTrue(follows(me, "6"));

        // Unfollowing asks first.
        following.performClick();
        assertEquals("Unfollow noah?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> text(profile.getView(), R.id.Following).equals("Follow"));
        assertFalse(follows(me, "6"));
        // Back from his favourite charity, the profile shows the follow as it now stands.
        following = backFromTheirCharity(profile);
        // The redrawn button still reads Follow, which matches the server.
        assertEquals("Follow", text(profile.getView(), R.id.Following));

        following.performClick();
        waitFor(() -> text(profile.getView(), R.id.Following).equals("Following"));
        assertTrue(follows(me, "6"));
        backFromTheirCharity(profile);
        assertEquals("Following", text(profile.getView(), R.id.Following));

        // Now Noah is the newest of the people I follow.
        tap(R.id.profileL1);
        tap(shown().getView(), R.id.Following);
        final Fragment followingList = shown(R.id.framelayoutconnection);
        // Four followed donors, newest first.
        waitFor(() -> count(list(followingList)) == 4);
        assertEquals("noah", texts(list(followingList), R.id.tvUserName).get(0));
    }

    @Test
    public void anotherProfileLeavesMyOwnDetailsAlone() throws Exception {
        // My own name, username, anonymity status and picture are saved first. Viewing another
        // donor whose donations are private must leave each of them as saved.
        Utils.savePreferences(RuntimeEnvironment.getApplication(), "fullname", "Demo Donor");
        Utils.savePreferences(RuntimeEnvironment.getApplication(), "username", "demo");
        Utils.savePreferences(RuntimeEnvironment.getApplication(), Constants.AnnonyStatus, "0");
        Utils.savePreferences(RuntimeEnvironment.getApplication(), "img", "");
        OtherProfile profile = openProfileOf("liam", "Liam Carter");
        assertEquals("Donations are set as private", text(profile.getView(), R.id.statusAnonym));
        assertEquals("Demo Donor", saved("fullname"));
        assertEquals("demo", saved("username"));
        assertEquals("0", saved(Constants.AnnonyStatus));
        assertEquals("", saved("img"));
    }

    @Test
    public void theirFavouriteCharityAndSubscriptionsOpen() throws Exception {
        OtherProfile profile = openProfileOf("noah", "Noah Kim");
        // The favourite charity's logo opens its profile with the charity id "1" as the "message"
        // argument.
        assertEquals("Clean Water Trust", text(profile.getView(), R.id.charityname));
        tap(profile.getView(), R.id.charitylogo);
        assertTrue(shown(R.id.framelayoutinner) instanceof CharityProfileNew);
        assertEquals("1", shown(R.id.framelayoutinner).getArguments().getString("message"));
        waitUntilLoaded();
        home.onBackPressed();
        idle();

        // Back shows the profile again, so it is read afresh from the frame.
        profile = (OtherProfile) shown(R.id.framelayoutinner);
        assertEquals("Subscriptions: 1", text(profile.getView(), R.id.subscription));
        // A push opens Sofia's profile meanwhile: his subscriptions are still his own.
        OtherProfileNoti push = Robolectric.buildActivity(OtherProfileNoti.class, new Intent().putExtra("message", "5")).setup().get();
        waitFor(() -> text(push.getWindow().getDecorView(), R.id.fullname).equals("Sofia Rossi"));
        push.onBackPressed();
        // Subscriptions lists the one charity this donor holds, even after the push showed another
        // donor.
        tap(profile.getView(), R.id.subscription);
        assertTrue(shown(R.id.framelayoutinner) instanceof SubscriptionCharityProfileNew);
        waitUntilLoaded();
        assertEquals(Arrays.asList("Clean Water Trust"), texts((ListView) home.findViewById(R.id.list_items), R.id.tvUserName));

        // Left by a tab switch: a donor opened from the Friends tab shows their own profile.
        tap(R.id.friendsL1);
        // The friends list sits in a child fragment. The image in row 1 opens that friend's
        // profile, not the one left behind.
        Fragment friends = shown().getChildFragmentManager().findFragmentById(R.id.framelayoutfriend);
        waitFor(() -> count(list(friends)) > 0);
        tap(row(list(friends), 1), R.id.userProfileImage);
        waitFor(() -> text(shown().getView(), R.id.fullname).equals("Priya Shah"));
    }

    @Test
    public void iCannotFollowMyself() throws Exception {
        // Searching my own username opens my profile, and its follow button refuses with a toast.
        OtherProfile profile = openProfileOf("demo", "Demo Donor");
        profile.getView().findViewById(R.id.Following).performClick();
        assertEquals("User cannot follow their own profile.", toast());
    }

    @Test
    public void theProfileActivityShowsSubscriptionsAndOpensTheDonatedCharity() throws Exception {
        me = signInAsDemo();
        // A copy of donation 10 for charity 2, with a later time, becomes the donor's newest
        // donation and a second subscription.
        JsonObject donation = Store.copy(server.where("donations", "donationid", "10").get(0));
        donation.addProperty("donationid", "99");
        donation.addProperty("charityid", "2");
        donation.addProperty("donationdatetime", "2025-06-30 10:00:00");
        server.insert("donations", donation);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherProfileNoti.class).putExtra("message", "2");
        // A separate activity opened with donor 2's id, as a push would open it.
        final OtherProfileNoti noti = Robolectric.buildActivity(OtherProfileNoti.class, intent).setup().get();
        waitFor(() -> text(noti.getWindow().getDecorView(), R.id.fullname).equals("Amara Okafor"));
        assertEquals("Subscriptions: 2", text(noti.getWindow().getDecorView(), R.id.subscription));

        noti.findViewById(R.id.subscription).performClick();
        idle();
        // Inside this activity, screens replace one another in its own framelayout.
        Fragment subscriptions = noti.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(subscriptions instanceof SubscriptionCharityProfile);
        assertEquals(Arrays.asList("Clean Water Trust", "Health For All"),
                texts((ListView) subscriptions.getView().findViewById(R.id.lstcharity), R.id.tvcharityname));
        noti.onBackPressed();
        idle();

        // I follow Amara: the button unfollows at once.
        noti.findViewById(R.id.Following).performClick();
        waitFor(() -> "You have unfollowed Amara Okafor.".equals(toast()));
        assertFalse(follows(me, "2"));

        // Her newest donation went to Bright Futures Education (2): its logo opens that charity.
        ListView donations = (ListView) noti.findViewById(R.id.listView);
        // The newest donation's logo opens the charity with id "2".
        row(donations, 0).findViewById(R.id.imgProfile).performClick();
        idle();
        Fragment charity = noti.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(charity instanceof CharityProfile);
        assertEquals("2", charity.getArguments().getString("message"));

        // Its posts and its project open inside this screen too, and so do a post's hashtag, a channel in it, the poster and the project's posts.
        waitFor(() -> find(charity.getView(), "Books for Dhaka Schools") != null);
        noti.findViewById(R.id.editProf).performClick();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "Scholarship results") != null);
        // Each feed is read for longer than its half-second refresh before a tap leaves it.
        idleFor(500);
        NewsFeedTest.tapLink((TextView) row(((PullToRefreshListView) noti.findViewById(R.id.lst_newsfeed)).getRefreshableView(), "Scholarship results").findViewById(R.id.descnews), "#education");
        waitFor(() -> "#education".equals(text(noti.getWindow().getDecorView(), R.id.header_text)));
        assertTrue(find(noti.findViewById(R.id.framelayout), "Scholarship results") != null);
        idleFor(500);
        // A channel post's picture opens that channel's feed, and two Backs return to the
        // charity's posts.
        row(((PullToRefreshListView) noti.findViewById(R.id.lst_newsfeed)).getRefreshableView(), "Teachers who inspire").findViewById(R.id.imgProfile).performClick();
        waitFor(() -> "Classroom Stories".equals(text(noti.getWindow().getDecorView(), R.id.header_text)));
        noti.onBackPressed();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "Scholarship results") != null);
        noti.onBackPressed();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "Scholarship results") != null);
        // The poster's name opens the charity profile once more.
        row(((PullToRefreshListView) noti.findViewById(R.id.lst_newsfeed)).getRefreshableView(), "Scholarship results").findViewById(R.id.tvUserName).performClick();
        idle();
        Fragment poster = noti.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertTrue(poster instanceof CharityProfileNew);
        waitFor(() -> "Bright Futures Education".equals(text(poster.getView(), R.id.charityname)));
        noti.onBackPressed();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "Scholarship results") != null);
        noti.onBackPressed();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "Books for Dhaka Schools") != null);
        ((RecyclerView) noti.findViewById(R.id.recycler_view_projects)).getChildAt(0).findViewById(R.id.projectImage).performClick();
        waitFor(() -> "Books for Dhaka Schools".equals(text(noti.getWindow().getDecorView(), R.id.header_text)));
        noti.findViewById(R.id.editProf).performClick();
        waitFor(() -> find(noti.findViewById(R.id.framelayout), "New books arrive") != null);
        idleFor(500);
        TextView story = (TextView) row(((PullToRefreshListView) noti.findViewById(R.id.lst_newsfeed)).getRefreshableView(), "New books arrive").findViewById(R.id.descnews);
        assertTrue(story.getText().toString().contains("Two thousand new books reached our partner schools"));
        NewsFeedTest.tapLink(story, "#education");
        waitFor(() -> "#education".equals(text(noti.getWindow().getDecorView(), R.id.header_text)));

        // The system Back out of them all gives the profile back its header and its own arrow.
        for (int i = 0; i < 4; i++) {
            // Four Backs undo the hashtag, the project's posts, the project and the charity, in
            // that order.
            noti.onBackPressed();
            idle();
        }
        assertEquals("Amara Okafor", text(noti.getWindow().getDecorView(), R.id.header_text));
        // The profile's own arrow then finishes the activity.
        noti.findViewById(R.id.back_btn).performClick();
        assertTrue(noti.isFinishing());

        // A push about a donor who has left since: the profile cannot load, and Subscriptions says there is nothing.
        server.delete("donors", server.donor("6"));
        // putExtra replaces "message" on the same intent, so the new activity asks for donor 6,
        // which was just deleted.
        OtherProfileNoti gone = Robolectric.buildActivity(OtherProfileNoti.class, intent.putExtra("message", "6")).setup().get();
        waitUntilLoaded();
        gone.findViewById(R.id.subscription).performClick();
        assertEquals("No charity subscribed yet.", toast());
    }

    @Test
    public void peopleYouMayKnowAreFollowedAndUnfollowed() throws Exception {
        // Settings on my profile lead to people you may know, which suggests two donors.
        signedInHome();
        tap(R.id.profileL1);
        tap(shown().getView(), R.id.btnsetting);
        tap(shown().getView(), R.id.peopleknowRl);
        final FindFriendSetting find = (FindFriendSetting) shown();
        waitFor(() -> count(list(find)) > 0);
        assertEquals(Arrays.asList("Noah Kim", "Sofia Rossi"), texts(list(find), R.id.tvName));

        // Following and unfollowing here need no dialog. Each tap changes the server's follow row
        // and the button text.
        row(list(find), 0).findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> text(row(list(find), 0), R.id.btnFollowing).equals("Following"));
        assertTrue(follows(me, "6"));
        row(list(find), 0).findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> text(row(list(find), 0), R.id.btnFollowing).equals("Follow"));
        assertFalse(follows(me, "6"));

        // Followed meanwhile elsewhere: the server says so and the row stays as it was.
        JsonObject follow = new JsonObject();
        // A follow of donor 5 is written straight to the server, so the list on screen does not
        // know of it.
        follow.addProperty("userid", me);
        follow.addProperty("friendid", "5");
        server.insert("follows", follow);
        row(list(find), 1).findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "You already follow Sofia Rossi.".equals(toast()));
        assertFalse(text(row(list(find), 1), R.id.btnFollowing).equals("Following"));
        // A pull asks again: Sofia, followed now, is no longer suggested.
        pull(pullList(find));
        // After the refresh, only the donor not yet followed is suggested.
        waitFor(() -> !pullList(find).isRefreshing());
        assertEquals(Arrays.asList("Noah Kim"), texts(list(find), R.id.tvName));
    }
}
