package com.valravik.android.utils;

/**
 * The {@code Log} wraps {@link android.util.Log} and suppresses log statements
 * unless logging has been enabled.
 * <p/>
 * <ul>
 * <li>{@link #d} :Display debug logs when logging is enabled and the log level is at least PyzelogLevelErrors.</li>
 * <li>{@link #i} :Display Information logs when logging is enabled.</li>
 * <li>{@link #w} :Display warning logs when logging is enabled.</li>
 * <li>{@link #e} :Display error logs when logging is enabled and the log level is at least PyzelogLevelWarnings.</li>
 * </ul>
 *
 */
public final class Log {

    public static final String TAG = "Pyze Android Agent Library";

    /**
     * Off by default. Every method below writes nothing and returns 0 until setEnabled(true) is
     * called, whatever the level.
     */
    private static boolean sEnabled = false;
    // 1 = minimal, 2 = errors, 3 = warnings, 4 = all
    private static int sLogLevel = 1;

    private Log() {
        //Private constructor to avoid object instances
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    /**
     * Names match case-insensitively, so "pyzeloglevelall" sets 4. A null or unrecognised name
     * leaves the current level unchanged rather than resetting it.
     */
    public static void setLogLevel(String logLevel) {
        if ("PyzelogLevelMinimal".equalsIgnoreCase(logLevel)) {
            sLogLevel = 1;
        } else if ("PyzelogLevelErrors".equalsIgnoreCase(logLevel)) {
            sLogLevel = 2;
        } else if ("PyzelogLevelWarnings".equalsIgnoreCase(logLevel)) {
            sLogLevel = 3;
        } else if ("PyzelogLevelAll".equalsIgnoreCase(logLevel)) {
            sLogLevel = 4;
        }
    }

    /**
     * Reads the same flag as isEnabled.
     */
    public static boolean isLoggingEnabled() {
        return sEnabled;
    }

    /**
     * Sends a debug message to the log.
     *
     * @param msg the message to log
     *
     * @return the number of bytes written
     */
    public static int d(String msg) {
        // Debug output needs level 2 or higher (Errors, Warnings or All) as well as the enabled
        // flag.
        if (sEnabled && sLogLevel >= 2) {
            return android.util.Log.d(TAG, msg);
        }
        // 0 tells the caller nothing was written because the message was suppressed.
        return 0;
    }

    /**
     * Sends a debug message to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     *
     * @return the number of bytes written
     */
    public static int d(String tag, String msg) {
        if (sEnabled && sLogLevel >= 2) {
            return android.util.Log.d(tag, msg);
        }
        return 0;
    }

    /**
     * Sends a debug message and an exception trace to the log under @ref TAG.
     *
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int d(String msg, Throwable tr) {
        if (sEnabled && sLogLevel >= 2) {
            return android.util.Log.d(TAG, msg, tr);
        }
        return 0;
    }

    /**
     * Sends a debug message and an exception trace to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int d(String tag, String msg, Throwable tr) {
        if (sEnabled && sLogLevel >= 2) {
            return android.util.Log.d(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Sends an informative message to the log.
     *
     * @param msg the message to log
     *
     * @return the number of bytes written
     */

    public static int i(String msg) {
        // Information logs ignore the level, so they appear even at Minimal once enabled.
        if (sEnabled) {
            return android.util.Log.i(TAG, msg);
        }
        return 0;
    }

    /**
     * Sends an informative message to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     *
     * @return the number of bytes written
     */
    public static int i(String tag, String msg) {
        if (sEnabled) {
            return android.util.Log.i(tag, msg);
        }

        return 0;
    }

    /**
     * Sends an informative message and an exception trace to the log.
     *
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int i(String msg, Throwable tr) {
        if (sEnabled) {
            return android.util.Log.i(TAG, msg, tr);
        }
        return 0;
    }

    /**
     * Sends an informative message and an exception trace to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int i(String tag, String msg, Throwable tr) {
        if (sEnabled) {
            return android.util.Log.i(tag, msg, tr);
        }
        return 0;
    }

    /**
     * Sends a warning message to the log.
     *
     * @param msg the message to log
     *
     * @return the number of bytes written
     */

    public static int w(String msg) {
        // Warnings also ignore the level. Only the enabled flag gates them.
        if (sEnabled) {
            return android.util.Log.w(TAG, msg);
        }
        return 0;
    }

    /**
     * Sends a warning message to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     *
     * @return the number of bytes written
     */

    public static int w(String tag, String msg) {
        if (sEnabled) {
            return android.util.Log.w(tag, msg);
        }
        return 0;
    }

    /**
     * Sends a warning message and an exception trace to the log.
     *
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int w(String msg, Throwable tr) {
        if (sEnabled) {
            return android.util.Log.w(TAG, msg, tr);
        }
        return 0;
    }

    /**
     * Sends a warning message and an exception trace to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */
    public static int w(String tag, String msg, Throwable tr) {

        if (sEnabled) {
            return android.util.Log.w(tag, msg, tr);
        }

        return 0;
    }

    /**
     * Sends an error message to the log.
     *
     * @param msg the message to log
     *
     * @return the number of bytes written
     */
    public static int e(String msg) {

        // Error output needs level 3 or 4 (Warnings or All). At Errors (2) or Minimal (1) it is
        // suppressed.
        if (sEnabled && sLogLevel >= 3) {
            return android.util.Log.e(TAG, msg);
        }

        return 0;
    }

    /**
     * Sends an error message to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     *
     * @return the number of bytes written
     */

    public static int e(String tag, String msg) {

        if (sEnabled && sLogLevel >= 3) {
            return android.util.Log.e(tag, msg);
        }

        return 0;
    }

    /**
     * Sends an error message and an exception trace to the log.
     *
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int e(String msg, Throwable tr) {

        if (sEnabled && sLogLevel >= 3) {
            return android.util.Log.e(TAG, msg, tr);
        }

        return 0;
    }

    /**
     * Sends an error message and an exception trace to the log.
     *
     * @param tag the user's tag for this log statement.
     * @param msg the message to log
     * @param tr  an exception to log
     *
     * @return the number of bytes written
     */

    public static int e(String tag, String msg, Throwable tr) {

        if (sEnabled && sLogLevel >= 3) {
            return android.util.Log.e(tag, msg, tr);
        }

        return 0;
    }

    /**
     * Returns the same names setLogLevel accepts, so the result can be passed back to restore the
     * level unchanged.
     */
    public static String getCurrentLogLevel() {
        // This default covers level 4 and any value outside 1 to 3.
        String toReturn = "PyzelogLevelAll";

        if (sLogLevel == 1) {
            toReturn = "PyzelogLevelMinimal";
        } else if (sLogLevel == 2) {

            toReturn = "PyzelogLevelErrors";
        } else if (sLogLevel == 3) {

            toReturn = "PyzelogLevelWarnings";
        }

        return toReturn;
    }
}
