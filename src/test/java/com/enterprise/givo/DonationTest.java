/*
 * Robolectric tests drive the donation screens only through their views, starting from a signed-in
 * HomeActivity kept in home. Helpers reach the profile tab, the favourite charity's profile or a
 * row of Settings. Tests then type, tap, pick dates and swipe rows, and check toasts, dialog
 * texts, list rows rendered as text and the rows held by the server store. Payment buttons are
 * checked by decoding the Base64 query of the VIEW intent they start. Some tests add 2024 payments
 * to force a second page, and the date-filter tests end by recreating Home with a date picker
 * open.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import common.URL;
import common.Utils;
import standin.Store;

/**
 * Donating from a charity profile, and the donor's one-off and regular donations, receipts and
 * tax calculator from Settings, as the demo donor.
 */
public class DonationTest extends GivoTestBase {

    /** The screens keep their date range in static fields: each test starts as a new app process does. */
    @Before
    public void clearDateRanges() {
        OneOffDonation.startDateStr = OneOffDonation.endDateStr = "";
        MYReciptsFragment.startDateStr = MYReciptsFragment.endDateStr = "";
        RegularDonationHistory.startDateStr = RegularDonationHistory.endDateStr = "";
        TaxCalculator.startDateStr = TaxCalculator.endDateStr = "";
    }

    /** Opens the profile tab and waits for the donor's profile, which shows the favourite charity. */
    private void openProfileTab() throws Exception {
        signedInHome();
        tap(R.id.profileL1);
        // The check reads the charity name inside HomeActivity's frame, so it stays false until
        // the profile answer has filled that view.
        waitFor(() -> "Clean Water Trust".equals(text(home.findViewById(R.id.framelayout), R.id.charityname)));
    }

    /** The profile tab, then the donor's favourite charity (Clean Water Trust) from it. */
    private View openFavouriteCharity() throws Exception {
        openProfileTab();
        tap(R.id.charitylogo);
        // Both checks are needed: the fragment type shows the screen changed, and the header shows
        // it opened the right charity.
        waitFor(() -> shown() instanceof CharityProfileNew && "Clean Water Trust".equals(header()));
        return home.findViewById(R.id.framelayout);
    }

    /** The profile tab, its settings button, then one row of Settings; returns the screen it opens. */
    private View openFromSettings(int row) throws Exception {
        openProfileTab();
        tap(R.id.btnsetting);
        waitFor(() -> shown() instanceof Setting);
        tap(row);
        // Waiting until Setting is no longer shown makes sure shown() returns the screen the row
        // opened, not Settings itself.
        waitFor(() -> !(shown() instanceof Setting));
        return shown().getView();
    }

