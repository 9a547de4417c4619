// Stand-in for the app's backend (a test helper, not the real server): the people endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Store.ids;
import static standin.Store.reply;
import static standin.Store.str;

/**
 * A donor's profile as they or another donor sees it, following donors, finding them, what the
 * donors one follows did, and invites.
 */
final class PeopleEndpoints {

    private PeopleEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("myprofile", PeopleEndpoints::profile);
        routes.put("follow_friend_in_donor", (req, store) -> follow(req, store, true));
        routes.put("unfollow_friend_in_donor", (req, store) -> follow(req, store, false));
        routes.put("topSearchedPeople", PeopleEndpoints::topSearched);
        routes.put("search_people", PeopleEndpoints::search);
        routes.put("getAllFollowingOfDonor", (req, store) -> connections(req, store, false, false));
        routes.put("getAllFollowersOfDonor", (req, store) -> connections(req, store, true, false));
        routes.put("getAllNewFollowersOfDonor", (req, store) -> connections(req, store, true, true));
        routes.put("getActivitiesOfFriends", PeopleEndpoints::activities);
        routes.put("getFriendsofUser", PeopleEndpoints::mayKnow);
        routes.put("sendBulkMessage", PeopleEndpoints::invite);
    }

    /**
     * userid (whose profile), friendid (who looks; absent = the donor themself), page_no (of the
     * donations): info{...}, charitydetail[], channeldetail[], hashtagDetail[], donationdetail[].
     */
    static Object profile(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject owner = store.donor(userid);
        String viewerId = req.get("friendid") == null || req.get("friendid").isEmpty() ? userid : req.get("friendid");
        if (owner == null || store.donor(viewerId) == null) {
            return reply("failed", "Unknown user");
        }
        if (!viewerId.equals(userid)) {
            // Looking a donor up counts towards the top searched people.
            owner.addProperty("search_count", String.valueOf(count(owner) + 1));
        }
        JsonArray charities = new JsonArray();
        JsonArray channels = new JsonArray();
        JsonArray hashtags = new JsonArray();
        for (JsonObject sub : store.where("subscriptions", "userid", userid)) {
            String type = str(sub, "type");
            String id = str(sub, "id");
            JsonObject row;
            if (type.equals("charity")) {
                JsonObject charity = store.charity(id);
                if (charity == null || str(charity, "deleted").equals("1")) {
                    continue;
                }
                row = store.charityBrief(charity);
                row.addProperty("is_fav", id.equals(str(owner, "fav_charityid")) ? "1" : "0");
                charities.add(row);
            } else if (type.equals("channel") && store.channel(id) != null) {
                row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("title", str(store.channel(id), "title"));
                row.addProperty("image_url", store.url(str(store.channel(id), "image")));
                channels.add(row);
            } else if (type.equals("hashtag") && store.hashtag(id) != null) {
                row = new JsonObject();
                row.addProperty("id", id);
                row.addProperty("Name", str(store.hashtag(id), "Name"));
                hashtags.add(row);
            } else {
                continue;
            }
            row.addProperty("is_sub", store.subscription(viewerId, type, id) != null ? "Yes" : "No");
        }

        List<JsonObject> donations = new ArrayList<>();
        boolean hidden = !viewerId.equals(userid) && str(owner, "anondonations").equals("1");
        for (JsonObject donation : hidden ? new ArrayList<JsonObject>() : store.where("donations", "userid", userid)) {
            if (str(donation, "status").equals("success") && !str(donation, "refund_status").equals("refund")) {
                donations.add(donation);
            }
        }
        donations.sort(Comparator.comparing((JsonObject d) -> str(d, "donationdatetime")).reversed());
        List<JsonObject> donationRows = new ArrayList<>();
        for (JsonObject donation : donations) {
            JsonObject charity = store.charity(str(donation, "charityid"));
            JsonObject row = store.charityBrief(charity);
            row.addProperty("charityid", str(donation, "charityid"));
            for (String key : new String[]{"donationid", "projid", "type", "donationamount"}) {
                row.addProperty(key, str(donation, key));
            }
            row.addProperty("donationdatetime", Store.ago(str(donation, "donationdatetime")));
            row.add("donationcurrency", Store.copy(store.currency(str(donation, "currencyid"))));
            row.addProperty("charity_deleted", charity == null ? "1" : str(charity, "deleted"));
            row.addProperty("user_blocked", ids(charity, "blocked_userids").contains(userid) ? "1" : "0");
            donationRows.add(row);
        }

        JsonObject info = new JsonObject();
        for (String key : new String[]{"userid", "username", "fullname", "facebookid", "twitterusername",
                "anondonations", "anonactivities", "pushnotification"}) {
            info.addProperty(key, str(owner, key));
        }
        info.addProperty("userimage", store.url(str(owner, "userimage")));
        info.addProperty("invitation_msg", invitation(store, owner));
        boolean newFollowers = false;
        for (JsonObject follow : store.where("follows", "friendid", userid)) {
            newFollowers |= str(follow, "is_new").equals("1");
        }
        info.addProperty("new_followers", newFollowers ? "1" : "0");
        info.addProperty("Total_charity_follow", String.valueOf(charities.size()));
        info.addProperty("Total_followers", String.valueOf(store.where("follows", "friendid", userid).size()));
        info.addProperty("Total_following", String.valueOf(store.where("follows", "userid", userid).size()));
        info.addProperty("user_follows", follow(store, viewerId, userid) != null ? "1" : "0");
        info.add("currency", Store.copy(store.currency(str(owner, "currencyid"))));

        JsonObject answer = reply("true", "Profile");
        answer.add("info", info);
        answer.add("charitydetail", charities);
        answer.add("channeldetail", channels);
        answer.add("hashtagDetail", hashtags);
        answer.add("donationdetail", Store.page(donationRows, req.get("page_no")));
        return answer;
    }

    /** userid follows (on) or unfollows friendid; a new follow is marked is_new for friendid. */
    static Object follow(Request req, Store store, boolean on) {
        String userid = req.get("userid");
        String friendid = req.get("friendid");
        JsonObject friend = store.donor(friendid);
        if (store.donor(userid) == null || friend == null) {
            return reply("failed", "Unknown user");
        }
        if (userid.equals(friendid)) {
            return reply("failed", "User cannot follow their own profile.");
        }
        String name = str(friend, "fullname");
        JsonObject row = follow(store, userid, friendid);
        if (on && row == null) {
            row = new JsonObject();
            row.addProperty("userid", userid);
            row.addProperty("friendid", friendid);
            row.addProperty("followdate", Store.now());
            row.addProperty("is_new", "1");
            store.insert("follows", row);
            return reply("success", "You are now following " + name + ".");
        }
        if (!on && row != null) {
            store.delete("follows", row);
            return reply("success", "You have unfollowed " + name + ".");
        }
        return reply("failed", on ? "You already follow " + name + "." : "You are not following " + name + ".");
    }

    /** userid, page_no: the most looked-up donors but the asker; message is the invitation text. */
    static Object topSearched(Request req, Store store) {
        List<JsonObject> donors = new ArrayList<>();
        for (JsonObject donor : store.rows("donors")) {
            if (!str(donor, "userid").equals(req.get("userid"))) {
                donors.add(donor);
            }
        }
        donors.sort(Comparator.comparingInt(PeopleEndpoints::count).reversed());
        return people(store, donors, req.get("page_no"), invitation(store, store.donor(req.get("userid"))));
    }

    /** keyword (absent = everyone), page_no: donors whose username or full name holds it. */
    static Object search(Request req, Store store) {
        String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> donors = new ArrayList<>();
        for (JsonObject donor : store.rows("donors")) {
            if (str(donor, "username").toLowerCase(Locale.ROOT).contains(keyword)
                    || str(donor, "fullname").toLowerCase(Locale.ROOT).contains(keyword)) {
                donors.add(donor);
            }
        }
        donors.sort(Comparator.comparing((JsonObject d) -> str(d, "fullname").toLowerCase(Locale.ROOT)));
        return people(store, donors, req.get("page_no"), invitation(store, null));
    }

    private static JsonObject people(Store store, List<JsonObject> donors, String pageNo, String message) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject donor : donors) {
            rows.add(person(store, donor));
        }
        JsonObject answer = reply("success", message);
        answer.add("data", Store.page(rows, pageNo));
        return answer;
    }

    /**
     * userid, page_no: the donors userid follows (followers false) or who follow userid, newest
     * first, each with user_follows ("1" = userid follows them) and followdate. Listing the new
     * followers marks them all as seen, which clears the profile's new_followers.
     */
    static Object connections(Request req, Store store, boolean followers, boolean markSeen) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        List<JsonObject> follows = store.where("follows", followers ? "friendid" : "userid", userid);
        follows.sort(Comparator.comparing((JsonObject f) -> str(f, "followdate")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject follow : follows) {
            JsonObject donor = store.donor(str(follow, followers ? "userid" : "friendid"));
            if (donor == null) {
                continue;
            }
            JsonObject row = person(store, donor);
            row.addProperty("user_follows", follow(store, userid, str(donor, "userid")) != null ? "1" : "0");
            row.addProperty("followdate", Store.ago(str(follow, "followdate")));
            rows.add(row);
        }
        if (markSeen) {
            for (JsonObject follow : follows) {
                follow.addProperty("is_new", "0");
            }
        }
        JsonObject answer = reply("success", followers ? "Followers" : "Following");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /**
     * userid, type ("activity" or "donation"), page_no: info[] of what the donors userid follows
     * did, newest first: likes of posts and subscriptions (hidden by anonactivities "1"), or
     * donations (hidden by anondonations "1").
     */
    static Object activities(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        boolean donations = "donation".equals(req.get("type"));
        List<JsonObject> rows = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        for (JsonObject follow : store.where("follows", "userid", userid)) {
            JsonObject friend = store.donor(str(follow, "friendid"));
            if (friend == null || str(friend, donations ? "anondonations" : "anonactivities").equals("1")) {
                continue;
            }
            String friendid = str(friend, "userid");
            if (donations) {
                for (JsonObject donation : store.where("donations", "userid", friendid)) {
                    JsonObject charity = store.charity(str(donation, "charityid"));
                    if (charity != null && str(donation, "status").equals("success")
                            && !str(donation, "refund_status").equals("refund")) {
                        JsonObject row = store.charityBrief(charity);
                        row.addProperty("donationamount", str(donation, "donationamount"));
                        row.add("donationcurrency", Store.copy(store.currency(str(donation, "currencyid"))));
                        add(rows, dates, row, store, friend, str(donation, "donationdatetime"), "donationdatetime");
                    }
                }
                continue;
            }
            for (JsonObject like : store.where("likes", "userid", friendid)) {
                JsonObject post = store.post(str(like, "nsid"));
                if (post != null) {
                    JsonObject row = store.charityBrief(store.charity(str(post, "nscharityid")));
                    for (String key : new String[]{"nsid", "nscharityid", "nstitle", "channelid"}) {
                        row.addProperty(key, str(post, key));
                    }
                    row.addProperty("channel_name", str(store.channel(str(post, "channelid")), "title"));
                    row.addProperty("image_url", store.url(str(post, "image_url")));
                    row.addProperty("type", "like");
                    row.addProperty("category", "post");
                    add(rows, dates, row, store, friend, str(like, "date"), "nslivedatetime");
                }
            }
            for (JsonObject sub : store.where("subscriptions", "userid", friendid)) {
                String id = str(sub, "id");
                JsonObject row;
                if (str(sub, "type").equals("charity") && store.charity(id) != null && !str(store.charity(id), "deleted").equals("1")) {
                    row = store.charityBrief(store.charity(id));
                } else if (str(sub, "type").equals("channel") && store.channel(id) != null) {
                    row = new JsonObject();
                    row.addProperty("channelid", id);
                    row.addProperty("title", str(store.channel(id), "title"));
                    row.addProperty("channel_name", str(store.channel(id), "title"));
                    row.addProperty("image_url", store.url(str(store.channel(id), "image")));
                } else if (str(sub, "type").equals("hashtag") && store.hashtag(id) != null) {
                    row = new JsonObject();
                    row.addProperty("Name", str(store.hashtag(id), "Name"));
                    row.addProperty("image_url", "");
                } else {
                    continue;
                }
                row.addProperty("id", id);
                row.addProperty("type", "subscribe");
                row.addProperty("category", str(sub, "type"));
                add(rows, dates, row, store, friend, str(sub, "date"), "nslivedatetime");
            }
        }
        JsonObject answer = reply("success", donations ? "Donations of friends" : "Activities of friends");
        answer.add("info", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** Puts row among rows, which stay newest first, with who did it and when (as the app shows it). */
    private static void add(List<JsonObject> rows, List<String> dates, JsonObject row, Store store, JsonObject friend,
                            String date, String dateKey) {
        row.add("userdetail", person(store, friend));
        row.addProperty(dateKey, Store.ago(date));
        int at = 0;
        while (at < dates.size() && dates.get(at).compareTo(date) >= 0) {
            at++;
        }
        rows.add(at, row);
        dates.add(at, date);
    }

    /**
     * userid, page_no: donors userid may know, i.e. does not follow yet, most linked by follows
     * (either way) to userid and the donors userid follows first.
     */
    static Object mayKnow(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        List<String> circle = new ArrayList<>();
        circle.add(userid);
        for (JsonObject follow : store.where("follows", "userid", userid)) {
            circle.add(str(follow, "friendid"));
        }
        List<JsonObject> donors = new ArrayList<>();
        Map<String, Integer> links = new HashMap<>();
        for (JsonObject donor : store.rows("donors")) {
            String id = str(donor, "userid");
            if (circle.contains(id)) {
                continue;
            }
            int n = 0;
            for (JsonObject follow : store.rows("follows")) {
                n += (str(follow, "userid").equals(id) && circle.contains(str(follow, "friendid")))
                        || (str(follow, "friendid").equals(id) && circle.contains(str(follow, "userid"))) ? 1 : 0;
            }
            links.put(id, n);
            donors.add(donor);
        }
        donors.sort(Comparator.comparing((JsonObject d) -> -links.get(str(d, "userid"))).thenComparing(d -> str(d, "fullname")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject donor : donors) {
            JsonObject row = person(store, donor);
            row.addProperty("user_follows", "0");
            rows.add(row);
        }
        JsonObject answer = reply("success", "People you may know");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** contact_arr[i]: phone numbers to text the invitation to; each is kept in the invites table. */
    static Object invite(Request req, Store store) {
        List<String> numbers = req.list("contact_arr");
        if (numbers.isEmpty()) {
            return reply("failed", "Please select at least one contact.");
        }
        for (String number : numbers) {
            JsonObject row = new JsonObject();
            row.addProperty("contact", number);
            row.addProperty("date", Store.now());
            store.insert("invites", row);
        }
        return reply("success", "Invitation sent to " + numbers.size() + (numbers.size() == 1 ? " contact." : " contacts."));
    }

    /** The keys every row of a donor shows. */
    private static JsonObject person(Store store, JsonObject donor) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"userid", "username", "fullname"}) {
            row.addProperty(key, str(donor, key));
        }
        row.addProperty("userimage", store.url(str(donor, "userimage")));
        return row;
    }

    private static int count(JsonObject donor) {
        try {
            return Integer.parseInt(str(donor, "search_count"));
        } catch (NumberFormatException none) {
            return 0;
        }
    }

    /** The text a donor's invitations carry, with their own link when known. */
    private static String invitation(Store store, JsonObject donor) {
        return "Join me on Givo and support the charities you care about: "
                + store.url(donor == null ? "invite" : str(donor, "invite_url"));
    }

    private static JsonObject follow(Store store, String userid, String friendid) {
        for (JsonObject row : store.where("follows", "userid", userid)) {
            if (str(row, "friendid").equals(friendid)) {
                return row;
            }
        }
        return null;
    }
}
