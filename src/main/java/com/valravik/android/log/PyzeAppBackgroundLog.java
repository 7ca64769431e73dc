/*
 * As ComponentCallbacks2, it acts only on TRIM_MEMORY_UI_HIDDEN, the level the system sends when
 * all of the app's UI leaves view. Other trim levels, configuration changes and low memory do
 * nothing.
 */
package com.valravik.android.log;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.valravik.android.PyzeManager;

/**
 * Logs the "b" (background) state when the app's UI is hidden.
 */
public class PyzeAppBackgroundLog implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            PyzeManager.logStateFromAspect("b");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
