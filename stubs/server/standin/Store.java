// Stand-in for the app's backend (a test helper, not the real server): its in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state the stand-in answers from: seed.json loaded with Gson, one JsonArray of JsonObject
 * rows per table ("donors", "charities", "posts", "follows", "sessions", ...). Endpoints read and
 * change the rows; every request gets the store's lock, so they need no locking of their own.
 */
public final class Store {

    public static final int PAGE_SIZE = 10;
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private final JsonObject data;
    private final String base;
    private final Map<String, byte[]> uploads = new HashMap<>();

    Store(JsonObject data, String base) {
        this.data = data;
        this.base = base;
    }

    static Store load(String base) {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("standin/seed.json is not on the classpath");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return new Store(JsonParser.parseReader(reader).getAsJsonObject(), base);
            }
        } catch (IOException e) {
            throw new IllegalStateException("standin/seed.json can't be read", e);
        }
    }

    /** The whole state, one member per table. */
    public JsonObject data() {
        return data;
    }

    /** The rows of a table; a table that isn't there yet is created empty. */
    public JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /** The rows of a table as objects, in order. */
    public List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            rows.add(row.getAsJsonObject());
        }
        return rows;
    }

    /** The rows whose key holds value (compared as text). */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : rows(table)) {
            if (str(row, key).equals(value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row whose key holds value, or null. */
    public JsonObject find(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public boolean delete(String table, JsonObject row) {
        return table(table).remove(row);
    }

    /** One more than the highest number held under key in the table, as text. */
    public String nextId(String table, String key) {
        long max = 0;
        for (JsonObject row : rows(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(row, key)));
            } catch (NumberFormatException notNumeric) {
                // ids like "TXN-1001" don't count
            }
        }
        return String.valueOf(max + 1);
    }

    public JsonObject donor(String userid) {
        return find("donors", "userid", userid);
    }

    public JsonObject donorByUsername(String username) {
        return findIgnoreCase("donors", "username", username);
    }

    public JsonObject donorByEmail(String email) {
        return findIgnoreCase("donors", "email", email);
    }

    public JsonObject charity(String charityid) {
        return find("charities", "charityid", charityid);
    }

    public JsonObject project(String projid) {
        return find("projects", "projid", projid);
    }

    public JsonObject post(String nsid) {
        return find("posts", "nsid", nsid);
    }

    public JsonObject channel(String id) {
        return find("channels", "id", id);
    }

    public JsonObject hashtag(String id) {
        return find("hashtags", "id", id);
    }

    public JsonObject currency(String id) {
        return find("currencies", "id", id);
    }

    public JsonObject country(String countryid) {
        return find("countries", "countryid", countryid);
    }

    /** The donor's subscription row of that type ("charity", "channel", "hashtag") and id, or null. */
    public JsonObject subscription(String userid, String type, String id) {
        for (JsonObject row : where("subscriptions", "userid", userid)) {
            if (str(row, "type").equals(type) && str(row, "id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The keys every charity row of the app shows: charityid, charityname, charitylogo, color. */
    public JsonObject charityBrief(JsonObject charity) {
        JsonObject brief = new JsonObject();
        brief.addProperty("charityid", str(charity, "charityid"));
        brief.addProperty("charityname", str(charity, "charityname"));
        brief.addProperty("charitylogo", url(str(charity, "charitylogo")));
        brief.addProperty("color", str(charity, "color"));
        return brief;
    }

    /** A copy of a row to put into an answer; an empty object for a row that isn't there. */
    public static JsonObject copy(JsonObject row) {
        return row == null ? new JsonObject() : row.deepCopy();
    }

    private JsonObject findIgnoreCase(String table, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : rows(table)) {
            if (str(row, key).equalsIgnoreCase(value.trim())) {
                return row;
            }
        }
        return null;
    }

    /** The absolute URL of a seed path such as "img/charity1.png"; "" and absolute URLs stay as they are. */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + path;
    }

    /** Keeps uploaded bytes; GET /img/&lt;name&gt; then serves them. Returns the seed-style path "img/&lt;name&gt;". */
    public String saveUpload(String name, byte[] bytes) {
        uploads.put(name, bytes);
        return "img/" + name;
    }

    byte[] upload(String name) {
        return uploads.get(name);
    }

    /** Page page_no (1-based, 10 rows a page) of rows; past the end, an empty array. */
    public static JsonArray page(List<? extends JsonElement> rows, String pageNo) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNo == null ? "1" : pageNo.trim()));
        } catch (NumberFormatException notNumeric) {
            page = 1;
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            result.add(rows.get(i));
        }
        return result;
    }

    /** {"status": status, "message": message} */
    public static JsonObject reply(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    /** The text of a member; "" when it is missing or null. */
    public static String str(JsonObject row, String key) {
        JsonElement value = row == null ? null : row.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** The ids held in an array member, e.g. a charity's "sectors". */
    public static List<String> ids(JsonObject row, String key) {
        List<String> ids = new ArrayList<>();
        if (row != null && row.has(key) && row.get(key).isJsonArray()) {
            for (JsonElement id : row.getAsJsonArray(key)) {
                ids.add(id.getAsString());
            }
        }
        return ids;
    }

    /** The current time in the seed's date format. */
    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** How long ago a seed date was, as the app shows it: "5m", "3h", "2d"; "0m" when it can't be read. */
    public static String ago(String date) {
        try {
            long minutes = Math.max(0, (System.currentTimeMillis() - new SimpleDateFormat(DATE_FORMAT).parse(date).getTime()) / 60000);
            return minutes < 60 ? minutes + "m" : minutes < 24 * 60 ? minutes / 60 + "h" : minutes / (24 * 60) + "d";
        } catch (ParseException | NullPointerException unreadable) {
            return "0m";
        }
    }
}
