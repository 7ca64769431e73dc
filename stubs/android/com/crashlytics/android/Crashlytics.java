/*
 * Stand-in for the Crashlytics crash reporting service, which is not served here. It only
 * records that crash reporting was started; no report is ever sent.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        Log.i("Crashlytics", "crash reporting stand-in started for " + context.getPackageName());
    }
}
