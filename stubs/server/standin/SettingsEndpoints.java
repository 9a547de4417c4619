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
}
