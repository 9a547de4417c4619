// Stand-in for ContextCompat of support-v4. Maven Central serves support-v4 only up to 19.1.0,
// whose ContextCompat lacks getColor; this class, compiled with the app, takes the place of the
// jar's. It keeps the public methods of 19.1.0's class, which the jar's own classes use
// (ActivityCompat extends it, TaskStackBuilder calls startActivities), and adds getColor.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.io.File;

public class ContextCompat {

    public static boolean startActivities(Context context, Intent[] intents) {
        return startActivities(context, intents, null);
    }

    public static boolean startActivities(Context context, Intent[] intents, Bundle options) {
        context.startActivities(intents, options);
        return true;
    }

    /**
     * Unlike support-v4, there is no fallback below API 19, where Context lacks this.
     */
    public static File[] getObbDirs(Context context) {
        return context.getObbDirs();
    }

    public static File[] getExternalFilesDirs(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }

    public static File[] getExternalCacheDirs(Context context) {
        return context.getExternalCacheDirs();
    }

    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
