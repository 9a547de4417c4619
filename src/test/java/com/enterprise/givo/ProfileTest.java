/*
 * Robolectric tests of the signed-in user's own profile tab, driven through the helpers and fake
 * server inherited from GivoTestBase. Each test sets up or changes server rows, then opens or
 * pull-refreshes the profile and checks the resulting text, list rows, visibility or drawn pixels.
 * The navigation checks go from the profile to other screens and back with the activity's back
 * press, so each step depends on the one before it having returned to MyProfile.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** My profile (the profile tab). */
public class ProfileTest extends GivoTestBase {

    @Test
    public void myProfileShowsMeRefreshesAndOpensMyScreens() throws Exception {
        final View profile = openMyProfile();
        // These expected values come from the fake server's seed data for `me`, so they must
        // change together with that data.
        assertEquals("Demo Donor", text(profile, R.id.fullname));
        assertEquals("demo", text(profile, R.id.username));
        assertEquals("Subscriptions: 4", text(profile, R.id.subscription));
        assertEquals("Clean Water Trust", text(profile, R.id.charityname));
        // Sofia started following me and I have not looked yet.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.exclamation).getVisibility());
        // Each donation row is read from its R.id.tvUserName text; eight rows are listed and the
        // refunded donation is left out.
        List<String> donations = texts((ListView) profile.findViewById(R.id.listView), R.id.tvUserName);
        assertEquals(8, donations.size());
        // Only the suffix is compared, so whatever the row shows before the " - " separator is not
        // pinned.
        assertTrue(donations.get(0), donations.get(0).endsWith(" - Demo Donor donated USD 25 to Clean Water Trust."));
        assertFalse("a refunded donation is not listed", donations.toString().contains("USD 100"));

        // Pull to refresh shows what changed on the server; a whole amount sent without decimals shows as it is.
        server.donor(me).addProperty("fullname", "Demo D. Donor");
        // Donation "1" is the first listed row; its amount becomes the whole string "25" with no
        // decimals and must still render as "USD 25".
        server.find("donations", "donationid", "1").addProperty("donationamount", "25");
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) profile.findViewById(R.id.scrollView);
        pull(scroll);
        // The refresh is asynchronous, so the test polls until the new name appears before
        // checking the header and the list.
        waitFor(() -> text(profile, R.id.fullname).equals("Demo D. Donor"));
        assertEquals("Demo D. Donor", header());
        donations = texts((ListView) profile.findViewById(R.id.listView), R.id.tvUserName);
        assertTrue(donations.get(0), donations.get(0).endsWith(" - Demo D. Donor donated USD 25 to Clean Water Trust."));

        // Tapping the profile tab again goes back to the top.
        ScrollView inner = scroll.getRefreshableView();
        // The scroll offset is checked as greater than zero first, otherwise the reset to 0 on the
        // next tab tap would pass without testing anything.
        inner.scrollTo(0, 300);
        assertTrue(inner.getScrollY() > 0);
        tap(R.id.profileL1);
        assertEquals(0, inner.getScrollY());

        tap(profile, R.id.Following);
        assertTrue(shown() instanceof ConnectionFragment);
        home.onBackPressed();
        // Idling after the back press lets the fragment change finish before shown() is read.
        idle();
        assertTrue(shown() instanceof MyProfile);

        tap(shown().getView(), R.id.subscription);
        assertTrue(shown() instanceof SubscriptionCharityProfileNew);
        // The subscription screen is left only after its load has finished.
        waitUntilLoaded();
        home.onBackPressed();
        idle();

        tap(shown().getView(), R.id.btnsetting);
        assertTrue(shown() instanceof Setting);
        home.onBackPressed();
        idle();

        // The click goes straight to the view, and started(home) then reads the activity intent it
        // launched, whose "charityArray" extra carries the supported charities as a string.
        shown().getView().findViewById(R.id.currentlysupporting).performClick();
        Intent supporting = started(home);
        assertEquals(CurrentlySupporting.class.getName(), supporting.getComponent().getClassName());
        assertTrue(supporting.getStringExtra("charityArray").contains("Bright Futures Education"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChangedFavouriteIsDrawnWithItsOwnColour() throws Exception {
        final View profile = openMyProfile();
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) profile.findViewById(R.id.scrollView);
        assertEquals("it opens at the top", 0, scroll.getRefreshableView().getScrollY());
        // Little Steps Kids has no logo: the favourite shows its letter in the charity's colour.
        JsonObject subscription = new JsonObject();
        subscription.addProperty("userid", me);
        subscription.addProperty("type", "charity");
        subscription.addProperty("id", "5");
        server.insert("subscriptions", subscription);
        server.donor(me).addProperty("fav_charityid", "5");
        pull(scroll);
        waitFor(() -> text(profile, R.id.subscription).equals("Subscriptions: 5"));
        assertEquals("Little Steps Kids", text(profile, R.id.charityname));
        ImageView letter = (ImageView) profile.findViewById(R.id.imgProfiletxt);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals(0xFFFB8C00, ((ShapeDrawable) letter.getDrawable()).getPaint().getColor());
        Bitmap drawn = Bitmap.createBitmap(letter.getWidth(), letter.getHeight(), Bitmap.Config.ARGB_8888);
        letter.draw(new Canvas(drawn));
        // The sample point lies on the vertical centre line near the top, inside a circle but
        // outside a bare square corner; for an 80 by 80 view it is pixel (40, 10).
        assertEquals("the letter's round shape is drawn", 0xFFFB8C00, drawn.getPixel(letter.getWidth() / 2, letter.getHeight() / 8));
    }

    @Test
    public void withoutCharitiesSubscriptionsSaySoAndSupportingSuggestsSome() throws Exception {
        // Only rows of type "charity" are removed, so the user's other subscriptions stay in
        // place.
        for (JsonObject row : server.where("subscriptions", "userid", "1")) {
            if (row.get("type").getAsString().equals("charity")) {
                server.delete("subscriptions", row);
            }
        }
        final View profile = openMyProfile();
        assertEquals("Subscriptions: 0", text(profile, R.id.subscription));
        // With zero charities, the tap shows a toast and the profile stays on screen instead of
        // opening the subscription list.
        profile.findViewById(R.id.subscription).performClick();
        assertEquals("No charity subscribed yet.", toast());
        assertTrue(shown() instanceof MyProfile);

        profile.findViewById(R.id.currentlysupporting).performClick();
        // The supporting button opens a dialog rather than an activity, and its invite button
        // leads to the charity search.
        Dialog popup = dialog();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        tapInDialog(R.id.invitefrnd);
        assertTrue(shown() instanceof Main_Search_Charity);
    }
}