    /** The Base64 query values of a payment page intent, decoded. */
    private static Map<String, String> paymentPage(Intent intent, String page) {
        // Payment buttons are expected to start an ACTION_VIEW intent whose data string is the
        // full page URL.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getDataString();
        // The URL is the failure message, so a wrong page or host shows in the report.
        assertTrue(url, url.startsWith(URL.GivoDev + page + "?"));
        Map<String, String> values = new HashMap<>();
        // Everything after the first '?' is split at '&' into name=value pairs; "a=X&b=Y" gives
        // "a=X" and "b=Y".
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            // A limit of 2 splits only at the first '=', so '=' padding at the end of a Base64
            // value stays part of it. The MIME decoder also skips line breaks inside a value.
            String[] kv = pair.split("=", 2);
            values.put(kv[0], new String(Base64.getMimeDecoder().decode(kv[1]), StandardCharsets.UTF_8));
        }
        return values;
    }

    /**
     * Every payment page must carry these five values as decoded text, plus user id "1", the
     * signed-in donor's. A missing key reads as null and fails the equality.
     */
    private static void assertPayment(Map<String, String> page, String charityid, String projid, String amt,
                                      String currency, String currencyid) {
        assertEquals(charityid, page.get("charityid"));
        assertEquals(projid, page.get("projid"));
        assertEquals(amt, page.get("amt"));
        assertEquals(currency, page.get("currency"));
        assertEquals(currencyid, page.get("currencyid"));
        assertEquals("1", page.get("userid"));
    }

    /** Taps the currency field and picks a currency in the picker, whose answer comes back. */
    private void pickCurrency(Activity donation, String row) throws Exception {
        tap(donation.getWindow().getDecorView(), R.id.usdname);
        // The request intent is kept so answer() can return the picker's result to donation for
        // that same request.
        Intent pick = shadowOf(donation).peekNextStartedActivityForResult().intent;
        Currencydonation picker = startedFrom(donation, Currencydonation.class);
        ListView list = (ListView) picker.findViewById(R.id.countrylist);
        // Rows are searched among laid-out children only, so waiting for more than three children
        // gives the list time to fill. The loop clicks every row whose text matches.
        waitFor(() -> list.getChildCount() > 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.country).equals(row)) {
                list.getChildAt(i).performClick();
            }
        }
        // Clicking a row must finish the picker by itself; its result is delivered only after this
        // check.
        assertTrue(picker.isFinishing());
        answer(donation, pick, picker);
    }

    /** Opens the list dialog of a field and taps one of its choices. */
    private static void choose(View screen, int field, String choice) {
        tap(screen, field);
        // dialog() is expected to be the field's list dialog. The first idle() lets its ListView
        // lay out rows before they are scanned, and the second lets the click take effect.
        ListView list = (ListView) dialog().findViewById(R.id.listView_dialog);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_listitem).equals(choice)) {
                // The index is passed as both the position and the id of the clicked item.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    private static ListView donationList(View screen) {
        // The pull-to-refresh view wraps a plain ListView; the adapter and rows belong to that
        // inner list.
        return ((PullToRefreshListView) screen.findViewById(R.id.donationList)).getRefreshableView();
    }

    /** The rows a list shows now, as "charity|date|amount|refund status" lines. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // The loop runs over the adapter's count through row(), not over the laid-out children.
        // The status column is added only when the row has that view and it is visible, e.g.
        // "Green Earth Alliance|2025-04-02 09:15:00|USD10.00|Refund Requested".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            View status = row.findViewById(R.id.refundstatusTv);
            rows.append(text(row, R.id.charityNameTv)).append('|').append(text(row, R.id.dateTv)).append('|')
                    .append(text(row, R.id.donationAmount))
                    .append(status != null && status.getVisibility() == View.VISIBLE ? "|" + text(row, R.id.refundstatusTv) : "")
                    .append('\n');
        }
        return rows.toString();
    }

    /** Scrolls to a row, reveals the button behind its swipe and taps it. */
    private static void swipeAndTap(ListView list, int position) {
        list.setSelection(position);
        idle();
        // getChildAt counts only rows on screen, so the position is shifted by the first visible
        // one: position 3 with row 1 at the top is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The delete button is clicked directly; the swipe gesture itself is not played.
        row.findViewById(R.id.deleteBtn).performClick();
        idle();
    }

    /** The screen turns while a date picker of the shown screen is open: Home starts again on its first tab. */
    private void turnWithThePickerOpen(View screen) {
        tap(screen, R.id.rlStartDate);
        // recreate() plays the turn. The new activity replaces home for every later helper and
        // must come back on the Stories tab.
        home = homeScreen.recreate().get();
        assertTrue(shown() instanceof Stories);
    }

    /** Picks a date in the picker that the row opens. */
    private static void pickDate(View screen, int row, int year, int month, int day) {
        tap(screen, row);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months count from 0, so month - 1 turns the calendar month given here into
        // the picker's: May is 5 here and 4 in the picker.
        picker.updateDate(year, month - 1, day);
        // The positive button is what delivers the date to the screen's listener; updateDate alone
        // only moves the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject donation(Store store, String donationid) {
        return store.find("donations", "donationid", donationid);
    }

    /** Adds count monthly payments of 2024 like seed donation `like`, each with a receipt. */
    private void addPayments2024(String like, int count) {
        for (int i = 1; i <= count; i++) {
            // Each copy of the seed row gets its own id, transaction number and date: i = 3 gives
            // donationid "103", "TXN-9103" and "2024-03-01 12:00:00".
            JsonObject row = donation(server, like).deepCopy();
            row.addProperty("donationid", String.valueOf(100 + i));
            row.addProperty("transactionnumber", "TXN-" + (9100 + i));
            // Locale.US keeps the zero-padded month in ASCII digits whatever the default locale
            // is.
            row.addProperty("donationdatetime", String.format(Locale.US, "2024-%02d-01 12:00:00", i));
            server.insert("donations", row);
            JsonObject receipt = new JsonObject();
            // The receipt reuses the donation's id as its own, giving one receipt per added
            // payment.
            receipt.addProperty("receiptid", String.valueOf(100 + i));
            receipt.addProperty("donationid", String.valueOf(100 + i));
            server.insert("receipts", receipt);
        }
    }

    @Test
    public void fixedAmountButtonsOfACharityProfileOpenThePaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        assertEquals("USD 25", text(profile, R.id.btnpayusdsecond));

        tap(profile, R.id.btnpayusd);
        assertEquals("Donation Amount: USD 10.00", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.doneTv);
        // Both fixed amounts go to charity 1 with project 0, in USD with currency id 227, and
        // reach the page with two decimals.
        assertPayment(paymentPage(started(home), "payment/payment_form"),
                "1", "0", "10.00", "USD", "227");

        tap(profile, R.id.btnpayusdsecond);
        assertEquals("Donation Amount: USD 25.00", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.doneTv);
        assertPayment(paymentPage(started(home), "payment/payment_form"),
                "1", "0", "25.00", "USD", "227");
    }

    @Test
    public void anotherAmountInAPickedCurrencyOpensThePaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        tap(profile, R.id.btnpayusdthired);
        InflatesecondPayment other = startedFrom(home, InflatesecondPayment.class);
        View screen = other.getWindow().getDecorView();
        assertEquals("USD", text(screen, R.id.usdname));

        tap(screen, R.id.confirmbtn);
        // Confirm first checks that an amount is there, then that it is at least 1; "0" fails the
        // second check.
        assertEquals("Please enter amount.", toast());
        type(screen, R.id.enteramount, "0");
        tap(screen, R.id.confirmbtn);
        assertEquals("Donation amount cannot be less than 1.", toast());

        type(screen, R.id.enteramount, "40");
        // Picking "United Kingdom GBP" sets both the shown code and the currency id 74 that the
        // page carries.
        pickCurrency(other, "United Kingdom GBP");
        assertEquals("GBP", text(screen, R.id.usdname));
        tap(screen, R.id.confirmbtn);
        assertEquals("Clean Water Trust", dialogText(R.id.titleTv));
        // The amount keeps the typed text "40", without the two decimals the fixed buttons use.
        assertEquals("Donation Amount: GBP 40", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.doneTv);
        idleFor(300);
        assertPayment(paymentPage(started(other), "payment/payment_form"),
                "1", "0", "40", "GBP", "74");
        // Once the page opens, the amount screen finishes itself.
        assertTrue(other.isFinishing());
    }

    @Test
    public void regularGivingChecksItsFieldsAndTheOneYearLimitThenOpensTheRecurringPaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        tap(profile, R.id.btnRegular);
        RegularDonation regular = startedFrom(home, RegularDonation.class);
        View screen = regular.getWindow().getDecorView();

        // Each row is amount, number of cycles and the expected toast. The rows fix one field at a
        // time, so each toast comes from the first check that still fails, ending with 13 cycles
        // but no frequency chosen.
        String[][] checks = {
                {"", "", "Please enter amount."},
                {"0", "", "Donation amount cannot be less than 1."},
                {"10000000000", "", "Please enter a valid amount."},
                {"15", "", "Please enter number."},
                {"15", "0", "Number of cycles cannot be less than 1."},
                {"15", "10000000000", "Please enter a valid number."},
                {"15", "13", "Please selects weeks or months or years."}};
        for (String[] check : checks) {
            type(screen, R.id.enteramount, check[0]);
            type(screen, R.id.enternumber, check[1]);
            tap(screen, R.id.confirmbtn);
            assertEquals(check[2], toast());
        }

        choose(screen, R.id.months, "Months");
        assertEquals("Months", text(screen, R.id.months));
        tap(screen, R.id.confirmbtn);
        assertEquals("Frequency: Every 13 Months", dialogText(R.id.projtitleTv));
        tapInDialog(R.id.doneTv);
        // 13 months passes the field checks and shows its confirmation, but the one-year limit
        // then refuses it with a warning dialog and starts no intent.
        assertEquals("Frequencies of regular donation cannot exceed 1 year", dialogText(R.id.titleTvsecond).trim());
        assertNull(started(regular));
        tapInDialog(R.id.okTv);

        choose(screen, R.id.months, "Weeks");
        // 52 weeks is accepted and goes on to the page.
        type(screen, R.id.enternumber, "52");
        tap(screen, R.id.confirmbtn);
        assertEquals("Donation Amount: USD 15", dialogText(R.id.dontitleTv));
        tapInDialog(R.id.doneTv);
        // The recurring page adds the interval unit and its count to the five payment values.
        Map<String, String> page = paymentPage(started(regular), "payment/payment_recursive");
        assertPayment(page, "1", "0", "15", "USD", "227");
        assertEquals("week", page.get("interval"));
        assertEquals("52", page.get("intervalcount"));
    }

    @Test
    public void withNoSavedCurrencyBothPaymentPagesCarryTheUsdFallback() throws Exception {
        View profile = openFavouriteCharity();
        // Only the saved currency code is cleared, before either screen opens; both pages must
        // still carry USD with id 227.
        Utils.savePreferences(home, Utils.Currency, "");
        tap(profile, R.id.btnpayusdthired);
        InflatesecondPayment other = startedFrom(home, InflatesecondPayment.class);
        View screen = other.getWindow().getDecorView();
        type(screen, R.id.enteramount, "40");
        tap(screen, R.id.confirmbtn);
        tapInDialog(R.id.doneTv);
        idleFor(300);
        assertPayment(paymentPage(started(other), "payment/payment_form"), "1", "0", "40", "USD", "227");

        tap(profile, R.id.btnRegular);
        RegularDonation regular = startedFrom(home, RegularDonation.class);
        screen = regular.getWindow().getDecorView();
        type(screen, R.id.enteramount, "15");
        type(screen, R.id.enternumber, "2");
        choose(screen, R.id.months, "Months");
        tap(screen, R.id.confirmbtn);
        tapInDialog(R.id.doneTv);
        assertPayment(paymentPage(started(regular), "payment/payment_recursive"), "1", "0", "15", "USD", "227");
    }

    /**
     * Nothing in the app opens Payment_Fragment, so the test shows it where its arguments say it
     * belongs: in HomeActivity's frame, for a charity.
     */
    @Test
    public void cardPaymentChecksTheCardAndShowsTheUnpaidAnswer() throws Exception {
        signedInHome();
        Payment_Fragment card = new Payment_Fragment();
        Bundle args = new Bundle();
        // Only CHARITYID is given; no project argument is set.
        args.putString("CHARITYID", "3");
        card.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, card).commit();
        idle();
        View form = card.getView();
        assertEquals("Payment", header());

        // Columns follow the fields below: first name, last name, card number, month and year,
        // then the toast. Each row adds one field, so each toast names the next missing one.
        String[][] checks = {
                {"", "", "", "", "", "Please enter first name."},
                {"Demo", "", "", "", "", "Please enter last name."},
                {"Demo", "Donor", "", "", "", "Please enter credit card number."},
                {"Demo", "Donor", "4111111111111111", "", "", "Please enter month."},
                {"Demo", "Donor", "4111111111111111", "12", "", "Please enter valid year."}};
        int[] fields = {R.id.firstname, R.id.lastname, R.id.creditcardnumber, R.id.expirydatemonth, R.id.expirydateyear};
        for (String[] check : checks) {
            for (int i = 0; i < fields.length; i++) {
                type(form, fields[i], check[i]);
            }
            tap(form, R.id.confirm_btn);
            assertEquals(check[5], toast());
        }
        // The card type is chosen after the checks; none of the five toasts depended on it.
        choose(form, R.id.selectcard, "Visa");
        assertEquals("Visa", text(form, R.id.selectcard));
        // The expiry year is two years ahead of the clock, so the date stays in the future
        // whenever the test runs.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);
        type(form, R.id.expirydateyear, year);
        tap(form, R.id.confirm_btn);

        InflatePaymentActivity cvv = startedFrom(home, InflatePaymentActivity.class);
        View screen = cvv.getWindow().getDecorView();
        tap(screen, R.id.confirmbtn);
        assertEquals("Please enter cvv number.", toast());
        type(screen, R.id.cvvet, "12");
        tap(screen, R.id.confirmbtn);
        waitFor(() -> "Please enter a valid CVV.".equals(toast()));
        type(screen, R.id.cvvet, "123");
        tap(screen, R.id.confirmbtn);
        // The answer must start with "Payment not made"; the CVV screen stays open and the
        // donations table keeps its 15 rows, so nothing was recorded.
        waitFor(() -> toast().startsWith("Payment not made"));
        assertFalse(cvv.isFinishing());
        assertEquals(15, server.rows("donations").size());
    }

    @Test
    public void oneOffDonationsShowTheirTotalAndTakeARefundRequestOnce() throws Exception {
        View screen = openFromSettings(R.id.oneoffRl);
        assertEquals("One-Off Donation", header());
        ListView list = donationList(screen);
        // The five seed one-off donations, newest first; a refund status shows only on rows that
        // have one.
        waitFor(() -> count(list) == 5);
        assertEquals("Clean Water Trust|2025-06-18 10:05:00|USD25.00\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50.00\n"
                + "Green Earth Alliance|2025-04-02 09:15:00|USD10.00|Refund Requested\n"
                + "Health For All|2025-02-14 19:00:00|USD100.00|Refunded\n"
                + "Old Harbour Relief|2024-12-20 16:40:00|USD20.00\n", rows(list));
        // The total is 25 + 50 + 10 + 20 = 105.00: the refunded 100 is left out, while the 10
        // whose refund is only requested still counts.
        assertEquals("USD 105.00", text(screen, R.id.totalDonationTv));

        swipeAndTap(list, 0);
        View refund = dialog().getWindow().getDecorView();
        // With no reason typed, the request is refused with a toast and the dialog stays open for
        // the reason.
        tap(refund, R.id.refundTv);
        assertEquals("Please enter reason for refund.", toast());
        type(refund, R.id.reasonEt, "Gave to the wrong charity");
        tap(refund, R.id.refundTv);
        waitFor(() -> rows(list).startsWith("Clean Water Trust|2025-06-18 10:05:00|USD25.00|Refund Requested"));
        // The store records "initiated" and the typed reason on donation 1, the row just updated.
        assertEquals("initiated", Store.str(donation(server, "1"), "refund_status"));
        assertEquals("Gave to the wrong charity", Store.str(donation(server, "1"), "refund_reason"));

        // A second request on the same row is refused before any dialog opens.
        swipeAndTap(list, 0);
        assertEquals("You have already requested for refund process.", toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void aRefundRequestLeavesTheNextPageOfOneOffDonationsToLoad() throws Exception {
        // Twelve copies of donation 5 bring the one-off list to 17 rows, of which the first page
        // shows 10.
        addPayments2024("5", 12);
        View screen = openFromSettings(R.id.oneoffRl);
        ListView list = donationList(screen);
        waitFor(() -> count(list) == 10);
        swipeAndTap(list, 0);
        type(dialog().getWindow().getDecorView(), R.id.reasonEt, "Gave to the wrong charity");
        tapInDialog(R.id.refundTv);
        waitFor(() -> rows(list).startsWith("Clean Water Trust|2025-06-18 10:05:00|USD25.00|Refund Requested"));
        // After the refund request, scrolling to the end must still load the other 7 rows.
        scrollToEnd(list);
        waitFor(() -> count(list) == 17);
    }

    @Test
    public void oneOffDonationsFilterByACheckedDateRange() throws Exception {
        View screen = openFromSettings(R.id.oneoffRl);
        ListView list = donationList(screen);
        waitFor(() -> count(list) == 5);

        tap(screen, R.id.rlEndDate);
        // The end date needs a start date first.
        assertEquals("Please select a start date first.", toast());
        pickDate(screen, R.id.rlStartDate, 2025, 5, 1);
        pickDate(screen, R.id.rlEndDate, 2025, 1, 1);
        // An end date before the start is refused and its field stays empty.
        assertEquals("Start date cannot be after end date.", toast());
        assertEquals("", text(screen, R.id.endDateTv));
        pickDate(screen, R.id.rlStartDate, 2025, 1, 1);
        // The refused end date is no filter: a new start date alone lists the same rows.
        settle();
        assertEquals(5, count(list));
        pickDate(screen, R.id.rlEndDate, 2025, 4, 30);
        // January 1 to April 30 keeps the April and February rows; the total 10.00 again leaves
        // out the refunded 100.
        waitFor(() -> count(list) == 2);
        assertEquals("Green Earth Alliance|2025-04-02 09:15:00|USD10.00|Refund Requested\n"
                + "Health For All|2025-02-14 19:00:00|USD100.00|Refunded\n", rows(list));
        assertEquals("USD 10.00", text(screen, R.id.totalDonationTv));

        // Back and in again: no date filter is left over.
        home.onBackPressed();
        idle();
        tap(R.id.oneoffRl);
        ListView again = donationList(shown().getView());
        waitFor(() -> count(again) == 5);
        turnWithThePickerOpen(shown().getView());
    }

    @Test
    public void regularDonationsEndOneAndRequestARefundOfAPastPayment() throws Exception {
        // A whole amount sent without decimals shows as it is.
        server.find("regular_donations", "transactionnumber", "SUB-2002").addProperty("donationamount", "10");
        openFromSettings(R.id.regularRl);
        RegularDonationFragment regular = (RegularDonationFragment) shown();
        assertEquals("Regular Donation", header());
        ListView current = donationList(regular.currentRegularDonation.getView());
        waitFor(() -> count(current) == 2);
        View first = row(current, 0);
        // Current subscriptions, newest start first; the changed amount "10" shows without
        // decimals, as does 15.
        assertEquals("Health For All|2025-05-01|USD10\n" + "Clean Water Trust|2025-01-05|USD15\n", rows(current));
        assertEquals("Every 2 week", text(first, R.id.donationType));

        // Row 1 is the Clean Water Trust subscription, SUB-2001; confirming the dialog marks it
        // ended in the store and drops it from the list.
        swipeAndTap(current, 1);
        assertEquals("Delete Selected Regular Donation?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> count(current) == 1);
        assertEquals("ended", Store.str(server.find("regular_donations", "transactionnumber", "SUB-2001"), "status"));

        // This tab switches to the history of past subscription payments.
        tap(regular.getView(), R.id.newConnectionLl);
        View history = regular.regularDonationHistory.getView();
        ListView past = donationList(history);
        waitFor(() -> count(past) == 4);
        assertEquals("Health For All|2025-06-12 00:10:00|USD10.00\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15.00\n"
                + "Clean Water Trust|2025-05-05 00:10:00|USD15.00\n"
                + "Little Steps Kids|2025-01-12 00:10:00|USD5.00\n", rows(past));
        // The history total is 10 + 15 + 15 + 5 = 45, shown without decimals, unlike the one-off
        // total.
        assertEquals("USD 45", text(history, R.id.totalDonationTv));
        // Row 3 is donation 8, Little Steps Kids; the refund flow matches the one-off screen,
        // including the second-request toast.
        swipeAndTap(past, 3);
        View refund = dialog().getWindow().getDecorView();
        type(refund, R.id.reasonEt, "The club has closed");
        tap(refund, R.id.refundTv);
        waitFor(() -> rows(past).endsWith("Little Steps Kids|2025-01-12 00:10:00|USD5.00|Refund Requested\n"));
        assertEquals("initiated", Store.str(donation(server, "8"), "refund_status"));
        swipeAndTap(past, 3);
        assertEquals("You have already requested for refund process.", toast());
    }

    @Test
    public void aNewDateFilterOfTheRegularHistoryStartsAgainAtItsFirstPage() throws Exception {
        // Twelve 2024 copies of donation 8 make 16 history rows: 10 on the first page, and 6 more
        // after scrolling.
        addPayments2024("8", 12);
        openFromSettings(R.id.regularRl);
        RegularDonationFragment regular = (RegularDonationFragment) shown();
        tap(regular.getView(), R.id.newConnectionLl);
        View history = regular.regularDonationHistory.getView();
        ListView past = donationList(history);
        waitFor(() -> count(past) == 10);
        swipeAndTap(past, 3);
        type(dialog().getWindow().getDecorView(), R.id.reasonEt, "The club has closed");
        tapInDialog(R.id.refundTv);
        waitFor(() -> rows(past).contains("Little Steps Kids|2025-01-12 00:10:00|USD5.00|Refund Requested\n"));
        scrollToEnd(past);
        waitFor(() -> count(past) == 16);

        pickDate(history, R.id.rlStartDate, 2025, 6, 1);
        pickDate(history, R.id.rlEndDate, 2025, 6, 30);
        // June 2025 keeps only the two June payments, and the total falls to 10 + 15 = 25.
        waitFor(() -> count(past) == 2);
        assertEquals("Health For All|2025-06-12 00:10:00|USD10.00\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15.00\n", rows(past));
        assertEquals("USD 25", text(history, R.id.totalDonationTv));
        turnWithThePickerOpen(history);
    }

    @Test
    public void receiptsListAndResendOneAndFilterByACheckedDateRange() throws Exception {
        // A whole amount sent without decimals shows as it is.
        server.find("donations", "donationid", "1").addProperty("donationamount", "25");
        View screen = openFromSettings(R.id.myreceiptRL);
        assertEquals("My Receipts", header());
        ListView list = donationList(screen);
        waitFor(() -> count(list) == 5);
        assertEquals("Clean Water Trust|2025-06-18 10:05:00|USD25\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50\n"
                + "Green Earth Alliance|2025-04-02 09:15:00|USD10\n"
                + "Health For All|2025-02-14 19:00:00|USD100\n", rows(list));
        // Receipts show the date row but hide the donation total section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dateLl).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.donationLL).getVisibility());

        // Row 2 is donation 2, Bright Futures Education; resending adds a second receipt row for
        // it, carrying the signed-in donor's e-mail.
        swipeAndTap(list, 2);
        assertEquals("Do you want to resend receipt?", dialogText(R.id.titleTv));
        tapInDialog(R.id.doneTv);
        waitFor(() -> server.where("receipts", "donationid", "2").size() == 2);
        assertEquals(DEMO_EMAIL, Store.str(server.where("receipts", "donationid", "2").get(1), "email"));

        pickDate(screen, R.id.rlStartDate, 2025, 5, 1);
        pickDate(screen, R.id.rlEndDate, 2025, 4, 1);
        // Here the refused end date has its own message, and the start date is kept, shown as
        // day/month/year.
        assertEquals("End date cannot be before start date.", toast());
        assertEquals("", text(screen, R.id.endDateTv));
        assertEquals("01/05/2025", text(screen, R.id.startDateTv).trim());
        pickDate(screen, R.id.rlEndDate, 2025, 6, 10);
        // 1 May to 10 June keeps the receipts of June 5 and May 10; the one of June 18 falls after
        // the end.
        waitFor(() -> count(list) == 2);
        assertEquals("Clean Water Trust|2025-06-05 00:10:00|USD15\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50\n", rows(list));
        turnWithThePickerOpen(screen);
    }

    @Test
    public void resendingAReceiptLeavesTheNextPageToLoad() throws Exception {
        // Twelve 2024 copies of donation 2, each with a receipt, make 17 receipts. After the
        // receipt of row 0, donation 1, is resent, scrolling must still load the last 7.
        addPayments2024("2", 12);
        View screen = openFromSettings(R.id.myreceiptRL);
        ListView list = donationList(screen);
        waitFor(() -> count(list) == 10);
        swipeAndTap(list, 0);
        tapInDialog(R.id.doneTv);
        waitFor(() -> server.where("receipts", "donationid", "1").size() == 2);
        scrollToEnd(list);
        waitFor(() -> count(list) == 17);
    }

    @Test
    public void taxCalculatorShowsThePercentageOfTheDonationsInACheckedRange() throws Exception {
        View screen = openFromSettings(R.id.taxRL);
        assertEquals("Tax Calculator", header());
        // Confirm checks the end date first, and the end date picker needs a start date.
        tap(screen, R.id.btnconfirm);
        assertEquals("Please enter end date.", toast());
        tap(screen, R.id.rlEndDate);
        assertEquals("Please select a start date first.", toast());
        pickDate(screen, R.id.rlStartDate, 2025, 1, 1);
        pickDate(screen, R.id.rlEndDate, 2024, 12, 1);
        assertEquals("Start date cannot be after end date.", toast());
        assertEquals("", text(screen, R.id.toedt));
        pickDate(screen, R.id.rlStartDate, 2025, 1, 1);
        // The start date is picked again after the refusal, and the from field shows it as
        // day/month/year.
        assertEquals("01/01/2025", text(screen, R.id.fromedt).trim());
        pickDate(screen, R.id.rlEndDate, 2025, 6, 30);
        tap(screen, R.id.btnconfirm);
        // With both dates set, the percentage is the next missing field.
        assertEquals("Please enter percentage", toast());

        type(screen, R.id.edtrate, "10");
        tap(screen, R.id.btnconfirm);
        waitFor(() -> screen.findViewById(R.id.resultll).getVisibility() == View.VISIBLE);
        // Donations 1, 2, 3 (refund only requested), 6, 7, 8 and 9; 4 was refunded, 5 is of 2024.
        assertEquals("USD 130.00", text(screen, R.id.txtdonatn));
        // 10 percent of 130.00 shows as 13.0, with one decimal, unlike the two-decimal donation
        // total.
        assertEquals("USD 13.0", text(screen, R.id.txtper));
        assertEquals("You donated USD 130.00 from 2025-01-01 to 2025-06-30.", toast());
        turnWithThePickerOpen(screen);
    }
}
