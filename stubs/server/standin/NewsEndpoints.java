// Stand-in for the app's backend (a test helper, not the real server): the news endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Store.reply;
import static standin.Store.str;

/**
 * The news feed and its posts: a donor's feed, a post, a hashtag's, a channel's and a project's
 * posts, liking, reposting, sharing and reporting posts, subscribing to channels and hashtags,
 * the channel and trending hashtag lists and the news search.
 */
final class NewsEndpoints {

    private NewsEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("getNewsFeedForDonor", NewsEndpoints::feed);
        routes.put("getPostsInProjectForDonor", NewsEndpoints::projectPosts);
        routes.put("getPostDetailsUsingId", NewsEndpoints::post);
        routes.put("newsfeedUsingHashtag", NewsEndpoints::hashtagPosts);
        routes.put("channelPostUsingChannelId", NewsEndpoints::channelPosts);
        routes.put("likenews", NewsEndpoints::like);
        routes.put("newspost", NewsEndpoints::repost);
        routes.put("shareContent", NewsEndpoints::share);
        routes.put("report_post", NewsEndpoints::report);
        routes.put("subscribePostInChannelOrHashtagPost", (req, store) -> subscribe(req, store, true));
        routes.put("unsubscribePostInChannelOrHashtagPost", (req, store) -> subscribe(req, store, false));
        routes.put("getchannels", NewsEndpoints::channels);
        routes.put("search_news", NewsEndpoints::search);
    }

    /**
     * userid, page_no: the posts of the charities, channels (their own and those they feature) and
     * hashtags the donor subscribes to, the posts reposted by donors they follow (reposted_by: the
     * latest of them, total_news: how many others) and the projects of their charities (type
     * "project"), newest first, 10 a page.
     */
    static Object feed(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        List<String> following = new ArrayList<>();
        for (JsonObject follow : store.where("follows", "userid", userid)) {
            following.add(str(follow, "friendid"));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : store.rows("posts")) {
            List<JsonObject> reposts = new ArrayList<>();
            for (JsonObject repost : store.where("reposts", "nsid", str(post, "nsid"))) {
                if (following.contains(str(repost, "userid"))) {
                    reposts.add(repost);
                }
            }
            if (!available(store, post) || (!subscribed(store, userid, post) && reposts.isEmpty())) {
                continue;
            }
            reposts.sort(Comparator.comparing((JsonObject r) -> str(r, "date")).reversed());
            JsonObject row = storyRow(store, post, userid);
            row.addProperty("reposted_by", reposts.isEmpty() ? "" : str(store.donor(str(reposts.get(0), "userid")), "fullname"));
            row.addProperty("total_news", Math.max(0, reposts.size() - 1));
            String date = str(post, "nslivedatetime");
            row.addProperty("sort", reposts.isEmpty() || date.compareTo(str(reposts.get(0), "date")) > 0 ? date : str(reposts.get(0), "date"));
            rows.add(row);
        }
        for (JsonObject project : store.rows("projects")) {
            JsonObject charity = store.charity(str(project, "charityid"));
            if (store.subscription(userid, "charity", str(project, "charityid")) == null || str(charity, "deleted").equals("1")) {
                continue;
            }
            JsonObject row = store.charityBrief(charity);
            row.addProperty("type", "project");
            for (String key : new String[]{"projid", "projtitle", "projcontent"}) {
                row.addProperty(key, str(project, key));
            }
            row.addProperty("projimage", store.url(str(project, "projimage")));
            row.addProperty("nslivedatetime", Store.ago(str(project, "created")));
            row.addProperty("sort", str(project, "created"));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "sort")).reversed());
        rows.forEach(r -> r.remove("sort"));
        JsonObject answer = reply("success", rows.isEmpty() ? "Your feed is empty" : "News feed");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** projid, userid, page_no: the project's posts, newest first, 10 a page. */
    static Object projectPosts(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject project = store.project(req.get("projid"));
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        if (project == null) {
            return reply("failed", "This project is not available.");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject post : newestFirst(store.where("posts", "projid", str(project, "projid")))) {
            rows.add(storyRow(store, post, userid));
        }
        JsonObject answer = reply("success", "Project posts");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /** userid, nsid: data{the post}. */
    static Object post(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject post = store.post(req.get("nsid"));
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        if (post == null || !available(store, post)) {
            return reply("failed", "This post is no longer available.");
        }
        JsonObject answer = reply("success", "Post details");
        answer.add("data", storyRow(store, post, userid));
        return answer;
    }

    /** userid, tag_id: hastagInfo{id, hashtag, is_sub}, data[the posts that carry the hashtag, newest first]. */
    static Object hashtagPosts(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject hashtag = store.hashtag(req.get("tag_id"));
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        if (hashtag == null) {
            return reply("failed", "This hashtag is not available.");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject post : newestFirst(store.rows("posts"))) {
            if (available(store, post) && tags(store, post).contains(str(hashtag, "id"))) {
                rows.add(storyRow(store, post, userid));
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", str(hashtag, "id"));
        info.addProperty("hashtag", str(hashtag, "Name"));
        info.addProperty("is_sub", store.subscription(userid, "hashtag", str(hashtag, "id")) != null ? "Yes" : "No");
        JsonObject answer = reply("success", "Hashtag posts");
        answer.add("hastagInfo", info);
        answer.add("data", rows);
        return answer;
    }

    /**
     * userid, channelid, key ("original" or "via"; the same posts either way): channelInfo{id,
     * channel_name, image, is_sub} (also on failure), data[the channel's own and featured posts,
     * newest first].
     */
    static Object channelPosts(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject channel = store.channel(req.get("channelid"));
        JsonObject info = new JsonObject();
        info.addProperty("id", str(channel, "id"));
        info.addProperty("channel_name", str(channel, "title"));
        info.addProperty("image", channel == null ? "" : store.url(str(channel, "image")));
        info.addProperty("is_sub", store.subscription(userid, "channel", str(channel, "id")) != null ? "Yes" : "No");
        JsonObject answer = store.donor(userid) == null ? reply("failed", "Unknown user")
                : channel == null ? reply("failed", "This channel is not available.") : reply("success", "Channel posts");
        answer.add("channelInfo", info);
        JsonArray rows = new JsonArray();
        for (JsonObject post : channel == null ? new ArrayList<JsonObject>() : newestFirst(store.rows("posts"))) {
            if (available(store, post) && (str(post, "channelid").equals(str(channel, "id")) || str(post, "featured_channelid").equals(str(channel, "id")))) {
                rows.add(storyRow(store, post, userid));
            }
        }
        answer.add("data", rows);
        return answer;
    }

    /** userid, nsid, likestatus "1" (like) or "0" (unlike): status "true"/"false", is_liked, total_likes. */
    static Object like(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject post = store.post(req.get("nsid"));
        boolean on = "1".equals(req.get("likestatus"));
        JsonObject row = post == null ? null : mine(store, "likes", userid, str(post, "nsid"));
        JsonObject answer;
        if (store.donor(userid) == null) {
            answer = reply("false", "Unknown user");
        } else if (post == null) {
            answer = reply("false", "This post is no longer available.");
        } else if (on && row == null) {
            store.insert("likes", action(userid, str(post, "nsid")));
            answer = reply("true", "You like this post.");
        } else if (!on && row != null) {
            store.delete("likes", row);
            answer = reply("true", "You no longer like this post.");
        } else {
            answer = reply("false", on ? "You already like this post." : "You don't like this post yet.");
        }
        String nsid = str(post, "nsid");
        answer.addProperty("is_liked", mine(store, "likes", userid, nsid) != null ? "Yes" : "No");
        answer.addProperty("total_likes", String.valueOf(post == null ? 0 : store.where("likes", "nsid", nsid).size()));
        return answer;
    }

    /** userid, nsid, flag "0" (repost to the donor's followers) or "1" (remove the repost): is_reposted. */
    static Object repost(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject post = store.post(req.get("nsid"));
        boolean on = "0".equals(req.get("flag"));
        JsonObject row = post == null ? null : mine(store, "reposts", userid, str(post, "nsid"));
        JsonObject answer;
        if (store.donor(userid) == null) {
            answer = reply("failed", "Unknown user");
        } else if (post == null) {
            answer = reply("failed", "This post is no longer available.");
        } else if (on && row == null) {
            store.insert("reposts", action(userid, str(post, "nsid")));
            answer = reply("success", "The post was reposted to your followers.");
        } else if (!on && row != null) {
            store.delete("reposts", row);
            answer = reply("success", "Your repost was removed.");
        } else {
            answer = reply("failed", on ? "You have already reposted this post." : "You haven't reposted this post.");
        }
        answer.addProperty("is_reposted", mine(store, "reposts", userid, str(post, "nsid")) != null ? "Yes" : "No");
        return answer;
    }

    /** userid, id, type ("post"), sharedBy ("user"): records the share. */
    static Object share(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        if (!"post".equals(req.get("type")) || store.post(req.get("id")) == null) {
            return reply("failed", "This post is no longer available.");
        }
        JsonObject row = new JsonObject();
        row.addProperty("userid", userid);
        row.addProperty("id", req.get("id"));
        row.addProperty("type", req.get("type"));
        row.addProperty("sharedBy", req.get("sharedBy"));
        row.addProperty("date", Store.now());
        store.insert("shares", row);
        return reply("success", "Shared");
    }

    /** userid, nsid: records the donor's report of the post, once. */
    static Object report(Request req, Store store) {
        String userid = req.get("userid");
        JsonObject post = store.post(req.get("nsid"));
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        if (post == null) {
            return reply("failed", "This post is no longer available.");
        }
        if (mine(store, "reports", userid, str(post, "nsid")) != null) {
            return reply("failed", "You have already reported this post.");
        }
        store.insert("reports", action(userid, str(post, "nsid")));
        return reply("success", "Thank you. The post has been reported.");
    }

    /** userid, id, type "channel" or "hashtag": subscribes (on) or unsubscribes the donor; is_sub after. */
    static Object subscribe(Request req, Store store, boolean on) {
        String userid = req.get("userid");
        String type = req.get("type");
        JsonObject target = "channel".equals(type) ? store.channel(req.get("id")) : "hashtag".equals(type) ? store.hashtag(req.get("id")) : null;
        String name = str(target, "channel".equals(type) ? "title" : "Name");
        JsonObject row = target == null ? null : store.subscription(userid, type, str(target, "id"));
        JsonObject answer;
        if (store.donor(userid) == null) {
            answer = reply("failed", "Unknown user");
        } else if (target == null) {
            answer = reply("failed", "This " + ("channel".equals(type) ? "channel" : "hashtag") + " is not available.");
        } else if (on && row == null) {
            row = new JsonObject();
            row.addProperty("userid", userid);
            row.addProperty("type", type);
            row.addProperty("id", str(target, "id"));
            row.addProperty("date", Store.now());
            store.insert("subscriptions", row);
            answer = reply("success", "You are now subscribed to " + name + ".");
        } else if (!on && row != null) {
            store.delete("subscriptions", row);
            answer = reply("success", "You have unsubscribed from " + name + ".");
        } else {
            answer = reply("failed", on ? "You are already subscribed to " + name + "." : "You are not subscribed to " + name + ".");
        }
        answer.addProperty("is_sub", target != null && store.subscription(userid, type, str(target, "id")) != null ? "Yes" : "No");
        return answer;
    }

    /**
     * userid: data_channel[every channel: id, Name, image_url, image, is_sub], data_hashtag[the hashtags,
     * most used in posts first: id, Name, is_sub].
     */
    static Object channels(Request req, Store store) {
        String userid = req.get("userid");
        if (store.donor(userid) == null) {
            return reply("failed", "Unknown user");
        }
        JsonArray channels = new JsonArray();
        for (JsonObject channel : store.rows("channels")) {
            JsonObject row = new JsonObject();
            row.addProperty("id", str(channel, "id"));
            row.addProperty("Name", str(channel, "title"));
            row.addProperty("image_url", store.url(str(channel, "image")));
            row.addProperty("image", store.url(str(channel, "image")));
            row.addProperty("is_sub", store.subscription(userid, "channel", str(channel, "id")) != null ? "Yes" : "No");
            channels.add(row);
        }
        List<JsonObject> hashtags = new ArrayList<>();
        for (JsonObject hashtag : store.rows("hashtags")) {
            int uses = 0;
            for (JsonObject post : store.rows("posts")) {
                uses += available(store, post) && tags(store, post).contains(str(hashtag, "id")) ? 1 : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", str(hashtag, "id"));
            row.addProperty("Name", str(hashtag, "Name"));
            row.addProperty("is_sub", store.subscription(userid, "hashtag", str(hashtag, "id")) != null ? "Yes" : "No");
            row.addProperty("uses", uses);
            hashtags.add(row);
        }
        hashtags.sort(Comparator.comparingInt((JsonObject r) -> -r.get("uses").getAsInt()));
        JsonArray trending = new JsonArray();
        for (JsonObject row : hashtags) {
            row.remove("uses");
            trending.add(row);
        }
        JsonObject answer = reply("success", "Channels and hashtags");
        answer.add("data_channel", channels);
        answer.add("data_hashtag", trending);
        return answer;
    }

    /**
     * keyword, page_no: the channels (type "channel", image_url) and hashtags (type "hashtag")
     * whose name holds the keyword, as {id, title, type}; "failed" when none does.
     */
    static Object search(Request req, Store store) {
        String keyword = req.get("keyword") == null ? "" : req.get("keyword").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject channel : store.rows("channels")) {
            if (str(channel, "title").toLowerCase(Locale.ROOT).contains(keyword)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(channel, "id"));
                row.addProperty("title", str(channel, "title"));
                row.addProperty("type", "channel");
                row.addProperty("image_url", store.url(str(channel, "image")));
                rows.add(row);
            }
        }
        for (JsonObject hashtag : store.rows("hashtags")) {
            if (str(hashtag, "Name").toLowerCase(Locale.ROOT).contains(keyword)) {
                JsonObject row = new JsonObject();
                row.addProperty("id", str(hashtag, "id"));
                row.addProperty("title", str(hashtag, "Name"));
                row.addProperty("type", "hashtag");
                rows.add(row);
            }
        }
        JsonObject answer = rows.isEmpty() ? reply("failed", "No channels or hashtags found.") : reply("success", "Search results");
        answer.add("data", Store.page(rows, req.get("page_no")));
        return answer;
    }

    /**
     * A post as the post screens show it (CharityEndpoints.postRow) with type "post", Name (who
     * posted it) and, for a post a channel features, featuredArr{latest_channel_name,
     * latest_channel_image, latest_featured_id}.
     */
    static JsonObject storyRow(Store store, JsonObject post, String userid) {
        JsonObject row = CharityEndpoints.postRow(store, post, userid);
        row.addProperty("type", "post");
        row.addProperty("Name", str(row, "charityname").isEmpty() ? str(row, "channel_name") : str(row, "charityname"));
        JsonObject featured = store.channel(str(post, "featured_channelid"));
        if (featured != null) {
            JsonObject via = new JsonObject();
            via.addProperty("latest_channel_name", str(featured, "title"));
            via.addProperty("latest_channel_image", store.url(str(featured, "image")));
            via.addProperty("latest_featured_id", str(featured, "id"));
            row.add("featuredArr", via);
        }
        return row;
    }

    /** Whether the donor subscribes to the post's charity, its channel, the channel featuring it or one of its hashtags. */
    private static boolean subscribed(Store store, String userid, JsonObject post) {
        if (store.subscription(userid, "charity", str(post, "nscharityid")) != null
                || store.subscription(userid, "channel", str(post, "channelid")) != null
                || store.subscription(userid, "channel", str(post, "featured_channelid")) != null) {
            return true;
        }
        for (String tag : tags(store, post)) {
            if (store.subscription(userid, "hashtag", tag) != null) {
                return true;
            }
        }
        return false;
    }

    /** A post is shown unless its charity has been deleted. */
    private static boolean available(Store store, JsonObject post) {
        return !str(store.charity(str(post, "nscharityid")), "deleted").equals("1");
    }

    /** The ids of the hashtags a post's text carries. */
    private static List<String> tags(Store store, JsonObject post) {
        List<String> ids = new ArrayList<>();
        String content = str(post, "nscontent").toLowerCase(Locale.ROOT);
        for (JsonObject tag : store.rows("hashtags")) {
            if (content.contains(str(tag, "Name").toLowerCase(Locale.ROOT))) {
                ids.add(str(tag, "id"));
            }
        }
        return ids;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> posts) {
        List<JsonObject> sorted = new ArrayList<>(posts);
        sorted.sort(Comparator.comparing((JsonObject p) -> str(p, "nslivedatetime")).reversed());
        return sorted;
    }

    /** The donor's row about the post in likes, reposts or reports, or null. */
    private static JsonObject mine(Store store, String table, String userid, String nsid) {
        for (JsonObject row : store.where(table, "nsid", nsid)) {
            if (str(row, "userid").equals(userid)) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject action(String userid, String nsid) {
        JsonObject row = new JsonObject();
        row.addProperty("userid", userid);
        row.addProperty("nsid", nsid);
        row.addProperty("date", Store.now());
        return row;
    }
}
