// Stand-in for the app's backend (a test helper, not the real server): one endpoint of it.
package standin;

/**
 * Answers one path under /api/. The answer is a Gson JsonElement (an object, or a bare array where
 * the app expects one), sent as the JSON body. It is computed from the store, which it may change.
 */
public interface Endpoint {
    Object answer(Request req, Store store) throws Exception;
}
