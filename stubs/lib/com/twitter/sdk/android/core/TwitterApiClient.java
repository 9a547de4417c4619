// Stand-in for Twitter Kit (com.twitter.sdk.android), which no registry serves. It is not the
// kit's code: it holds only what the app calls, and talks to no server. Nobody is signed in
// until a test calls TwitterLoginButton.signInTestAccount.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.services.AccountService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import retrofit.http.GET;

/**
 * Serves the Twitter API calls of a Retrofit service interface from the session's account
 * instead of the network: "/1.1/account/verify_credentials.json" gives the account's user object
 * and "/1.1/friends/list.json" gives {"users": its friends}. The JSON is turned into the type the
 * method's Callback takes, and reaches the callback on the main thread; any other path fails.
 */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return getService(AccountService.class);
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                Callback<Object> callback = (Callback<Object>) args[args.length - 1];
                Type[] types = method.getGenericParameterTypes();
                Type resultType = ((ParameterizedType) types[types.length - 1]).getActualTypeArguments()[0];
                GET get = method.getAnnotation(GET.class);
                // Only the path picks the answer: include_entities and skip_status are ignored,
                // though the Twitter API honours them.
                deliver(callback, answer(get == null ? "" : get.value()), resultType);
                return null;
            }
        });
    }

    private String answer(String path) throws JSONException {
        JSONObject account = session.account;
        if (path.equals("/1.1/account/verify_credentials.json")) {
            JSONObject user = new JSONObject(account.toString());
            user.remove("friends");
            return user.toString();
        }
        if (path.equals("/1.1/friends/list.json")) {
            JSONArray friends = account.optJSONArray("friends");
            return new JSONObject().put("users", friends == null ? new JSONArray() : friends).toString();
        }
        return null;
    }

    private static void deliver(final Callback<Object> callback, final String json, final Type resultType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (json == null) {
                    callback.failure(new TwitterException("404 Not Found"));
                } else {
                    callback.success(new Result<Object>(new Gson().fromJson(json, resultType)));
                }
            }
        });
    }
}
