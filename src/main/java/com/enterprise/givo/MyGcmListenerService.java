package com.enterprise.givo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import common.Constants;
import common.Utils;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    String action = "";
    String push="";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);
        Utils.write("data recieved=======" + data.toString());

        push = Utils.getSavedPreferences(this, Constants.PUSHNOTIFICATION, "");
        Utils.write("=============PUSH"+push);
       if(push.equalsIgnoreCase("1")) {
           Utils.write("=============PUSH createNotification"+push);
           createNotification(data, data.getString("action"));
       }
    }

    /**
     * Opens HomeActivity with the whole push bundle as the "message" extra.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity instead of stacking a new one. The
     * PendingIntent has request code 0: FLAG_UPDATE_CURRENT gives a new push's extras to one still
     * pending, and one-shot makes a tap work only once.
     */
    private void createNotification(Bundle data, String messageBody) {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("message", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri notificationSoundURI = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(
                this).setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Givo")
                .setAutoCancel(true)
                .setStyle(
                        new NotificationCompat.BigTextStyle().bigText(data
                                .getString("message")))
                .setContentText(data.getString("message"))
                .setSound(notificationSoundURI)
                .setContentIntent(resultIntent);

        // Gets an instance of the NotificationManager service

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it; the fixed id replaces any earlier one.
        mNotifyMgr.notify(0, mNotificationBuilder.build());
    }

    /**
     * Clears every notification this app has posted, not only the one with id 0.
     */
    public static void cancelNotification(Context con) {

        NotificationManager mNotifyMgr = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancelAll();
    }
}
