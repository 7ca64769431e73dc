/*
 * Stand-in for Google Play services' GCM listener service, which is not served here. An intent
 * that starts this service is a delivered push message: its "from" extra is the sender and all
 * of its extras are the message data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, android.os.Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every non-null intent counts as a message, whatever its action; the real service also
        // reports deleted messages and send results.
        if (intent != null) {
            onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
