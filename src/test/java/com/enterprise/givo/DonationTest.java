package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import common.URL;
import standin.Store;

/**
 * Donating from a charity profile, and the donor's one-off and regular donations, receipts and
 * tax calculator from Settings, as the demo donor.
 */
public class DonationTest extends GivoTestBase {

    private HomeActivity home;

    /** The screens keep their date range in static fields: each test starts as a new app process does. */
    @Before
    public void clearDateRanges() {
        OneOffDonation.startDateStr = OneOffDonation.endDateStr = "";
        MYReciptsFragment.startDateStr = MYReciptsFragment.endDateStr = "";
        RegularDonationHistory.startDateStr = RegularDonationHistory.endDateStr = "";
        TaxCalculator.startDateStr = TaxCalculator.endDateStr = "";
    }

    private HomeActivity signedInHome() {
        signInAsDemo();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the activity the screen just asked for, as the system would. */
    private static <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the profile tab and waits for the donor's profile, which shows the favourite charity. */
    private View openProfileTab() throws Exception {
        signedInHome();
        click(home.getWindow().getDecorView(), R.id.profileL1);
        waitFor(() -> "Clean Water Trust".equals(text(home.findViewById(R.id.framelayout), R.id.charityname)));
        return home.getWindow().getDecorView();
    }

    /** The profile tab, then the donor's favourite charity (Clean Water Trust) from it. */
    private View openFavouriteCharity() throws Exception {
        click(openProfileTab(), R.id.charitylogo);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof CharityProfileNew
                && "USD 10".equals(text(home.findViewById(R.id.framelayout), R.id.btnpayusd)));
        return home.findViewById(R.id.framelayout);
    }

