/*
 * Covers the subscription flows of a signed-in donor. The flows are subscribing from the suggested
 * charities, listing and unsubscribing on the profile, changing or removing the charity currently
 * supported, and subscribing from another donor's profile. Each tap is checked both on screen and
 * in the server's records, through waitFor, because the server answers later. Pickers opened for a
 * result are built from their recorded intent, and their result is handed back to home with
 * answer.
 */
package com.enterprise.givo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.Store;

public class SubscriptionsTest extends GivoTestBase {

    private ListView homeList(int id) {
        return (ListView) home.findViewById(id);
    }

    /** The profile tab once its load has answered: the layout already reads "Subscriptions: 0" before. */
    private void openProfileTab() throws Exception {
        tap(R.id.profileL1);
        waitUntilLoaded();
        // The count line already matches its pattern before loading, so it is the wait before it
        // that makes the number real.
        waitFor(() -> text(R.id.subscription).matches("Subscriptions: \\d+"));
    }

    @Test
    public void subscriptionsListWhatIFollowAndUnsubscribe() throws Exception {
        signedInHome();
        // Subscribed from the suggested charities first.
        tap(R.id.searchL1);
        tap(R.id.linearsuggested);
        ListView suggested = list(shown(R.id.framelayoutinner));
        // The suggested tab lists three charities once loaded.
        waitFor(() -> texts(suggested, R.id.titleTv).size() == 3);
        row(suggested, "Village Clinics Network").findViewById(R.id.subscribBtn).performClick();
        waitFor(() -> "Subscribed".equals(text(row(suggested, "Village Clinics Network"), R.id.subscribBtn)));

        openProfileTab();
        tap(R.id.subscription);
        // Five subscribed charities are listed: the demo donor's existing ones plus the one just
        // subscribed.
        waitFor(() -> texts(homeList(R.id.list_items), R.id.tvUserName).size() == 5);
        assertEquals(asList("Clean Water Trust", "Bright Futures Education", "Green Earth Alliance", "Givo", "Village Clinics Network"),
                texts(homeList(R.id.list_items), R.id.tvUserName));
        // Hashtags and channels the donor follows have their own lists, which use the same row
        // layout.
        assertEquals(asList("#water", "#health"), texts(homeList(R.id.list_hashtag), R.id.tvUserName));
        assertEquals(asList("Water Watch", "Classroom Stories"), texts(homeList(R.id.list_channel), R.id.tvUserName));

        Button bright = (Button) row(homeList(R.id.list_items), "Bright Futures Education").findViewById(R.id.btnFollowing);
        assertEquals("Subscribed", bright.getText().toString());
        bright.performClick();
        // Tapping "Subscribed" asks for confirmation, naming the charity in the dialog title.
        assertEquals("Unsubscribe to Bright Futures Education", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(text(row(homeList(R.id.list_items), "Bright Futures Education"), R.id.btnFollowing)));
        // Confirming removes the demo donor's charity subscription on the server.
        assertNull(server.subscription("1", "charity", "2"));
        // Subscribing again takes a single tap, with no dialog.
        row(homeList(R.id.list_items), "Bright Futures Education").findViewById(R.id.btnFollowing).performClick();
        waitFor(() -> "Subscribed".equals(text(row(homeList(R.id.list_items), "Bright Futures Education"), R.id.btnFollowing)));
        assertNotNull(server.subscription("1", "charity", "2"));
    }

    @Test
    public void currentlySupportingPicksAnotherCharityAndRemovesIt() throws Exception {
        signedInHome();
        openProfileTab();
        assertEquals("Clean Water Trust", text(R.id.charityname));

        tap(R.id.currentlysupporting);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        CurrentlySupporting picker = Robolectric.buildActivity(CurrentlySupporting.class, pick.intent).setup().get();
        row((ListView) picker.findViewById(R.id.lstcharity), "Green Earth Alliance").performClick();
        assertTrue(picker.isFinishing());
        // The server has the new favourite before the picker's result reaches home.
        waitFor(() -> "4".equals(Store.str(server.donor("1"), "fav_charityid")));
        answer(home, pick.intent, picker);
        waitFor(() -> "Green Earth Alliance".equals(text(R.id.charityname)));

        tap(R.id.currentlysupporting);
        pick = shadowOf(home).getNextStartedActivityForResult();
        CurrentlySupporting remover = Robolectric.buildActivity(CurrentlySupporting.class, pick.intent).setup().get();
        // The remove button clears the favourite and finishes the picker with RESULT_OK.
        tap(remover.getWindow().getDecorView(), R.id.remove);
        waitFor(() -> remover.isFinishing());
        assertEquals("", Store.str(server.donor("1"), "fav_charityid"));
        assertEquals(Activity.RESULT_OK, shadowOf(remover).getResultCode());
        answer(home, pick.intent, remover);
        // With no favourite, the charity name is hidden.
        waitFor(() -> home.findViewById(R.id.charityname).getVisibility() == View.GONE);
    }

    @Test
    public void charityProfileOpensFromAnotherDonorsProfile() throws Exception {
        signInAsDemo();
        // OtherProfileNoti reads the id of the donor to show from the "message" extra.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("message", "2");
        OtherProfileNoti other = Robolectric.buildActivity(OtherProfileNoti.class, intent).setup().get();
        TextView favourite = (TextView) other.findViewById(R.id.charityname);
        waitFor(() -> "Health For All".equals(favourite.getText().toString()));
        // Tapping the favourite charity's logo puts CharityProfile into the frame and its name in
        // the header.
        tap(other.getWindow().getDecorView(), R.id.charitylogo);
        TextView header = (TextView) other.findViewById(R.id.header_text);
        waitFor(() -> "Health For All".equals(header.getText().toString()));
        assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof CharityProfile);
        View profile = other.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView();
        // Subscribing from that profile stores a charity subscription for the signed-in demo
        // donor.
        tap(profile, R.id.editsubs);
        waitFor(() -> "Subscribed".equals(text(profile, R.id.editsubs)));
        assertNotNull(server.subscription("1", "charity", "3"));
    }
}
