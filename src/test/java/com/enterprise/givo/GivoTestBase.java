package com.enterprise.givo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.Utils;
import standin.StandInServer;
import standin.Store;

/**
 * Base of the Robolectric tests: every test starts with the stand-in backend answering from a
 * fresh copy of its seed data (stubs/server/standin/seed.json).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GivoTestBase {

    protected static final String DEMO_USERNAME = "demo";
    protected static final String DEMO_EMAIL = "demo@givo.example";
    protected static final String DEMO_PASSWORD = "Givo1234";

    /** The stand-in's state for this test; read it to see what the app changed on the server. */
    protected Store server;

    @Before
    public void startStandIn() {
        server = StandInServer.start();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds (an AsyncTask's doInBackground runs on its own
     * thread, its onPostExecute then waits on the main looper); fails after about 10 s.
     */
    protected static void waitFor(Condition condition) throws Exception {
        for (int round = 0; !condition.holds(); round++) {
            if (round == 500) {
                throw new AssertionError("Still not so after 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Starts the test behind the login, as the app does after one: the demo donor's id saved as
     * "userid" in the app's preferences. Returns that id.
     */
    protected String signInAsDemo() {
        String userid = Store.str(server.donorByUsername(DEMO_USERNAME), "userid");
        Utils.savePreferences(RuntimeEnvironment.getApplication(), "userid", userid);
        return userid;
    }
}
