/*
 * Robolectric tests of push: enablePush registration, delivery through PushListenerService, taps
 * handled by PyzePushTrackingActivity, and token refresh. Registration runs in started services
 * that TestDevice.runStartedServices executes. It leaves a token ending in ":<sender>" under
 * "gcmToken", which is then posted as "pn" on a "t" post. Delivered and tapped pushes are reported
 * as "n" posts whose action is "delivered" or "clicked", with the push's mid and cid.
 */
package com.valravik.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.renrivex.games.bubbledefense.Loading;
import com.renrivex.games.bubbledefense.TestDevice;
import com.valravik.android.Pyze;
import com.valravik.android.PyzeManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.startSdk();
    }

    @After
    public void tearDown() {
        TestDevice.settle();
    }

    /**
     * An empty string means no token has been stored yet.
     */
    private String token() {
        return PyzeManager.getPyzePreferences(app).getString("gcmToken", "");
    }

    /**
     * Builds the extras the listener reads (sender, mid, cid, title, body); a non-null argument is
     * added as "h".
     */
    private Intent pushMessage(String hidden) {
        Intent intent = new Intent(app, PushListenerService.class).putExtra("from", "sender-1")
                .putExtra("mid", "push-7").putExtra("cid", "camp-3")
                .putExtra("title", "Daily bonus").putExtra("msg", "Your free bubbles are ready");
        return hidden == null ? intent : intent.putExtra("h", hidden);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void enablePushRegistersAndPostsTheToken() throws Exception {
        Pyze.enablePush("sender-1");
        TestDevice.runStartedServices();
        TestDevice.await("token stored", () -> !token().isEmpty());
        assertTrue(token().endsWith(":sender-1"));
        TestDevice.awaitPost("t", json -> token().equals(json.optString("pn")));
    }

    @Test
    public void emptySenderIdIsRefusedAndPushIsSwitchedOff() {
        Pyze.enablePush("");
        assertFalse(PyzeManager.getPyzePreferences(app).getBoolean("enablePush", true));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void deliveredPushIsReportedAndShownAndItsTapIsTracked() {
        Robolectric.buildService(PushListenerService.class, pushMessage(null)).create().startCommand(0, 1);

        JSONObject delivered = TestDevice.awaitPost("n", json -> "delivered".equals(json.optString("action")));
        assertEquals("push-7", delivered.optString("mid"));
        assertEquals("camp-3", delivered.optString("cid"));
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Daily bonus", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your free bubbles are ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        PyzePushTrackingActivity tracking = Robolectric.buildActivity(PyzePushTrackingActivity.class, tap).setup().get();
        TestDevice.awaitPost("n", json -> "clicked".equals(json.optString("action")) && "push-7".equals(json.optString("mid")));
        assertEquals(Loading.class.getName(), shadowOf(tracking).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tracking.isFinishing());
    }

    @Test
    public void eachShownPushReportsItsOwnIdsWhenTapped() {
        Robolectric.buildService(PushListenerService.class, pushMessage(null)).create().startCommand(0, 1);
        Robolectric.buildService(PushListenerService.class, pushMessage(null).putExtra("mid", "push-8").putExtra("cid", "camp-4"))
                .create().startCommand(0, 1);

        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            Robolectric.buildActivity(PyzePushTrackingActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        }
        JSONObject second = TestDevice.awaitPost("n", json -> "clicked".equals(json.optString("action")) && "push-8".equals(json.optString("mid")));
        assertEquals("camp-4", second.optString("cid"));
        TestDevice.awaitPost("n", json -> "clicked".equals(json.optString("action")) && "push-7".equals(json.optString("mid")));
    }

    @Test
    public void hiddenPushIsReportedButNotShown() {
        Robolectric.buildService(PushListenerService.class, pushMessage("true")).create().startCommand(0, 1);
        TestDevice.awaitPost("n", json -> "delivered".equals(json.optString("action")));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void tokenRefreshRegistersAgainWithTheStoredSender() throws Exception {
        Pyze.enablePush("sender-1");
        TestDevice.runStartedServices();
        TestDevice.awaitPost("t", json -> json.has("pn"));

        Robolectric.buildService(PushInstanceIDListenerService.class).create().startCommand(0, 1);
        assertTrue(TestDevice.runStartedServices().stream().anyMatch(intent ->
                PushRegistrationIntentService.class.getName().equals(intent.getComponent().getClassName())
                        && "sender-1".equals(intent.getStringExtra("senderId"))));
        TestDevice.await("second token post", () -> TestDevice.posts("t").stream().filter(p -> p.json.has("pn")).count() == 2);
    }
}
