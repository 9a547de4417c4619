/*
 * Logs the user out on the server when the broadcast arrives, posting the saved user id and device
 * token. On a "success" status it clears all saved preferences, cancels notifications through
 * MyGcmListenerService and starts Login in a fresh task. The receiver only starts the task; the
 * reply is handled on the main thread in onPostExecute.
 */
package com.enterprise.givo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import common.SimpleHTTPConnection;
import common.URL;
import common.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogOutBroadCast extends BroadcastReceiver
{
           /**
            * Context from the latest onReceive; the task reads it in the background and again when
            * the reply arrives.
            */
           Context con;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        con=context;

        new Logout().execute();
    }
    /**
     * Logs the app user out on the server.
     */
    private class Logout extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();


            // Both values come from saved preferences; an unset key sends an empty string.
            nameValuePair.add(new BasicNameValuePair("userid", Utils.getSavedPreferences(con, "userid", "")));
            nameValuePair.add(new BasicNameValuePair("devicetoken", Utils.getSavedPreferences(con, "token", "")));

            Utils.write("NAMEVALUEPAIRSSFEEDBACK" + nameValuePair + URL.LOGOUT);

            String result = SimpleHTTPConnection.sendByPOST(URL.LOGOUT, nameValuePair);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.write("ResultLogin" + result);

            // This error text marks a failed connection and is skipped without feedback; any other
            // reply is parsed as JSON, and a status other than "success" does nothing.
            if (! result.equalsIgnoreCase("Simple HTTP Connection Error")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String STATUS = obj.getString("status");
                    String MESSAGE = obj.getString("message");
                    if (STATUS.equalsIgnoreCase("success")) {
                            Intent back = new Intent(con, Login.class);
                            Utils.clearAllSavedPreferences(con);
                            MyGcmListenerService.cancelNotification(con);
                            // CLEAR_TASK with NEW_TASK replaces the existing task so Login becomes
                            // its only activity; NEW_TASK is also needed because con is a receiver
                            // context, not an activity.
                            back.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            con.startActivity(back);
                    }
                } catch (JSONException e) {
                    Log.getStackTraceString(e);
                }
            }
        }

    }

}
