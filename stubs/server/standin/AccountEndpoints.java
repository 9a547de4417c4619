// Stand-in for the app's backend (a test helper, not the real server): the account endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.Store.reply;
import static standin.Store.str;

/**
 * Sign-up, sign-in, session reporting, sign-out, password resets, usernames, linked social
 * accounts and the interests of donors.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("loginaminty", AccountEndpoints::login);
        routes.put("userLog", AccountEndpoints::userLog);
        routes.put("logoutDonor", AccountEndpoints::logout);
        routes.put("check_exists_user_name", AccountEndpoints::checkUsername);
        routes.put("facebook_link_service", (req, store) -> link(req, store, "facebook", req.get("fbid"), req.list("fb_arr")));
        routes.put("twitter_link_service", (req, store) -> link(req, store, "twitter", req.get("username"), req.list("twitter_arr")));
        routes.put("unlink_social_media", AccountEndpoints::unlink);
        routes.put("donorregistration", AccountEndpoints::signUp);
        routes.put("listAllCountries", AccountEndpoints::countries);
        routes.put("forgot_password", AccountEndpoints::forgotPassword);
        routes.put("get_interest_listing", (req, store) -> listing(store, "interests", "Interests"));
        routes.put("get_nature", (req, store) -> listing(store, "natures", "Natures"));
        routes.put("saveinterest", AccountEndpoints::saveInterests);
    }

    /** username (a username or an e-mail address) and password. */
    static Object login(Request req, Store store) {
        String name = req.get("username");
        JsonObject donor = store.donorByUsername(name);
        if (donor == null) {
            donor = store.donorByEmail(name);
        }
        if (donor == null || !str(donor, "password").equals(req.get("password"))) {
            return reply("failed", "Invalid username or password");
        }
        donor.addProperty("last_login", Store.now());
        JsonObject answer = reply("success", "Login successful");
        answer.add("data", account(donor, store));
        return answer;
    }

    /** The keys the app keeps about the signed-in donor. */
    static JsonObject account(JsonObject donor, Store store) {
        JsonObject currency = store.currency(str(donor, "currencyid"));
        JsonObject data = new JsonObject();
        data.addProperty("userid", str(donor, "userid"));
        data.addProperty("username", str(donor, "username"));
        data.addProperty("fullname", str(donor, "fullname"));
        data.addProperty("email", str(donor, "email"));
        data.addProperty("userimage", store.url(str(donor, "userimage")));
        JsonObject cur = new JsonObject();
        cur.addProperty("id", str(donor, "currencyid"));
        cur.addProperty("currency_code", str(currency, "currency_code"));
        data.add("currency", cur);
        data.addProperty("pushnotification", str(donor, "pushnotification"));
        data.addProperty("invite_url", store.url(str(donor, "invite_url")));
        data.addProperty("anonactivities", str(donor, "anonactivities"));
        data.addProperty("anondonations", str(donor, "anondonations"));
        return data;
    }

    /**
     * GivoApplication's session report: userid, status ("active" opens a session and answers its
     * sessionid; any other status, e.g. "background", ends the open session sessionid), deviceid.
     */
    static Object userLog(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        String status = req.get("status") == null ? "" : req.get("status");
        if (status.equalsIgnoreCase("active")) {
            JsonObject session = new JsonObject();
            session.addProperty("sessionid", store.nextId("sessions", "sessionid"));
            session.addProperty("userid", userid);
            session.addProperty("deviceid", req.get("deviceid") == null ? "" : req.get("deviceid"));
            session.addProperty("status", "active");
            session.addProperty("started", Store.now());
            session.addProperty("ended", "");
            store.insert("sessions", session);
            JsonObject data = new JsonObject();
            data.addProperty("sessionid", str(session, "sessionid"));
            JsonObject answer = reply("success", "Session started");
            answer.add("data", data);
            return answer;
        }
        for (JsonObject session : store.where("sessions", "sessionid", req.get("sessionid") == null ? "" : req.get("sessionid"))) {
            if (str(session, "userid").equals(userid) && str(session, "status").equals("active")) {
                end(session, status.isEmpty() ? "background" : status);
                return reply("success", "Session ended");
            }
        }
        return reply("failed", "No open session");
    }

    /**
     * userid, devicetoken and (from Setting) sessionid: ends the donor's open sessions of that
     * session id or device, or all of them when neither is sent.
     */
    static Object logout(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        String sessionid = req.get("sessionid") == null ? "" : req.get("sessionid");
        String device = req.get("devicetoken") == null ? "" : req.get("devicetoken");
        for (JsonObject session : store.where("sessions", "userid", userid)) {
            boolean named = !sessionid.isEmpty() || !device.isEmpty();
            boolean matches = (!sessionid.isEmpty() && sessionid.equals(str(session, "sessionid")))
                    || (!device.isEmpty() && device.equals(str(session, "deviceid")));
            if (str(session, "status").equals("active") && (matches || !named)) {
                end(session, "logout");
            }
        }
        return reply("success", "Logged out successfully");
    }

    /** username: "success" when no donor has it yet. */
    static Object checkUsername(Request req, Store store) {
        String username = req.get("username") == null ? "" : req.get("username").trim();
        if (username.isEmpty()) {
            return reply("failed", "Please enter the username.");
        }
        if (store.donorByUsername(username) != null) {
            return reply("failed", "This username is already taken.");
        }
        return reply("success", "This username is available.");
    }

    /**
     * userid and the account id (fbid / username) with the friends' ids (fb_arr[i] / twitter_arr[i]):
     * links the account to the donor, "exist" when another donor has linked it already.
     */
    static Object link(Request req, Store store, String media, String account, List<String> friends) {
        JsonObject donor = store.donor(req.get("userid"));
        String key = media.equals("facebook") ? "facebookid" : "twitterusername";
        String label = media.equals("facebook") ? "Facebook" : "Twitter";
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (account == null || account.trim().isEmpty()) {
            return reply("failed", "No " + label + " account was sent.");
        }
        JsonObject holder = store.find("donors", key, account.trim());
        if (holder != null && holder != donor) {
            return reply("exist", "This " + label + " account is already linked to another Givo account.");
        }
        donor.addProperty(key, account.trim());
        JsonArray ids = new JsonArray();
        friends.forEach(ids::add);
        donor.add(media + "_friends", ids);
        return reply("success", label + " account linked.");
    }

    /** media ("facebook" / "twitter"), userid: removes the link. */
    static Object unlink(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        String media = req.get("media") == null ? "" : req.get("media");
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (!media.equals("facebook") && !media.equals("twitter")) {
            return reply("failed", "Unknown media " + media);
        }
        String key = media.equals("facebook") ? "facebookid" : "twitterusername";
        String label = media.equals("facebook") ? "Facebook" : "Twitter";
        if (str(donor, key).isEmpty()) {
            return reply("failed", label + " is not linked.");
        }
        donor.addProperty(key, "");
        donor.remove(media + "_friends");
        return reply("success", label + " account unlinked.");
    }

    /**
     * fullname, username, email, password, countryid: a new donor who pays in their country's
     * currency (the app's fallback, US dollars "227", where it has none); "failed" when a field is
     * missing or the username or e-mail address is taken.
     */
    static Object signUp(Request req, Store store) {
        JsonObject donor = new JsonObject();
        donor.addProperty("userid", store.nextId("donors", "userid"));
        for (String key : new String[]{"username", "fullname", "email", "password", "countryid"}) {
            String value = req.get(key) == null ? "" : key.equals("password") ? req.get(key) : req.get(key).trim();
            if (value.isEmpty()) {
                return reply("failed", "Please enter your " + key + ".");
            }
            donor.addProperty(key, value);
        }
        if (store.donorByUsername(str(donor, "username")) != null) {
            return reply("failed", "This username is already taken.");
        }
        if (store.donorByEmail(str(donor, "email")) != null) {
            return reply("failed", "An account with this e-mail address already exists.");
        }
        if (store.country(str(donor, "countryid")) == null) {
            return reply("failed", "Please select your country.");
        }
        JsonObject currency = store.find("currencies", "countryid", str(donor, "countryid"));
        donor.addProperty("userimage", "");
        donor.addProperty("currencyid", currency == null ? "227" : str(currency, "id"));
        donor.addProperty("pushnotification", "1");
        donor.addProperty("anonactivities", "0");
        donor.addProperty("anondonations", "0");
        donor.addProperty("facebookid", "");
        donor.addProperty("twitterusername", "");
        donor.addProperty("invite_url", "invite/" + str(donor, "username"));
        donor.addProperty("fav_charityid", "");
        for (String list : new String[]{"interests", "natures", "scales"}) {
            donor.add(list, new JsonArray());
        }
        donor.addProperty("search_count", "0");
        donor.addProperty("joined", Store.now());
        donor.addProperty("last_login", "");
        store.insert("donors", donor);
        JsonObject answer = reply("success", "Welcome to Givo, " + str(donor, "fullname") + "!");
        answer.add("data", account(donor, store));
        return answer;
    }

    /** No fields: a bare array of every country, [{countryname, countryid}], by name. */
    static Object countries(Request req, Store store) {
        List<JsonObject> countries = store.rows("countries");
        countries.sort(Comparator.comparing((JsonObject c) -> str(c, "countryname")));
        JsonArray rows = new JsonArray();
        for (JsonObject country : countries) {
            JsonObject row = new JsonObject();
            row.addProperty("countryname", str(country, "countryname"));
            row.addProperty("countryid", str(country, "countryid"));
            rows.add(row);
        }
        return rows;
    }

    /** email: records a password reset for the donor with that address (in "password_resets"). */
    static Object forgotPassword(Request req, Store store) {
        JsonObject donor = store.donorByEmail(req.get("email"));
        if (donor == null) {
            return reply("failed", "No account uses this e-mail address.");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("userid", str(donor, "userid"));
        reset.addProperty("email", str(donor, "email"));
        reset.addProperty("requested", Store.now());
        store.insert("password_resets", reset);
        return reply("success", "A link to reset your password has been sent to " + str(donor, "email") + ".");
    }

    /** No fields (get_nature's nature[i] choose nothing): every row of the table. */
    static Object listing(Store store, String table, String label) {
        JsonArray rows = new JsonArray();
        store.rows(table).forEach(row -> rows.add(Store.copy(row)));
        JsonObject answer = reply("success", label);
        answer.add("data", rows);
        return answer;
    }

    /**
     * userid and the chosen ids: interest_arr[i] (interests' channelid), nature[i] or scale[i].
     * Each list sent (of ids that exist) replaces the donor's own; suggestions are ranked by them.
     */
    static Object saveInterests(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        String[][] lists = {{"interest_arr", "interests", "channelid"}, {"nature", "natures", "natureid"}, {"scale", "scales", "scaleid"}};
        for (String[] list : lists) {
            List<String> chosen = req.list(list[0]);
            if (chosen.isEmpty()) {
                continue;
            }
            JsonArray ids = new JsonArray();
            for (String id : chosen) {
                if (store.find(list[1], list[2], id) != null && !ids.contains(new JsonPrimitive(id))) {
                    ids.add(id);
                }
            }
            donor.add(list[1], ids);
        }
        return reply("true", "Your interests have been saved.");
    }

    private static void end(JsonObject session, String status) {
        session.addProperty("status", status);
        session.addProperty("ended", Store.now());
    }
}
