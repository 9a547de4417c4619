// Stand-in for the app's backend (a test helper, not the real server): the donation endpoints.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Store.reply;
import static standin.Store.str;

/**
 * A donor's donations (one-off and regular payments), regular donations, refund requests, receipts,
 * the tax calculator and card payments. Card payments are billing: they are checked and then
 * answered unpaid, since there is no payment service behind the stand-in.
 */
final class DonationEndpoints {

    private DonationEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("donationsHistory", DonationEndpoints::history);
        routes.put("initiateRefundProcess", DonationEndpoints::refund);
        routes.put("end_subscription_donor", DonationEndpoints::endRegular);
        routes.put("myReceipt", DonationEndpoints::receipts);
        routes.put("resend_receipt", DonationEndpoints::resendReceipt);
        routes.put("taxCalculator", DonationEndpoints::tax);
        routes.put("paypalIntegrationForDonor", DonationEndpoints::cardPayment);
    }

    /**
     * userid, page_no, type ("one" | "regular"), state ("current" | "history", for regular),
     * fromDate, endDate ("yyyy-MM-dd" or ""): data{history[] (10 a page, newest first),
     * currency{currency_code}, total (of all rows in the range, refunded ones left out)}. type
     * "one" and state "history" list payments; state "current" lists the active regular donations.
     */
    static Object history(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        String type = "one".equals(req.get("type")) ? "one" : "regular";
        List<JsonObject> rows = new ArrayList<>();
        if (type.equals("regular") && "current".equals(req.get("state"))) {
            for (JsonObject regular : store.where("regular_donations", "userid", str(donor, "userid"))) {
                if (str(regular, "status").equals("active")) {
                    JsonObject row = store.charityBrief(store.charity(str(regular, "charityid")));
                    for (String key : new String[]{"transactionnumber", "billing_start_date", "interval", "frequency",
                            "donationamount", "status"}) {
                        row.addProperty(key, str(regular, key));
                    }
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> str(r, "billing_start_date")).reversed());
        } else {
            for (JsonObject donation : donations(store, donor, req.get("fromDate"), req.get("endDate"))) {
                if (str(donation, "type").equals(type)) {
                    rows.add(donationRow(store, donation));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("history", Store.page(rows, req.get("page_no")));
        data.add("currency", Store.copy(store.currency(str(donor, "currencyid"))));
        data.addProperty("total", total(rows));
        JsonObject answer = reply("success", rows.isEmpty() ? "No donations found" : "Donations");
        answer.add("data", data);
        return answer;
    }

    /** The donor's successful donations of both types made in the range, newest first. */
    private static List<JsonObject> donations(Store store, JsonObject donor, String from, String end) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject donation : store.where("donations", "userid", str(donor, "userid"))) {
            String day = str(donation, "donationdatetime").substring(0, 10);
            if (str(donation, "status").equals("success") && (from == null || from.isEmpty() || day.compareTo(from) >= 0)
                    && (end == null || end.isEmpty() || day.compareTo(end) <= 0)) {
                rows.add(donation);
            }
        }
        rows.sort(Comparator.comparing((JsonObject d) -> str(d, "donationdatetime")).reversed());
        return rows;
    }

    /** A donation as the lists show it: its charity's name and image, and its own keys. */
    private static JsonObject donationRow(Store store, JsonObject donation) {
        JsonObject row = store.charityBrief(store.charity(str(donation, "charityid")));
        for (String key : new String[]{"donationid", "transactionnumber", "projid", "type", "donationamount",
                "donationdatetime", "status", "refund_status"}) {
            row.addProperty(key, str(donation, key));
        }
        return row;
    }

    /** The sum of the rows' amounts, refunded ones left out, with two decimals. */
    private static String total(List<JsonObject> rows) {
        double total = 0;
        for (JsonObject row : rows) {
            if (!str(row, "refund_status").equals("refund")) {
                total += Double.parseDouble("0" + str(row, "donationamount"));
            }
        }
        return String.format(Locale.US, "%.2f", total);
    }

    /**
     * userid, transactionnumber, reason, charityid, donationid: marks the donor's donation
     * "initiated" with the reason; refused when it was already requested or refunded.
     */
    static Object refund(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        JsonObject donation = store.find("donations", "donationid", req.get("donationid"));
        if (donation == null || !str(donation, "userid").equals(str(donor, "userid"))
                || !str(donation, "transactionnumber").equals(req.get("transactionnumber"))
                || !str(donation, "charityid").equals(req.get("charityid"))) {
            return reply("failed", "Donation not found.");
        }
        String reason = req.get("reason") == null ? "" : req.get("reason").trim();
        if (reason.isEmpty()) {
            return reply("failed", "Please enter reason for refund.");
        }
        if (!str(donation, "refund_status").isEmpty()) {
            return reply("failed", "You have already requested for refund process.");
        }
        donation.addProperty("refund_status", "initiated");
        donation.addProperty("refund_reason", reason);
        return reply("success", "Your refund request has been sent to "
                + str(store.charity(str(donation, "charityid")), "charityname") + ".");
    }

    /** id (the regular donation's transactionnumber), charityid: ends that active regular donation. */
    static Object endRegular(Request req, Store store) {
        JsonObject regular = store.find("regular_donations", "transactionnumber", req.get("id"));
        if (regular == null || !str(regular, "charityid").equals(req.get("charityid"))) {
            return reply("failed", "Regular donation not found.");
        }
        if (!str(regular, "status").equals("active")) {
            return reply("failed", "This regular donation has already ended.");
        }
        regular.addProperty("status", "ended");
        regular.addProperty("end_date", Store.now().substring(0, 10));
        return reply("success", "Your regular donation to "
                + str(store.charity(str(regular, "charityid")), "charityname") + " has ended.");
    }

    /**
     * userid, page_no, fromDate, endDate: data[] of the donor's donations in the range that have a
     * receipt, newest first, 10 a page, each with its own currency as donationcurrency.
     */
    static Object receipts(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject donation : donations(store, donor, req.get("fromDate"), req.get("endDate"))) {
            if (store.find("receipts", "donationid", str(donation, "donationid")) != null) {
                JsonObject row = donationRow(store, donation);
                row.add("donationcurrency", Store.copy(store.currency(str(donation, "currencyid"))));
                rows.add(row);
            }
        }
        JsonObject answer = reply("success", rows.isEmpty() ? "No receipts found" : "Receipts");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** userid, donationid: sends the receipt of the donor's donation again (a new receipt row). */
    static Object resendReceipt(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        JsonObject donation = store.find("donations", "donationid", req.get("donationid"));
        if (donor == null || donation == null || !str(donation, "userid").equals(str(donor, "userid"))) {
            return reply("failed", "Donation not found.");
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("receiptid", store.nextId("receipts", "receiptid"));
        receipt.addProperty("donationid", str(donation, "donationid"));
        receipt.addProperty("userid", str(donor, "userid"));
        receipt.addProperty("email", str(donor, "email"));
        receipt.addProperty("sentdatetime", Store.now());
        store.insert("receipts", receipt);
        return reply("success", "The receipt has been sent to " + str(donor, "email") + ".");
    }

    /**
     * userid, fromDate, endDate (both needed, start not after end): data{currency{currency_code},
     * total_amt} = the total of the donor's donations of both types in the range, refunded ones left
     * out. The app works out the percentage itself.
     */
    static Object tax(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String from = req.get("fromDate") == null ? "" : req.get("fromDate");
        String end = req.get("endDate") == null ? "" : req.get("endDate");
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (from.isEmpty() || end.isEmpty() || from.compareTo(end) > 0) {
            return reply("failed", "Please choose a start date before the end date.");
        }
        JsonObject currency = Store.copy(store.currency(str(donor, "currencyid")));
        String total = total(donations(store, donor, from, end));
        JsonObject data = new JsonObject();
        data.add("currency", currency);
        data.addProperty("total_amt", total);
        JsonObject answer = reply("success", "You donated " + str(currency, "currency_code") + " " + total
                + " from " + from + " to " + end + ".");
        answer.add("data", data);
        return answer;
    }

    /**
     * userid, charityid, projid, cardtype, cardnumber, cardmonth, cardyear, cardcvv, currency,
     * donationamount: checks the card details and answers unpaid, as no card is charged here.
     */
    static Object cardPayment(Request req, Store store) {
        JsonObject charity = store.charity(req.get("charityid"));
        if (store.donor(req.get("userid")) == null) {
            return reply("failed", "Unknown user");
        }
        if (charity == null || str(charity, "deleted").equals("1") || !charity.has("charityPayment")
                || charity.getAsJsonArray("charityPayment").isEmpty()) {
            return reply("failed", "No payment information available for this charity.");
        }
        if (!matches(req.get("cardnumber"), "\\d{12,19}")) {
            return reply("failed", "Please enter a valid card number.");
        }
        if (!matches(req.get("cardmonth"), "0?[1-9]|1[0-2]") || !matches(req.get("cardyear"), "\\d{2}|\\d{4}")) {
            return reply("failed", "Please enter a valid expiry date.");
        }
        Calendar today = Calendar.getInstance();
        int year = Integer.parseInt(req.get("cardyear"));
        year = year < 100 ? 2000 + year : year;
        if (year * 12 + Integer.parseInt(req.get("cardmonth")) < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1) {
            return reply("failed", "Your card has expired.");
        }
        if (!matches(req.get("cardcvv"), "\\d{3,4}")) {
            return reply("failed", "Please enter a valid CVV.");
        }
        return reply("failed", "Payment not made: card payments can't be taken here. Nothing was charged.");
    }

    private static boolean matches(String value, String pattern) {
        return value != null && value.trim().matches(pattern);
    }
}
