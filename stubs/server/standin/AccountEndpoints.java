// Stand-in for the app's backend (a test helper, not the real server): the account endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static standin.Store.reply;
import static standin.Store.str;

/** Sign-in, session reporting, sign-out, usernames and linked social accounts of donors. */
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

    private static void end(JsonObject session, String status) {
        session.addProperty("status", status);
        session.addProperty("ended", Store.now());
    }
}
