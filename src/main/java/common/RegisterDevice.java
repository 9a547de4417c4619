/*
 * Fetches a GCM registration token through InstanceID on an AsyncTask worker thread, saves it in
 * the activity's preferences under "token", and logs whether the saved value is non-empty.
 */
package common;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class RegisterDevice extends AsyncTask<Void, Void, Void> {
    Activity mActivity;

    public RegisterDevice(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        InstanceID instanceID = InstanceID.getInstance(mActivity);
        try {
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID",
                    "GCM", null);
            Utils.write("====GCMRegistrationToken received");
            Utils.savePreferences(mActivity, "token", token);
            // Reads the stored value back instead of testing token, so the log shows what the
            // preferences hold.
            Utils.write("GCMRe====" + (Utils.getSavedPreferences(mActivity, "token", "").length() > 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
