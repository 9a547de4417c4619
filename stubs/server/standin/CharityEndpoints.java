// Stand-in for the app's backend (a test helper, not the real server): the charity endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Store.ids;
import static standin.Store.reply;
import static standin.Store.str;

/** Subscribing to charities, suggesting charities and a charity's profile with its posts. */
final class CharityEndpoints {

    private CharityEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("set_charity_support", (req, store) -> support(req, store, true));
        routes.put("unset_charity_support", (req, store) -> support(req, store, false));
        routes.put("getNewSuggestedCharity", CharityEndpoints::suggested);
        routes.put("charityprofileInfoforDonor", CharityEndpoints::profile);
    }

    /** userid, charityid: subscribes (on) or unsubscribes the donor; answers subscribed "1"/"0". */
    static Object support(Request req, Store store, boolean on) {
        String userid = req.get("userid");
        JsonObject donor = store.donor(userid);
        JsonObject charity = store.charity(req.get("charityid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (charity == null || str(charity, "deleted").equals("1")) {
            return reply("failed", "This charity is not available.");
        }
        String name = str(charity, "charityname");
        JsonObject row = store.subscription(userid, "charity", str(charity, "charityid"));
        JsonObject answer;
        if (on && row == null) {
            row = new JsonObject();
            row.addProperty("userid", userid);
            row.addProperty("type", "charity");
            row.addProperty("id", str(charity, "charityid"));
            row.addProperty("date", Store.now());
            store.insert("subscriptions", row);
            answer = reply("success", "You are now subscribed to " + name + ".");
        } else if (!on && row != null) {
            store.delete("subscriptions", row);
            if (str(donor, "fav_charityid").equals(str(charity, "charityid"))) {
                donor.addProperty("fav_charityid", "");
            }
            answer = reply("success", "You have unsubscribed from " + name + ".");
        } else {
            answer = reply("failed", on ? "You are already subscribed to " + name + "." : "You are not subscribed to " + name + ".");
        }
        answer.addProperty("subscribed", store.subscription(userid, "charity", str(charity, "charityid")) != null ? "1" : "0");
        return answer;
    }

    /**
     * userid, page_no: charities the donor doesn't support yet, best match first (its interests'
     * sectors, natures and scales shared with the charity), then by supporters and searches.
     */
    static Object suggested(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject donor = store.donor(userid);
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        List<String> sectors = new ArrayList<>();
        for (String interest : ids(donor, "interests")) {
            sectors.add(str(store.find("interests", "channelid", interest), "sectorid"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject charity : store.rows("charities")) {
            String id = str(charity, "charityid");
            if (str(charity, "deleted").equals("1") || ids(charity, "blocked_userids").contains(userid)
                    || store.subscription(userid, "charity", id) != null) {
                continue;
            }
            int match = shared(sectors, ids(charity, "sectors")) + shared(ids(donor, "natures"), ids(charity, "natures"))
                    + shared(ids(donor, "scales"), ids(charity, "scales"));
            JsonObject row = store.charityBrief(charity);
            row.addProperty("charitydesc", str(charity, "charitydesc"));
            row.addProperty("is_sub", "No");
            row.addProperty("match", match);
            row.addProperty("supporters", supporters(store, id));
            row.addProperty("search_count", str(charity, "search_count"));
            rows.add(row);
        }
        rows.sort(Comparator.<JsonObject>comparingInt(r -> -r.get("match").getAsInt())
                .thenComparingInt(r -> -r.get("supporters").getAsInt())
                .thenComparingLong(r -> -Long.parseLong("0" + str(r, "search_count"))));
        rows.forEach(r -> { r.remove("match"); r.remove("supporters"); r.remove("search_count"); });
        JsonObject answer = reply("true", rows.isEmpty() ? "No suggestions" : "Suggested charities");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    private static int shared(List<String> a, List<String> b) {
        int n = 0;
        for (String id : a) {
            n += !id.isEmpty() && b.contains(id) ? 1 : 0;
        }
        return n;
    }

    private static int supporters(Store store, String charityid) {
        int n = 0;
        for (JsonObject row : store.where("subscriptions", "id", charityid)) {
            n += str(row, "type").equals("charity") ? 1 : 0;
        }
        return n;
    }

    /**
     * userid, charityid, page_no (optional): data{info[1], charityPayment[], projects[],
     * charityPost[] (the charity's posts, 10 a page, newest first)}.
     */
    static Object profile(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject donor = store.donor(userid);
        JsonObject charity = store.charity(req.get("charityid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (charity == null || str(charity, "deleted").equals("1")) {
            return reply("failed", "This charity is not available.");
        }
        String charityid = str(charity, "charityid");
        JsonObject currency = store.currency(str(donor, "currencyid"));
        JsonObject info = store.charityBrief(charity);
        info.addProperty("charitydesc", str(charity, "charitydesc"));
        info.addProperty("charityimage", store.url(str(charity, "charityimage")));
        info.addProperty("share_url", store.url(str(charity, "share_url")));
        for (String key : new String[]{"fixed_amt1", "fixed_amt2"}) {
            String amount = str(charity, key);
            info.addProperty(key, str(currency, "currency_code") + " " + (amount.isEmpty() ? "0.00" : amount));
        }
        info.addProperty("donor_currencyid", str(donor, "currencyid"));
        info.addProperty("issubscribe", store.subscription(userid, "charity", charityid) != null ? "Yes" : "No");
        info.addProperty("charitypercentage_of_Donations_going_to_Projects", str(charity, "charitypercentage_of_Donations_going_to_Projects"));
        info.add("charityheadquarters", Store.copy(store.country(str(charity, "countryid"))));
        info.add("charityscale", named(store, charity, "scales", "scaleid"));
        info.add("charitysector", named(store, charity, "sectors", "sectorid"));
        info.add("charitynature", named(store, charity, "natures", "natureid"));
        info.add("charityCountriesofOperation", named(store, charity, "countries_of_operation", "countryid"));
        JsonArray infos = new JsonArray();
        infos.add(info);

        List<JsonObject> projects = new ArrayList<>();
        for (JsonObject project : store.where("projects", "charityid", charityid)) {
            JsonObject row = project.deepCopy();
            row.add("currency", Store.copy(store.currency(str(project, "currencyid"))));
            row.addProperty("raised_amt_in_string", String.format(Locale.US, "%,.2f", Double.parseDouble("0" + str(project, "raised_amt"))));
            for (String key : new String[]{"projimage", "projbuttonimage", "share_url"}) {
                row.addProperty(key, store.url(str(project, key)));
            }
            for (String key : new String[]{"charityname", "charitylogo", "color"}) {
                row.add(key, info.get(key));
            }
            projects.add(row);
        }
        projects.sort(Comparator.comparing((JsonObject p) -> str(p, "created")).reversed());

        List<JsonObject> posts = store.where("posts", "nscharityid", charityid);
        posts.sort(Comparator.comparing((JsonObject p) -> str(p, "nslivedatetime")).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : posts) {
            rows.add(postRow(store, post, userid));
        }

        JsonObject data = new JsonObject();
        data.add("info", infos);
        data.add("charityPayment", charity.has("charityPayment") ? charity.get("charityPayment").deepCopy() : new JsonArray());
        JsonArray projectArray = new JsonArray();
        projects.forEach(projectArray::add);
        data.add("projects", projectArray);
        data.add("charityPost", Store.page(rows, req.get("page_no")));
        JsonObject answer = reply("success", "Charity profile");
        answer.add("data", data);
        return answer;
    }

    /** The rows of a lookup table named by the charity's id list key, e.g. scales → [{scaleid, scalename}]. */
    private static JsonArray named(Store store, JsonObject charity, String key, String idKey) {
        String table = key.equals("countries_of_operation") ? "countries" : key;
        JsonArray rows = new JsonArray();
        for (String id : ids(charity, key)) {
            JsonObject row = store.find(table, idKey, id);
            if (row != null) {
                rows.add(row.deepCopy());
            }
        }
        return rows;
    }

    /**
     * A post as the post lists show it: its own keys, the charity's or channel's name and images,
     * like and repost counts, the donor's is_liked / is_reposted ("Yes"/"No"), its hashtags.
     */
    static JsonObject postRow(Store store, JsonObject post, String userid) {
        JsonObject row = post.deepCopy();
        String nsid = str(post, "nsid");
        row.addProperty("image_url", store.url(str(post, "image_url")));
        row.addProperty("share_url", store.url(str(post, "share_url")));
        row.addProperty("nslivedatetime", Store.ago(str(post, "nslivedatetime")));
        JsonObject brief = store.charityBrief(store.charity(str(post, "nscharityid")));
        for (String key : new String[]{"charityname", "charitylogo", "color"}) {
            row.add(key, brief.get(key));
        }
        JsonObject channel = store.channel(str(post, "channelid"));
        row.addProperty("channel_name", str(channel, "title"));
        row.addProperty("image", channel == null ? "" : store.url(str(channel, "image")));
        int likes = store.where("likes", "nsid", nsid).size();
        int reposts = store.where("reposts", "nsid", nsid).size();
        row.addProperty("total_likes", String.valueOf(likes));
        row.addProperty("total_reposts", String.valueOf(reposts));
        row.addProperty("is_liked", mine(store.where("likes", "nsid", nsid), userid) ? "Yes" : "No");
        row.addProperty("is_reposted", mine(store.where("reposts", "nsid", nsid), userid) ? "Yes" : "No");
        JsonArray hashtags = new JsonArray();
        String content = str(post, "nscontent").toLowerCase(Locale.ROOT);
        for (JsonObject tag : store.rows("hashtags")) {
            if (content.contains(str(tag, "Name").toLowerCase(Locale.ROOT))) {
                JsonObject info = new JsonObject();
                info.addProperty("Name", str(tag, "Name"));
                info.addProperty("id", str(tag, "id"));
                hashtags.add(info);
            }
        }
        row.add("hashtagInfo", hashtags);
        return row;
    }

    private static boolean mine(List<JsonObject> rows, String userid) {
        for (JsonObject row : rows) {
            if (str(row, "userid").equals(userid)) {
                return true;
            }
        }
        return false;
    }
}
