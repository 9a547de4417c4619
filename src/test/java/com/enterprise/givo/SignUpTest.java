package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.LoginToSocial;
import common.Utils;
import standin.Store;

public class SignUpTest extends GivoTestBase {

    @After
    public void signOutOfSocialAccounts() {
        AccessToken.signInTestAccount(null);
        TwitterLoginButton.signInTestAccount(null);
    }

    /** Opens the activity that from started, as Android would; fails if it started another. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Login start() {
        return next(Robolectric.buildActivity(Splash.class).setup().get(), Login.class);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The row of a list that shows text, after laying the list out as the screen would. */
    private static View row(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** From Login: opens SignUp, types the form and picks the country in CountryList. */
    private SignUp fillInSignUp(String username, String email, String country) throws Exception {
        Login login = start();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = next(login, SignUp.class);
        type(signUp, R.id.fullname, "Nia Brown");
        type(signUp, R.id.username, username);
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "Nia12345");
        signUp.findViewById(R.id.country).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(signUp).getNextStartedActivityForResult();
        CountryList countries = Robolectric.buildActivity(CountryList.class, pick.intent).setup().get();
        final ListView list = (ListView) countries.findViewById(R.id.countrylist);
        waitFor(() -> list.getAdapter().getCount() > 0);
        row(list, country).performClick();
        assertTrue(countries.isFinishing());
        shadowOf(signUp).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals(country, ((TextView) signUp.findViewById(R.id.country)).getText().toString());
        return signUp;
    }

