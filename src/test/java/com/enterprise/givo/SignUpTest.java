/*
 * Drives sign-up and the flows around it under Robolectric. Each flow starts at Splash, then
 * reaches Login, SignUp, ForgotPassword or PhoneVerification. After each tap, the test checks the
 * screen, toasts, saved preferences and the records the test server holds. Robolectric only
 * records the activities an app starts, so each next screen is built by hand from the recorded
 * intent with startedFrom. A picker opened for a result is built from its intent, and its result
 * is handed back with answer. Calls to the server answer later, so waitFor polls for their effect.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import common.LoginToSocial;
import standin.Store;

public class SignUpTest extends GivoTestBase {

    /**
     * With nobody signed in, Splash starts Login, so following its next started activity always
     * lands on the login screen.
     */
    private static Login start() {
        return startedFrom(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
    }

    /** From Login: opens SignUp, types the form and picks the country in CountryList. */
    private SignUp fillInSignUp(String username, String email, String country) throws Exception {
        Login login = start();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = startedFrom(login, SignUp.class);
        View form = signUp.getWindow().getDecorView();
        type(form, R.id.fullname, "Nia Brown");
        type(form, R.id.username, username);
        type(form, R.id.email, email);
        type(form, R.id.password, "Nia12345");
        signUp.findViewById(R.id.country).performClick();
        // The country field starts CountryList for a result rather than showing a dialog; the
        // recorded intent is what the picker must be built from.
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        CountryList countries = Robolectric.buildActivity(CountryList.class, pick.intent).setup().get();
        final ListView list = (ListView) countries.findViewById(R.id.countrylist);
        // The country rows arrive after the activity is set up, so the row lookup would fail if it
        // ran at once.
        waitFor(() -> count(list) > 0);
        row(list, country).performClick();
        // Picking a row sets the result and finishes the picker, which is what lets answer deliver
        // it to SignUp.
        assertTrue(countries.isFinishing());
        answer(signUp, pick.intent, countries);
        assertEquals(country, ((TextView) signUp.findViewById(R.id.country)).getText().toString());
        return signUp;
    }

    /** Signs a new donor up and opens the start-up pages that follow. */
    private StartUpScreen signUp(String username) throws Exception {
        final SignUp signUp = fillInSignUp(username, username + "@mail.example", "United Kingdom");
        signUp.findViewById(R.id.signup).performClick();
        // SignUp only finishes once the server has accepted the registration, so waiting on
        // isFinishing waits for that answer.
        waitFor(() -> signUp.isFinishing());
        return startedFrom(signUp, StartUpScreen.class);
    }

    /**
     * The step on show is the fragment in pages at the pager's current index; the skip and done
     * buttons move that index.
     */
    private static android.support.v4.app.Fragment page(StartUpScreen steps) {
        return steps.pages[steps.viewPager.getCurrentItem()];
    }

    @Test
    public void newDonorSignsUpGoesThroughTheStepsAndLaterFindsTheCharityTheyChose() throws Exception {
        // The phone is turned on the first step: the steps go on in the activity built anew.
        final StartUpScreen steps = Robolectric.buildActivity(StartUpScreen.class, signUp("nia").getIntent())
                .setup().recreate().get();
        // The donor record is looked up by username on the server; the fields checked here come
        // from the form, such as the country picked in it.
        JsonObject donor = server.donorByUsername("nia");
        assertEquals("2", Store.str(donor, "countryid"));
        assertEquals("74", Store.str(donor, "currencyid"));
        // The new donor's userid is saved on the device right after sign-up, before any step is
        // done.
        assertEquals(Store.str(donor, "userid"), saved("userid"));
        // The first step offers linking social accounts; skipping it moves the pager on.
        assertTrue(page(steps) instanceof LinkToSocial);

        steps.findViewById(R.id.btnskip).performClick();
        assertTrue(page(steps) instanceof InterestSignup);
        assertEquals("Interests", ((TextView) steps.findViewById(R.id.header_text)).getText().toString());
        final ListView interests = (ListView) page(steps).getView().findViewById(R.id.interest);
        // The list is complete only when it has as many rows as the server holds interests.
        waitFor(() -> count(interests) == server.rows("interests").size());
        // Tapping the text of a row selects that interest; two are picked so the stored list has
        // more than one entry.
        row(interests, "Education").findViewById(R.id.txtinterest).performClick();
        row(interests, "Health").findViewById(R.id.txtinterest).performClick();
        page(steps).getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> page(steps) instanceof SuggestedCharity);
        // The picks reach the donor record as a JSON array of string ids.
        assertEquals("[\"2\",\"3\"]", donor.get("interests").toString());

        // The charity list is a PullToRefreshListView, whose rows live in the inner ListView it
        // returns as its refreshable view.
        final ListView charities = ((PullToRefreshListView) page(steps).getView().findViewById(R.id.charity))
                .getRefreshableView();
        waitFor(() -> count(charities) > 0);
        row(charities, "Bright Futures Education").findViewById(R.id.subscribBtn).performClick();
        // The button reads "Subscribed" only after the server has answered the subscribe call.
        waitFor(() -> "Subscribed".equals(text(row(charities, "Bright Futures Education"), R.id.subscribBtn)));
        assertNotNull(server.subscription(Store.str(donor, "userid"), "charity", "2"));
        page(steps).getView().findViewById(R.id.btnDone).performClick();
        // Finishing the last step clears the saved userid, so the new donor has to log in with the
        // password typed in the form.
        assertEquals("", saved("userid"));
        Login login = startedFrom(steps, Login.class);

        type(login.getWindow().getDecorView(), R.id.username, "nia");
        type(login.getWindow().getDecorView(), R.id.password, "Nia12345");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        // The home field is what the text helpers read views from, so it must point at the newly
        // opened HomeActivity.
        home = startedFrom(login, HomeActivity.class);
        home.findViewById(R.id.profileL1).performClick();
        // The profile tab counts the donor's subscriptions; the one charity chosen during the
        // steps gives 1.
        waitFor(() -> "Subscriptions: 1".equals(text(R.id.subscription)));
    }

    @Test
    public void mistakesInTheFormShowTheirMessageAndRegisterNobody() throws Exception {
        // "nia@mail" has no dot after the at sign, so the first attempt fails the e-mail check.
        final SignUp signUp = fillInSignUp("nia", "nia@mail", "Kenya");
        View form = signUp.getWindow().getDecorView();
        // The number of donors is taken before any attempt, so the last checks prove no attempt
        // added a row.
        int donors = server.rows("donors").size();
        signUp.findViewById(R.id.signup).performClick();
        // The e-mail check runs in the app before any call, so its toast is there at once with no
        // wait.
        assertEquals(signUp.getString(R.string.enter_valid_Email), toast());

        type(form, R.id.email, "nia@mail.example");
        type(form, R.id.username, DEMO_USERNAME);
        signUp.findViewById(R.id.signup).performClick();
        // A username that is already taken is refused by the server, so its message appears only
        // after the call answers.
        waitFor(() -> "This username is already taken.".equals(toast()));

        type(form, R.id.username, "nia");
        type(form, R.id.email, DEMO_EMAIL);
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> "An account with this e-mail address already exists.".equals(toast()));
        // After three refused attempts, SignUp is still open and no userid was saved.
        assertFalse(signUp.isFinishing());
        assertEquals(donors, server.rows("donors").size());
        assertEquals("", saved("userid"));
    }

    @Test
    public void forgottenPasswordIsResetAndLoginOpensWithTheAddress() throws Exception {
        Login login = start();
        login.findViewById(R.id.forgot).performClick();
        final ForgotPassword forgot = startedFrom(login, ForgotPassword.class);
        // The new-user link starts SignUp while ForgotPassword stays open, so the same activity is
        // used for the reset below.
        forgot.findViewById(R.id.newuser).performClick();
        startedFrom(forgot, SignUp.class);

        // "demo@givo" fails the app's e-mail check, so no reset is requested for it.
        type(forgot.getWindow().getDecorView(), R.id.emailid, "demo@givo");
        forgot.findViewById(R.id.resetpassword).performClick();
        assertEquals(forgot.getString(R.string.enter_valid_Email), toast());

        type(forgot.getWindow().getDecorView(), R.id.emailid, DEMO_EMAIL);
        forgot.findViewById(R.id.resetpassword).performClick();
        waitFor(() -> forgot.isFinishing());
        assertEquals("A link to reset your password has been sent to " + DEMO_EMAIL + ".", toast());
        // A reset is recorded for the demo donor, whose userid is "1".
        assertEquals("1", Store.str(server.rows("password_resets").get(0), "userid"));
        login = startedFrom(forgot, Login.class);
        // Login opens with the reset address already typed into the username field.
        assertEquals(DEMO_EMAIL, ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void phoneSignUpShowsWhereTheCodeWasSent() throws Exception {
        Login login = start();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = startedFrom(login, SignUp.class);
        signUp.findViewById(R.id.phonesignup).performClick();
        PhoneVerification phone = startedFrom(signUp, PhoneVerification.class);
        // The number is typed without any prefix; the confirmation screen shows it in the full
        // international form.
        type(phone.getWindow().getDecorView(), R.id.phoneno, "7700900123");
        phone.findViewById(R.id.btnnext).performClick();
        VerificationScreen sent = startedFrom(phone, VerificationScreen.class);
        String text = ((TextView) sent.findViewById(R.id.txtconfirmation)).getText().toString();
        assertTrue(text, text.endsWith("+447700900123"));
    }

    @Test
    public void newDonorLinksFacebookAndTwitterThenUnlinksFacebook() throws Exception {
        // The donor is left on the first start-up step, where the Facebook and Twitter buttons
        // are.
        final StartUpScreen steps = signUp("nia");
        final JsonObject donor = server.donorByUsername("nia");
        // LoginToSocial logs the key hash of the app's signature, which an installed app always has.
        shadowOf(steps.getPackageManager()).getInternalMutablePackageInfo(steps.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        // This sets up the account the Facebook sign-in will return, with one friend whose id
        // should reach the server.
        AccessToken.signInTestAccount(new JSONObject().put("id", "200002").put("name", "Nia Brown")
                .put("email", "nia@mail.example").put("birthday", "02/14/1990")
                .put("friends", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "100001")))));
        steps.findViewById(R.id.fbbutton).performClick();
        // The Facebook button starts LoginToSocial for a result; it finishes with the account's id
        // in the social_id extra.
        ShadowActivity.IntentForResult facebook = shadowOf(steps).getNextStartedActivityForResult();
        final LoginToSocial signIn = Robolectric.buildActivity(LoginToSocial.class, facebook.intent).setup().get();
        waitFor(() -> signIn.isFinishing());
        assertEquals("200002", shadowOf(signIn).getResultIntent().getStringExtra("social_id"));
        answer(steps, facebook.intent, signIn);
        // Linking is done when the saved linkf flag reads "Yes", which follows the server storing
        // the Facebook id and friends.
        waitFor(() -> "Yes".equals(saved("linkf")));
        assertEquals("200002", Store.str(donor, "facebookid"));
        assertEquals("[\"100001\"]", donor.get("facebook_friends").toString());

        // Twitter sign-in answers inside StartUpScreen, so no activity has to be built for it.
        TwitterLoginButton.signInTestAccount(new JSONObject().put("id_str", "300003").put("screen_name", "niab")
                .put("friends", new JSONArray().put(new JSONObject().put("id_str", "300004"))));
        steps.findViewById(R.id.twitterBtn).performClick();
        waitFor(() -> "Yes".equals(saved("linkt")));
        assertEquals("300003", Store.str(donor, "twitterusername"));
        assertEquals("[\"300004\"]", donor.get("twitter_friends").toString());

        // Tapping the Facebook button while linked asks for confirmation; doneTv in that dialog
        // unlinks.
        steps.findViewById(R.id.fbbutton).performClick();
        tapInDialog(R.id.doneTv);
        waitFor(() -> "No".equals(saved("linkf")));
        assertEquals("", Store.str(donor, "facebookid"));
        // Unlinking Facebook clears only the Facebook id; the Twitter link is kept.
        assertEquals("300003", Store.str(donor, "twitterusername"));
    }
}
