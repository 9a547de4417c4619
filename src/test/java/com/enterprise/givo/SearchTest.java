/*
 * Robolectric tests of the search tab: its four inner tabs, keyword search over the charity list,
 * paging at the end of the list, the filters, and the suggested list with subscribe and
 * unsubscribe. The private helpers read whichever fragment currently sits in
 * R.id.framelayoutinner, so each assertion looks at the inner tab that is showing. Tests seed
 * extra charities on the fake server before signing in, then drive the screens by taps, searches,
 * scrolls and pulls, and use waitFor or settle to let background loads finish before names are
 * compared. The counts 10, 14 and 15 show that the lists load in pages of ten rows.
 */
package com.enterprise.givo;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

public class SearchTest extends GivoTestBase {

    /**
     * The seven seed charities in the order the charity tab first lists them, which is also the
     * list expected after a search or the filters are cleared.
     */
    private static final List<String> TOP = asList("Clean Water Trust", "Bright Futures Education", "Health For All",
            "Green Earth Alliance", "Little Steps Kids", "Village Clinics Network", "Givo");

    /**
     * The same pull-to-refresh list is used by both the charity and the suggested tabs, whichever
     * one is in the inner frame.
     */
    private PullToRefreshListView charityList() {
        return pullList(shown(R.id.framelayoutinner));
    }

    private List<String> charities() {
        // Charity-tab rows carry their name in R.id.textviewsresults; suggested rows use
        // R.id.titleTv instead.
        return texts(charityList().getRefreshableView(), R.id.textviewsresults);
    }

    private View noRecords() {
        return shown(R.id.framelayoutinner).getView().findViewById(R.id.mNoRecordTextView);
    }

    /** Adds charities named name1..nameN to the server, searched less than any seed charity. */
    private void addCharities(String name, int n) {
        for (int i = 1; i <= n; i++) {
            // A deep copy keeps seed charity "5" unchanged; ids count up from 101, so n = 8 gives
            // ids 101 to 108 and names "Zest Fund 1" to "Zest Fund 8".
            JsonObject charity = server.charity("5").deepCopy();
            charity.addProperty("charityid", String.valueOf(100 + i));
            charity.addProperty("charityname", name + i);
            charity.addProperty("search_count", "0");
            // The blocked list is emptied so the copies do not carry over users blocked on charity
            // 5.
            charity.add("blocked_userids", new JsonArray());
            server.insert("charities", charity);
        }
    }

