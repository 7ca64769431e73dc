/*
 * A one-shot started service: onStartCommand reads the waiting message count, posts one
 * notification when it is positive, then stops. Tapping the notification opens the app's launch
 * activity; the icon is the SDK's notification icon when one is set, else the app icon.
 */
package com.valravik.android.inapp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.valravik.android.PyzeMetrics;

/**
 * Started at start-up when in-app messages wait ("msgCountOnServer"); shows a notification
 * saying how many, which opens the app.
 */
public class LocalNotificationListenerService extends Service {

    /**
     * A fixed id, so a later notification replaces the earlier one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 0x5059;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a missing extra both count as zero, so nothing is shown.
        int count = intent == null ? 0 : intent.getIntExtra("msgCountOnServer", 0);
        if (count > 0) {
            showNotification(count);
        }
        // Stopping by start id keeps the service alive if a newer start request arrived in the
        // meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void showNotification(int count) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launch, 0);
        int icon = PyzeMetrics.getPyzeNotificationId(this);
        if (icon <= 0) {
            icon = getApplicationInfo().icon;
        }
        String text = count == 1 ? "You have 1 new message" : "You have " + count + " new messages";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(icon)
                .setContentTitle(getPackageManager().getApplicationLabel(getApplicationInfo()))
                .setContentText(text).setAutoCancel(true).setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
