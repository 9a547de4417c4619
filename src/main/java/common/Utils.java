package common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Static helpers shared by all screens: the debug log, toasts, the app's saved preferences,
 * hiding the soft keyboard, runtime permissions and e-mail validation.
 */
public final class Utils {

    /**
     * The tests read the debug log by this tag and count lines logged under it, so renaming it
     * changes what they find.
     */
    private static final String TAG = "Givo";
    /**
     * Every preference of the app lives in this one file, so clearing it on logout removes them all.
     */
    private static final String PREFS_NAME = "GivoPreferences";

    /** Preference keys that have no literal of their own at the call sites. */
    public static final String Currency = "Currency";
    public static final String CurrencyID = "CurrencyID";
    public static final String CurrencySymbol = "CurrencySymbol";
    public static final String SessionId = "SessionId";

    private Utils() {
    }

    /**
     * Writes a line to the debug log.
     */
    public static void write(String msg) {
        // String.valueOf logs a null message as the text "null" instead of passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCustomToastInCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showCustomToast(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the saved value, or defValue when nothing is saved under the key.
     */
    public static String getSavedPreferences(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    /**
     * Saves the value at once, so it can be read back in the next statement.
     */
    public static void savePreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).commit();
    }

    public static boolean getSavedPreferencesbool(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void savePreferencesBool(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every saved preference, including the user id and the session (logout).
     */
    public static void clearAllSavedPreferences(Context context) {
        preferences(context).edit().clear().commit();
    }

    /**
     * Hides the keyboard of the view that has the focus in the activity, or of its window.
     */
    public static void hideSoftKeyboardOne(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With no focused view, the decor view still carries the window's token, so the
            // window's keyboard is still hidden.
            view = activity.getWindow().getDecorView();
        }
        hideSoftKeyboard(activity, view);
    }

    /**
     * Hides the keyboard shown for the window the given view belongs to.
     */
    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideActivitySoftKeyboard(Activity activity) {
        hideSoftKeyboardOne(activity);
    }

    /**
     * Returns true when every permission is granted. Otherwise the missing ones are requested from
     * the activity with the given request code, and false is returned.
     */
    public static boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // The check uses this process's own pid and uid, so it asks about the app itself.
            if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also ends here, with true and no request.
        if (missing.isEmpty()) {
            return true;
        }
        // Activity.requestPermissions exists only from API 23. On older devices nothing is
        // requested, but false is still returned.
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
        return false;
    }

    public static boolean isEmailValid(String email) {
        // Null or "" is refused before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** True when text parses as an int, so Integer.valueOf will not throw on it. */
    public static boolean isValidInteger(String text) {
        try {
            // Integer.valueOf throws NumberFormatException on null and on values outside the int
            // range. For example, "10000000000" is above 2147483647, so it gives false.
            Integer.valueOf(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