    private void openCharityTab() throws Exception {
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.linaercharity);
        // Waits for at least the seven seed names, because with added charities the first page
        // holds more than TOP.
        waitFor(() -> charities().size() >= TOP.size());
    }

    @Test
    public void searchTabShowsItsFourTabsAndScrollsUpWhenTappedAgain() throws Exception {
        signedInHome();
        tap(R.id.searchL1);
        assertTrue(shown(R.id.framelayout) instanceof Main_Search_Charity);
        assertEquals("Search", header());
        assertTrue(shown(R.id.framelayoutinner) instanceof NewsFragment);
        tap(R.id.linearpeople);
        assertTrue(shown(R.id.framelayoutinner) instanceof People_Fragment);
        tap(R.id.linearsuggested);
        assertTrue(shown(R.id.framelayoutinner) instanceof Suggested_Fragment);
        tap(R.id.linaercharity);
        waitFor(() -> charities().equals(TOP));

        ListView list = charityList().getRefreshableView();
        // Row 6 is the last of the seven; tapping the tab again must smooth-scroll back to 0 and
        // send RECEIVE_CLICK_SEARCH as the latest broadcast.
        list.setSelection(6);
        tap(R.id.searchL1);
        settle();
        assertEquals(0, shadowOf(list).getSmoothScrolledPosition());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("RECEIVE_CLICK_SEARCH", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void keywordListsTheCharitiesWhoseNameHoldsItAndOpensOne() throws Exception {
        openCharityTab();
        assertEquals(TOP, charities());
        // "th" appears only in "Health" and "Earth", so two of the seven seed names match.
        search("th");
        waitFor(() -> charities().equals(asList("Health For All", "Green Earth Alliance")));
        // The end of the results is reached: they stay, no other list replaces them.
        scrollToEnd(charityList().getRefreshableView());
        settle();
        assertEquals(asList("Health For All", "Green Earth Alliance"), charities());
        assertEquals(View.VISIBLE, charityList().getVisibility());

        // "zzz" matches nothing and shows the no-records label, and an empty keyword brings back
        // the unfiltered list.
        search("zzz");
        waitFor(() -> noRecords().getVisibility() == View.VISIBLE);
        search("");
        waitFor(() -> charities().equals(TOP));

        search("th");
        waitFor(() -> charities().size() == 2);
        // Opening a result swaps the inner frame to the charity profile, whose name becomes the
        // header.
        row(charityList().getRefreshableView(), "Green Earth Alliance").performClick();
        waitFor(() -> "Green Earth Alliance".equals(header()));
        assertTrue(shown(R.id.framelayoutinner) instanceof CharityProfileNew);
    }

    @Test
    public void topListPagesAtTheEndRefreshesAndComesBackUnchanged() throws Exception {
        // Eight added plus seven seed charities give 15: a first page of 10, then a short page of
        // 5.
        addCharities("Zest Fund ", 8);
        openCharityTab();
        waitFor(() -> charities().size() == 10);
        scrollToEnd(charityList().getRefreshableView());
        waitFor(() -> charities().size() == 15);
        // The last page was short: the end asks for nothing more and the list stays.
        scrollToEnd(charityList().getRefreshableView());
        settle();
        assertEquals(15, charities().size());
        assertEquals(View.VISIBLE, charityList().getVisibility());
        assertEquals(View.GONE, noRecords().getVisibility());

        // A charity opened from the list and left again: the list is as it was.
        row(charityList().getRefreshableView(), "Zest Fund 5").performClick();
        waitFor(() -> "Zest Fund 5".equals(header()));
        tap(R.id.back_btn);
        settle();
        assertEquals(15, charities().size());
        assertEquals("Zest Fund 8", charities().get(14));
        // Its end reached again: the short last page is still known, nothing more is asked for.
        scrollToEnd(charityList().getRefreshableView());
        settle();
        assertEquals(15, charities().size());

        // Pull to refresh drops the loaded pages and starts again from a first page of 10 that
        // begins with TOP.
        pull(charityList());
        waitFor(() -> charities().size() == 10);
        assertEquals(TOP, charities().subList(0, 7));

        // All names but Givo hold "e": the keyboard's Search key after paging shows their first page again.
        search("e");
        waitFor(() -> !charities().contains("Givo"));
        scrollToEnd(charityList().getRefreshableView());
        waitFor(() -> charities().size() == 14);
        EditText field = (EditText) shown(R.id.framelayoutinner).getView().findViewById(R.id.searchEditText);
        // The Search key runs the current keyword again from its first page, so 14 drops back to
        // 10.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> charities().size() != 14);
        assertEquals(10, charities().size());

        // "st" is in two seed names and the eight Zest Funds: a full page, then an empty one at the end.
        search("st");
        waitFor(() -> charities().contains("Zest Fund 8"));
        scrollToEnd(charityList().getRefreshableView());
        settle();
        assertEquals(10, charities().size());
        assertEquals(View.GONE, noRecords().getVisibility());
    }

    private void pick(String name) {
        // Option rows in the filter screen's R.id.interest list are found by their shown name.
        row((ListView) shown(R.id.framelayoutinner).getView().findViewById(R.id.interest), name).performClick();
    }

    @Test
    public void filtersNarrowTheListShowTheirChoiceAndClear() throws Exception {
        openCharityTab();
        tap(R.id.filtericon);
        tap(R.id.sectorll);
        // The sector list offers five options; confirming with none picked only shows a toast.
        waitFor(() -> texts((ListView) home.findViewById(R.id.interest), R.id.txtinterest).size() == 5);
        tap(R.id.tickright);
        assertEquals("Please select an Option.", toast());
        pick("Health");
        tap(R.id.btnselect);
        waitFor(() -> shown(R.id.framelayoutinner) instanceof Charity_Fragment
                && charities().equals(asList("Clean Water Trust", "Health For All", "Village Clinics Network")));

        tap(R.id.filtericon);
        assertEquals("Health", text(R.id.txtsectorslected).trim());
        // The scale filter adds to the sector filter already chosen, narrowing three charities to
        // two.
        tap(R.id.scalell);
        waitFor(() -> texts((ListView) home.findViewById(R.id.interest), R.id.txtinterest).size() == 3);
        pick("International");
        tap(R.id.btnselect);
        waitFor(() -> shown(R.id.framelayoutinner) instanceof Charity_Fragment
                && charities().equals(asList("Clean Water Trust", "Health For All")));

        tap(R.id.filtericon);
        assertEquals("International", text(R.id.txtscaleselected));
        // Clearing hides the shown sector choice, and going back to the results shows the
        // unfiltered seed list again.
        tap(R.id.clearfilter);
        assertEquals(View.GONE, home.findViewById(R.id.txtsectorslected).getVisibility());
        tap(R.id.backtoresult);
        waitFor(() -> shown(R.id.framelayoutinner) instanceof Charity_Fragment && charities().equals(TOP));
    }

    @Test
    public void countryFilterStaysWhenGeographyIsOpenedAgain() throws Exception {
        openCharityTab();
        tap(R.id.filtericon);
        tap(R.id.geoll);
        waitFor(() -> texts((ListView) home.findViewById(R.id.interest), R.id.txtinterest).size() == 8);
        pick("Uganda");
        tap(R.id.btnselect);
        waitFor(() -> shown(R.id.framelayoutinner) instanceof Charity_Fragment
                && charities().equals(asList("Clean Water Trust", "Village Clinics Network")));

        tap(R.id.filtericon);
        assertEquals("Uganda", text(R.id.txtgeoselect));
        // Reopening geography and confirming without a new pick must keep Uganda applied, so the
        // two matching charities stay.
        tap(R.id.geoll);
        waitFor(() -> texts((ListView) home.findViewById(R.id.interest), R.id.txtinterest).size() == 8);
        tap(R.id.btnselect);
        waitFor(() -> shown(R.id.framelayoutinner) instanceof Charity_Fragment);
        settle();
        assertEquals(asList("Clean Water Trust", "Village Clinics Network"), charities());
    }

    private List<String> suggested() {
        return texts(charityList().getRefreshableView(), R.id.titleTv);
    }

    private Button subscribeButton(String charity) {
        return (Button) row(charityList().getRefreshableView(), charity).findViewById(R.id.subscribBtn);
    }

    @Test
    public void suggestedCharitiesSubscribeAndUnsubscribe() throws Exception {
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.linearsuggested);
        // The user's existing subscriptions leave these three seed charities suggested, in this
        // order.
        waitFor(() -> suggested().equals(asList("Little Steps Kids", "Village Clinics Network", "Health For All")));

        subscribeButton("Health For All").performClick();
        waitFor(() -> "Subscribed".equals(subscribeButton("Health For All").getText().toString()));
        // The subscription shows up on the server as a row for user "1", type "charity", id "3".
        assertNotNull(server.subscription("1", "charity", "3"));

        // A second tap asks for confirmation in a dialog; only its done button removes the server
        // row and resets the label.
        subscribeButton("Health For All").performClick();
        assertEquals("Unsubscribe to Health For All", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> "Subscribe".equals(subscribeButton("Health For All").getText().toString()));
        assertNull(server.subscription("1", "charity", "3"));
    }

    @Test
    public void suggestedCharitiesOpenTheirProfilesOneAfterAnother() throws Exception {
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.linearsuggested);
        waitFor(() -> suggested().size() == 3);
        // The click goes to the title text inside the row, and after the back press a second
        // profile must show its own name rather than the first one's.
        row(charityList().getRefreshableView(), "Little Steps Kids").findViewById(R.id.titleTv).performClick();
        waitFor(() -> "Little Steps Kids".equals(header()));
        home.onBackPressed();
        settle();
        row(charityList().getRefreshableView(), "Health For All").findViewById(R.id.titleTv).performClick();
        waitFor(() -> "Health For All".equals(header()));
        TextView name = (TextView) home.findViewById(R.id.charityname);
        waitFor(() -> "Health For All".equals(name.getText().toString()));
    }

    @Test
    public void suggestedCharitiesPageAndComeBackUnchanged() throws Exception {
        // Twelve added plus the three seed suggestions make 15: a first page of 10, then 5 more at
        // the end.
        addCharities("Zest Fund ", 12);
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.linearsuggested);
        waitFor(() -> suggested().size() == 10);
        // Another tab and back: the first page comes back and the next one is added to it.
        tap(R.id.linaercharity);
        tap(R.id.linearsuggested);
        waitFor(() -> suggested().size() == 10);
        scrollToEnd(charityList().getRefreshableView());
        waitFor(() -> suggested().size() == 15);

        row(charityList().getRefreshableView(), "Zest Fund 9").findViewById(R.id.titleTv).performClick();
        waitFor(() -> "Zest Fund 9".equals(header()));
        tap(R.id.back_btn);
        settle();
        assertEquals(15, suggested().size());
    }

    @Test
    public void profileWithoutCharitiesSuggestsSome() throws Exception {
        // Without charity subscriptions, all seven seed charities are suggested.
        for (JsonObject row : server.where("subscriptions", "userid", "1")) {
            if (Store.str(row, "type").equals("charity")) {
                server.delete("subscriptions", row);
            }
        }
        signedInHome();
        tap(R.id.searchL1);
        tap(R.id.profileL1);
        settle();
        tap(R.id.currentlysupporting);
        tapInDialog(R.id.invitefrnd);
        assertTrue(shown(R.id.framelayout) instanceof Main_Search_Charity);
        assertTrue(shown(R.id.framelayoutinner) instanceof Suggested_Fragment);
        waitFor(() -> suggested().size() == 7);

        // A charity subscribed here counts on the profile, which the profile tab opens again.
        subscribeButton("Little Steps Kids").performClick();
        waitFor(() -> "Subscribed".equals(subscribeButton("Little Steps Kids").getText().toString()));
        // The profile tab opens the profile again, and its count must include the charity just
        // subscribed from the suggestions.
        tap(R.id.profileL1);
        assertTrue(shown() instanceof MyProfile);
        waitFor(() -> text(R.id.subscription).equals("Subscriptions: 1"));
    }
}