    /** The profile tab, its settings button, then one row of Settings; returns the screen it opens. */
    private View openFromSettings(int row) throws Exception {
        View window = openProfileTab();
        click(window, R.id.btnsetting);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof Setting);
        click(window, row);
        waitFor(() -> !(home.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof Setting));
        return home.getSupportFragmentManager().findFragmentById(R.id.framelayout).getView();
    }

    /** The Base64 query values of a payment page intent, decoded. */
    private static Map<String, String> paymentPage(Intent intent, String page) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getDataString();
        assertTrue(url, url.startsWith(URL.GivoDev + page + "?"));
        Map<String, String> values = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(kv[0], new String(Base64.getMimeDecoder().decode(kv[1]), StandardCharsets.UTF_8));
        }
        return values;
    }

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
        click(donation.getWindow().getDecorView(), R.id.usdname);
        Intent pick = shadowOf(donation).peekNextStartedActivityForResult().intent;
        Currencydonation picker = startedFrom(donation, Currencydonation.class);
        ListView list = (ListView) picker.findViewById(R.id.countrylist);
        waitFor(() -> list.getChildCount() > 3);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.country).equals(row)) {
                list.getChildAt(i).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(donation).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Opens the list dialog of a field and taps one of its choices. */
    private static void choose(View screen, int field, String choice) {
        click(screen, field);
        ListView list = (ListView) dialog().findViewById(R.id.listView_dialog);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_listitem).equals(choice)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    private static ListView list(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.donationList)).getRefreshableView();
    }

    /** The rows a list shows now, as "charity|date|amount|refund status" lines. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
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
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        row.findViewById(R.id.deleteBtn).performClick();
        idle();
    }

    /** The end of the list comes into view: the listener the screen gave the list is told so. */
    private static void scrollToEnd(ListView list) throws Exception {
        Field listener = PullToRefreshListView.class.getDeclaredField("onLastItemVisibleListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnLastItemVisibleListener) listener.get(list.getParent())).onLastItemVisible();
    }

    /** Picks a date in the picker that the row opens. */
    private static void pickDate(View screen, int row, int year, int month, int day) {
        click(screen, row);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject donation(Store store, String donationid) {
        return store.find("donations", "donationid", donationid);
    }

    /** Adds count monthly payments of 2024 like seed donation `like`, each with a receipt. */
    private void addPayments2024(String like, int count) {
        for (int i = 1; i <= count; i++) {
            JsonObject row = donation(server, like).deepCopy();
            row.addProperty("donationid", String.valueOf(100 + i));
            row.addProperty("transactionnumber", "TXN-" + (9100 + i));
            row.addProperty("donationdatetime", String.format(Locale.US, "2024-%02d-01 12:00:00", i));
            server.insert("donations", row);
            JsonObject receipt = new JsonObject();
            receipt.addProperty("receiptid", String.valueOf(100 + i));
            receipt.addProperty("donationid", String.valueOf(100 + i));
            server.insert("receipts", receipt);
        }
    }

    @Test
    public void fixedAmountButtonsOfACharityProfileOpenThePaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        assertEquals("USD 25", text(profile, R.id.btnpayusdsecond));

        click(profile, R.id.btnpayusd);
        assertEquals("Donation Amount: USD 10.00", text(dialog().getWindow().getDecorView(), R.id.dontitleTv));
        click(dialog().getWindow().getDecorView(), R.id.doneTv);
        assertPayment(paymentPage(shadowOf(home).getNextStartedActivity(), "payment/payment_form"),
                "1", "0", "10.00", "USD", "227");

        click(profile, R.id.btnpayusdsecond);
        assertEquals("Donation Amount: USD 25.00", text(dialog().getWindow().getDecorView(), R.id.dontitleTv));
        click(dialog().getWindow().getDecorView(), R.id.doneTv);
        assertPayment(paymentPage(shadowOf(home).getNextStartedActivity(), "payment/payment_form"),
                "1", "0", "25.00", "USD", "227");
    }

    @Test
    public void anotherAmountInAPickedCurrencyOpensThePaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        click(profile, R.id.btnpayusdthired);
        InflatesecondPayment other = startedFrom(home, InflatesecondPayment.class);
        View screen = other.getWindow().getDecorView();
        assertEquals("USD", text(screen, R.id.usdname));

        click(screen, R.id.confirmbtn);
        assertEquals("Please enter amount.", toast());
        type(screen, R.id.enteramount, "0");
        click(screen, R.id.confirmbtn);
        assertEquals("Donation amount cannot be less than 1.", toast());

        type(screen, R.id.enteramount, "40");
        pickCurrency(other, "United Kingdom GBP");
        assertEquals("GBP", text(screen, R.id.usdname));
        click(screen, R.id.confirmbtn);
        View popup = dialog().getWindow().getDecorView();
        assertEquals("Clean Water Trust", text(popup, R.id.titleTv));
        assertEquals("Donation Amount: GBP 40", text(popup, R.id.dontitleTv));
        click(popup, R.id.doneTv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertPayment(paymentPage(shadowOf(other).getNextStartedActivity(), "payment/payment_form"),
                "1", "0", "40", "GBP", "74");
        assertTrue(other.isFinishing());
    }

    @Test
    public void regularGivingChecksItsFieldsAndTheOneYearLimitThenOpensTheRecurringPaymentPage() throws Exception {
        View profile = openFavouriteCharity();
        click(profile, R.id.btnRegular);
        RegularDonation regular = startedFrom(home, RegularDonation.class);
        View screen = regular.getWindow().getDecorView();

        String[][] checks = {
                {"", "", "Please enter amount."},
                {"0", "", "Donation amount cannot be less than 1."},
                {"15", "", "Please enter number."},
                {"15", "0", "Number of cycles cannot be less than 1."},
                {"15", "13", "Please selects weeks or months or years."}};
        for (String[] check : checks) {
            type(screen, R.id.enteramount, check[0]);
            type(screen, R.id.enternumber, check[1]);
            click(screen, R.id.confirmbtn);
            assertEquals(check[2], toast());
        }

        choose(screen, R.id.months, "Months");
        assertEquals("Months", text(screen, R.id.months));
        click(screen, R.id.confirmbtn);
        assertEquals("Frequency: Every 13 Months", text(dialog().getWindow().getDecorView(), R.id.projtitleTv));
        click(dialog().getWindow().getDecorView(), R.id.doneTv);
        assertEquals("Frequencies of regular donation cannot exceed 1 year",
                text(dialog().getWindow().getDecorView(), R.id.titleTvsecond));
        assertNull(shadowOf(regular).getNextStartedActivity());
        click(dialog().getWindow().getDecorView(), R.id.okTv);

        choose(screen, R.id.months, "Weeks");
        type(screen, R.id.enternumber, "52");
        click(screen, R.id.confirmbtn);
        View popup = dialog().getWindow().getDecorView();
        assertEquals("Donation Amount: USD 15", text(popup, R.id.dontitleTv));
        click(popup, R.id.doneTv);
        Map<String, String> page = paymentPage(shadowOf(regular).getNextStartedActivity(), "payment/payment_recursive");
        assertPayment(page, "1", "0", "15", "USD", "227");
        assertEquals("week", page.get("interval"));
        assertEquals("52", page.get("intervalcount"));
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
        args.putString("CHARITYID", "3");
        card.setArguments(args);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, card).commit();
        idle();
        View form = card.getView();
        assertEquals("Payment", home.header_text.getText().toString());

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
            click(form, R.id.confirm_btn);
            assertEquals(check[5], toast());
        }
        choose(form, R.id.selectcard, "Visa");
        assertEquals("Visa", text(form, R.id.selectcard));
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2);
        type(form, R.id.expirydateyear, year);
        click(form, R.id.confirm_btn);

        InflatePaymentActivity cvv = startedFrom(home, InflatePaymentActivity.class);
        View screen = cvv.getWindow().getDecorView();
        click(screen, R.id.confirmbtn);
        assertEquals("Please enter cvv number.", toast());
        type(screen, R.id.cvvet, "12");
        click(screen, R.id.confirmbtn);
        waitFor(() -> "Please enter a valid CVV.".equals(toast()));
        type(screen, R.id.cvvet, "123");
        click(screen, R.id.confirmbtn);
        waitFor(() -> toast().startsWith("Payment not made"));
        assertFalse(cvv.isFinishing());
        assertEquals(15, server.rows("donations").size());
    }

    @Test
    public void oneOffDonationsShowTheirTotalAndTakeARefundRequestOnce() throws Exception {
        View screen = openFromSettings(R.id.oneoffRl);
        assertEquals("One-Off Donation", home.header_text.getText().toString());
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("Clean Water Trust|2025-06-18 10:05:00|USD25.00\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50.00\n"
                + "Green Earth Alliance|2025-04-02 09:15:00|USD10.00|Refund Requested\n"
                + "Health For All|2025-02-14 19:00:00|USD100.00|Refunded\n"
                + "Old Harbour Relief|2024-12-20 16:40:00|USD20.00\n", rows(list));
        assertEquals("USD 105.00", text(screen, R.id.totalDonationTv));

        swipeAndTap(list, 0);
        View refund = dialog().getWindow().getDecorView();
        click(refund, R.id.refundTv);
        assertEquals("Please enter reason for refund.", toast());
        type(refund, R.id.reasonEt, "Gave to the wrong charity");
        click(refund, R.id.refundTv);
        waitFor(() -> rows(list).startsWith("Clean Water Trust|2025-06-18 10:05:00|USD25.00|Refund Requested"));
        assertEquals("initiated", Store.str(donation(server, "1"), "refund_status"));
        assertEquals("Gave to the wrong charity", Store.str(donation(server, "1"), "refund_reason"));

        swipeAndTap(list, 0);
        assertEquals("You have already requested for refund process.", toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void oneOffDonationsFilterByACheckedDateRange() throws Exception {
        View screen = openFromSettings(R.id.oneoffRl);
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);

        click(screen, R.id.rlEndDate);
        assertEquals("Please select a start date first.", toast());
        pickDate(screen, R.id.rlStartDate, 2025, 5, 1);
        pickDate(screen, R.id.rlEndDate, 2025, 1, 1);
        assertEquals("Start date cannot be after end date.", toast());
        assertEquals("", text(screen, R.id.endDateTv));
        pickDate(screen, R.id.rlStartDate, 2025, 1, 1);
        pickDate(screen, R.id.rlEndDate, 2025, 4, 30);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Green Earth Alliance|2025-04-02 09:15:00|USD10.00|Refund Requested\n"
                + "Health For All|2025-02-14 19:00:00|USD100.00|Refunded\n", rows(list));
        assertEquals("USD 10.00", text(screen, R.id.totalDonationTv));
    }

    @Test
    public void regularDonationsEndOneAndRequestARefundOfAPastPayment() throws Exception {
        openFromSettings(R.id.regularRl);
        RegularDonationFragment regular = (RegularDonationFragment) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        assertEquals("Regular Donation", home.header_text.getText().toString());
        ListView current = list(regular.currentRegularDonation.getView());
        waitFor(() -> current.getAdapter() != null && current.getAdapter().getCount() == 2);
        View first = current.getAdapter().getView(0, null, current);
        assertEquals("Health For All|2025-05-01|USD10\n" + "Clean Water Trust|2025-01-05|USD15\n", rows(current));
        assertEquals("Every 2 week", text(first, R.id.donationType));

        swipeAndTap(current, 1);
        View confirm = dialog().getWindow().getDecorView();
        assertEquals("Delete Selected Regular Donation?", text(confirm, R.id.titleTv));
        click(confirm, R.id.doneTv);
        waitFor(() -> current.getAdapter().getCount() == 1);
        assertEquals("ended", Store.str(server.find("regular_donations", "transactionnumber", "SUB-2001"), "status"));

        click(regular.getView(), R.id.newConnectionLl);
        View history = regular.regularDonationHistory.getView();
        ListView past = list(history);
        waitFor(() -> past.getAdapter() != null && past.getAdapter().getCount() == 4);
        assertEquals("Health For All|2025-06-12 00:10:00|USD10.00\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15.00\n"
                + "Clean Water Trust|2025-05-05 00:10:00|USD15.00\n"
                + "Little Steps Kids|2025-01-12 00:10:00|USD5.00\n", rows(past));
        assertEquals("USD 45", text(history, R.id.totalDonationTv));
        swipeAndTap(past, 3);
        View refund = dialog().getWindow().getDecorView();
        type(refund, R.id.reasonEt, "The club has closed");
        click(refund, R.id.refundTv);
        waitFor(() -> rows(past).endsWith("Little Steps Kids|2025-01-12 00:10:00|USD5.00|Refund Requested\n"));
        assertEquals("initiated", Store.str(donation(server, "8"), "refund_status"));
        swipeAndTap(past, 3);
        assertEquals("You have already requested for refund process.", toast());
    }

    @Test
    public void aNewDateFilterOfTheRegularHistoryStartsAgainAtItsFirstPage() throws Exception {
        addPayments2024("8", 12);
        openFromSettings(R.id.regularRl);
        RegularDonationFragment regular = (RegularDonationFragment) home.getSupportFragmentManager().findFragmentById(R.id.framelayout);
        click(regular.getView(), R.id.newConnectionLl);
        View history = regular.regularDonationHistory.getView();
        ListView past = list(history);
        waitFor(() -> past.getAdapter() != null && past.getAdapter().getCount() == 10);
        scrollToEnd(past);
        waitFor(() -> past.getAdapter().getCount() == 16);

        pickDate(history, R.id.rlStartDate, 2025, 6, 1);
        pickDate(history, R.id.rlEndDate, 2025, 6, 30);
        waitFor(() -> past.getAdapter().getCount() == 2);
        assertEquals("Health For All|2025-06-12 00:10:00|USD10.00\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15.00\n", rows(past));
        assertEquals("USD 25", text(history, R.id.totalDonationTv));
    }

    @Test
    public void receiptsListAndResendOneAndFilterByACheckedDateRange() throws Exception {
        View screen = openFromSettings(R.id.myreceiptRL);
        assertEquals("My Receipts", home.header_text.getText().toString());
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("Clean Water Trust|2025-06-18 10:05:00|USD25\n"
                + "Clean Water Trust|2025-06-05 00:10:00|USD15\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50\n"
                + "Green Earth Alliance|2025-04-02 09:15:00|USD10\n"
                + "Health For All|2025-02-14 19:00:00|USD100\n", rows(list));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dateLl).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.donationLL).getVisibility());

        swipeAndTap(list, 2);
        View resend = dialog().getWindow().getDecorView();
        assertEquals("Do you want to resend receipt?", text(resend, R.id.titleTv));
        click(resend, R.id.doneTv);
        waitFor(() -> server.where("receipts", "donationid", "2").size() == 2);
        assertEquals(DEMO_EMAIL, Store.str(server.where("receipts", "donationid", "2").get(1), "email"));

        pickDate(screen, R.id.rlStartDate, 2025, 5, 1);
        pickDate(screen, R.id.rlEndDate, 2025, 4, 1);
        assertEquals("End date cannot be before start date.", toast());
        assertEquals("", text(screen, R.id.endDateTv));
        assertEquals("01/05/2025", text(screen, R.id.startDateTv));
        pickDate(screen, R.id.rlEndDate, 2025, 6, 10);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Clean Water Trust|2025-06-05 00:10:00|USD15\n"
                + "Bright Futures Education|2025-05-10 14:30:00|USD50\n", rows(list));
    }

    @Test
    public void resendingAReceiptLeavesTheNextPageToLoad() throws Exception {
        addPayments2024("2", 12);
        View screen = openFromSettings(R.id.myreceiptRL);
        ListView list = list(screen);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        swipeAndTap(list, 0);
        click(dialog().getWindow().getDecorView(), R.id.doneTv);
        waitFor(() -> server.where("receipts", "donationid", "1").size() == 2);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 17);
    }

    @Test
    public void taxCalculatorShowsThePercentageOfTheDonationsInACheckedRange() throws Exception {
        View screen = openFromSettings(R.id.taxRL);
        assertEquals("Tax Calculator", home.header_text.getText().toString());
        click(screen, R.id.btnconfirm);
        assertEquals("Please enter end date.", toast());
        click(screen, R.id.rlEndDate);
        assertEquals("Please select a start date first.", toast());
        pickDate(screen, R.id.rlStartDate, 2025, 1, 1);
        pickDate(screen, R.id.rlEndDate, 2024, 12, 1);
        assertEquals("Start date cannot be after end date.", toast());
        assertEquals("", text(screen, R.id.toedt));
        pickDate(screen, R.id.rlEndDate, 2025, 6, 30);
        click(screen, R.id.btnconfirm);
        assertEquals("Please enter percentage", toast());

        type(screen, R.id.edtrate, "10");
        click(screen, R.id.btnconfirm);
        waitFor(() -> screen.findViewById(R.id.resultll).getVisibility() == View.VISIBLE);
        // Donations 1, 2, 3 (refund only requested), 6, 7, 8 and 9; 4 was refunded, 5 is of 2024.
        assertEquals("USD 130.00", text(screen, R.id.txtdonatn));
        assertEquals("USD 13.0", text(screen, R.id.txtper));
        assertEquals("You donated USD 130.00 from 2025-01-01 to 2025-06-30.", toast());
    }
}
