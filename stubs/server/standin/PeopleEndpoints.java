// Stand-in for the app's backend (a test helper, not the real server): the people endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.Store.ids;
import static standin.Store.reply;
import static standin.Store.str;

/** A donor's profile as they or another donor sees it, and following donors. */
final class PeopleEndpoints {

    private PeopleEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("myprofile", PeopleEndpoints::profile);
        routes.put("follow_friend_in_donor", (req, store) -> follow(req, store, true));
        routes.put("unfollow_friend_in_donor", (req, store) -> follow(req, store, false));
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
        info.addProperty("invitation_msg", "Join me on Givo and support the charities you care about: " + store.url(str(owner, "invite_url")));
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

    private static JsonObject follow(Store store, String userid, String friendid) {
        for (JsonObject row : store.where("follows", "userid", userid)) {
            if (str(row, "friendid").equals(friendid)) {
                return row;
            }
        }
        return null;
    }
}
