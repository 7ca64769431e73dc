/*
 * Robolectric tests of in-app messages, run against the stub server after TestDevice.startSdk.
 * They cover the unfetched count, header lists by read state, fetching and caching message bodies,
 * the notice notification and the message dialog. The helpers turn the SDK's callback APIs into
 * blocking calls by storing the callback value in an AtomicReference and waiting until it is
 * non-null. The server holds three messages, m-100 to m-102. Fetching one marks it read, which
 * changes the later counts and header lists.
 */
package com.valravik.android.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirarix.game.bubbleshooter.BubbleShooterActivity;
import com.renrivex.games.bubbledefense.Loading;
import com.renrivex.games.bubbledefense.TestDevice;
import com.valravik.android.Pyze;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.R;
import com.valravik.android.constants.Constants.PyzeInAppMessageType;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppMessagesTest {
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
     * Null means no answer yet, so a callback that passes null would time out this wait instead of
     * returning.
     */
    private int count() {
        AtomicReference<Integer> count = new AtomicReference<>();
        Pyze.countNewUnFetched(count::set);
        TestDevice.await("count", () -> count.get() != null);
        return count.get();
    }

    private MetadataList metadata(PyzeInAppMessageType type) {
        AtomicReference<MetadataList> list = new AtomicReference<>();
        Pyze.getMessageHeadersForType(type, list::set);
        TestDevice.await(type + " headers", () -> list.get() != null);
        return list.get();
    }

    /**
     * Keeps the message ids in the order the SDK returned the headers.
     */
    private List<String> headers(PyzeInAppMessageType type) {
        List<String> mids = new ArrayList<>();
        for (Metadata metadata : metadata(type)) {
            mids.add(metadata.mid);
        }
        return mids;
    }

    private Message message(String mid, String cid) {
        AtomicReference<Message> message = new AtomicReference<>();
        Pyze.getMessageWithContentID(mid, cid, message::set);
        TestDevice.await("message " + mid, () -> message.get() != null);
        return message.get();
    }

    @Test
    public void countsMessagesNotYetFetchedAndUnreadOnes() {
        assertEquals(3, count());
        headers(PyzeInAppMessageType.PyzeInAppTypeUnread);
        assertEquals(3, count());
        message("m-101", "c-10");
        assertEquals(2, count());
    }

    @Test
    public void headersForAllUnreadAndRead() {
        assertEquals(List.of("m-100", "m-101", "m-102"), headers(PyzeInAppMessageType.PyzeInAppTypeAll));
        assertEquals(List.of(), headers(PyzeInAppMessageType.PyzeInAppTypeRead));
        message("m-100", "c-10");
        assertEquals(List.of("m-101", "m-102"), headers(PyzeInAppMessageType.PyzeInAppTypeUnread));
        assertEquals(List.of("m-100"), headers(PyzeInAppMessageType.PyzeInAppTypeRead));
        assertEquals("Welcome back", metadata(PyzeInAppMessageType.PyzeInAppTypeRead).get(0).title);
        assertEquals(List.of("m-100", "m-101", "m-102"), headers(PyzeInAppMessageType.PyzeInAppTypeAll));
    }

    @Test
    public void messageIsDownloadedOnceThenReadFromTheCache() {
        Message first = message("m-102", "c-11");
        assertEquals("Rate us", first.title);
        assertEquals("p_temp_2", first.templateId);
        assertEquals(3, first.templateData.buttons.size());
        // Fetching a message is enough to set its metadata as read.
        assertTrue(first.metadata.isRead);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the network removed, a second fetch can only be answered from the local copy.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Enjoying the game? Tell us.", message("m-102", "c-11").body);
    }

    @Test
    public void downloadWithoutPayloadReachesTheListenerAsNull() {
        Metadata unknown = new Metadata();
        unknown.mid = "m-999";
        unknown.cid = "c-10";
        // The reference starts as a non-null Message, so waiting for null proves the listener was
        // called, and was called with null for the unknown id m-999.
        AtomicReference<Message> result = new AtomicReference<>(new Message());
        PyzeInAppMessagesManager.getMessageWithMid(TestDevice.APP_KEY, PyzeMetrics.getPyzeAppInstanceId(app),
                PyzeMetrics.getPyzeAppInstanceId2(app), unknown, result::set);
        TestDevice.await("no message", () -> result.get() == null);
    }

    @Test
    public void startWithMessagesWaitingShowsTheNotice() throws Exception {
        TestDevice.await("notice service started", () -> shadowOf(app).peekNextStartedService() != null);
        Intent notice = shadowOf(app).peekNextStartedService();
        assertEquals(3, notice.getIntExtra("msgCountOnServer", 0));
        TestDevice.runStartedServices();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("You have 3 new messages", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Loading.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void dialogShowsButtonsWithoutValidColoursAndMessagesWithoutButtons() {
        Message first = message("m-100", "c-10");
        first.templateData.buttons.get(0).titleColor = null;
        first.templateData.buttons.get(0).backgroundColor = "#12345G";
        Message second = message("m-101", "c-10");
        second.templateData.buttons = null;
        String store = PyzeMetrics.getInAppStoragePath(app, "readmsg");
        PyzeInAppMessagesManager.writeMessageToFile(store, first);
        PyzeInAppMessagesManager.writeMessageToFile(store, second);
        Activity game = Robolectric.buildActivity(BubbleShooterActivity.class).setup().get();

        // "#GGGGGG" is not a valid colour either, yet the dialog must still open.
        Pyze.showInAppNotificationUI(game, PyzeInAppMessageType.PyzeInAppTypeRead, "#GGGGGG", null, null, null, (index, title, action) -> { });

        TestDevice.await("dialog", () -> game.getFragmentManager().findFragmentByTag("dialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) game.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        TextView header = dialog.findViewById(R.id.headerTextview);
        TextView header1 = dialog.findViewById(R.id.headerTextview1);
        TestDevice.await("first message", () -> "Welcome back".equals(header.getText().toString()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.firstButton).getVisibility());
        dialog.findViewById(R.id.btn_next).performClick();
        TestDevice.await("second message", () -> "Weekend bonus".equals(header1.getText().toString()));
        // A message with null buttons hides the first button instead of failing.
        assertEquals(View.GONE, dialog.findViewById(R.id.firstButton).getVisibility());
    }

    @Test
    public void dialogShowsEachTemplateAndHandlesItsButtons() {
        // Used only for its data Uri, which is compared with the started activity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bubbledefense://rate"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("bubbledefense");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName handler = new ComponentName(app, Loading.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        Activity game = Robolectric.buildActivity(BubbleShooterActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();

        Pyze.showInAppNotificationUI(game, (index, title, action) -> clicks.add(index + " " + title + " " + action));

        TestDevice.await("dialog", () -> game.getFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment fragment = (DialogFragment) game.getFragmentManager().findFragmentByTag("dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        TextView header = dialog.findViewById(R.id.headerTextview);
        TextView header1 = dialog.findViewById(R.id.headerTextview1);
        TextView counter = dialog.findViewById(R.id.counter_textview);
        ImageView image = dialog.findViewById(R.id.mainImage);
        // The first message fills headerTextview and shows a banner image, which loads
        // asynchronously and so is awaited.
        TestDevice.await("first message", () -> "Welcome back".equals(header.getText().toString()));
        assertEquals("1/3", counter.getText().toString());
        assertEquals(View.VISIBLE, image.getVisibility());
        TestDevice.await("banner image", () -> image.getDrawable() != null);

        dialog.findViewById(R.id.btn_next).performClick();
        // The second message uses headerTextview1, hides the first header and shows two buttons.
        TestDevice.await("second message", () -> "Weekend bonus".equals(header1.getText().toString()));
        assertEquals("2/3", counter.getText().toString());
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.secondButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.thirdButton).getVisibility());

        dialog.findViewById(R.id.btn_next).performClick();
        // The third message, m-102, goes back to headerTextview with no image. Previous and next
        // move the "n/3" counter both ways.
        TestDevice.await("third message", () -> "Rate us".equals(header.getText().toString()));
        assertEquals("3/3", counter.getText().toString());
        assertEquals(View.GONE, image.getVisibility());
        dialog.findViewById(R.id.btn_previous).performClick();
        TestDevice.await("back to second", () -> header1.getVisibility() == View.VISIBLE);
        assertEquals("2/3", counter.getText().toString());
        dialog.findViewById(R.id.btn_next).performClick();
        TestDevice.await("third again", () -> header.getVisibility() == View.VISIBLE);

        // The first button of m-102 posts Pyze.InAppCallToAction with its url and deeplink "0",
        // starts an ACTION_VIEW for that url, and calls the listener with index 1, title and
        // action.
        assertTrue(dialog.findViewById(R.id.firstButton).performClick());
        JSONObject cta = TestDevice.awaitEvent("Pyze.InAppCallToAction");
        assertEquals("m-102", cta.optString("mid"));
        assertEquals("bubbledefense://rate", cta.optString("url"));
        assertEquals("0", cta.optString("deeplink"));
        assertEquals(view.getData(), shadowOf(game).getNextStartedActivity().getData());
        assertEquals(List.of("1 Rate us bubbledefense://rate"), clicks);

        dialog.findViewById(R.id.btn_close).performClick();
        TestDevice.await("dialog closed", () -> !dialog.isShowing());
    }
}
