// Stand-in for the app's backend (a test helper, not the real server): the settings endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static standin.Store.reply;
import static standin.Store.str;

/** The donor's settings and the lists they pick from. */
final class SettingsEndpoints {

    private SettingsEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("getCurrencyListing", SettingsEndpoints::currencies);
        routes.put("updateDonorCurrency", SettingsEndpoints::currency);
        routes.put("updateDonorProfileImage", SettingsEndpoints::profileImage);
        routes.put("updateDonorActivitystatus", SettingsEndpoints::anonymity);
        routes.put("changeNotificationSetting", SettingsEndpoints::push);
        routes.put("getstaticcontent", SettingsEndpoints::staticPage);
        routes.put("updateDonorFullName", SettingsEndpoints::fullName);
        routes.put("editUsernameinSetting", SettingsEndpoints::username);
        routes.put("match_donor_password", SettingsEndpoints::matchPassword);
        routes.put("changePasswordForDonor", SettingsEndpoints::changePassword);
    }

    /** No fields: data[{id, currency_code, currrency_symbol, currency_name, countryid, countryname}]. */
    static Object currencies(Request req, Store store) {
        JsonArray data = new JsonArray();
        for (JsonObject currency : store.rows("currencies")) {
            JsonObject row = currency.deepCopy();
            row.addProperty("countryname", str(store.country(str(currency, "countryid")), "countryname"));
            data.add(row);
        }
        if (data.isEmpty()) {
            return reply("failed", "No currencies found");
        }
        JsonObject answer = reply("success", "Currencies");
        answer.add("data", data);
        return answer;
    }

    /** userid, currency (a currency row's id): the donor's default currency. */
    static Object currency(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (store.currency(req.get("currency")) == null) {
            return reply("failed", "Please select a currency.");
        }
        donor.addProperty("currencyid", req.get("currency"));
        return reply("success", "Default currency updated.");
    }

    /** Multipart: userimage (a file part), userid. Keeps the image and answers data{userimage} (its URL). */
    static Object profileImage(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        Request.FilePart image = req.file("userimage");
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (image == null || image.bytes.length == 0) {
            return reply("failed", "Please choose an image.");
        }
        String name = image.filename.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
        name = "donor" + str(donor, "userid") + "-" + System.currentTimeMillis() + name;
        donor.addProperty("userimage", store.saveUpload(name, image.bytes));
        JsonObject data = new JsonObject();
        data.addProperty("userimage", store.url(str(donor, "userimage")));
        JsonObject answer = reply("success", "Profile picture updated.");
        answer.add("data", data);
        return answer;
    }

    /** type ("activity" / "donation"), status ("1" hides them from other donors, "0" shows them), userid. */
    static Object anonymity(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String type = req.get("type") == null ? "" : req.get("type");
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (!type.equals("activity") && !type.equals("donation")) {
            return reply("failed", "Unknown type " + type);
        }
        if (!"1".equals(req.get("status")) && !"0".equals(req.get("status"))) {
            return reply("failed", "Status must be 1 or 0");
        }
        donor.addProperty(type.equals("activity") ? "anonactivities" : "anondonations", req.get("status"));
        return reply("success", (type.equals("activity") ? "Activity" : "Donation") + " privacy updated.");
    }

    /** notification ("1" / "0"), userid. */
    static Object push(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (!"1".equals(req.get("notification")) && !"0".equals(req.get("notification"))) {
            return reply("failed", "Notification must be 1 or 0");
        }
        donor.addProperty("pushnotification", req.get("notification"));
        return reply("success", "Push notifications turned " + ("1".equals(req.get("notification")) ? "on." : "off."));
    }

    /** slug (StaticPage's "static_page" extra): data{slug, title, content}. */
    static Object staticPage(Request req, Store store) {
        JsonObject page = store.find("pages", "slug", req.get("slug"));
        if (page == null) {
            return reply("failed", "Page not found");
        }
        JsonObject answer = reply("success", str(page, "title"));
        answer.add("data", page.deepCopy());
        return answer;
    }

    /** fullname, userid. */
    static Object fullName(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String fullname = req.get("fullname") == null ? "" : req.get("fullname").trim();
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (fullname.isEmpty()) {
            return reply("failed", "Please enter the name.");
        }
        donor.addProperty("fullname", fullname);
        return reply("success", "Name updated successfully.");
    }

    /** username, userid: refused when another donor has it. */
    static Object username(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String username = req.get("username") == null ? "" : req.get("username").trim();
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (username.isEmpty() || username.contains(" ")) {
            return reply("failed", "Please enter the username.");
        }
        JsonObject holder = store.donorByUsername(username);
        if (holder != null && holder != donor) {
            return reply("failed", "This username is already taken.");
        }
        donor.addProperty("username", username);
        return reply("success", "Username updated successfully.");
    }

    /** userid, password: "success" when it is the donor's password. */
    static Object matchPassword(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (!str(donor, "password").equals(req.get("password"))) {
            return reply("failed", "Entered existing password was incorrect");
        }
        return reply("success", "Password matched");
    }

    /** userid, new_password (the app has checked the old one and the rules). */
    static Object changePassword(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String password = req.get("new_password") == null ? "" : req.get("new_password");
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (password.trim().isEmpty()) {
            return reply("failed", "Please enter the new password.");
        }
        donor.addProperty("password", password);
        return reply("success", "Password changed successfully.");
    }
}
