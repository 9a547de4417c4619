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

/**
 * Subscribing to charities, suggesting, listing and searching charities, the search filters'
 * lists, a charity's profile with its posts, a project, and a donor's subscriptions and favourite.
 */
final class CharityEndpoints {

    private CharityEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("set_charity_support", (req, store) -> support(req, store, true));
        routes.put("unset_charity_support", (req, store) -> support(req, store, false));
        routes.put("getNewSuggestedCharity", CharityEndpoints::suggested);
        routes.put("charityprofileInfoforDonor", CharityEndpoints::profile);
        routes.put("topSearchedCharity", (req, store) -> charities(req, store, false));
        routes.put("search_organization", (req, store) -> charities(req, store, true));
        routes.put("get_sector", (req, store) -> list(store, "sectors", "Sectors"));
        routes.put("get_scale", (req, store) -> list(store, "scales", "Scales"));
        routes.put("listCountries", CharityEndpoints::countries);
        routes.put("getcontinent", CharityEndpoints::continents);
        routes.put("getCountriesUnderContinent", CharityEndpoints::continentCountries);
        routes.put("getProjectDetailsUsingId", CharityEndpoints::project);
        routes.put("isFriendCharitySubscribed", CharityEndpoints::subscriptions);
        routes.put("addFavInSubscribedCharity", CharityEndpoints::favourite);
        routes.put("checkIfCharityIsDeleted", CharityEndpoints::checkDeleted);
    }

    /** A charity the donor may see: there, not deleted, not blocking them. */
    private static boolean visible(JsonObject charity, String userid) {
        return charity != null && !str(charity, "deleted").equals("1") && !ids(charity, "blocked_userids").contains(userid);
    }

    private static long count(JsonObject row, String key) {
        return Long.parseLong("0" + str(row, key));
    }

    /**
     * topSearchedCharity (userid, page_no): the charities, most searched first, status "success".
     * search_organization (userid, keyword, sector[i], scale[i], nature[i], countyid[i], page_no):
     * those whose name holds the keyword (any case) and that have one of the chosen sectors, one
     * of the scales, one of the natures, and one of the countries as headquarters or country of
     * operation; a list not sent doesn't filter. Status "true".
     */
    static Object charities(Request req, Store store, boolean search) {
        String userid = req.get("userid");
        String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject charity : store.rows("charities")) {
            List<String> places = ids(charity, "countries_of_operation");
            places.add(str(charity, "countryid"));
            if (visible(charity, userid) && (!search || str(charity, "charityname").toLowerCase(Locale.ROOT).contains(keyword)
                    && any(req.list("sector"), ids(charity, "sectors")) && any(req.list("scale"), ids(charity, "scales"))
                    && any(req.list("nature"), ids(charity, "natures")) && any(req.list("countyid"), places))) {
                found.add(charity);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject c) -> -count(c, "search_count")).thenComparing(c -> str(c, "charityname")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject charity : found) {
            JsonObject row = store.charityBrief(charity);
            row.addProperty("charityimage", store.url(str(charity, "charityimage")));
            rows.add(row);
        }
        JsonObject answer = reply(search ? "true" : "success", rows.isEmpty() ? "No charity found." : "Charities");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** True when nothing was chosen, or one of the chosen ids is among the charity's. */
    private static boolean any(List<String> chosen, List<String> held) {
        return chosen.isEmpty() || shared(chosen, held) > 0;
    }

    /** A lookup table's rows: {status "success", message, data[rows]}. */
    private static JsonObject list(Store store, String table, String message) {
        JsonArray data = new JsonArray();
        store.rows(table).forEach(row -> data.add(row.deepCopy()));
        JsonObject answer = reply("success", message);
        answer.add("data", data);
        return answer;
    }

    /** No fields: a bare array [{countryid, countryname}], by name. */
    static Object countries(Request req, Store store) {
        return countries(store.rows("countries"));
    }

    private static JsonArray countries(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "countryname")));
        JsonArray data = new JsonArray();
        for (JsonObject country : rows) {
            JsonObject row = new JsonObject();
            row.addProperty("countryid", str(country, "countryid"));
            row.addProperty("countryname", str(country, "countryname"));
            data.add(row);
        }
        return data;
    }

    /** No fields: data[{id, Name, image}]. */
    static Object continents(Request req, Store store) {
        JsonArray data = new JsonArray();
        for (JsonObject continent : store.rows("continents")) {
            JsonObject row = continent.deepCopy();
            row.addProperty("image", store.url(str(continent, "image")));
            data.add(row);
        }
        JsonObject answer = reply("success", "Continents");
        answer.add("data", data);
        return answer;
    }

    /** continent_id: data[{countryid, countryname}] of its countries, by name. */
    static Object continentCountries(Request req, Store store) {
        if (store.find("continents", "id", req.get("continent_id")) == null) {
            return reply("failed", "Unknown continent");
        }
        JsonArray data = countries(store.where("countries", "continent_id", req.get("continent_id")));
        JsonObject answer = reply("success", "Countries");
        answer.add("data", data);
        return answer;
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
        JsonObject info = store.charityBrief(charity);
        info.addProperty("charitydesc", str(charity, "charitydesc"));
        info.addProperty("charityimage", store.url(str(charity, "charityimage")));
        info.addProperty("share_url", store.url(str(charity, "share_url")));
        amounts(store, charity, donor, info);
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
            projects.add(projectRow(store, project, info));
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

    /** The charity's two fixed donation amounts as "<donor's currency code> <amount>", and that currency's id. */
    private static void amounts(Store store, JsonObject charity, JsonObject donor, JsonObject info) {
        JsonObject currency = store.currency(str(donor, "currencyid"));
        for (String key : new String[]{"fixed_amt1", "fixed_amt2"}) {
            String amount = str(charity, key);
            info.addProperty(key, str(currency, "currency_code") + " " + (amount.isEmpty() ? "0.00" : amount));
        }
        info.addProperty("donor_currencyid", str(donor, "currencyid"));
    }

    /** A project with its currency, its images' URLs and its charity's name, logo and colour (from brief). */
    private static JsonObject projectRow(Store store, JsonObject project, JsonObject brief) {
        JsonObject row = project.deepCopy();
        row.add("currency", Store.copy(store.currency(str(project, "currencyid"))));
        row.addProperty("raised_amt_in_string", String.format(Locale.US, "%,.2f", Double.parseDouble("0" + str(project, "raised_amt"))));
        for (String key : new String[]{"projimage", "projbuttonimage", "share_url"}) {
            row.addProperty(key, store.url(str(project, key)));
        }
        for (String key : new String[]{"charityname", "charitylogo", "color"}) {
            row.add(key, brief.get(key));
        }
        return row;
    }

    /**
     * userid, projid: info[{charityid, charityname, charitylogo, color, fixed_amt1, fixed_amt2,
     * donor_currencyid}], data[the project], charityPayment{the charity's first payment detail, or
     * nothing}.
     */
    static Object project(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        JsonObject project = store.project(req.get("projid"));
        JsonObject charity = project == null ? null : store.charity(str(project, "charityid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if (!visible(charity, req.get("userid"))) {
            return reply("failed", "This project is not available.");
        }
        JsonObject info = store.charityBrief(charity);
        amounts(store, charity, donor, info);
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonArray data = new JsonArray();
        data.add(projectRow(store, project, info));
        JsonArray payments = charity.has("charityPayment") ? charity.getAsJsonArray("charityPayment") : new JsonArray();
        JsonObject answer = reply("success", "Project details");
        answer.add("info", infos);
        answer.add("data", data);
        answer.add("charityPayment", payments.isEmpty() ? new JsonObject() : payments.get(0).deepCopy());
        return answer;
    }

    /**
     * userid (who looks), friendid (whose): data{charitydetail[], hashtagdetail[], channeldetail[]},
     * what friendid subscribes to, each with is_sub "Yes"/"No" for userid.
     */
    static Object subscriptions(Request req, Store store) {
        String userid = req.get("userid");
        String friendid = req.get("friendid");
        if (store.donor(userid) == null || store.donor(friendid) == null) {
            return reply("failed", "Unknown user");
        }
        JsonObject data = new JsonObject();
        for (String key : new String[]{"charitydetail", "hashtagdetail", "channeldetail"}) {
            data.add(key, new JsonArray());
        }
        for (JsonObject sub : store.where("subscriptions", "userid", friendid)) {
            String type = str(sub, "type");
            String id = str(sub, "id");
            JsonObject row = new JsonObject();
            if (type.equals("charity") && visible(store.charity(id), userid)) {
                row = store.charityBrief(store.charity(id));
            } else if (type.equals("hashtag") && store.hashtag(id) != null) {
                row.addProperty("id", id);
                row.addProperty("Name", str(store.hashtag(id), "Name"));
            } else if (type.equals("channel") && store.channel(id) != null) {
                row.addProperty("id", id);
                row.addProperty("title", str(store.channel(id), "title"));
                row.addProperty("image_url", store.url(str(store.channel(id), "image")));
            } else {
                continue;
            }
            row.addProperty("is_sub", store.subscription(userid, type, id) != null ? "Yes" : "No");
            data.getAsJsonArray(type + "detail").add(row);
        }
        JsonObject answer = reply("success", "Subscriptions");
        answer.add("data", data);
        return answer;
    }

    /**
     * userid, set_as "1" and charityid: makes a charity the donor subscribes to their favourite
     * ("currently supporting"); set_as "0": the donor has none.
     */
    static Object favourite(Request req, Store store) {
        JsonObject donor = store.donor(req.get("userid"));
        if (donor == null) {
            return reply("failed", "Unknown user");
        }
        if ("0".equals(req.get("set_as"))) {
            donor.addProperty("fav_charityid", "");
            return reply("success", "You no longer have a currently supported charity.");
        }
        JsonObject charity = store.charity(req.get("charityid"));
        if (!visible(charity, req.get("userid"))) {
            return reply("failed", "This charity is not available.");
        }
        if (store.subscription(req.get("userid"), "charity", str(charity, "charityid")) == null) {
            return reply("failed", "Subscribe to " + str(charity, "charityname") + " first.");
        }
        donor.addProperty("fav_charityid", str(charity, "charityid"));
        return reply("success", "You are now supporting " + str(charity, "charityname") + ".");
    }

    /** charityid: "success" while the charity is there and not deleted. */
    static Object checkDeleted(Request req, Store store) {
        JsonObject charity = store.charity(req.get("charityid"));
        return charity != null && !str(charity, "deleted").equals("1")
                ? reply("success", "The charity is available.") : reply("failed", "This charity has been deleted.");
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
