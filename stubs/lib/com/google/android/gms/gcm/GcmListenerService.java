// Stand-in for GcmListenerService of Google Play services (play-services-gcm), which no registry
// serves. It is not Google's code. There is no push server: a push is delivered by calling
// onMessageReceived on the app's service, as a test does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
