/*
 * Robolectric tests that start the SDK with Pyze.initialize and then drive it through activity
 * lifecycles, trim-memory calls, connectivity broadcasts and edited preferences. Each test checks
 * the JSON bodies recorded by the stub AnalyticsServer, the "pyze" shared preferences, or the
 * files in PyzeStorageEntity's storage path. setUp takes the server from TestDevice.prepare, and
 * tearDown calls TestDevice.settle so background work ends before the next test. Many tests depend
 * on order: a first launch, then seeded state, then TestDevice.prepare again, then a second
 * initialize. Cached posts are files named like "e---<millis>---1", where the leading letter
 * matches the post kind.
 */
package com.valravik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brirarix.game.bubbleshooter.BubbleShooterActivity;
import com.renrivex.games.bubbledefense.TestDevice;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.utils.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class PyzeManagerTest {
    private Application app;
    /**
     * Server returned by setUp's TestDevice.prepare; tests that send the SDK to another server
     * call pointSdkHere on this one to bring it back.
     */
    private AnalyticsServer server;

    @Before
    public void setUp() throws Exception {
        server = TestDevice.prepare();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TestDevice.settle();
    }

    /**
     * Tests seed and read keys such as numLaunches, lastDaysUsed and screenFlow through these
     * preferences.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("pyze", Context.MODE_PRIVATE);
    }

    /**
     * Only names containing "---" count, which matches the cached-post naming; an empty array
     * means nothing is waiting to be resent.
     */
    private String[] cachedFiles() {
        return PyzeStorageEntity.getPyzeStoragePath(app).list((dir, name) -> name.contains("---"));
    }

    @Test
    public void firstLaunchPostsInstallAndLaunchState() {
        Pyze.initialize(app);
        JSONObject install = TestDevice.awaitPosts("i", 1).get(0).json;
        assertEquals("com.renrivex.games.bubbledefense", install.optString("pkg"));
        assertEquals("Android", install.optString("os"));
        assertFalse(install.optString("paid").isEmpty());
        assertFalse(install.optString("adv").isEmpty());
        JSONObject launch = TestDevice.awaitPost("s", json -> "l".equals(json.optString("~ns")));
        assertEquals("0.8", launch.optString("bl"));
        assertTrue(launch.has("ert"));
    }

    @Test
    public void laterLaunchPostsTraitsVersionsAndMilestones() throws Exception {
        Pyze.initialize(app);
        TestDevice.awaitPosts("i", 1);
        // Waits for the first launch to write its day list, so the seeding below replaces it
        // instead of being overwritten by it.
        TestDevice.await("first launch's day list", () -> !prefs().getString("lastDaysUsed", "-").equals("-"));
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Both days are taken in GMT, so lastDaysUsed becomes "<yesterday>-<day before>-" in
        // yyyyMMdd form.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = day.format(c.getTime());
        c.add(Calendar.DAY_OF_YEAR, -1);
        // appBuildVersionCode 0 must differ from the running build, which the event below expects
        // as "1"; t-msSince1970 is set to now minus 172,800,000 ms, which is two days.
        prefs().edit().putInt("numLaunches", 2).putInt("appBuildVersionCode", 0)
                .putLong("t-msSince1970", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)
                .putString("lastDaysUsed", yesterday + "-" + day.format(c.getTime()) + "-").commit();

        // The final check that no "i" post exists depends on posts recorded after this second
        // prepare, so a returning launch must not post an install again.
        TestDevice.prepare();
        Pyze.initialize(app);

        JSONObject changed = TestDevice.awaitEvent("Pyze.AppVersionChanged");
        assertEquals("0", changed.optString("oldVersion"));
        assertEquals("1", changed.optString("newVersion"));
        TestDevice.awaitPost("t", json -> "1".equals(json.optString("~a:LR3")));
        TestDevice.awaitPost("t", json -> json.has("pkg") && json.has("adv") && json.has("paid2"));
        TestDevice.awaitPost("t", json -> json.has("~a:3UD") && json.has("~a:3DL7"));
        TestDevice.awaitPost("s", json -> "l".equals(json.optString("~ns")));
        assertTrue(TestDevice.posts("i").isEmpty());
    }

    @Test
    public void launchUnderAChangedKeyPostsTheOldKeyWithTheCurrentOne() throws Exception {
        Pyze.initialize(app);
        TestDevice.awaitPosts("i", 1);
        prefs().edit().putString("pyzeAppKey", "retired-key-42").commit();

        TestDevice.prepare();
        Pyze.initialize(app);

        JSONObject moved = TestDevice.awaitPost("t", json -> "retired-key-42".equals(json.optString("ppak")));
        assertEquals(TestDevice.APP_KEY, moved.optString("pak"));
        // After the SDK settles, no cached file may still hold the old key.
        TestDevice.settle();
        for (String name : cachedFiles()) {
            assertFalse(PyzeStorageEntity.readFromFile(cachedFile(name)).contains("retired-key-42"));
        }
    }

    @Test
    public void screenTimesComeFromResumeAndPause() {
        Pyze.initialize(app);
        Robolectric.buildActivity(BubbleShooterActivity.class).setup().pause();
        assertTrue(prefs().getString("screenFlow", "")
                .startsWith("$$com.brirarix.game.bubbleshooter.BubbleShooterActivity~~"));
        TestDevice.awaitPost("s", json -> "onResume".equals(json.optString("~ns")));
        TestDevice.awaitPost("s", json -> "onPause".equals(json.optString("~ns")));
    }

    @Test
    public void backgroundingPostsScreenSceneAndEventFlows() {
        Pyze.initialize(app);
        Robolectric.buildActivity(BubbleShooterActivity.class).setup().pause();
        PyzeSceneFlow.secondsOnScene("Level 1", 12.34);
        PyzeEvents.postCustomEvent("Shot");

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);

        JSONObject background = TestDevice.awaitPost("s", json -> "b".equals(json.optString("~ns")));
        assertTrue(background.optString("~sf").startsWith("$$com.brirarix.game.bubbleshooter.BubbleShooterActivity~~"));
        assertEquals("$$Level 1~~12.3", background.optString("~uf"));
        assertEquals("$$Shot~~0", background.optString("~ef"));
        // The scene flow preference is emptied once it has been posted.
        assertEquals("", prefs().getString("sceneFlow", ""));
    }

    @Test
    public void backgroundingAddsEachSessionToTodaysUsageOnce() throws Exception {
        Pyze.initialize(app);
        TestDevice.settle();
        // All three usage flags are already set before the loop runs.
        prefs().edit().putBoolean("u15m", true).putBoolean("u30m", true).putBoolean("u60m", true).commit();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The formatter is in GMT, so the key is today's GMT day, the same form the SDK uses as
        // the preference name.
        String today = day.format(Calendar.getInstance().getTime());
        Field sessionSeconds = PyzeManager.class.getDeclaredField("totalAggregateScreenFlowTime");
        sessionSeconds.setAccessible(true);
        for (int session = 1; session <= 2; session++) {
            sessionSeconds.set(null, (double) sessionSeconds.get(null) + 100);
            app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
            // Expected totals are 100 and then 200, so the second background adds only the new 100
            // seconds and does not count the first session again.
            assertEquals(100 * session, prefs().getInt(today, 0));
        }
    }

    @Test
    public void aLiteralLabelAndNoMetaDataAreReadWithoutACrash() {
        ApplicationInfo info = app.getApplicationInfo();
        info.labelRes = 0;
        info.nonLocalizedLabel = "Bubbles";
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertEquals("Bubbles", PyzeMetrics.getAppName(app));
        assertNull(PyzeMetrics.getPyzeAppKey(app));
    }

    @Test
    public void postsMadeOfflineWaitOnDiskForTheNextSync() {
        Pyze.initialize(app);
        TestDevice.awaitPost("s", json -> "l".equals(json.optString("~ns")));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the tests take the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        PyzeEvents.postCustomEvent("OfflineShot");
        // Checked without waiting, so the offline event must already be one "e---" file when
        // postCustomEvent returns.
        assertEquals(1, PyzeStorageEntity.getPyzeStoragePath(app).list((dir, name) -> name.startsWith("e---")).length);

        shadowOf(cm).setActiveNetworkInfo(online);
        // CONNECTIVITY_ACTION starts the resend. A resent event carries "~r" equal to "n", and the
        // cache must end up empty.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("n", TestDevice.awaitEvent("OfflineShot").optString("~r"));
        TestDevice.await("cache emptied", () -> cachedFiles().length == 0);
    }

    @Test
    public void postsRefusedByTheServerWaitOnDiskForTheNextSync() throws Exception {
        AnalyticsServer otherKey = AnalyticsServer.start("another-app-key");
        try {
            otherKey.pointSdkHere();
            Pyze.initialize(app);
            TestDevice.await("refused launch state on disk", () ->
                    PyzeStorageEntity.getPyzeStoragePath(app).list((dir, name) -> name.startsWith("s---")).length > 0);
            assertTrue(otherKey.posts().isEmpty());
        } finally {
            otherKey.stop();
        }
        server.pointSdkHere();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.awaitPost("s", json -> "l".equals(json.optString("~ns")));
        TestDevice.await("cache emptied", () -> cachedFiles().length == 0);
    }

    /** Starts the SDK and waits until its start-up posts are done. */
    private void startAndSettle() {
        Pyze.initialize(app);
        TestDevice.awaitPost("s", json -> "l".equals(json.optString("~ns")));
        TestDevice.settle();
    }

    private File cachedFile(String name) {
        return new File(PyzeStorageEntity.getPyzeStoragePath(app), name);
    }

    private void cache(String name, String json) throws Exception {
        Files.writeString(cachedFile(name).toPath(), json);
    }

    @Test
    public void postsThatFindNoServerWaitOnDiskForTheNextSync() throws Exception {
        startAndSettle();
        AnalyticsServer gone = AnalyticsServer.start(TestDevice.APP_KEY);
        gone.pointSdkHere();
        gone.stop();

        PyzeEvents.postCustomEvent("UnheardShot");
        TestDevice.await("unheard event on disk", () -> PyzeStorageEntity.getPyzeStoragePath(app).list((dir, name) -> name.startsWith("e---")).length == 1);

        server.pointSdkHere();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.awaitEvent("UnheardShot");
    }

    @Test
    public void aRefusedOrBrokenCachedPostDoesNotStopTheSync() throws Exception {
        startAndSettle();
        long now = System.currentTimeMillis();
        String broken = "e---" + (now - 2000) + "---1";
        cache(broken, "{\"~e\":");
        String refused = "t---" + (now - 1000) + "---1";
        cache(refused, "{\"ppak\":\"retired-key-42\"}");
        cache("e---" + now + "---1", "{\"pak\":\"" + TestDevice.APP_KEY + "\",\"~e\":\"CachedShot\"}");

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.awaitEvent("CachedShot");
        TestDevice.settle();
        assertTrue(cachedFile(refused).exists());
        assertFalse(cachedFile(broken).exists());

        // A second sync must also get through while the refused file is still on disk.
        cache("e---" + (now + 1000) + "---1", "{\"pak\":\"" + TestDevice.APP_KEY + "\",\"~e\":\"LaterShot\"}");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.awaitEvent("LaterShot");
    }

    @Test
    public void aResendPutOffWhileTheSendersAreBusyDoesNotStopLaterSyncs() throws Exception {
        startAndSettle();
        cache("e---" + System.currentTimeMillis() + "---1", "{\"pak\":\"" + TestDevice.APP_KEY + "\",\"~e\":\"BusyShot\"}");
        Field running = Class.forName("com.valravik.android.service.client.SerialTaskExecutor").getDeclaredField("taskRunningCount");
        running.setAccessible(true);
        running.set(null, 1000);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.settle();

        running.set(null, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestDevice.awaitEvent("BusyShot");
    }

    @Test
    public void installReferrerPostsRefIdAndAttribution() {
        Pyze.initialize(app);
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=friends"));
        TestDevice.awaitPost("t", json -> "utm_source=friends".equals(json.optString("refID")));
        assertEquals("utm_source=friends", TestDevice.awaitEvent("Pyze.Attribution").optString("source"));
    }

    @Test
    public void logPrintingCanBeSwitchedOffAndOn() {
        Pyze.initialize(app);
        PyzeManager.disableLogPrinting(app);
        Log.i("hidden line");
        assertFalse(prefs().getBoolean("print_logs", true));
        PyzeManager.enableLogPrinting(app);
        Log.i("shown line");
        assertTrue(prefs().getBoolean("print_logs", false));
        assertTrue(ShadowLog.getLogsForTag(Log.TAG).stream().anyMatch(l -> l.msg.equals("shown line")));
        assertFalse(ShadowLog.getLogsForTag(Log.TAG).stream().anyMatch(l -> l.msg.equals("hidden line")));
    }
}
