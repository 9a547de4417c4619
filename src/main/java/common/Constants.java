/*
 * Shared integer request codes and string keys. APP_SUSPENDED is the preference key under which
 * GivoApplication records whether the app has gone to the background.
 */
package common;

import java.util.HashMap;

public class Constants {

    public static final int CROP_IMAGE = 100;
    public static final int REQUEST_ID_CONTACT_PERMISSION = 20;
    public static final int REQUEST_ID_CONTACT_PERMISSION_SERVICE = 21;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 22;
    public static final int RESULT_LOAD_IMAGE = 101;
    /**
     * Unlike the other codes this one is not final, so any class can reassign it.
     */
    public static int REQUEST_CODE_LOGIN_FB = 110;

    public static String CHARITYIFragment = "CHARITYIFragment";
    public static String AnnonyStatus = "AnnonyStatus";
    public static String anonymDonation = "anonymDonation";
    public static String PUSHNOTIFICATION = "push";
    public static String raised = "raised";
    public static String target = "target";
    public static String donor = "donor";
    public static String DonationStaus = "DonationStaus";
    public static String Invite_URl = "Invite_URl";

    private HashMap<Integer, Boolean> arrBool = new HashMap<>();
    /**
     * True from the time the last started activity stops until HomeActivity starts again.
     */
    public static String APP_SUSPENDED = "APP_SUSPENDED";
}
