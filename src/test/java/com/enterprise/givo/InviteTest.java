package com.enterprise.givo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import standin.Store;

/** Inviting friends from an empty connections list: by phone contacts, or by Facebook. */
public class InviteTest extends GivoTestBase {

    /** The device's address book as the contacts provider answers InviteContact's query. */
    private static void contacts(Object[]... rows) {
        // The column order here must match the order of values in each row built by phone(). An
        // email row reuses the last two slots for its address and its type.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Data.MIMETYPE, Data.CONTACT_ID, Data.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE));
        cursor.setResults(rows);
        // The shadow resolver answers every query on Data.CONTENT_URI with this cursor, so it has
        // to be installed before InviteContact is built and runs its query.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Data.CONTENT_URI, cursor);
    }

    /**
     * Values follow the column order set in contacts(): MIME type, contact id, display name,
     * number, number type.
     */
    private static Object[] phone(int id, String name, String number, int type) {
        return new Object[]{Phone.CONTENT_ITEM_TYPE, id, name, number, type};
    }

    @Test
    public void phoneContactsAreAskedForThenTextedOrSentTheInvitation() throws Exception {
        // With no follows left for user 1, the Following screen shows its no-records panel, which
        // holds the invite button.
        for (JsonObject follow : server.where("follows", "userid", "1")) {
            server.delete("follows", follow);
        }
        tap(openMyProfile(), R.id.Following);
        final Fragment following = shown(R.id.framelayoutconnection);
        waitFor(() -> following.getView().findViewById(R.id.llNorecords).getVisibility() == View.VISIBLE);
        following.getView().findViewById(R.id.invitefrnd).performClick();
        assertEquals(View.VISIBLE, following.getView().findViewById(R.id.llinvitefriend).getVisibility());

        // Facebook's invite can't show here: nothing opens.
        following.getView().findViewById(R.id.invitefbfriend).performClick();
        // Half a second of idling lets any posted start run before the test asserts that nothing
        // was started.
        idleFor(500);
        assertNull(started(home));

        // The contacts permission is asked for first.
        following.getView().findViewById(R.id.invitephonecontact).performClick();
        // The tap must pass request code 20 with a single READ_CONTACTS entry. Robolectric records
        // the request as a started activity with the REQUEST_PERMISSIONS action, and the next
        // started() returning null shows InviteContact was not started as well.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(20, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(asked.requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(home).getAction());
        assertNull(started(home));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Once the permission is granted, the same tap starts InviteContact straight away.
        following.getView().findViewById(R.id.invitephonecontact).performClick();
        Intent open = started(home);
        assertEquals(InviteContact.class.getName(), open.getComponent().getClassName());

        // Six rows of different kinds: one mobile, two home, one work, one work fax and one email.
        contacts(phone(1, "Zoe Adams", "+44 7700 900123", Phone.TYPE_MOBILE),
                phone(2, "Adam Z", "7700-900-123", Phone.TYPE_HOME),
                phone(3, "Ben Short", "555 1234", Phone.TYPE_HOME),
                phone(4, "Cara Lee", "+1 555 010 9999", Phone.TYPE_WORK),
                phone(5, "Dan Fax", "+1 555 010 8888", Phone.TYPE_FAX_WORK),
                new Object[]{Email.CONTENT_ITEM_TYPE, 6, "Eve Mail", "eve@example.org", Email.TYPE_HOME});
        final InviteContact invite = Robolectric.buildActivity(InviteContact.class, open).setup().get();
        final ListView list = (ListView) invite.findViewById(R.id.lstname);
        waitFor(() -> list.getAdapter() != null);
        // Only the mobile and work numbers are listed, while the home, fax and email rows are
        // dropped. The rows are in name order, not contact-id order: id 4 comes before id 1.
        assertEquals(Arrays.asList("Cara Lee", "Zoe Adams"), texts(list, R.id.name));

        ((EditText) invite.findViewById(R.id.searchEditText)).setText("zo");
        // A lowercase query keeps the one name that starts with a capital Z, so matching ignores
        // case.
        waitFor(() -> texts(list, R.id.name).equals(Arrays.asList("Zoe Adams")));

        // Sending with nothing ticked is refused.
        invite.findViewById(R.id.btnsendinv).performClick();
        waitFor(() -> "Please select at least one contact.".equals(toast()));

        row(list, 0).findViewById(R.id.chkbx).performClick();
        invite.findViewById(R.id.btnsendinv).performClick();
        waitFor(() -> "Invitation sent to 1 contact.".equals(toast()));
        // The stored contact is the number with its spaces removed, so "+44 7700 900123" becomes
        // "+447700900123".
        assertEquals("+447700900123", Store.str(server.rows("invites").get(0), "contact"));

        // A row opens the SMS app with my invitation.
        row(list, 0).performClick();
        // The row click builds an ACTION_VIEW intent. It carries the same space-free number as
        // "address" and the saved invitation_msg preference as "sms_body".
        Intent sms = started(invite);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("+447700900123", sms.getStringExtra("address"));
        String message = saved("invitation_msg");
        assertTrue(message, message.startsWith("Join me on Givo") && message.endsWith("invite/demo"));
        assertEquals(message, sms.getStringExtra("sms_body"));
    }
}
