/*
 * Robolectric tests drive the signed-in demo donor's Settings screens inside the home activity and
 * check both what the screens show and what the server's donor record and the app's saved values
 * end up holding. Private helpers open Settings from the profile tab or General Information, type
 * into fields after focusing them, and search a dialog's views for its words. Each test taps
 * through one flow: the photo, privacy and push switches, terms, name, username, password,
 * currency, Facebook and Twitter links, and log out. It then waits for the server record through
 * donor() and the stored values through saved(). Activities the app starts are built with
 * Robolectric and their results are handed back through answer.
 */
package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import common.Constants;
import common.LoginToSocial;
import common.Utils;
import standin.Store;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SettingsTest extends GivoTestBase {

    /** Signs in as the demo donor, opens the profile tab and taps its settings button. */
    private Setting openSettings() throws Exception {
        // The profile tab is tapped first, and reopenSettings then waits for it to load before the
        // settings button is pressed.
        signedInHome();
        tap(R.id.profileL1);
        return reopenSettings();
    }

    /** From the profile tab, once it has loaded, taps its settings button. */
    private Setting reopenSettings() throws Exception {
        // The profile counts as loaded only when its full name equals the server's record, so a
        // name left over from an earlier answer, for example after a rename, keeps this wait
        // going.
        waitFor(() -> shown() instanceof MyProfile && text(R.id.fullname).equals(Store.str(server.donor("1"), "fullname")));
        tap(R.id.btnsetting);
        waitFor(() -> shown() instanceof Setting);
        return (Setting) shown();
    }

    private String donor(String key) {
        // Reads one field of donor "1" from the server's store, which is how each test sees what
        // the app's requests wrote.
        return Store.str(server.donor("1"), key);
    }

    /** Presses the back key and waits for the screen of that type. */
    private void back(Class<? extends Fragment> to) throws Exception {
        // The back key goes to the home activity, because every screen here is a fragment inside
        // it.
        home.onBackPressed();
        waitFor(() -> to.isInstance(shown()));
    }

    /** Settings → General Information. */
    private void openGeneralInformation() throws Exception {
        openSettings();
        tap(R.id.relativegeneral);
        waitFor(() -> shown() instanceof GeneralInformationFragment);
    }

    /** Types in a field of the home screen after giving it the focus, as a tap on it would. */
    private void focusAndType(int id, String value) {
        EditText field = (EditText) home.findViewById(id);
        field.requestFocus();
        field.setText(value);
    }

    private Dialog latestDialogSaying(String words) throws Exception {
        // Polls until the latest dialog is showing and some text view in its window contains the
        // words, then returns that dialog so the test can dismiss it.
        waitFor(() -> dialog() != null && dialog().isShowing() && viewSays(dialog().getWindow().getDecorView(), words));
        return dialog();
    }

    private static boolean viewSays(View view, String words) {
        // A text view matches on a substring, so "Unlink Facebook?" would still match a longer
        // message.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return true;
        }
        // Groups are searched depth first and stop at the first child that matches; any other view
        // returns false.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (viewSays(group.getChildAt(i), words)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void settingsOpenFromMyProfileAndFromAProfileOpenedByANotification() throws Exception {
        openSettings();
        // The header and both names come from the demo donor's record: username "demo", name "Demo
        // Donor".
        assertEquals("Settings", text(R.id.header_text));
        assertEquals("demo", text(R.id.tvUserName));
        assertEquals("Demo Donor", text(R.id.tvName));

        // A tapped push opens a donor's profile over the profile tab; Android resumes Home before it opens.
        back(MyProfile.class);
        waitFor(() -> text(R.id.fullname).equals("Demo Donor"));
        // The push bundle goes under the "message" extra with action "2" and reaches Home through
        // onNewIntent while Home is paused, then resumed.
        Bundle push = new Bundle();
        push.putString("action", "2");
        homeScreen.pause().newIntent(new Intent().putExtra("message", push)).resume();
        // Home is then paused and stopped, as it would be once the profile activity covers it, and
        // startedFrom builds the activity Home started.
        homeScreen.pause().stop();
        OtherProfileNoti profile = startedFrom(home, OtherProfileNoti.class);
        waitFor(() -> ((TextView) profile.findViewById(R.id.fullname)).getText().length() > 0);
        profile.findViewById(R.id.btnsetting).performClick();
        // In this activity Settings sits in R.id.framelayout and its title is set on the activity
        // rather than on a header view.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof Setting);
        assertEquals("Settings", profile.getTitle().toString());
        assertTrue(profile.findViewById(R.id.btnlogout).isShown());

        // Its screens open there too, and a new name is saved.
        profile.findViewById(R.id.relativegeneral).performClick();
        // idle runs the pending fragment transactions; each screen is identified by its header
        // text.
        idle();
        profile.findViewById(R.id.editherecurrency).performClick();
        idle();
        assertEquals("Default Currency", ((TextView) profile.findViewById(R.id.header_text)).getText().toString());
        profile.onBackPressed();
        idle();
        profile.findViewById(R.id.editname).performClick();
        idle();
        ((EditText) profile.findViewById(R.id.editsearch)).setText("Dee Donor");
        profile.findViewById(R.id.Confirmbutton).performClick();
        // Returning to General Information means the rename was answered, so the record can be
        // checked straight after.
        waitFor(() -> profile.getSupportFragmentManager().findFragmentById(R.id.framelayout) instanceof GeneralInformationFragment);
        assertEquals("Dee Donor", donor("fullname"));
        profile.onBackPressed();
        idle();
        profile.findViewById(R.id.regularRl).performClick();
        idle();
        assertEquals("Regular Donation", ((TextView) profile.findViewById(R.id.header_text)).getText().toString());

        // Back in Home, the profile tab still on screen shows the new name rather than its earlier answer.
        profile.finish();
        // Home restarts and resumes as it would once the profile activity is finished, and its
        // profile tab must load the name again.
        homeScreen.restart().resume();
        waitFor(() -> text(R.id.fullname).equals("Dee Donor"));
    }

    /** Whether the image view shows a drawable of that image library; lets the app's clock run meanwhile. */
    private static boolean shows(ImageView view, String library) {
        // Advances the clock by 50 ms so an image loader can set its drawable; the drawable's
        // class name then shows which library set it, for example a Picasso drawable contains
        // "picasso".
        idleFor(50);
        return view.getDrawable() != null && view.getDrawable().getClass().getName().contains(library);
    }

    @Test
    public void aChosenPhotoShowsAtOnceIsUploadedAndShowsOnTheProfile() throws Exception {
        openSettings();
        ImageView photo = (ImageView) home.findViewById(R.id.imgProfile);
        // Before a photo is picked the current photo is drawn by Picasso; after the upload the
        // Settings view is drawn by Glide.
        waitFor(() -> shows(photo, "picasso"));
        tap(R.id.imgProfile);
        // Without permissions the first tap only asks for them, with request code 22, and no
        // chooser starts.
        assertEquals(22, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals("Only the permission prompt opens", "android.content.pm.action.REQUEST_PERMISSIONS",
                started(home).getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once camera and storage are granted, the same tap starts ChooseImageActivity.
        tap(R.id.imgProfile);
        Intent choose = started(home);
        assertEquals(ChooseImageActivity.class.getName(), choose.getComponent().getClassName());

        ChooseImageActivity chooser = Robolectric.buildActivity(ChooseImageActivity.class, choose).setup().get();
        chooser.findViewById(R.id.gallery).performClick();
        Intent pick = started(chooser);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] png;
        // The photo's bytes are fetched from the server so the uploaded copy can later be compared
        // with them by length.
        try (InputStream in = new URL(server.url("img/my-new-photo.png")).openStream()) {
            png = in.readAllBytes();
        }
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The content resolver serves those bytes for the picked URI, the chooser gets a
        // successful ACTION_PICK result, and answer hands the chooser's result back to Home.
        shadowOf(chooser.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        answer(home, choose, chooser);

        // The upload is stored under a new path starting "img/donor1-", and the app saves the
        // server URL of that path.
        waitFor(() -> donor("userimage").startsWith("img/donor1-"));
        waitFor(() -> saved("userimage").equals(server.url(donor("userimage"))));
        waitFor(() -> shows(photo, "glide"));
        try (InputStream in = new URL(saved("userimage")).openStream()) {
            assertEquals(png.length, in.readAllBytes().length);
        }

        // The profile shows the new photo next: it loads again rather than saving its old answer's URL.
        back(MyProfile.class);
        // The profile draws the photo with Picasso again, from the URL the app saved.
        waitFor(() -> shows((ImageView) home.findViewById(R.id.imgProfile), "picasso"));
        assertEquals(server.url(donor("userimage")), saved("userimage"));
    }

    @Test
    public void privacyAndPushSwitchesReachTheServerAndStaySetWhenSettingsOpensAgain() throws Exception {
        openSettings();
        tap(R.id.anonymousactivityChk);
        tap(R.id.anonymousDonationChk);
        tap(R.id.pushnotichck);
        // The two privacy boxes turn the server flags to "1", and the push box turns push off to
        // "0".
        waitFor(() -> donor("anonactivities").equals("1") && donor("anondonations").equals("1") && donor("pushnotification").equals("0"));
        waitFor(() -> saved(Constants.PUSHNOTIFICATION).equals("0") && saved(Constants.AnnonyStatus).equals("1"));

        // The profile, left for another tab while it loads again, loads once more on the next visit
        // (the stand-in answers nothing while the test holds its store).
        synchronized (server) {
            // Back and the tab switch both happen while the test holds the server's store, so the
            // profile's new load has not been answered when the friends tab replaces it.
            home.onBackPressed();
            tap(R.id.friendsL1);
        }
        tap(R.id.profileL1);
        // reopenSettings waits on the profile's name, which needs the load made on this visit.
        reopenSettings();
        assertTrue(((CheckBox) home.findViewById(R.id.anonymousactivityChk)).isChecked());
        assertTrue(((CheckBox) home.findViewById(R.id.anonymousDonationChk)).isChecked());
        assertFalse(((CheckBox) home.findViewById(R.id.pushnotichck)).isChecked());
        tap(R.id.anonymousactivityChk);
        waitFor(() -> donor("anonactivities").equals("0") && saved(Constants.AnnonyStatus).equals("0"));

        back(MyProfile.class);
        reopenSettings();
        // The sleep and idle let any late request or answer land before the test checks that the
        // box and the server stay where they were set.
        Thread.sleep(300);
        idle();
        assertFalse(((CheckBox) home.findViewById(R.id.anonymousactivityChk)).isChecked());
        assertEquals("0", donor("anonactivities"));
        assertEquals("1", donor("anondonations"));
    }

    @Test
    public void termsOpenAsAStaticPageLoadedFromTheServer() throws Exception {
        openSettings();
        tap(R.id.termsRl);
        Intent started = started(home);
        // Settings passes only the page key "terms-conditions"; the header, title and text are
        // then filled by StaticPage from the server.
        assertEquals("terms-conditions", started.getStringExtra("static_page"));
        StaticPage page = Robolectric.buildActivity(StaticPage.class, started).setup().get();
        assertEquals("Terms & Conditions", ((TextView) page.findViewById(R.id.header_text)).getText().toString());
        TextView content = (TextView) page.findViewById(R.id.content);
        waitFor(() -> content.getText().toString().startsWith("By using Givo you agree"));
        assertEquals("Terms & Conditions", ((TextView) page.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aNewFullNameShowsOnTheProfileAndAnEmptyOneIsRefused() throws Exception {
        openGeneralInformation();
        tap(R.id.editname);
        waitFor(() -> shown() instanceof SettingNameEnter);
        // Confirm on an empty field shows a toast and stays on the entry screen.
        tap(R.id.Confirmbutton);
        assertEquals("Please enter the name.", toast());

        focusAndType(R.id.editsearch, "Dee Donor");
        tap(R.id.Confirmbutton);
        waitFor(() -> shown() instanceof GeneralInformationFragment);
        assertEquals("Dee Donor", donor("fullname"));
        // General Information shows the new name at once, and the profile shows it once it loads
        // again.
        assertEquals("Dee Donor", text(R.id.leftname));
        back(Setting.class);
        back(MyProfile.class);
        waitFor(() -> text(R.id.fullname).equals("Dee Donor"));
    }

    @Test
    public void aTakenUsernameIsRefusedAndAFreeOneIsSaved() throws Exception {
        openGeneralInformation();
        tap(R.id.editusername);
        waitFor(() -> shown() instanceof SettingNameEnter);
        focusAndType(R.id.editsearch, "am ara");
        // The field drops the space as it is typed, so "am ara" becomes "amara".
        assertEquals("amara", text(R.id.editsearch));
        ((EditText) home.findViewById(R.id.editsearch)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done action brings up a dialog; the test waits until it is gone before pressing
        // Confirm.
        waitFor(() -> !dialog().isShowing());
        tap(R.id.Confirmbutton);
        latestDialogSaying("This username is already taken.");
        // A taken username leaves the record at "demo"; the free one is saved and shown.
        assertEquals("demo", donor("username"));

        dialog().dismiss();
        focusAndType(R.id.editsearch, "demo2025");
        tap(R.id.Confirmbutton);
        waitFor(() -> shown() instanceof GeneralInformationFragment);
        assertEquals("demo2025", donor("username"));
        assertEquals("demo2025", text(R.id.leftusername));
    }

    /** General Information → Password, with the old password typed and checked. */
    private void typeOldPassword(String old) throws Exception {
        tap(R.id.editpassword);
        waitFor(() -> shown() instanceof SettingPasswordNew);
        focusAndType(R.id.oldPassET, old);
        // Moving the focus off the old-password field starts the check of the old password, and
        // checked waits for its progress dialog to close.
        home.findViewById(R.id.newPassEt).requestFocus();
        waitFor(this::checked);
    }

    /** The check of the old password has answered (its progress dialog is gone). */
    private boolean checked() {
        Dialog latest = dialog();
        // With no dialog at all, dialog() gives null and instanceof is false, so this counts as
        // answered.
        return !(latest instanceof ProgressDialog && latest.isShowing());
    }

    @Test
    public void aNewPasswordLetsTheDonorSignInWithItAndTheOldOneNoLonger() throws Exception {
        Login first = logIn(DEMO_USERNAME, DEMO_PASSWORD);
        waitFor(first::isFinishing);
        openGeneralInformation();
        // The field shows a mask of the password's length; the password itself is not kept.
        assertEquals("********", text(R.id.passtext));
        typeOldPassword(DEMO_PASSWORD);
        focusAndType(R.id.newPassEt, "Better2025");
        focusAndType(R.id.confirmPassEt, "Better2025");
        ((EditText) home.findViewById(R.id.confirmPassEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(R.id.confirm_btn);
        waitFor(() -> shown() instanceof GeneralInformationFragment);
        assertEquals("Better2025", donor("password"));
        assertEquals("**********", text(R.id.passtext));

        // The old password now gets the invalid-login toast, and only the new one finishes Login
        // and starts HomeActivity.
        logIn(DEMO_USERNAME, DEMO_PASSWORD);
        waitFor(() -> "Invalid username or password".equals(toast()));
        Login login = logIn(DEMO_USERNAME, "Better2025");
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void aWrongOldPasswordOrAWeakNewOneIsRefused() throws Exception {
        openGeneralInformation();
        typeOldPassword("Wrong1234");
        latestDialogSaying("Entered existing password was");
        dialog().dismiss();

        focusAndType(R.id.oldPassET, DEMO_PASSWORD);
        home.findViewById(R.id.newPassEt).requestFocus();
        waitFor(this::checked);
        // "password1" has 9 characters, a digit and lowercase letters but no uppercase letter, so
        // it breaks the rule the dialog states.
        focusAndType(R.id.newPassEt, "password1");
        focusAndType(R.id.confirmPassEt, "password1");
        ((EditText) home.findViewById(R.id.confirmPassEt)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        tap(R.id.confirm_btn);
        latestDialogSaying("at least 8 characters, with a digit, an uppercase and a lowercase letter");
        assertEquals(DEMO_PASSWORD, donor("password"));

        // A new password changed after its confirmation matched is refused.
        dialog().dismiss();
        // The confirmation matched "Better2025", but the new field then changes to "Better2026",
        // so Confirm compares the two fields as they are now.
        focusAndType(R.id.newPassEt, "Better2025");
        focusAndType(R.id.confirmPassEt, "Better2025");
        focusAndType(R.id.newPassEt, "Better2026");
        tap(R.id.confirm_btn);
        latestDialogSaying("Password confirmation does not match new password");
        assertEquals(DEMO_PASSWORD, donor("password"));
    }

    @Test
    public void aPickedCurrencyBecomesTheDefaultOnlyAfterOneIsPicked() throws Exception {
        openGeneralInformation();
        // The default shows "USD", and Confirm with nothing picked only shows a toast.
        assertEquals("USD", text(R.id.set_currency));
        tap(R.id.editherecurrency);
        waitFor(() -> shown() instanceof CurrencyListingFragment);
        tap(R.id.Confirmcurrency);
        assertEquals("Please select country.", toast());

        tap(R.id.currencylisting);
        Intent request = started(home);
        CurrencyList list = Robolectric.buildActivity(CurrencyList.class, request).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.countrylist);
        // The list first shows 4 currencies, and the lowercase search "gbp" narrows it to the
        // single United Kingdom row.
        waitFor(() -> count(rows) == 4);
        ((EditText) list.findViewById(R.id.searchEditText)).setText("gbp");
        waitFor(() -> count(rows) == 1);
        row(rows, 0).performClick();
        answer(home, request, list);
        assertEquals("United Kingdom (GBP)", text(R.id.setcountrylist));

        // The update's request starts only after Confirm has closed the screen.
        List<Runnable> held = new ArrayList<>();
        // The executor is swapped so the AsyncTask started by Confirm is held instead of run; it
        // is run only after General Information is back on screen.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        tap(R.id.Confirmcurrency);
        waitFor(() -> shown() instanceof GeneralInformationFragment);
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.get(0).run();
        // The held request then stores the picked row's currency id, "74", on the server, the
        // screen shows "GBP", and the app saves the same id.
        waitFor(() -> donor("currencyid").equals("74"));
        assertEquals("GBP", text(R.id.set_currency));
        assertEquals("74", saved(Utils.CurrencyID));
    }

    private static JSONObject facebookAccount(String id) throws Exception {
        // An account with id, name, email, birthday and a single friend whose id is "100001".
        return new JSONObject().put("id", id).put("name", "Demo Donor").put("email", DEMO_EMAIL).put("birthday", "01/02/1990")
                .put("friends", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", "100001"))));
    }

    /** Taps the grey Facebook icon and answers the LoginToSocial screen it opens (the app is signed, as on a device). */
    private void linkFacebook() throws Exception {
        // The package gets a signature before the tap, and the LoginToSocial activity it starts is
        // answered with its own result.
        shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        tap(R.id.loginFBBtn);
        Intent login = started(home);
        assertEquals(LoginToSocial.class.getName(), login.getComponent().getClassName());
        answer(home, login, Robolectric.buildActivity(LoginToSocial.class, login).setup().get());
    }

    @Test
    public void facebookAndTwitterLinkAndUnlinkFromGeneralInformation() throws Exception {
        openGeneralInformation();
        AccessToken.signInTestAccount(facebookAccount("200042"));
        linkFacebook();
        waitFor(() -> donor("facebookid").equals("200042"));
        waitFor(() -> saved("linkf").equals("Yes"));
        // The friend ids of the linked account are stored on the donor as a JSON array.
        assertEquals("[\"100001\"]", server.donor("1").get("facebook_friends").toString());

        TwitterLoginButton.signInTestAccount(new JSONObject().put("id_str", "777").put("screen_name", "demo_t")
                .put("name", "Demo").put("profile_image_url", "").put("description", "").put("created_at", "")
                .put("friends", new JSONArray().put(new JSONObject().put("id_str", "888"))));
        tap(R.id.twitterBtn);
        waitFor(() -> donor("twitterusername").equals("777") && saved("linkt").equals("Yes"));

        // With Facebook linked, the icon asks to unlink; confirming clears the Facebook id and
        // leaves Twitter linked.
        tap(R.id.loginFBBtn);
        latestDialogSaying("Unlink Facebook?");
        tapInDialog(R.id.doneTv);
        waitFor(() -> donor("facebookid").isEmpty() && saved("linkf").equals("No"));
        assertEquals("777", donor("twitterusername"));
    }

    @Test
    public void aFacebookAccountLinkedToAnotherDonorIsRefused() throws Exception {
        openGeneralInformation();
        // An account whose id is "100001" is refused with a toast, and neither the record nor the
        // saved link flag changes.
        AccessToken.signInTestAccount(facebookAccount("100001"));
        linkFacebook();
        waitFor(() -> "This Facebook account is already linked to another Givo account.".equals(toast()));
        assertEquals("", donor("facebookid"));
        assertNotEquals("Yes", saved("linkf"));
    }

    @Test
    public void logOutEndsOnLoginWithNothingSaved() throws Exception {
        openSettings();
        tap(R.id.btnlogout);
        latestDialogSaying("Are you sure you want to log out?");
        tapInDialog(R.id.doneTv);
        // Logging out clears the saved user id and full name, and starts Login with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        waitFor(() -> saved("userid").isEmpty());
        Intent next = started(home);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", saved("fullname"));
    }
}
