/*
 * Sets up app-wide analytics and session tracking. onCreate registers a lifecycle handler and
 * builds one Google Analytics tracker that the static helpers use for event and screen hits. The
 * handler counts started activities. When the count falls to zero, it posts a "background" session
 * update and sets the APP_SUSPENDED preference; when HomeActivity next starts with the flag set,
 * it posts an "active" update and clears the flag. The session id from an active reply is saved
 * and sent with the next background update. Each resume also starts device registration while no
 * token is saved.
 */
package common;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.enterprise.givo.HomeActivity;
import com.enterprise.givo.Splash;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GivoApplication extends Application {

    String[] requestPermission = new String[]{
            WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, READ_PHONE_STATE, CAMERA
    };
    private static final int REQUEST_ACCESS = 1230;
    private static GoogleAnalytics analytics;
    private static Tracker tracker;
    /**
     * Count of activities started and not yet stopped; zero means none of the app's screens is
     * visible.
     */
    private int numRunningActivities;
    /**
     * Latest started activity; UpdateSession checks it before saving a session id.
     */
    private static Activity current_activity;
    AsyncTask mAsyncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback API exists from SDK 14, so below that none of the handler's session updates
        // or device registration run.
        if (Build.VERSION.SDK_INT >= 14) {
            registerActivityLifecycleCallbacks(new ActivityLifeCycleHandler());
        }

        analytics = GoogleAnalytics.getInstance(this);

        // The static helpers below use this tracker and analytics instance, so they depend on
        // onCreate having run.
        tracker = analytics.newTracker("UA-00000000-0");

        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        // Screen views are sent only through setScreen, not automatically for each activity.
        tracker.enableAutoActivityTracking(false);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Shows a non-cancelable prompt whose one button opens the system location settings, only when
     * the GPS provider is off.
     */
    private void validLocation(Activity context) {
        LocationManager service = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Enable Location Services");
            alertDialog.setMessage("Please Enable Location Services");
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                }
            });
            alertDialog.show();
        }
    }

    public static GoogleAnalytics analytics() {
        return analytics;
    }

    /**
     * Sends one event hit with the given fields and returns the shared tracker.
     */
    public static Tracker tracker(String action, String category, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        analytics.setLocalDispatchPeriod(0);
        return tracker;
    }

    /**
     * Sets the screen name on the shared tracker, so later hits carry it too, then sends a screen
     * view.
     */
    public static void setScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        analytics.setLocalDispatchPeriod(0);

    }

    class ActivityLifeCycleHandler implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof Splash) {

            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Counted up here and down in onActivityStopped. Since the next activity starts before
            // the previous one stops, moving between screens never lets the count reach zero.
            numRunningActivities++;
            current_activity = activity;
            current_activity = activity;
            Utils.write("onActivityStarted===Application" + activity.getLocalClassName());
            // Only HomeActivity ends a suspension; starting any other screen leaves the flag set.
            if (activity instanceof HomeActivity && Utils.getSavedPreferencesbool(getApplicationContext(), Constants.APP_SUSPENDED, false)) {
                new UpdateSession("active").execute();
                // Cleared at once, before the reply arrives, so another start does not post a
                // second active update.
                Utils.savePreferencesBool(getApplicationContext(), Constants.APP_SUSPENDED, false);
                Utils.write("=========APP SUSPENDED APP STARTED " + Utils.getSavedPreferencesbool(getApplicationContext(), Constants.APP_SUSPENDED, false));
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Registers the device only while no token is stored and no earlier
            // registration task is still running.
            if (TextUtils.isEmpty(Utils.getSavedPreferences(activity, "token", "")) && (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
                mAsyncTask = new RegisterDevice(activity).execute();
            }
            Utils.write("onActivityResumed" + activity.getLocalClassName());
        }


        @Override
        public void onActivityPaused(Activity activity) {
            Utils.write("onActivityPaused" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Utils.write("onActivityStopped= " + activity.getLocalClassName());
            numRunningActivities--;

            // Posts background once per suspension, because the flag stays true until HomeActivity
            // starts again. The flag is set without waiting for the reply.
            if (numRunningActivities == 0 && !Utils.getSavedPreferencesbool(getApplicationContext(), Constants.APP_SUSPENDED, false)) {
                try {
                    new UpdateSession("background").execute();
                    Utils.savePreferencesBool(getApplicationContext(), Constants.APP_SUSPENDED, true);
                    Utils.write("=========APP SUSPENDED APP" + Utils.getSavedPreferencesbool(getApplicationContext(), Constants.APP_SUSPENDED, false));
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Utils.write("onActivityDestroyed" + activity.getLocalClassName());
            // Destroying HomeActivity also marks the app suspended. Its next start then posts an
            // active update, and no background update is sent when the last activity stops.
            if (activity instanceof HomeActivity) {
                Utils.savePreferencesBool(getApplicationContext(), Constants.APP_SUSPENDED, true);
            }
        }
    }

    /**
     * Posts userid, status and the saved token as deviceid to URL.UpdateSession; only non-active
     * updates also send the saved session id.
     */
    private class UpdateSession extends AsyncTask<String, Void, String> {
        String sessionType = "";

        public UpdateSession(String active) {
            sessionType = active;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(getApplicationContext(), "userid", "")));
            nameValuePair.add(new BasicNameValuePair("status", sessionType));
            nameValuePair.add(new BasicNameValuePair("deviceid", Utils.getSavedPreferences(getApplicationContext(), "token", "")));
            if (!sessionType.equalsIgnoreCase("active")) {
                nameValuePair.add(new BasicNameValuePair("sessionid", Utils.getSavedPreferences(getApplicationContext(), Utils.SessionId, "")));
            }

            Utils.write("NAMEVALUEPAIR " + "UpdateSession" + nameValuePair + URL.UpdateSession);
            return SimpleHTTPConnection.sendByPOST(URL.UpdateSession, nameValuePair);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);
            // That literal string marks a failed connection. Any other reply is parsed as JSON,
            // and a parse failure is printed and ignored.
            if (!result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {

                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    String msg = obj.optString("message");
                    if (STATUS.equalsIgnoreCase("Success")) {
                        Utils.write("gggggggggif===" + msg);
                        // A new session id is saved only for an active update whose reply arrives
                        // while HomeActivity is the latest started activity; otherwise the stored
                        // id stays.
                        if (current_activity instanceof HomeActivity && sessionType.equalsIgnoreCase("active")) {
                            JSONObject nObject = obj.getJSONObject("data");
                            Utils.savePreferences(getApplicationContext(), Utils.SessionId, nObject.getString("sessionid"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
