package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import common.Utils;

public class StartAndLoginTest extends GivoTestBase {

    private Intent started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void launcherShowsLoginWhenNobodyIsSignedInAndHomeOtherwise() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(Login.class.getName(), started(splash).getComponent().getClassName());

        signInAsDemo();
        splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    private Login typeAndLogIn(String name, String pass) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void demoDonorSignsInAndHomeOpens() throws Exception {
        final Login login = typeAndLogIn(DEMO_EMAIL, DEMO_PASSWORD);
        waitFor(() -> login.isFinishing());
        Intent next = started(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof Stories);
        assertEquals("1", Utils.getSavedPreferences(RuntimeEnvironment.getApplication(), "userid", ""));
        assertEquals("USD", Utils.getSavedPreferences(RuntimeEnvironment.getApplication(), Utils.Currency, ""));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        final Login login = typeAndLogIn(DEMO_USERNAME, "wrong");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        assertEquals("", Utils.getSavedPreferences(login, "userid", ""));
    }

    @Test
    public void emptyFieldsShowTheirChecks() {
        typeAndLogIn("", "x");
        assertEquals("Please enter your username or email.", ShadowToast.getTextOfLatestToast());
        typeAndLogIn(DEMO_USERNAME, "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
    }
}
