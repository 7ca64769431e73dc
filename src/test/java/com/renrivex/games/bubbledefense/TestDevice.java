/*
 * Gives the tests one collector per JVM, started on first use and cleared for each test, and
 * resets the SDK's static fields by reflection so each test begins as a new process would. Waiting
 * is built on step(), which moves the paused main looper and the real clock forward together.
 * await polls a condition, settle waits for five quiet rounds in a row, and the post helpers
 * filter the collector's posts by class name.
 */
package com.renrivex.games.bubbledefense;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import com.valravik.android.Pyze;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.AnalyticsServer;

/**
 * Plays the device around the app for the tests and the launcher: the server replacement, what a
 * phone always has, started services, and waiting for the app's background work.
 */
public final class TestDevice {
    public static final String APP_KEY = "bubbledefense-app-key";

    /**
     * Static and started once, so all tests share it; it stays null until prepare runs.
     */
    private static AnalyticsServer server;

    private TestDevice() {
    }

    /**
     * Forgets the SDK's process state, as a new process would, clears the server and points the
     * SDK at it, and gives the device a sticky battery broadcast.
     */
    public static AnalyticsServer prepare() throws Exception {
        // The static state is cleared first, so nothing an earlier test initialised carries into
        // this one.
        resetSdk();
        if (server == null) {
            server = AnalyticsServer.start(APP_KEY);
        }
        server.clear();
        server.pointSdkHere();
        // Made sticky, so code that reads the sticky battery intent finds one, as on a phone:
        // level 80 of scale 100, discharging.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        return server;
    }

    /**
     * Prepares the device and starts the SDK, as the app's first screen does.
     */
    public static Application startSdk() throws Exception {
        prepare();
        Application app = RuntimeEnvironment.getApplication();
        Pyze.initialize(app);
        return app;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds. The device clock
     * moves on with the real one, so delayed messages of background loopers arrive too.
     */
    public static void await(String what, BooleanSupplier condition) {
        // A 20-second real-time deadline; each step takes about 20 ms, so a condition is checked
        // roughly a thousand times before the test fails.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            step();
        }
    }

    /**
     * Waits until the app's background tasks and the main looper have been quiet for a while, so
     * that nothing of one test runs on in the next.
     */
    public static void settle() {
        // AsyncTask.execute runs its tasks on this pool, so its active count and queue show
        // whether background work is still running or waiting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Needs five idle rounds in a row, and any busy round resets the count, so work that
        // starts more work isn't taken for quiet. For example, idle, idle, busy, then five idle
        // rounds ends after eight steps. At the deadline it stops without failing.
        for (long deadline = System.currentTimeMillis() + 20000; quiet < 5 && System.currentTimeMillis() < deadline; ) {
            step();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** Lets 20 ms pass on both the device clock and the real one, running what falls due. */
    private static void step() {
        // idleFor moves the main looper's clock 20 ms and runs the messages that fall due; the
        // sleep gives background threads the same 20 ms of real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the collector has at least n posts of the class, and returns them. */
    public static List<AnalyticsServer.Post> awaitPosts(String className, int n) {
        // Returns every post of the class, which may be more than n.
        await(n + " '" + className + "' posts", () -> posts(className).size() >= n);
        return posts(className);
    }

    /** Waits for a post of the class that matches, and returns its JSON. */
    public static JSONObject awaitPost(String className, Predicate<JSONObject> match) {
        await("a matching '" + className + "' post", () -> posts(className).stream().anyMatch(p -> match.test(p.json)));
        // Runs the predicate again after the wait and returns the first match in collector order.
        return posts(className).stream().filter(p -> match.test(p.json)).findFirst().get().json;
    }

    /** Waits for an event post with the name, and returns its JSON. */
    public static JSONObject awaitEvent(String name) {
        // Event posts have class "e" and carry their name under "~e".
        return awaitPost("e", json -> name.equals(json.optString("~e")));
    }

    /**
     * Needs prepare() first, because server is null until then; it keeps the collector's order and
     * compares class names exactly.
     */
    public static List<AnalyticsServer.Post> posts(String className) {
        List<AnalyticsServer.Post> found = new ArrayList<>();
        for (AnalyticsServer.Post post : server.posts()) {
            if (className.equals(post.className)) {
                found.add(post);
            }
        }
        return found;
    }

    /** Runs each service that the app has asked to start, as the system would; returns their intents. */
    public static List<Intent> runStartedServices() throws Exception {
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> started = new ArrayList<>();
        // Drains the start requests Robolectric recorded, one at a time; each service is created
        // and given onStartCommand with flags 0 and start id 1.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; started.add(intent)) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        }
        return started;
    }

    /**
     * Writes fixed values into the SDK's static fields so that state left by an earlier
     * Pyze.initialize doesn't carry over; a renamed field makes getDeclaredField throw, and
     * prepare fails.
     */
    private static void resetSdk() throws Exception {
        String sdk = "com.valravik.android.";
        set(sdk + "PyzeManager", "pyzePreferences", null);
        set(sdk + "PyzeManager", "application", null);
        set(sdk + "PyzeManager", "sIsPyzeInitialized", false);
        set(sdk + "PyzeManager", "screens", null);
        set(sdk + "PyzeManager", "timeAtOnPause", 0d);
        set(sdk + "PyzeManager", "totalAggregateScreenFlowTime", 0d);
        set(sdk + "PyzeManager", "advertisingId", null);
        set(sdk + "PyzeManager", "aLastSeen", "0-0-0-0-0-0");
        set(sdk + "PyzeManager", "localHourActive", "0-0-0-0");
        set(sdk + "PyzeManager", "sListener", null);
        set(sdk + "PyzeMetrics", "sID", null);
        set(sdk + "PyzeMetrics", "sID2", null);
        set(sdk + "PyzeMetrics", "uuid", null);
        set(sdk + "PyzeMetrics", "uuid1", "xxx");
        set(sdk + "PyzeMetrics", "uuid2", "xxxx");
        set(sdk + "db.PyzeStorageEntity", "sIsSyncInProgress", false);
        set(sdk + "service.client.SerialTaskExecutor", "taskRunningCount", 0);
        set(sdk + "push.PushManager", "sIsRegistrationInProgress", false);
        set(sdk + "collections.DeviceLocation", "sDeviceLocation", null);
        set(sdk + "utils.PicassoManager", "sPicasso", null);
    }

    /**
     * Passes null as the target, so each named field has to be static.
     */
    private static void set(String className, String field, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
