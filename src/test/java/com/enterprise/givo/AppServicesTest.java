/*
 * Robolectric tests of the app's background services: the sessions opened and closed as the user
 * leaves and returns to Home, the device registration token, push notifications and the intent
 * their tap carries, the logout broadcast, and analytics hits. Server-side state is checked
 * through the "sessions" records kept by server, and client-side state through saved preferences.
 * Most steps run asynchronously, so the tests poll with waitFor before asserting.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import common.Constants;
import common.Utils;
import standin.Store;

public class AppServicesTest extends GivoTestBase {

    /**
     * The Robolectric application, through which preferences, notifications, broadcasts and
     * started activities are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The ids of the demo donor's sessions on the stand-in that have this status. */
    private List<String> sessions(String status) {
        // Keeps the ids of user "1" whose status matches; for example, with one "active" and one
        // "background" session, sessions("active") returns one id.
        List<String> ids = new ArrayList<String>();
        for (JsonObject session : server.where("sessions", "userid", "1")) {
            if (Store.str(session, "status").equals(status)) {
                ids.add(Store.str(session, "sessionid"));
            }
        }
        return ids;
    }

    /** The user leaves the app from Home (every screen stops) and comes back to it. */
    private static void leaveAndComeBack(ActivityController<HomeActivity> home) {
        // Pause and stop move Home to the background; restart and resume bring it back. The
        // session changes the tests expect follow these lifecycle calls.
        home.pause().stop();
        home.restart().resume();
    }

    /** A push about a new follower, delivered to the app's listener. */
    private MyGcmListenerService push(String name, String id) {
        Bundle data = new Bundle();
        data.putString("message", name + " started following you.");
        data.putString("action", id);
        // The service is created and its handler called directly, so no real message delivery is
        // involved.
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        service.onMessageReceived("sender", data);
        return service;
    }

    private List<Notification> notifications() {
        // Lists the notifications currently posted, so a replaced notification counts once.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void leavingTheAppAndComingBackClosesTheSessionAndOpensANewOne() throws Exception {
        // The first stay after a login has its session too.
        ActivityController<Login> login = Robolectric.buildActivity(Login.class).setup();
        View form = login.get().getWindow().getDecorView();
        type(form, R.id.username, DEMO_USERNAME);
        type(form, R.id.password, DEMO_PASSWORD);
        tap(form, R.id.login);
        // Login finishing is the sign that the login request has completed.
        waitFor(login.get()::isFinishing);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started(login.get())).setup();
        login.pause().stop().destroy();
        // Exactly one active session must exist, and its id must be the one saved on the device.
        waitFor(() -> sessions("active").size() == 1 && sessions("active").contains(saved(Utils.SessionId)));
        String first = saved(Utils.SessionId);

        leaveAndComeBack(home);
        // After the return, the first session is the only "background" one and a different session
        // id has been saved.
        waitFor(() -> sessions("background").size() == 1 && !saved(Utils.SessionId).equals(first));
        assertEquals(first, sessions("background").get(0));
        assertEquals(1, sessions("active").size());
        assertEquals(sessions("active").get(0), saved(Utils.SessionId));
    }

    @Test
    public void theDeviceRegistersOnceAndSessionsCarryItsToken() throws Exception {
        signInAsDemo();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // An empty saved "token" means registration has not finished yet.
        waitFor(() -> !saved("token").isEmpty());
        leaveAndComeBack(home);
        waitFor(() -> sessions("active").contains(saved(Utils.SessionId)));
        // Tasks run one after another: the session is posted after any registration of the resume.
        home.pause().stop();
        waitFor(() -> sessions("background").size() == 1);
        // The device id sent with the session equals the saved registration token.
        assertEquals(saved("token"), Store.str(server.find("sessions", "userid", "1"), "deviceid"));
        int registrations = 0;
        // Counts debug lines under the "Givo" tag, the tag Utils.write logs with; exactly one
        // means the resume did not register the device again.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Givo")) {
            registrations += item.msg.equals("====GCMRegistrationToken received") ? 1 : 0;
        }
        assertEquals(1, registrations);
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheDonorItTellsOf() throws Exception {
        signInAsDemo();
        // With the preference set to "0", a push posts no notification.
        Utils.savePreferences(app, Constants.PUSHNOTIFICATION, "0");
        push("Sofia Rossi", "5");
        assertEquals(0, notifications().size());

        // A second push, while the first is still pending, replaces it and opens its own donor.
        Utils.savePreferences(app, Constants.PUSHNOTIFICATION, "1");
        push("Noah Kim", "6");
        // Two pushes leave one notification, showing the text of the later one.
        push("Sofia Rossi", "5");
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Sofia Rossi started following you.", shadowOf(shown).getContentText());
        // The saved intent of the notification's pending intent is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        // The app was closed: Home starts with the push; or Home is open and gets it again.
        HomeActivity fromPush = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Intent profile = started(fromPush);
        ActivityController<HomeActivity> open = Robolectric.buildActivity(HomeActivity.class).setup();
        open.newIntent(tap);
        // Both ways of receiving the tap start the same profile intent, compared through toUri.
        assertEquals(profile.toUri(0), started(open.get()).toUri(0));

        assertEquals(OtherProfileNoti.class.getName(), profile.getComponent().getClassName());
        assertEquals("5", profile.getStringExtra("message"));
        OtherProfileNoti donor = Robolectric.buildActivity(OtherProfileNoti.class, profile).setup().get();
        // The name arrives after a request, so the test polls until the view shows it.
        waitFor(() -> "Sofia Rossi".equals(((TextView) donor.findViewById(R.id.fullname)).getText().toString()));
    }

    @Test
    public void theLogoutBroadcastLogsOutOnTheServerAndEndsOnLogin() throws Exception {
        signInAsDemo();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        leaveAndComeBack(home);
        waitFor(() -> sessions("active").size() == 1);
        Utils.savePreferences(app, Constants.PUSHNOTIFICATION, "1");
        push("Sofia Rossi", "5");

        // The broadcast is sent to the application, not to an activity, so it must be picked up
        // without any screen acting on it.
        app.sendBroadcast(new Intent("com.enterprise.givo.LOGOUT"));
        waitFor(() -> saved("userid").isEmpty());
        assertEquals(1, sessions("logout").size());
        // Logging out also removes the notification posted before it.
        assertEquals(0, notifications().size());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes Login the only screen left, so Back cannot return to
        // Home.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void screensAndActionsReachAnalytics() throws Exception {
        signedInHome();
        home.findViewById(R.id.profileL1).performClick();
        waitFor(() -> home.findViewById(R.id.charityname) != null
                && home.findViewById(R.id.charityname).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.charitylogo).performClick();
        waitFor(() -> header().equals("Clean Water Trust"));
        home.findViewById(R.id.shareIcon).performClick();

        List<String> screens = new ArrayList<String>();
        Map<String, String> event = null;
        // Each hit is a map of protocol keys: "&t" is the hit type, "&cd" the screen name, and
        // "&ec", "&ea" and "&el" the event's category, action and label. The last non-screen hit
        // is kept as the event.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getHits()) {
            if (hit.get("&t").equals("screenview")) {
                screens.add(hit.get("&cd"));
            } else {
                event = hit;
            }
        }
        // containsAll allows other screens and repeated screens between these three.
        assertTrue(screens.containsAll(Arrays.asList("Stories View", "My Profile View", "Charity Profile")));
        assertEquals("Share_Charity", event.get("&ec"));
        assertEquals("Share", event.get("&ea"));
        assertEquals("Clean Water Trust", event.get("&el"));
    }
}
