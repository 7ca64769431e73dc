/*
 * Drives the real start-up path from the launcher activity through Splash to the game. TestDevice
 * gives each test reset SDK state and an empty collector, and drains background work afterwards.
 * The tests cover accepting the terms, skipping the terms once accepted, and declining.
 */
package com.renrivex.games.bubbledefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brirarix.game.bubbleshooter.BubbleShooterActivity;
import com.brirarix.game.bubbleshooter.PixConfig;
import com.brirarix.game.bubbleshooter.Splash;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() throws Exception {
        TestDevice.prepare();
    }

    @After
    public void tearDown() {
        TestDevice.settle();
    }

    /**
     * Loading has to finish itself and start Splash; the Splash built from that intent has already
     * run onCreate, so the terms decision is made.
     */
    private Splash launchToSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Loading loading = Robolectric.buildActivity(Loading.class, launcher).setup().get();
        assertTrue(loading.isFinishing());
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, next).setup().get();
    }

    @Test
    public void firstLaunchShowsTermsThenGameAndStartsSdk() throws Exception {
        Splash splash = launchToSplash();
        assertTrue(splash.findViewById(R.id.accept).performClick());
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(BubbleShooterActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Robolectric.buildActivity(BubbleShooterActivity.class, game).setup();

        // Waits for the first "i" post, then checks the app key, the app name and the presence of
        // "adv".
        JSONObject install = TestDevice.awaitPosts("i", 1).get(0).json;
        assertEquals(TestDevice.APP_KEY, install.getString("pak"));
        assertEquals("Bubble Defense", install.getString("an"));
        assertTrue(install.has("adv"));
        // Other "s" posts may come first, so the check accepts any "s" post whose "~ns" is "l".
        TestDevice.await("launch state", () -> TestDevice.posts("s").stream()
                .anyMatch(p -> "l".equals(p.json.optString("~ns"))));
    }

    @Test
    public void acceptedTermsAreSkippedOnTheNextLaunch() {
        Splash first = launchToSplash();
        first.findViewById(R.id.accept).performClick();
        // getPreferences is keyed by the activity class, so the second Splash reads the acceptance
        // that the first click stored.
        Splash second = launchToSplash();
        assertFalse(PixConfig.showTerms(second));
        // With no terms due, setContentView is never called, so there is no accept view.
        assertNull(second.findViewById(R.id.accept));
        Intent game = shadowOf(second).getNextStartedActivity();
        assertEquals(BubbleShooterActivity.class.getName(), game.getComponent().getClassName());
    }

    @Test
    public void declineClosesTheApp() {
        Splash splash = launchToSplash();
        splash.findViewById(R.id.decline).performClick();
        assertTrue(splash.isFinishing());
        // Decline only finishes, so no next activity may be started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
