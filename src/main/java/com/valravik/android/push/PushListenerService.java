package com.valravik.android.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.utils.Log;

/**
 * This is an extension to the GcmListenerService. It is created to receive push
 * messages. This class shows the message along with its title.
 * 
 * Each message is tracked for its delivery using the message and campaign
 * identifiers received as a part of the push message.
 */

public class PushListenerService extends GcmListenerService {

    /**
     * Incremented once per shown notification, so each push gets its own id and does not replace
     * an earlier one; static, so it restarts at 0 with the process.
     */
    private static int sNotificationId = 0;

    private static final String KEY_MESSAGE = "msg";

    private static final String KEY_TITLE = "title";

    private static final String KEY_MESSAGE_ID = "mid";

    private static final String KEY_CAMPAIGN_ID = "cid";

    private static final String KEY_HIDDEN = "h";

    private static final String FALSE = "false";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d("GCM message received");

        if (data != null) {

            String messageId = data.getString(KEY_MESSAGE_ID);

            String campaignId = data.getString(KEY_CAMPAIGN_ID);

            String title = data.getString(KEY_TITLE);

            // Delivery is reported only when both ids are present; the notification itself can
            // still be shown without them.
            if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(campaignId)) {
                Log.d("GCM message Id or campaignId is null or empty.");
            } else {
                Log.d("GCM message Id: " + messageId + " campaignID: " + campaignId);
                PushManager.send(messageId, campaignId, "delivered");
            }

            // The "h" value decides visibility after delivery has been reported.
            String shouldShowPushMsg = data.getString(KEY_HIDDEN);

            // We want to show the push message only if the 'h' is false or
            // empty. For all other cases we wont show the notification
            if (TextUtils.isEmpty(shouldShowPushMsg) || shouldShowPushMsg.equalsIgnoreCase(FALSE)) {

                String message = data.getString(KEY_MESSAGE);

                // A visible push without text shows nothing.
                if (TextUtils.isEmpty(message)) {
                    Log.d("GCM message is null or empty.");
                } else {
                    Log.d("GCM message From: " + from);
                    Log.d("GCM Message content: " + message);
                    sendNotification(title, message, messageId, campaignId);
                }

            }

        }

        else {
            Log.d("GCM bundle data empty.");
        }

    }

    /**
     * This function is responsible for showing the push message. If
     * "Notification icon" (meta data value) is defined, we will use it,
     * otherwise, the App's default icon will be used. On click, the
     * Trampoline activity is invoked whose job is to report that the message
     * is clicked and launch the App.
     * 
     * @param title
     * @param message
     * @param pyzeMid
     * @param pyzeCid
     */

    private void sendNotification(String title, String message, String pyzeMid, String pyzeCid) {
        // A value of zero or less means no notification icon is configured, and the app's own icon
        // is used instead.
        int notificationIcon = PyzeMetrics.getPyzeNotificationId(this);

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(this.getPackageName(), 0);

            if (notificationIcon <= 0) {
                notificationIcon = applicationInfo.icon;
            }

            // Tapping opens the tracking activity, which reports the click with these ids and then
            // launches the app.
            Intent intent = new Intent(this.getApplicationContext(), PyzePushTrackingActivity.class);

            intent.putExtra(KEY_MESSAGE_ID, pyzeMid);
            intent.putExtra(KEY_CAMPAIGN_ID, pyzeCid);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Each notification gets its own request code, its id, so its tap carries its own ids.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, sNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // When the push has no title, the app label is shown as the title.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(notificationIcon)
                    .setContentTitle((TextUtils.isEmpty(title) ? getPackageManager().getApplicationLabel(applicationInfo) : title))
                    .setAutoCancel(true).setContentText(message).setTicker(message).setSound(notificationSound)
                    .setContentIntent(pendingIntent).setStyle(new NotificationCompat.BigTextStyle().bigText(message));

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The post-increment gives this notification the current id and moves the counter on
            // for the next one.
            notificationManager.notify(sNotificationId++, notificationBuilder.build());

        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, no notification is shown.
            Log.d("PushListenerService: Failed to get packageInfo");
            e.printStackTrace();
        }
    }

}
