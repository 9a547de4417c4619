/*
 * Drives the charity profile and project detail screens, reached from the search tab as the
 * signed-in demo donor, and checks them against the server's data. Each test first calls
 * openProfile, which leaves the profile shown. The tests then tap views, read screens and dialogs,
 * and check the intents the home activity started and the rows the server holds. project finds a
 * project strip row on that profile, and b64 builds the encoded query values that the payment URL
 * is compared against.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;

import common.URL;

public class CharityProfileTest extends GivoTestBase {

    /** Finds the charity from the search tab and opens its profile. */
    private void openProfile(String keyword, String charity) throws Exception {
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.linaercharity);
        // The taps swap in the search page; settle lets it load before typing, since search()
        // reads the field from the page shown in framelayoutinner.
        settle();
        search(keyword);
        ListView list = list(shown(R.id.framelayoutinner));
        // Waits until the results are exactly this one name, so the keyword must match only one
        // charity; a second hit or none makes waitFor fail after about 10 s.
        waitFor(() -> texts(list, R.id.textviewsresults).equals(Arrays.asList(charity)));
        row(list, charity).performClick();
        // The profile counts as open only when both the header and the name field show the
        // charity.
        waitFor(() -> charity.equals(header()) && charity.equals(text(R.id.charityname)));
    }

    /**
     * Encodes the string's bytes with Base64.DEFAULT. The payment URL assertions compare whole
     * strings, so these flags must give exactly the text of the URL the app builds.
     */
    private static String b64(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
    }

    /** The row of a project strip showing title. */
    private View project(String title) {
        // find returns the TextView showing the title, and the loop climbs to the ancestor whose
        // parent is the RecyclerView, which is the whole row, so callers can reach its
        // projectImage. With no such title, find gives null and the loop throws instead of
        // returning null.
        View row = find(home.findViewById(R.id.framelayoutinner), title);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void charityProfileShowsItsInfoSubscribesSharesAndRefreshes() throws Exception {
        openProfile("health", "Health For All");
        assertEquals("Mobile clinics and vaccination vans that reach villages far from any hospital.", text(R.id.detailsTv));
        assertEquals("USD 20", text(R.id.btnpayusd));
        assertEquals("USD 100", text(R.id.btnpayusdsecond));
        assertNotNull(project("Mobile Vaccination Vans"));

        assertEquals("Subscribe", text(R.id.editsubs));
        tap(R.id.editsubs);
        waitFor(() -> "Subscribed".equals(text(R.id.editsubs)));
        // The subscription is looked up on the server by user "1", type "charity" and charity id
        // "3", the same id the share and payment URLs use.
        assertNotNull(server.subscription("1", "charity", "3"));
        tap(R.id.editsubs);
        // Unsubscribing asks first; only doneTv in that dialog removes the row checked below.
        assertEquals("Unsubscribe to Health For All?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(text(R.id.editsubs)));
        assertNull(server.subscription("1", "charity", "3"));

        tap(R.id.moreOptionTv);
        assertEquals("90%", dialogText(R.id.donationPercenttv));
        assertEquals("United States", dialogText(R.id.headquarterTv));
        assertEquals("International", dialogText(R.id.countriesActivTv));
        assertEquals("Health", dialogText(R.id.scaleTv));
        assertEquals("Kenya, Bangladesh, Brazil", dialogText(R.id.countriesActivNewTv));
        tapInDialog(R.id.cancelTv);

        tap(R.id.shareIcon);
        // The app starts a chooser, and its EXTRA_INTENT holds the share intent itself.
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        // Only a prefix is checked: the share text goes on past share/charity/3 and a slash with a
        // part the test does not fix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url("share/charity/3") + "/"));

        // Changing the description on the server and then pulling shows that the pull fetches the
        // profile again instead of reusing what it showed.
        server.charity("3").addProperty("charitydesc", "Now with a boat clinic too.");
        pull(home.findViewById(R.id.scrollView));
        waitFor(() -> "Now with a boat clinic too.".equals(text(R.id.detailsTv)));
    }

    @Test
    public void donateButtonsOpenTheirScreensOnlyWithPaymentDetails() throws Exception {
        openProfile("health", "Health For All");
        tap(R.id.btnpayusd);
        // The button's amount is shown with two decimals, so USD 20 becomes USD 20.00; with no
        // project chosen, the dialog names General.
        assertEquals("Donation Amount: USD 20.00", dialogText(R.id.dontitleTv));
        assertEquals("Project: General", dialogText(R.id.projtitleTv));
        tapInDialog(R.id.doneTv);
        Intent pay = started(home);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        // The whole URL is compared: charity 3, project id 0 for General, amount 20.00, currency
        // USD with id 227 and user 1, each Base64-encoded by b64.
        assertEquals(URL.GivoDev + "payment/payment_form?charityid=" + b64("3") + "&projid=" + b64("0") + "&amt=" + b64("20.00")
                + "&currency=" + b64("USD") + "&currencyid=" + b64("227") + "&userid=" + b64("1"), pay.getDataString());

        tap(R.id.btnpayusdsecond);
        assertEquals("Donation Amount: USD 100.00", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.cancelTv);
        // started() returns the next start still queued, so finding InflatesecondPayment here also
        // shows that cancelling the second amount's dialog started nothing.
        tap(R.id.btnpayusdthired);
        Intent other = started(home);
        assertEquals(InflatesecondPayment.class.getName(), other.getComponent().getClassName());
        assertEquals("3", other.getStringExtra("charityid"));
        tap(R.id.btnRegular);
        Intent regular = started(home);
        assertEquals(RegularDonation.class.getName(), regular.getComponent().getClassName());
        assertEquals("Health For All", regular.getStringExtra("charityname"));

        // A charity without payment details shows no donate buttons.
        tap(R.id.back_btn);
        // back_btn leaves the profile for the search page, whose field search() fills again.
        search("clinics");
        ListView list = list(shown(R.id.framelayoutinner));
        waitFor(() -> texts(list, R.id.textviewsresults).equals(Arrays.asList("Village Clinics Network")));
        row(list, "Village Clinics Network").performClick();
        waitFor(() -> "Village Clinics Network".equals(text(R.id.charityname)));
        assertEquals(View.GONE, home.findViewById(R.id.donationLl).getVisibility());
    }

    @Test
    public void charityStoriesAndProjectsOpen() throws Exception {
        openProfile("health", "Health For All");
        tap(R.id.editProf);
        // editProf on a charity profile opens its stories in the same inner container.
        assertTrue(shown(R.id.framelayoutinner) instanceof StoriesProfile);
        waitFor(() -> find(home.findViewById(R.id.framelayoutinner), "Vaccination vans on the road") != null);
        tap(R.id.back_btn);
        // settle lets the profile load again after going back, before the project row is searched
        // for.
        settle();
        project("Mobile Vaccination Vans").findViewById(R.id.projectImage).performClick();
        waitFor(() -> shown(R.id.framelayoutinner) instanceof ProjectDetails && "Mobile Vaccination Vans".equals(header()));

        // A charity gone from the server since the search listed it: no profile comes, its stories still open.
        tap(R.id.back_btn);
        tap(R.id.back_btn);
        search("clinics");
        ListView list = list(shown(R.id.framelayoutinner));
        waitFor(() -> texts(list, R.id.textviewsresults).equals(Arrays.asList("Village Clinics Network")));
        // The deleted flag is set after the list shows the charity but before the tap, so only the
        // profile request sees it.
        server.charity("6").addProperty("deleted", "1");
        row(list, "Village Clinics Network").performClick();
        // The wait ends once the profile page is shown and its progress dialog has closed; no
        // charity text is checked here.
        waitFor(() -> shown(R.id.framelayoutinner) instanceof CharityProfileNew && !dialog().isShowing());
        tap(R.id.editProf);
        assertTrue(shown(R.id.framelayoutinner) instanceof StoriesProfile);
    }

    @Test
    public void projectShowsItsProgressSharesAndDonates() throws Exception {
        openProfile("health", "Health For All");
        project("Mobile Vaccination Vans").findViewById(R.id.projectImage).performClick();
        // 77% follows from the figures below: 15400 raised of a 20000 target is 0.77. Waiting for
        // it shows that the project details have loaded.
        waitFor(() -> "77%".equals(text(R.id.percentageTv)));
        assertEquals("Mobile Vaccination Vans", header());
        assertEquals("Health For All", text(R.id.organisationTv));
        // Raised is shown with two decimals and the target without any.
        assertEquals("USD 15400.00", text(R.id.raisedtv));
        assertEquals("USD 20000", text(R.id.targettv));
        assertEquals("310", text(R.id.donertv));

        tap(R.id.moreOption);
        // The project's more-options dialog reuses the charity dialog's ids for raised, target and
        // donors.
        assertEquals("USD 15400.00", dialogText(R.id.headquarterTv));
        assertEquals("USD 20000", dialogText(R.id.countriesActivTv));
        assertEquals("310", dialogText(R.id.scaleTv));
        tapInDialog(R.id.cancelTv);

        tap(R.id.shareIcon);
        Intent share = started(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.url("share/project/4") + "/"));

        // The project screen's button is btnPayUsd, not the profile's btnpayusd, and its dialog
        // names the project instead of General.
        tap(R.id.btnPayUsd);
        assertEquals("Donation Amount: USD 20.00", dialogText(R.id.dontitleTv));
        assertEquals("Project: Mobile Vaccination Vans", dialogText(R.id.projtitleTv));
        tapInDialog(R.id.doneTv);
        // Only the project and amount part of the URL is checked; projid is now 4, the project's
        // id, where the profile sent 0.
        assertTrue(started(home).getDataString().contains("&projid=" + b64("4") + "&amt=" + b64("20.00")));
        tap(R.id.btnpayusdthired);
        Intent other = started(home);
        assertEquals(InflatesecondPayment.class.getName(), other.getComponent().getClassName());
        // For a project, the other-amount screen gets projectid, where the profile passed
        // charityid.
        assertEquals("4", other.getStringExtra("projectid"));

        tap(R.id.editProf);
        assertTrue(shown(R.id.framelayoutinner) instanceof Stories);
        // Stories receives the project's name in its arguments under projName.
        assertEquals("Mobile Vaccination Vans", shown(R.id.framelayoutinner).getArguments().getString("projName"));
    }

    @Test
    public void pastProjectTakesNoDonations() throws Exception {
        openProfile("water", "Clean Water Trust");
        project("Rainwater Tanks 2024").findViewById(R.id.projectImage).performClick();
        // The past project shows 100%, and its whole donation area is hidden.
        waitFor(() -> "100%".equals(text(R.id.percentageTv)));
        assertEquals(View.GONE, home.findViewById(R.id.lldonation).getVisibility());
    }
}
