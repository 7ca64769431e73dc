/*
 * Tests the event and identity calls against the collector after a fresh SDK start: each call must
 * reach the collector with its fields, and each event name is added to the stored "eventflow"
 * string in call order. Settling before and after each test keeps start-up posts and leftover work
 * from reaching the other tests.
 */
package com.valravik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.renrivex.games.bubbledefense.TestDevice;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PyzeEventsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestDevice.startSdk();
        TestDevice.settle();
    }

    @After
    public void tearDown() {
        TestDevice.settle();
    }

    private String eventFlow() {
        // Reads the flow the SDK keeps in its preferences under "eventflow"; the default means "no
        // events yet".
        return PyzeManager.getPyzePreferences(app).getString("eventflow", "");
    }

    @Test
    public void customEventsArePostedWithTheirAttributes() {
        PyzeEvents.postCustomEvent("LevelRestart");
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("color", "red");
        // A null value still has to reach the posted JSON as a key, as the has("combo") check
        // requires.
        attrs.put("combo", null);
        PyzeEvents.postCustomEventWithAttributes("Shot", attrs);

        assertEquals(TestDevice.APP_KEY, TestDevice.awaitEvent("LevelRestart").optString("pak"));
        JSONObject shot = TestDevice.awaitEvent("Shot");
        assertEquals("red", shot.optString("color"));
        assertTrue(shot.has("combo"));
        // Both events appear in call order, each with 0 seconds.
        assertEquals("$$LevelRestart~~0$$Shot~~0", eventFlow());
    }

    @Test
    public void customEventsWithoutANameOrWithTooManyAttributesAreRefused() {
        try {
            PyzeEvents.postCustomEventWithAttributes("", null);
            fail("an empty name was taken");
        } catch (IllegalArgumentException expected) {
        }
        HashMap<String, String> attrs = new HashMap<>();
        // Keys 0 through 100 make 101 attributes, which have to be refused.
        for (int i = 0; i <= 100; i++) {
            attrs.put("k" + i, "v");
        }
        try {
            PyzeEvents.postCustomEventWithAttributes("Crowded", attrs);
            fail("101 attributes were taken");
        } catch (IllegalArgumentException expected) {
        }
        // Refused events must leave nothing in the flow.
        assertEquals("", eventFlow());
    }

    @Test
    public void timedEventCarriesElapsedSeconds() {
        // The start reference lies 3500 ms in the past, so elapsedSeconds is expected to be "3",
        // the whole seconds of 3.5.
        PyzeEvents.postTimedWithEventName("LevelTime", PyzeMetrics.getTimerReference() - 3500);
        assertEquals("3", TestDevice.awaitEvent("LevelTime").optString("elapsedSeconds"));
    }

    @Test
    public void typedGamingEventPostsItsArguments() {
        PyzeEvents.PyzeGaming.postLevelEnded("4", "1200", "true", null);
        JSONObject level = TestDevice.awaitEvent("GamingLevelEnd");
        assertEquals("4", level.optString("level"));
        assertEquals("1200", level.optString("score"));
        assertEquals("true", level.optString("success"));
        assertEquals("$$GamingLevelEnd~~0", eventFlow());
    }

    @Test
    public void typedEventsPostTheirOwnNamesAndArguments() {
        // Each typed call must post under its own event name; the loop below checks that the names
        // of neighbouring events in the same group never appear.
        PyzeEvents.PyzeDrone.postDisconnected("E42", null);
        assertEquals("E42", TestDevice.awaitEvent("DroneDisconnected").optString("code"));
        // The int 24 is expected back in the JSON as the string "24".
        PyzeEvents.PyzeDrone.postStartedAerialTimelapse("ok", 24, "5", null);
        JSONObject timelapse = TestDevice.awaitEvent("StartedAerialTimelapse");
        assertEquals("24", timelapse.optString("totalshots"));
        assertEquals("5", timelapse.optString("secondsBetweenShots"));
        PyzeEvents.PyzeCommerceCuratedList.postPublished("Summer", "ann", null);
        assertEquals("ann", TestDevice.awaitEvent("CuratedListPublished").optString("curatedListCreator"));
        PyzeEvents.PyzeCommerceSupport.postTicketCreated("refund", "item-1", "order-9", null);
        assertEquals("order-9", TestDevice.awaitEvent("CommerceSupportTicketCreated").optString("orderNumber"));
        PyzeEvents.PyzeSupport.postTicketCreated("item-2", "login", null);
        assertEquals("login", TestDevice.awaitEvent("SupportTicketCreated").optString("topic"));
        assertEquals("$$DroneDisconnected~~0$$StartedAerialTimelapse~~0$$CuratedListPublished~~0"
                + "$$CommerceSupportTicketCreated~~0$$SupportTicketCreated~~0", eventFlow());
        // Fails on the first neighbouring name found among the "e" posts, naming it in the
        // message.
        for (String neighbour : new String[] {"DroneConnected", "CuratedListShared", "CommerceSupportLiveChatEnded", "LiveChatEnded"}) {
            assertFalse(neighbour, TestDevice.posts("e").stream().anyMatch(p -> neighbour.equals(p.json.optString("~e"))));
        }
        // Posted after the flow check, so DiscoverySearch is not in the expected flow string.
        PyzeEvents.PyzeCommerceDiscovery.postSearched("red bubbles", 120, null);
        assertEquals("120", TestDevice.awaitEvent("DiscoverySearch").optString("latency"));
    }

    @Test
    public void identitySettersPostWhatChanged() {
        PyzeIdentity.setEmailId("player@bubbles.test");
        PyzeIdentity.setName("Ann");
        // Identity changes go out as "t" posts; the email post must also carry the app key, and
        // the name arrives under "user_name".
        TestDevice.awaitPost("t", json -> "player@bubbles.test".equals(json.optString("email_d"))
                && TestDevice.APP_KEY.equals(json.optString("pak")));
        TestDevice.awaitPost("t", json -> "Ann".equals(json.optString("user_name")));
    }
}
