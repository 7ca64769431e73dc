/*
 * Reports activity pause and resume events as state transitions to PyzeManager while registered as
 * an application lifecycle callback; the other lifecycle callbacks do nothing. The Context passed
 * to the constructor is kept in a static field and handed on with each transition.
 */
package com.valravik.android.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valravik.android.PyzeManager;
import com.valravik.android.utils.Log;

public class PyzeActivityLog implements Application.ActivityLifecycleCallbacks {
    /**
     * Static, so the most recent constructor call sets it for every instance, and a null here
     * blocks all reporting.
     */
    private static Context context;

    public PyzeActivityLog(Context ctx) {
        context = ctx;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        logState(activity.getLocalClassName(), "onPause");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logState(activity.getLocalClassName(), "onResume");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    private void logState(String activityName, String state) {
        Log.d("Activity: " + activityName + " State: " + state);
        // Without a Context nothing is reported; only an error is logged.
        if (context != null) {
            PyzeManager.logStateTransition(activityName, state, context);
        } else {
            Log.e("You must call Pyze.initialize() function only in the launcher activity of your application.");
        }
    }

}
