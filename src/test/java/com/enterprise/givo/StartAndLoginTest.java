/*
 * Checks where the launcher goes and how the login form answers. Each test builds Splash or Login
 * directly and checks the next started activity, toasts and saved preferences.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import common.Utils;

public class StartAndLoginTest extends GivoTestBase {

    @Test
    public void launcherShowsLoginWhenNobodyIsSignedInAndHomeOtherwise() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With nobody signed in, Splash starts Login.
        assertEquals(Login.class.getName(), started(splash).getComponent().getClassName());

        // Once the demo donor is signed in, the same Splash starts HomeActivity instead.
        signInAsDemo();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void demoDonorSignsInAndHomeOpens() throws Exception {
        final Login login = logIn(DEMO_EMAIL, DEMO_PASSWORD);
        waitFor(() -> login.isFinishing());
        Intent next = started(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(shown() instanceof Stories);
        // A successful login saves the donor's userid and currency.
        assertEquals("1", saved("userid"));
        assertEquals("USD", saved(Utils.Currency));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final Login login = logIn(DEMO_USERNAME, "wrong");
        // A wrong password shows the message the server sends back, and Login stays open.
        waitFor(() -> "Invalid username or password".equals(toast()));
        assertTrue(!login.isFinishing());
        assertEquals("", saved("userid"));
    }

    @Test
    public void emptyFieldsShowTheirChecks() {
        // An empty username is refused before the password is checked.
        logIn("", "x");
        assertEquals("Please enter your username or email.", toast());
        logIn(DEMO_USERNAME, "");
        assertEquals("Please enter your password.", toast());
    }
}
