/*
 * Walks the start-up chain: each round builds the activity the current intent names, prints its
 * visible text, taps Accept if the screen has it, then follows the next activity that screen
 * started. The walk ends when no activity was started. After the background work settles, every
 * post the collector recorded is printed.
 */
package com.renrivex.games.bubbledefense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AnalyticsServer;

/**
 * Starts the app in Robolectric as Android would: from the launcher intent, following each
 * started activity and accepting the terms, then prints what the collector received. Run with
 * the README's start command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        AnalyticsServer server = TestDevice.prepare();
        System.out.println("Server replacement at " + server.url());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        while (intent != null) {
            // Each intent has to name a component; the launcher intent and startActivity(new
            // Intent(this, X.class)) both do.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs the activity through create, start and resume and makes it visible, so
            // hand-offs made in onCreate have already happened.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            StringBuilder text = new StringBuilder();
            collectText(activity.getWindow().getDecorView(), text);
            // A screen that finished itself in onCreate, such as a splash with no terms due, is
            // marked "(finished)".
            System.out.println("SCREEN " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ":" + text);
            View accept = activity.findViewById(R.id.accept);
            if (accept != null) {
                System.out.println("  tapping Accept");
                accept.performClick();
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        TestDevice.settle();
        for (AnalyticsServer.Post post : server.posts()) {
            System.out.println("POST " + post);
        }
    }

    /**
     * Depth-first: a view that isn't VISIBLE is skipped along with all its children, and each
     * non-empty TextView adds " [text]".
     */
    private static void collectText(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