    /** Signs a new donor up and opens the start-up pages that follow. */
    private StartUpScreen signUp(String username) throws Exception {
        final SignUp signUp = fillInSignUp(username, username + "@mail.example", "United Kingdom");
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> signUp.isFinishing());
        return next(signUp, StartUpScreen.class);
    }

    private static android.support.v4.app.Fragment page(StartUpScreen steps) {
        return steps.pages[steps.viewPager.getCurrentItem()];
    }

    @Test
    public void newDonorSignsUpGoesThroughTheStepsAndLaterFindsTheCharityTheyChose() throws Exception {
        final StartUpScreen steps = signUp("nia");
        JsonObject donor = server.donorByUsername("nia");
        assertEquals("2", Store.str(donor, "countryid"));
        assertEquals("74", Store.str(donor, "currencyid"));
        assertEquals(Store.str(donor, "userid"), Utils.getSavedPreferences(steps, "userid", ""));
        assertTrue(page(steps) instanceof LinkToSocial);

        steps.findViewById(R.id.btnskip).performClick();
        assertTrue(page(steps) instanceof InterestSignup);
        assertEquals("Interests", ((TextView) steps.findViewById(R.id.header_text)).getText().toString());
        final ListView interests = (ListView) page(steps).getView().findViewById(R.id.interest);
        waitFor(() -> interests.getAdapter().getCount() == server.rows("interests").size());
        row(interests, "Education").findViewById(R.id.txtinterest).performClick();
        row(interests, "Health").findViewById(R.id.txtinterest).performClick();
        page(steps).getView().findViewById(R.id.btnDone).performClick();
        waitFor(() -> page(steps) instanceof SuggestedCharity);
        assertEquals("[\"2\",\"3\"]", donor.get("interests").toString());

        final ListView charities = ((PullToRefreshListView) page(steps).getView().findViewById(R.id.charity))
                .getRefreshableView();
        waitFor(() -> charities.getAdapter().getCount() > 0);
        row(charities, "Bright Futures Education").findViewById(R.id.subscribBtn).performClick();
        waitFor(() -> "Subscribed".equals(((TextView) row(charities, "Bright Futures Education")
                .findViewById(R.id.subscribBtn)).getText().toString()));
        assertNotNull(server.subscription(Store.str(donor, "userid"), "charity", "2"));
        page(steps).getView().findViewById(R.id.btnDone).performClick();
        assertEquals("", Utils.getSavedPreferences(steps, "userid", ""));
        Login login = next(steps, Login.class);

        type(login, R.id.username, "nia");
        type(login, R.id.password, "Nia12345");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> login.isFinishing());
        HomeActivity home = next(login, HomeActivity.class);
        home.findViewById(R.id.profileL1).performClick();
        waitFor(() -> home.findViewById(R.id.subscription) != null
                && "Subscriptions: 1".equals(((TextView) home.findViewById(R.id.subscription)).getText().toString()));
    }

    @Test
    public void mistakesInTheFormShowTheirMessageAndRegisterNobody() throws Exception {
        final SignUp signUp = fillInSignUp("nia", "nia@mail", "Kenya");
        int donors = server.rows("donors").size();
        signUp.findViewById(R.id.signup).performClick();
        assertEquals(signUp.getString(R.string.enter_valid_Email), ShadowToast.getTextOfLatestToast());

        type(signUp, R.id.email, "nia@mail.example");
        type(signUp, R.id.username, DEMO_USERNAME);
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> "This username is already taken.".equals(ShadowToast.getTextOfLatestToast()));

        type(signUp, R.id.username, "nia");
        type(signUp, R.id.email, DEMO_EMAIL);
        signUp.findViewById(R.id.signup).performClick();
        waitFor(() -> "An account with this e-mail address already exists.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());
        assertEquals(donors, server.rows("donors").size());
        assertEquals("", Utils.getSavedPreferences(signUp, "userid", ""));
    }

    @Test
    public void forgottenPasswordIsResetAndLoginOpensWithTheAddress() throws Exception {
        Login login = start();
        login.findViewById(R.id.forgot).performClick();
        final ForgotPassword forgot = next(login, ForgotPassword.class);
        forgot.findViewById(R.id.newuser).performClick();
        next(forgot, SignUp.class);

        type(forgot, R.id.emailid, "demo@givo");
        forgot.findViewById(R.id.resetpassword).performClick();
        assertEquals(forgot.getString(R.string.enter_valid_Email), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.emailid, DEMO_EMAIL);
        forgot.findViewById(R.id.resetpassword).performClick();
        waitFor(() -> forgot.isFinishing());
        assertEquals("A link to reset your password has been sent to " + DEMO_EMAIL + ".", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Store.str(server.rows("password_resets").get(0), "userid"));
        login = next(forgot, Login.class);
        assertEquals(DEMO_EMAIL, ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void phoneSignUpShowsWhereTheCodeWasSent() throws Exception {
        Login login = start();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = next(login, SignUp.class);
        signUp.findViewById(R.id.phonesignup).performClick();
        PhoneVerification phone = next(signUp, PhoneVerification.class);
        type(phone, R.id.phoneno, "7700900123");
        phone.findViewById(R.id.btnnext).performClick();
        VerificationScreen sent = next(phone, VerificationScreen.class);
        String text = ((TextView) sent.findViewById(R.id.txtconfirmation)).getText().toString();
        assertTrue(text, text.endsWith("+447700900123"));
    }

    @Test
    public void newDonorLinksFacebookAndTwitterThenUnlinksFacebook() throws Exception {
        final StartUpScreen steps = signUp("nia");
        final JsonObject donor = server.donorByUsername("nia");
        // LoginToSocial logs the key hash of the app's signature, which an installed app always has.
        shadowOf(steps.getPackageManager()).getInternalMutablePackageInfo(steps.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        AccessToken.signInTestAccount(new JSONObject().put("id", "200002").put("name", "Nia Brown")
                .put("email", "nia@mail.example").put("birthday", "02/14/1990")
                .put("friends", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "100001")))));
        steps.findViewById(R.id.fbbutton).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(steps).getNextStartedActivityForResult();
        final LoginToSocial signIn = Robolectric.buildActivity(LoginToSocial.class, facebook.intent).setup().get();
        waitFor(() -> signIn.isFinishing());
        assertEquals("200002", shadowOf(signIn).getResultIntent().getStringExtra("social_id"));
        shadowOf(steps).receiveResult(facebook.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        waitFor(() -> "Yes".equals(Utils.getSavedPreferences(steps, "linkf", "")));
        assertEquals("200002", Store.str(donor, "facebookid"));
        assertEquals("[\"100001\"]", donor.get("facebook_friends").toString());

        TwitterLoginButton.signInTestAccount(new JSONObject().put("id_str", "300003").put("screen_name", "niab")
                .put("friends", new JSONArray().put(new JSONObject().put("id_str", "300004"))));
        steps.findViewById(R.id.twitterBtn).performClick();
        waitFor(() -> "Yes".equals(Utils.getSavedPreferences(steps, "linkt", "")));
        assertEquals("300003", Store.str(donor, "twitterusername"));
        assertEquals("[\"300004\"]", donor.get("twitter_friends").toString());

        steps.findViewById(R.id.fbbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.doneTv).performClick();
        waitFor(() -> "No".equals(Utils.getSavedPreferences(steps, "linkf", "")));
        assertEquals("", Store.str(donor, "facebookid"));
        assertEquals("300003", Store.str(donor, "twitterusername"));
    }
}
