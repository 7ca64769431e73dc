/*
 * Collects usage and device analytics for an Android app through static state and posts it as JSON
 * payloads through PyzePost.save under the classes "i", "t" and "s". initialize() needs the
 * Application stored first, because getContext() returns null until then. It checks permissions,
 * then takes either a first-launch path (install data plus baseline preferences) or a returning
 * path (key change, version change and 24-hour trait checks). After that it sends launch-count and
 * multi-day milestones and registers lifecycle and network callbacks. Lifecycle events call
 * logStateTransition, which builds a screen flow and per-session seconds that sendActivationTraits
 * folds into daily and lifetime usage milestones. Milestone flags, counters and last-seen stamps
 * are kept in the "pyze" SharedPreferences, and the in-app message methods combine a server
 * request with locally stored metadata files.
 */
package com.valravik.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.valravik.android.collections.DeviceLocation;
import com.valravik.android.constants.Constants;
import com.valravik.android.db.PyzeStorageEntity;
import com.valravik.android.inapp.LocalNotificationListenerService;
import com.valravik.android.inapp.PyzeInAppMessagesManager;
import com.valravik.android.inapp.common.Utility;
import com.valravik.android.inapp.dto.CustomMessage;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.inapp.dto.ReadMessageList;
import com.valravik.android.inapp.templates.ui.InAppNotificationTemplateDialogFragment;
import com.valravik.android.log.PyzeActivityLog;
import com.valravik.android.log.PyzeAppBackgroundLog;
import com.valravik.android.push.PushManager;
import com.valravik.android.service.PyzeException;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;
import com.valravik.android.utils.PyzeNetworkListner;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the core of the entire library. It captures user re-turns,
 * enables system notification events like on activity resume etc.
 */

public class PyzeManager implements PyzeNetworkListner.PyzeNetworkStatus {

    /**
     * Opened once by getPyzePreferences and reused for the rest of the process, whatever context
     * later callers pass.
     */
    private static SharedPreferences pyzePreferences;
    /**
     * Wall-clock milliseconds of the most recent onPause. The value 0 means no pause has been seen
     * since start or since a key reset, and it turns off the one-minute idle check in
     * logStateTransition.
     */
    private static double timeAtOnPause = 0;
    /**
     * Wall-clock milliseconds of the latest onResume. It is also the start time stored in screens
     * for the resumed screen.
     */
    private static double timeAtOnResume;
    /**
     * Screen seconds summed over onPause events since the last sendActivationTraits run. That
     * method adds them to today's counter and the lifetime float, then resets this to zero.
     */
    private static double totalAggregateScreenFlowTime = 0;
    /**
     * Copy of the "numLaunches" preference, read again in sendAllLastSeen each time it runs and
     * reset to 0 when the app key changes.
     */
    private static int numLaunches;
    /**
     * Set by SaveDeviceTraitTask. It stays null when Play services are unavailable, when limited
     * ad tracking is on, or when the lookup throws, and in that case installsData and traitsData
     * leave out "adv".
     */
    private static String advertisingId = null;
    /**
     * Last GMT stamp sent, in the six-field form built by sendLastSeenHelper: hour, day, month,
     * year, two-digit week, quarter. The all-zero value means it has not been loaded from
     * "alastSeen" yet, and each field then differs from the new stamp.
     */
    private static String aLastSeen = "0-0-0-0-0-0";
    /**
     * Last local hour sent, as "yyyy-M-d-H" in the device's default time zone. The all-zero value
     * means it has not been loaded from the "localHourActive" preference yet.
     */
    private static String localHourActive = "0-0-0-0";
    /**
     * Set true on every onPause and false on every onResume that passes through
     * logStateTransition.
     */
    public static boolean isAppPausedFlag = false;
    /**
     * Set at the very start of the instance initialize(), before the permission checks. A run that
     * throws still blocks later initializeEvents calls from trying again.
     */
    public static boolean sIsPyzeInitialized = false;
    /**
     * Maps a screen class name joined with its context hash code to its resume time. It is set to
     * null after an idle gap or a "b" state and is created again on the next onResume.
     */
    private static HashMap<String, Double> screens = null;
    /**
     * Set true once a changed app key is found, and nothing here resets it. From then on, each
     * installsData call in this process adds the stored "oldPAK".
     */
    private static boolean flagOldPyzeKey;
    //LifeCycle Callbacks
    private static Application application;
    /**
     * Lifecycle and component observers created in initialize() and registered with the stored
     * Application.
     */
    private static PyzeActivityLog pyzeActivityLifecycleLogger;
    private static PyzeAppBackgroundLog pyzeBackgroundLogger;
    /**
     * Reference to in app listener callback
     */
    private static InAppNotificationTemplateDialogFragment.OnButtonClickListener sListener;

    /**
     * Logs and returns the copyright message.
     *
     * @return copyright message
     */
    public static String copyright() {
        Log.i(Constants.COPYRIGHT_MSG);
        return Constants.COPYRIGHT_MSG;
    }

    /**
     * @param context context used to open the preferences
     * @return shared preferences of pyze
     */
    public static SharedPreferences getPyzePreferences(Context context) {
        // A null context falls back to the stored Application. So the first call needs either a
        // non-null context or initialize() to have stored the Application.
        if (context == null) {
            context = getContext();
        }
        if (pyzePreferences == null) {
            // Private preferences file "pyze". Once cached, the same instance is returned for
            // every later context.
            pyzePreferences = context.getSharedPreferences("pyze", Context.MODE_PRIVATE);
        }
        return pyzePreferences;
    }

    /**
     * Initializes Pyze for the given application if not initialized yet.
     */
    public static void initializeEvents(Application application) {
        // The application is stored before the check so that getContext() inside
        // shouldInitializePyze returns a usable context.
        PyzeManager.application = application;
        // Only the first call in a process passes this check, because initialize() sets
        // sIsPyzeInitialized before anything else.
        if (shouldInitializePyze()) {
            initialize(application, Log.getCurrentLogLevel());
        }
    }

    /**
     * Runs initialization without the sIsPyzeInitialized guard. It stores the Application, turns
     * on logging at logLevel, then runs the instance initialize(). A PyzeException from a
     * permission check is only printed, so the steps queued before the throw stay in effect.
     */
    public static void initialize(Application application, String logLevel) {
        PyzeManager.application = application;
        // Logging is set up after the Application is stored, because the "PyzelogLevelAll" level
        // reads the app key and instance id through getContext().
        enableLogs(logLevel);
        try {
            /**
             * Creating an instance of pyze manager to initialize it
             */
            PyzeManager pyzeManager = new PyzeManager();
            pyzeManager.initialize();
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result depends only on sIsPyzeInitialized. It is true until the instance initialize()
     * has started once in this process.
     */
    private static boolean shouldInitializePyze() {

        String prefsPyzeAppKey = getPyzePreferences(getContext()).getString("pyzeAppKey", "");
        String currentPyzeAppkey = PyzeMetrics.getPyzeAppKey(getContext());


        if (!sIsPyzeInitialized) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param senderId Enable push notifications for sender id.
     */
    public static void enablePush(String senderId) {
        // The "enablePush" flag is written as true before registration. registerToGCM turns it
        // back off on each failure, and its PyzeException is only printed here.
        try {
            if (getContext() != null) {
                getPyzePreferences(getContext()).edit().putBoolean("enablePush", true).commit();
            }
            PyzeManager pyzeManager = new PyzeManager();
            pyzeManager.registerToGCM(senderId);
        } catch (PyzeException e) {
            e.printStackTrace();
        }
    }

    //---Register to PyzeManager for Push Notifications---
    private void registerToGCM(String senderId) throws PyzeException {

        if (getContext() == null) {
            // The push flag set by enablePush is turned back off before each failure is thrown;
            // with no context it can be reached only through preferences that are already open.
            if (pyzePreferences != null) {
                getPyzePreferences(getContext()).edit().putBoolean("enablePush", false).commit();
            }
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }

        // An empty or null sender id fails before PushManager is called, and the flag set by
        // enablePush is cleared.
        if (TextUtils.isEmpty(senderId)) {
            getPyzePreferences(getContext()).edit().putBoolean("enablePush", false).commit();
            throw new PyzeException(2001, "Sender Id is empty or null. Please pass valid GCM SenderID.");
        }

        // The sender id is stored only after register returns. onChangeNetwork reads it back to
        // register again each time the network becomes available.
        PushManager.register(senderId);
        getPyzePreferences(getContext()).edit().putString("senderId", senderId).commit();
    }

    /**
     * Sends the GCM registration token to the server.
     *
     * @param regId Registration id generated from Google Cloud Messaging.
     */
    public static void sendGCMRegistration(final String regId) {

        // Builds a "t" payload with the last-seen fields, the common fields and "pn". With an
        // empty regId nothing is posted, but sendLastSeenHelper has already moved aLastSeen and
        // localHourActive forward, so those changes are not reported later.
        try {
            JSONObject poTraits = new JSONObject();

            sendLastSeenHelper(getContext(), poTraits);
            sendCommonData(getContext(), poTraits);

            if (!TextUtils.isEmpty(regId)) {
                poTraits.put("pn", PyzeMetrics.getJSONObject(regId));
                PyzePost.save(getContext(), "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response != null && !response.isFailed()) {
                            // "t-msSince1970" is the timestamp that daysSinceCalled(1, "t", ...)
                            // compares against. Each successful "t" post therefore restarts the
                            // 24-hour trait window checked in initialize().
                            getPyzePreferences(getContext()).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                            if (response.getStatusCode() > 0) {
                                Log.d("gcmRegisteration Saved. status code:" + response.getStatusCode());
                            }
                        } else {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        }

                    }
                }, false
                );
            }
        } catch (JSONException exception) {
            Log.e("Error while saving device traits", exception);
        }
    }

    /**
     * Steps in order: mark as initialized, check INTERNET, choose the first-launch or returning
     * path from the "installed" flag, sync cached posts, log the "l" state, register lifecycle
     * observers, queue launch and multi-day milestones, check ACCESS_NETWORK_STATE, register for
     * network changes, then check in-app messages.
     */
    public void initialize() throws PyzeException {

        sIsPyzeInitialized = true;

        //Check Internet permission in AndroidManifest
        if (getContext().getPackageManager().checkPermission(Manifest.permission.INTERNET, getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            throw new PyzeException(1001, "Add android.permission.INTERNET permission in your app's manifest file");
        }

        // Stays -1 when the SDK level fails to parse. Every ICE_CREAM_SANDWICH comparison below is
        // then false, so the synchronous fallbacks run and no lifecycle observers are registered.
        int release = -1;
        try {
            release = PyzeMetrics.getOSVersionSDK();
        } catch (NumberFormatException exp) {
        }
        // The "installed" flag is written by firstLaunch, and a key change clears it. While it is
        // missing, this launch is treated as a first install.
        if (!getPyzePreferences(getContext()).getBoolean("installed", false)) {
            //------------------------FIRST LAUNCH PART-------------------------------//
            if (release >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // The task looks up the advertising id first. Its onPostExecute then calls
                // firstLaunch while "installed" is still unset, so install data goes out with
                // "adv" when it is available.
                new SaveDeviceTraitTask().execute();
                // Runs at once, alongside the asynchronous install path. If the last-seen stamp is
                // not current, it queues the date fields as well.
                sendIfNotSentYet(getContext());
            } else {
                firstLaunch(getContext());
                sendIfNotSentYet(getContext());
            }

        } else {

            //-----------------------NOT A FIRST LAUNCH PART-------------------------//

            checkForPakChangeAndUpdate();

            // Send the lastSeen hour if you haven't sent yet or anytime a different hour of the same day.
            sendIfNotSentYet(getContext());

            //Send Version data
            checkVersions(getContext());

            //If daytraits has not been sent more than 24 hours collect it
            if ((daysSinceCalled(1, "t", getContext()))) {

                if (release >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Trait refresh on the returning path. The ad id is looked up again first,
                    // then saveDeviceTraits posts the full install and trait set under "t".
                    new SaveDeviceTraitTask().execute();
                } else {
                    saveDeviceTraits(getContext());
                }

            }
        }

        // Sends posts that were cached earlier in PyzeStorageEntity before new launch data is
        // added.
        PyzeStorageEntity.syncCachedDataWithServer(getContext());

        // The "l" state adds elapsed real time and uptime to the usual state fields and posts them
        // under "s".
        logStateFromAspect("l");

        //Register activity lifecycle callbacks when the API level allows it
        if (release >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            //Storing the reference for application life cycle observer
            pyzeActivityLifecycleLogger = new PyzeActivityLog(getContext());
            // Lifecycle events from every activity reach PyzeActivityLog, which was built with the
            // application context.
            application.registerActivityLifecycleCallbacks(pyzeActivityLifecycleLogger);

            //Storing the reference for application background observer
            pyzeBackgroundLogger = new PyzeAppBackgroundLog();
            // Component callbacks go to PyzeAppBackgroundLog.
            application.registerComponentCallbacks(pyzeBackgroundLogger);

        } else {
            // Below ICE_CREAM_SANDWICH, or when the SDK level could not be read, no lifecycle
            // observer is registered.
            Log.d("Unable to register activity callbacks");
        }

        // Both milestone tasks run as AsyncTasks. They read and write their own preference keys,
        // and each posts under "t" only when it adds at least one milestone key.
        sendLaunchActivation(getContext());
        multiDayActivation(getContext());

        // This check comes after the launch data has been queued. When it throws, the network
        // listener and the in-app message check are skipped, while the posts already started go
        // ahead.
        if (getContext().getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, getContext().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            throw new PyzeException(1003, "Add android.permission.ACCESS_NETWORK_STATE permission in your app's manifest file");
        }

        // This instance receives onChangeNetwork calls from PyzeNetworkListner.
        PyzeNetworkListner.RegisterPyzeNetworkListner(application, this);

        // Check for in-app messages
        if (isLocalNotificationServiceAvailable()) {
            // Runs only when a service for LocalNotificationListenerService resolves. The unread
            // count then ends up as a local notification instead of being returned.
            checkForUnreadInAppMessages();
        }

        Log.i("Pyze SDK initialized.");
    }

    /**
     * Checking availability of Local Notification Service.
     *
     * @return true if present else false
     */
    private static boolean isLocalNotificationServiceAvailable() {

        // Uses an explicit intent for LocalNotificationListenerService. The method returns true
        // only when the package manager resolves at least one matching service with
        // MATCH_DEFAULT_ONLY.
        PackageManager pckManager = getContext().getPackageManager();
        Intent i = new Intent(getContext(), LocalNotificationListenerService.class);
        List<ResolveInfo> list = pckManager.queryIntentServices(i, PackageManager.MATCH_DEFAULT_ONLY);
        return (list.size() > 0);
    }

    /**
     * Method to check for unread in app messages
     *
     * @throws PyzeException
     */
    private void checkForUnreadInAppMessages() throws PyzeException {

        // Uses the same key and both instance ids as the public in-app methods. The server count
        // and the stored unread entries are added together before the notification service is
        // started.
        if (getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }

        String pak = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
        String paid = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
        String paid2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());
        PyzeInAppMessagesManager.getUnreadMessageCount(pak, paid, paid2, new PyzeInAppMessagesManager.GetUnreadMessageCountListener() {
            @Override
            public void onUnreadMessageCountDownloaded(final int count) {
                PyzeInAppMessagesManager.getMetadataListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), new PyzeInAppMessagesManager.ReadMetadataFromFileListener() {
                    @Override
                    public void onReadComplete(MetadataList list) {

                        // Example: the server reports 3, and the "unread" file holds 5 entries of
                        // which 2 are marked read. The total is 3 + 3 = 6. With the file missing
                        // or empty, the total is just the server count.
                        int totalUnreadMessageCount = count;
                        List<Metadata> unreadMetadataList = new ArrayList<>();

                        // Add the unread metadata stored locally
                        if (list != null && !list.isEmpty()) {
                            // Skip the metadata which are already read
                            for (Metadata data : list) {
                                if (!data.isRead) {
                                    unreadMetadataList.add(data);
                                }
                            }
                            totalUnreadMessageCount = totalUnreadMessageCount + unreadMetadataList.size();
                        }

                        if (totalUnreadMessageCount > 0) {

                            // The count passed to the service is capped at 20, so a total of 25 is
                            // sent as 20. A total of 0 starts nothing.
                            if (totalUnreadMessageCount > 20) {
                                totalUnreadMessageCount = 20;
                            }

                            displayLocalNotification(totalUnreadMessageCount);
                        }
                    }

                    private void displayLocalNotification(int totalUnreadMessageCount) {
                        // The capped count reaches LocalNotificationListenerService through the
                        // "msgCountOnServer" extra.
                        Intent i = new Intent(getContext(), LocalNotificationListenerService.class);
                        i.putExtra("msgCountOnServer", totalUnreadMessageCount);
                        getContext().startService(i);
                    }
                });
            }
        });
    }

    /**
     * A reset happens only when a non-empty key is stored and it differs from the trimmed current
     * key. On a first install nothing is stored, so nothing happens. A stored "k" against a
     * current " k " is treated as the same key.
     */
    private void checkForPakChangeAndUpdate() {
        String prefsPyzeAppKey = getPyzePreferences(getContext()).getString("pyzeAppKey", "");
        String currentKey = PyzeMetrics.getPyzeAppKey(getContext());


        if (!(prefsPyzeAppKey == null || prefsPyzeAppKey.isEmpty())) {
            //If PAKs do not match then clear data and start fresh as per new PAK.
            if (!prefsPyzeAppKey.equals(currentKey.trim())) {
                // The flag is set before the reset so that the firstLaunch started by
                // sendDataForNewPyzeAppKey adds "oldPAK" to the install payload.
                flagOldPyzeKey = true;
                // This clear also removes "installed", the milestone flags and the counters. The
                // old key therefore has to be written back after the clear to reach the install
                // data.
                clearDataForOldPyzeAppKey();
                // The old key is kept for the "oldPAK" of the install data that follows.
                getPyzePreferences(getContext()).edit().putString("oldPAK", prefsPyzeAppKey).commit();
                // Sends the install data and a "ppak" trait again as if the app were new under the
                // current key.
                sendDataForNewPyzeAppKey(prefsPyzeAppKey);
            }
        }
    }

    /**
     * Wipes every preference and resets the in-memory counters. Setting aLastSeen and
     * localHourActive back to their all-zero values makes the next sendLastSeenHelper report every
     * date field again. The cached preferences object is kept.
     */
    private void clearDataForOldPyzeAppKey() {
        //Clear sharedPreference file
        getPyzePreferences(getContext()).edit().clear().commit();
        //Clear data for flow and screen time
        aLastSeen = "0-0-0-0-0-0";
        localHourActive = "0-0-0-0";
        timeAtOnPause = 0;
        timeAtOnResume = 0;
        totalAggregateScreenFlowTime = 0;
        numLaunches = 0;
    }

    /**
     * Checks app and OS versions every time the app is opened and
     * communicates to the server when a change is detected.
     *
     * @param context Application context.
     */
    public static void checkVersions(final Context context) {
        // Compares the build code, version name and OS SDK level with the values stored at first
        // launch or at the last change. It adds only the changed ones to a single "t" payload and
        // stores the new values. A build-code or OS change also posts a custom event with the old
        // and new values.
        boolean versionCheckFlag = false;
        JSONObject poTraits = null;
        try {

            int oldAppBuildVersionCode = getPyzePreferences(context).getInt("appBuildVersionCode", 0);
            int newAppBuildVersionCode = PyzeMetrics.getAppBuildVersionCode(context);

            // Example: the stored code is 12 and the app now reports 13. "rv" becomes "13", 13 is
            // stored, and "Pyze.AppVersionChanged" carries oldVersion 12 and newVersion 13.
            if (oldAppBuildVersionCode != newAppBuildVersionCode) {
                // The payload is created only when the first change is found. When nothing
                // changed, poTraits stays null and the final check logs "Version already synced".
                if (!versionCheckFlag) {
                    poTraits = new JSONObject();
                    versionCheckFlag = true;
                }
                poTraits.put("rv", String.valueOf(PyzeMetrics.getAppBuildVersionCode(context)));
                getPyzePreferences(context).edit().putInt("appBuildVersionCode", PyzeMetrics.getAppBuildVersionCode(context)).commit();
                HashMap<String, String> values = new HashMap<>();
                values.put("oldVersion", String.valueOf(oldAppBuildVersionCode));
                values.put("newVersion", String.valueOf(newAppBuildVersionCode));
                PyzeEvents.postCustomEventWithAttributes("Pyze.AppVersionChanged", values);
            }

            String oldAppBuildVersionName = getPyzePreferences(context).getString("appBuildVersionName", "");

            // A version name change is reported as "av" only, with no custom event.
            if (!oldAppBuildVersionName.equals(PyzeMetrics.getAppBuildVersionName(context))) {
                if (!versionCheckFlag) {
                    poTraits = new JSONObject();
                    versionCheckFlag = true;
                }
                poTraits.put("av", PyzeMetrics.getJSONObject(PyzeMetrics.getAppBuildVersionName(context)));

                getPyzePreferences(context).edit().putString("appBuildVersionName", PyzeMetrics.getAppBuildVersionName(context)).commit();
            }

            int oldOsVersion = getPyzePreferences(context).getInt("osVersion", 0);
            int newOsVersion = PyzeMetrics.getOSVersionSDK();

            if (oldOsVersion != newOsVersion) {
                if (!versionCheckFlag) {
                    poTraits = new JSONObject();
                    versionCheckFlag = true;
                }
                // "ov" carries getOSVersion(), while the SDK level is what is stored and compared.
                poTraits.put("ov", PyzeMetrics.getOSVersion());

                getPyzePreferences(context).edit().putInt("osVersion", PyzeMetrics.getOSVersionSDK()).commit();
                HashMap<String, String> values = new HashMap<>();
                values.put("oldVersion", String.valueOf(oldOsVersion));
                values.put("newVersion", String.valueOf(newOsVersion));
                PyzeEvents.postCustomEventWithAttributes("Pyze.OSVersionChanged", values);
            }

            // sendCommonData fills only the keys that are missing. The "rv", "av" and "ov" values
            // added above are kept, and any that did not change are filled from the current
            // metrics.
            if (poTraits != null && poTraits.length() > 0) {
                // Send all common data (rv,av,ov, etc.) along with versions
                sendCommonData(context, poTraits);
                PyzePost.save(context, "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response != null && !response.isFailed()) {
                            getPyzePreferences(getContext()).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                            if (response.getStatusCode() > 0) {
                                Log.d("Version Saved. status code:" + response.getStatusCode());
                            }
                        } else {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        }
                    }
                }, false);
            } else {
                Log.d("Version already synced");
            }
        } catch (Exception e) {
            Log.e("Error while saving device traits", e);

        }

    }

    //Sends install data and stores the initial preferences
    public static void firstLaunch(final Context context) {
        // Builds install data in the background, starting from the object PyzeStorageEntity
        // returns for class "i". It also writes the baseline preferences that checkVersions and
        // checkForPakChangeAndUpdate compare against. The payload is posted from onPostExecute on
        // the main thread.
        new AsyncTask<Context, Void, JSONObject>() {

            @Override
            protected JSONObject doInBackground(Context... params) {

                Log.d(" First Launch Called: " + String.valueOf(context));

                JSONObject poNewInstalls = PyzeStorageEntity.getAnyClassRelatedData(context, "i");

                try {
                    installsData(context, poNewInstalls);
                } catch (JSONException e) {
                    Log.e("Error while saving first install", e);
                }


                // "installed" and the baseline values are written whether or not installsData
                // completed. So the next launch takes the returning path either way.
                getPyzePreferences(PyzeManager.getContext()).edit().putBoolean("installed", true).commit();
                getPyzePreferences(context).edit().putInt("appBuildVersionCode", PyzeMetrics.getAppBuildVersionCode(context)).commit();
                getPyzePreferences(context).edit().putString("appBuildVersionName", PyzeMetrics.getAppBuildVersionName(context)).commit();
                getPyzePreferences(context).edit().putInt("osVersion", PyzeMetrics.getOSVersionSDK()).commit();
                // The stored "pyzeVersion" is the literal "9".
                getPyzePreferences(context).edit().putString("pyzeVersion", "9").commit();
                // The key stored here is the one later launches compare against to detect a key
                // change.
                getPyzePreferences(context).edit().putString("pyzeAppKey", PyzeMetrics.getPyzeAppKey(context)).commit();

                return poNewInstalls;
            }

            @Override
            protected void onPostExecute(JSONObject poNewInstalls) {
                super.onPostExecute(poNewInstalls);
                PyzePost.save(context, "i", poNewInstalls, new PyzePost.PyzePyzeServiceResponseListener() {
                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response != null && !response.isFailed()) {
                            if (response.getStatusCode() > 0) {
                                Log.d("firstLaunch Saved. status code:" + response.getStatusCode());
                            }
                        } else {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        }
                    }
                }, false);
            }
        }.execute(context);
    }

    /**
     * Gets data required for first install.
     *
     * @param context    the application context.
     * @param poInstalls data is added to poInstalls, which is later sent to the server.
     */
    private static void installsData(Context context, JSONObject poInstalls) throws JSONException {

        // Fills the install fields, then ends with traitsData, so every install payload also
        // carries the trait fields and the common fields. The same method gives saveDeviceTraits
        // its full field set.
        if (advertisingId != null) {
            poInstalls.put("adv", advertisingId);
        }
        poInstalls.put("pkg", PyzeMetrics.getJSONObject(PyzeMetrics.getAppPackage(context)));
        poInstalls.put("an", PyzeMetrics.getJSONObject(PyzeMetrics.getAppName(context)));
        poInstalls.put("ads", PyzeMetrics.getJSONObject(PyzeMetrics.getSerialNumber()));
        poInstalls.put("mem", String.valueOf(PyzeMetrics.getTotalMemory()));
        poInstalls.put("os", "Android");
        poInstalls.put("dma", PyzeMetrics.getJSONObject(PyzeMetrics.getWifiMac(context)));
        poInstalls.put("paid2", PyzeMetrics.getJSONObject(PyzeMetrics.getPyzeAppInstanceId2(context)));

        // getting device imei number
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        // READ_PHONE_STATE is checked by name. Without it, "imei" is the literal "NA" and
        // getDeviceId is not called.
        int readPhoneStatePermissionFlag = packageManager.checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
        if (readPhoneStatePermissionFlag == PackageManager.PERMISSION_GRANTED) {
            poInstalls.put("imei", PyzeMetrics.getJSONObject(telephonyManager.getDeviceId()));
        } else {
            poInstalls.put("imei", "NA");
        }
        // "~p" is "0" for a device with no phone radio type and "1" for any other phone type.
        if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            poInstalls.put("~p", String.valueOf(0));
        } else {
            poInstalls.put("~p", String.valueOf(1));
        }
        // "dcap" holds the integer network type from TelephonyManager as it is.
        poInstalls.put("dcap", telephonyManager.getNetworkType());
        poInstalls.put("adi", PyzeMetrics.getDeviceUuid(context).toString());

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        poInstalls.put("sh", String.valueOf(displayMetrics.heightPixels));
        poInstalls.put("sw", String.valueOf(displayMetrics.widthPixels));
        poInstalls.put("ov", android.os.Build.VERSION.RELEASE);
        poInstalls.put("typ", PyzeMetrics.getJSONObject(android.os.Build.DEVICE));
        poInstalls.put("mdl", PyzeMetrics.getJSONObject(android.os.Build.MODEL));
        poInstalls.put("prd", PyzeMetrics.getJSONObject(android.os.Build.PRODUCT));
        poInstalls.put("man", PyzeMetrics.getJSONObject(getManufacturer()));
        poInstalls.put("dpi", String.valueOf(PyzeMetrics.getDPI(displayMetrics)));
        poInstalls.put("sls", String.valueOf(PyzeMetrics.getscreenLayoutSize(context)));
        poInstalls.put("shi", String.valueOf(PyzeMetrics.getScreenHeightInInches(context)));
        poInstalls.put("swi", String.valueOf(PyzeMetrics.getScreenWidthInInches(context)));
        //get network availability
        String availableConnection = PyzeServiceReachability.getReachability(context);
        poInstalls.put("~r", availableConnection);
        // get WIFI BSSID only if connected
        if (availableConnection.equals("w")) {
            poInstalls.put("cbssid", PyzeMetrics.getJSONObject(PyzeMetrics.getCurrentWiFiBSSID(context)));
        }

        // The "oldPAK" preference is written by checkForPakChangeAndUpdate right after its clear,
        // so it holds the key that was replaced.
        if (flagOldPyzeKey) {
            poInstalls.put("oldPAK", getPyzePreferences(context).getString("oldPAK", ""));
        }

        // add the traits data as well
        traitsData(context, poInstalls);

    }

    /**
     * Posts under "t" the full install field set plus traits, with "paid2" set up front. A
     * successful post stamps "t-msSince1970", which restarts the 24-hour window checked in
     * initialize().
     */
    private static void saveDeviceTraits(final Context context) {
        JSONObject poTraits = new JSONObject();
        try {
            poTraits.put("paid2", PyzeMetrics.getJSONObject(PyzeMetrics.getPyzeAppInstanceId2(context)));
            installsData(context, poTraits);

            PyzePost.save(context, "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
                @Override
                public void handleResponse(PyzeRestAPIResponse response) {
                    if (response != null && !response.isFailed()) {
                        getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                        if (response.getStatusCode() > 0) {
                            Log.d("Traits Saved. status code:" + response.getStatusCode());
                        }
                    } else {
                        Log.e("Some problem occured. Please follow the setup instructions.");
                    }
                }
            }, false);
        } catch (JSONException exception) {
            Log.e("Error while saving device traits", exception);
        }

    }

    /**
     * sendCommonData runs first and only fills missing keys. The explicit puts of "rv", "av" and
     * "ov" at the end then overwrite them, so "ov" ends up as Build.VERSION.RELEASE rather than
     * getOSVersion().
     */
    private static void traitsData(Context context, JSONObject poTraits) throws JSONException {

        sendCommonData(context, poTraits);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (advertisingId != null) {
            poTraits.put("adv", advertisingId);
        }
        int readPhoneStatePermissionFlag = context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName());
        if (readPhoneStatePermissionFlag == PackageManager.PERMISSION_GRANTED) {
            // Like "imei", "imsi" is read only with READ_PHONE_STATE granted and is otherwise
            // "NA".
            poTraits.put("imsi", PyzeMetrics.getJSONObject(telephonyManager.getSubscriberId()));
        } else {
            poTraits.put("imsi", "NA");
        }
        poTraits.put("ccc", PyzeMetrics.getJSONObject(telephonyManager.getSimCountryIso()));
        poTraits.put("cmm", PyzeMetrics.getJSONObject(telephonyManager.getSimOperator()));
        poTraits.put("cn", PyzeMetrics.getJSONObject(telephonyManager.getNetworkOperatorName()));
        poTraits.put("fb", PyzeMetrics.getJSONObject(PyzeMetrics.getFBAttribution(context)));
        poTraits.put("jb", PyzeMetrics.getJSONObjectBool(PyzeMetrics.isDeviceRooted(context)));
        poTraits.put("os", "Android");
        poTraits.put("lco", PyzeMetrics.getJSONObject(context.getResources().getConfiguration().locale.getCountry()));
        poTraits.put("lan", PyzeMetrics.getJSONObject(PyzeMetrics.getLanguage(context)));
        poTraits.put("lrg", PyzeMetrics.getJSONObject(context.getResources().getConfiguration().locale.toString()));


        // derive the calendar type from the Calendar implementation class name
        Calendar c;
        c = Calendar.getInstance(Locale.US);
        //set monday as first day of week
        c.setFirstDayOfWeek(Calendar.MONDAY);
        //set value for minimal days in the first week
        c.setMinimalDaysInFirstWeek(7);
        //set the timeZone
        c.setTimeZone(TimeZone.getTimeZone("GMT"));

        // Example: for java.util.GregorianCalendar, the text after the last dot is
        // "GregorianCalendar", the part before "Calendar" is "Gregorian", and "lca" gets
        // "gregorian". The week and time zone settings above do not change the class.
        String d = c.getClass().getName();
        int i = d.lastIndexOf('.');
        String unqClassName = d.substring(i + 1);
        String calname = unqClassName.substring(0, unqClassName.indexOf("Calendar"));

        poTraits.put("lca", PyzeMetrics.getJSONObject(calname.toLowerCase()));
        poTraits.put("rv", String.valueOf(PyzeMetrics.getAppBuildVersionCode(context)));
        poTraits.put("av", PyzeMetrics.getJSONObject(PyzeMetrics.getAppBuildVersionName(context)));
        poTraits.put("ov", android.os.Build.VERSION.RELEASE);

    }

    /**
     * Handles the states "onResume", "onPause", "b" and "l", each with its own extra step. Every
     * call, including one with any other state name, then adds the common and device fields plus
     * "~ns", and posts them under "s" with no response listener.
     */
    public static void logStateTransition(String className, String state, Context context) {

        JSONObject po = new JSONObject();
        try {
            if ("onResume".equalsIgnoreCase(state)) {
                timeAtOnResume = System.currentTimeMillis();
                isAppPausedFlag = false;
                // Example: paused at 0 ms and resumed at 90,000 ms, the gap of 90,000 ms is over
                // 60,000, so an "r" state is posted and the last-seen check runs. The screens map
                // is then dropped so that screens from before the gap cannot produce timings.
                if (timeAtOnPause != 0 && (timeAtOnResume - timeAtOnPause) > 60000.0) { // 1 minute
                    // POST EVENTS ON IDLE THRESHOLD CROSSING
                    logStateFromAspect("r");
                    sendIfNotSentYet(context);
                    // Do not send previous screens or scenefow when screen was sleeping for sometime
                    // as it may initialize some screens unnecessarily
                    screens = null;
                }
                if (screens == null) {
                    screens = new HashMap<>();
                }
                // Adding the context's hash code keeps two instances of the same screen class
                // under separate keys.
                int hash = context.hashCode();
                String keyHash = className + Integer.toString(hash);
                screens.put(keyHash, timeAtOnResume);

                // Each resume also tries to send posts cached earlier.
                PyzeStorageEntity.syncCachedDataWithServer(getContext());
            }

            if ("onPause".equalsIgnoreCase(state)) {
                isAppPausedFlag = true;
                timeAtOnPause = System.currentTimeMillis();
                int hash = context.hashCode();
                String keyHash = className + Integer.toString(hash);
                Double startTime = screens.get(keyHash);
                if (startTime != null) {
                    // Example: resumed at 10,000 ms and paused at 105,500 ms gives 95.5 seconds. A
                    // value over Constants.TWO_HOURS_IN_SECONDS is replaced with
                    // Constants.FIVE_MIN_IN_SECONDS before it is added to the flow and the total.
                    double secondsUsed = (timeAtOnPause - startTime) / 1000;
                    // exceeded limit 2 hours thing
                    if (secondsUsed > Constants.TWO_HOURS_IN_SECONDS) { //Huge Time
                        secondsUsed = Constants.FIVE_MIN_IN_SECONDS; //5 min assumption.
                    }
                    String sSecondsUsed = PyzeMetrics.concatDigits(secondsUsed, 1);
                    StringBuilder sb = new StringBuilder();
                    // The flow is appended as separator, class name, second separator, then the
                    // seconds text, so even the first entry starts with Constants.screenSeparator.
                    // The stored string only grows until a "b" state sends and clears it.
                    sb.append(getPyzePreferences(getContext()).getString("screenFlow", "")).append(Constants.screenSeparator).append(className).append(Constants.screenAndSecondsSeparator).append(sSecondsUsed);
                    // apply() writes in the background, unlike the commit() calls elsewhere, so
                    // this write does not block the pause.
                    getPyzePreferences(getContext()).edit().putString("screenFlow", sb.toString()).apply();
                    // The capped seconds wait here until sendActivationTraits folds them into the
                    // daily and lifetime totals.
                    totalAggregateScreenFlowTime += secondsUsed;
                    Log.d("totalAggregateScreenFlowTime " + totalAggregateScreenFlowTime);

                }
                // remove the screens after it's done with sending
                screens.remove(keyHash);
            }

            // The "b" state sends the last-seen fields first, moves any stored screen, scene and
            // event flows into this post and clears each one. It then drops the screens map and
            // reports the usage milestones for the seconds collected.
            if ("b".equalsIgnoreCase(state)) {
                // POST SCREEN, SCENEFLOW and EVENTFLOW (ONLY)
                sendIfNotSentYet(context); //aLastSeen first

                String screenFlow = getPyzePreferences(getContext()).getString("screenFlow", "");
                if (!TextUtils.isEmpty(screenFlow)) {
                    po.put("~sf", PyzeMetrics.getJSONObject(screenFlow));
                    Log.d("ScreenFlow sent to server: " + screenFlow);
                    getPyzePreferences(getContext()).edit().putString("screenFlow", "").commit();
                }

                String sceneFlow = getPyzePreferences(getContext()).getString("sceneFlow", "");
                if (!TextUtils.isEmpty(sceneFlow)) {
                    po.put("~uf", PyzeMetrics.getJSONObject(sceneFlow));
                    Log.d("SceneFlow sent to server: " + sceneFlow);
                    getPyzePreferences(getContext()).edit().putString("sceneFlow", "").commit();
                }

                String eventFlow = getPyzePreferences(getContext()).getString("eventflow", "");
                if (!TextUtils.isEmpty(eventFlow)) {
                    po.put("~ef", PyzeMetrics.getJSONObject(eventFlow));
                    getPyzePreferences(getContext()).edit().putString("eventflow", "").commit();
                    Log.d("Event flow saved.");
                }

                screens = null;

                // Must run after the flows are handled and before the next session adds to
                // totalAggregateScreenFlowTime, because it consumes and zeroes that total.
                sendActivationTraits();
            }

            if ("l".equalsIgnoreCase(state)) {
                //Log elapsed real time and uptime
                po.put("ert", String.valueOf(android.os.SystemClock.elapsedRealtime()));
                po.put("~u", String.valueOf(android.os.SystemClock.uptimeMillis()));
            }

            // These fields are added for every state. "~ns" carries the state name, so an "r" call
            // and an "l" call differ only in that key and the "l" extras.
            sendCommonData(context, po);
            po.put("~ns", PyzeMetrics.getJSONObject(state));
            po.put("~o", String.valueOf(PyzeMetrics.getOrientation(context)));
            po.put("br", PyzeMetrics.getBrightness(context));
            po.put("bs", String.valueOf(PyzeMetrics.getBatteryState(context)));
            float batteryLevel = PyzeMetrics.getBatteryLevel(context);
            po.put("bl", PyzeMetrics.concatDigits(batteryLevel, 1));
            String availableConnection = PyzeServiceReachability.getReachability(context);
            po.put("~r", availableConnection);

            // get WIFI BSSID only if connected
            if (availableConnection.equals("w")) {
                po.put("cbssid", PyzeMetrics.getJSONObject(PyzeMetrics.getCurrentWiFiBSSID(context)));
            }
            po.put("fmem", String.valueOf(PyzeMetrics.getFreeMem()));

            // POST TO SERVER
            PyzePost.save(context, "s", po, null, false);

        } catch (JSONException exception) {
            Log.e("Error while saving activity states", exception);

        }
    }

    /**
     * Sends the date and hour fields only when neither the GMT stamp nor the local hour matches
     * what was last stored.
     */
    public static void sendIfNotSentYet(Context context) {

        if (!sentAllLastSeenYet(context)) {
            sendAllLastSeen(context);
        }
    }

    /**
     * Loads aLastSeen and localHourActive from preferences when they hold the all-zero value, and
     * returns false if either is still unset. Otherwise it returns true when the current GMT stamp
     * equals aLastSeen, or else when the current local hour equals localHourActive.
     */
    public static Boolean sentAllLastSeenYet(Context context) {
        if (aLastSeen.equals("0-0-0-0-0-0")) {
            aLastSeen = getPyzePreferences(context).getString("alastSeen", "0-0-0-0-0-0");
            Log.d("alastSeenFromPrefs :" + aLastSeen);
        }

        if (aLastSeen.equals("0-0-0-0-0-0")) {
            return false;
        }
        if (localHourActive.equals("0-0-0-0")) {
            localHourActive = getPyzePreferences(context).getString("localHourActive", "0-0-0-0");
            Log.d("Local Hour SeenFromPrefs :" + localHourActive);
        }
        if (localHourActive.equals("0-0-0-0")) {
            return false;
        }

        Calendar c;
        SimpleDateFormat df;
        c = Calendar.getInstance(Locale.US);
        //set monday as first day of week
        c.setFirstDayOfWeek(Calendar.MONDAY);
        //set value for minimal days in the first week
        c.setMinimalDaysInFirstWeek(7);
        //set the timeZone
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        df = new SimpleDateFormat("M", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedMonth = df.format(c.getTime());

        SimpleDateFormat date = new SimpleDateFormat("H-d-M-yyyy", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = date.format(c.getTime());

        DecimalFormat formatter = new DecimalFormat("00");
        // The week is zero-padded to two digits, so week 7 becomes "07". With Monday as the first
        // day and seven minimal days, the days before a year's first Monday belong to the last
        // week of the previous year.
        String week = formatter.format(c.get(Calendar.WEEK_OF_YEAR));

        // The quarter is derived from the GMT month: month 5 gives (4 / 3) + 1 = 2, and month 12
        // gives (11 / 3) + 1 = 4.
        int currentQ = ((Integer.parseInt(formattedMonth) - 1) / 3) + 1;
        String completeDate = formattedDate + "-" + week + "-" + currentQ;

        if (completeDate.equals(aLastSeen)) {
            return true;
        }
        Calendar clh;
        SimpleDateFormat lh;
        clh = Calendar.getInstance(Locale.US);
        lh = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
        // The local hour uses the device's default time zone, while the stamp above uses GMT.
        String localHour = lh.format(clh.getTime());

        return localHour.equals(localHourActive);

    }

    /**
     * The background step builds the date fields and moves aLastSeen and its preference forward.
     * The main-thread step adds install data while the stored launch count is 0 or 1 and posts
     * under "t". The same JSONObject is passed from one thread to the other.
     */
    public static void sendAllLastSeen(Context context) {

        JSONObject po = new JSONObject();

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    sendLastSeenHelper(context, po);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                numLaunches = getPyzePreferences(context).getInt("numLaunches", 0);

                try {
                    // "numLaunches" is raised by sendLaunchActivation, which runs asynchronously
                    // in the same launch, so which count is seen here depends on which task
                    // finishes first.
                    if (numLaunches <= 1) {
                        installsData(context, po);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // sendLastSeenHelper always ends with sendCommonData, so po is empty only when a
                // JSONException cut that call short.
                if (po != null && po.length() > 0) {
                    PyzePost.save(context, "t", po, new PyzePost.PyzePyzeServiceResponseListener() {
                        @Override
                        public void handleResponse(PyzeRestAPIResponse response) {

                            if (response != null && !response.isFailed()) {
                                getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                                if (response.getStatusCode() > 0) {
                                    Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
                                }
                            } else {
                                Log.e("Some problem occurred. Please follow the setup instructions.");
                            }

                        }
                    }, false);
                }
            }
        }.execute();
    }

    /**
     * Returns true when days is 0 or less, or when nothing was ever saved under the given prefix.
     * Otherwise it returns true once the elapsed time reaches days × 86,400,000 ms. Example: days
     * 1 and a save 30 hours ago give 108,000,000 ≥ 86,400,000, so the result is true.
     */
    public static Boolean daysSinceCalled(int days, String traitsOrScreenTransition, Context context) {
        long msSinceLastSave = getPyzePreferences(context).getLong(traitsOrScreenTransition + "-msSince1970", 0);
        long msSince1970;
        if (days <= 0 || msSinceLastSave == 0) {
            return true;
        }
        msSince1970 = System.currentTimeMillis();
        long msInADay = 1000 * 60 * 60 * 24;
        // days is widened to long for the multiplication because msInADay is a long.
        return !((msSince1970 - msSinceLastSave) < days * msInADay);

    }

    public static void enableLogPrinting(Context context) {
        // Turns log output on now and stores "print_logs" as true. disableLogPrinting below does
        // the reverse.
        Log.setEnabled(true);
        getPyzePreferences(context).edit().putBoolean("print_logs", true).commit();
    }

    public static void disableLogPrinting(Context context) {
        Log.setEnabled(false);
        getPyzePreferences(context).edit().putBoolean("print_logs", false).commit();
    }

    public static void logStateFromAspect(final String nextState) {
        // Posts the given state under the class name "NA". When no Application has been stored, it
        // only logs an error and posts nothing.
        if (PyzeManager.getContext() != null) {
            // added for aspects . these look like unwanted screen names in screen flow
            String className = "NA";
            logStateTransition(className, nextState, PyzeManager.getContext());
        } else {
            Log.e("You must call Pyze.initialize() function only in the launcher activity of your application.");
        }
    }

    public static String getManufacturer() {
        // Release strings starting with "1.0" give "NOT SUPPORTED", and those starting with "1.1"
        // or "1.5" give "NA". Any other release gives Build.MANUFACTURER.
        return (android.os.Build.VERSION.RELEASE.startsWith("1.0") ? "NOT SUPPORTED"
                : android.os.Build.VERSION.RELEASE.startsWith("1.1") ? "NA"
                : android.os.Build.VERSION.RELEASE.startsWith("1.5") ? "NA"
                : android.os.Build.MANUFACTURER);
    }

    public static Context getContext() {
        // Returns the application context only after initialize() or initializeEvents() has stored
        // the Application. Before that it logs and returns null, and most callers here use the
        // result without a null check.
        if (application != null) {
            return application.getApplicationContext();
        } else {
            Log.d("Application context is null");
            Log.e("You must call Pyze.initialize() function only in the launcher activity of your application.");
            return null;
        }
    }

    /**
     * Adds all common data across pyze events to the current pyze event.
     */
    public static void sendCommonData(Context context, JSONObject po) throws JSONException {

        // Each identity and version key is added only if it is missing, so values set by the
        // caller win. "ace" is the current time in milliseconds.
        if (!po.has("ace")) {
            po.put("ace", String.valueOf(System.currentTimeMillis()));
        }

        if (!po.has("pak")) {
            po.put("pak", PyzeMetrics.getJSONObject(PyzeMetrics.getPyzeAppKey(context)));
        }

        if (!po.has("paid")) {
            po.put("paid", PyzeMetrics.getJSONObject(PyzeMetrics.getPyzeAppInstanceId(context)));
        }

        if (!po.has("ldt")) {
            po.put("ldt", PyzeMetrics.getJSONObject(PyzeMetrics.getLocalDeviceTime()));
        }

        if (!po.has("~v")) {
            po.put("~v", PyzeMetrics.getPyzeVersionHeader());
        }

        if (!po.has("rv")) {
            po.put("rv", String.valueOf(PyzeMetrics.getAppBuildVersionCode(context)));
        }

        if (!po.has("av")) {
            po.put("av", PyzeMetrics.getJSONObject(PyzeMetrics.getAppBuildVersionName(context)));
        }

        if (!po.has("ov")) {
            po.put("ov", PyzeMetrics.getOSVersion());
        }

        // Location keys are rewritten on every call whenever the location is valid. "lperm"
        // prefers "fine" over "coarse" and is left out when neither permission is granted.
        DeviceLocation deviceLocation = PyzeMetrics.getLocation(context);
        if (deviceLocation.isValid()) {
            po.put("lat", deviceLocation.getLatitude());
            po.put("long", deviceLocation.getLongitude());

            //Report the granted location permission level
            if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                po.put("lperm", "fine");
            } else if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                po.put("lperm", "coarse");
            }
        }
    }

    /**
     * Builds the GMT stamp, compares it field by field with aLastSeen (0 hour, 1 day, 2 month, 3
     * year, 4 week, 5 quarter) and adds a key for each period that changed. With the all-zero
     * aLastSeen, every period differs and all keys are sent. At the end it stores the new stamp.
     */
    public static void sendLastSeenHelper(Context context, JSONObject po) throws JSONException {

        Calendar c;
        SimpleDateFormat df;
        c = Calendar.getInstance(Locale.US);
        //set monday as first day of week
        c.setFirstDayOfWeek(Calendar.MONDAY);
        //set value for minimal days in the first week
        c.setMinimalDaysInFirstWeek(7);
        //set the timeZone
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        df = new SimpleDateFormat("M", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedMonth = df.format(c.getTime());
        SimpleDateFormat date = new SimpleDateFormat("H-d-M-yyyy", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = date.format(c.getTime());
        // The US-locale NumberFormat is a DecimalFormat, so the cast succeeds and the week is
        // formatted with the "00" pattern.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        ((DecimalFormat) nf).applyPattern("00");
        String week = ((DecimalFormat) nf).format(c.get(Calendar.WEEK_OF_YEAR));
        int m = Integer.parseInt(formattedMonth);
        int currentQ = ((m - 1) / 3) + 1;
        String completeDate = formattedDate + "-" + week + "-" + currentQ;

        String[] oldDate = aLastSeen.split("-");
        String[] newDate = completeDate.split("-");

        Calendar clh;
        SimpleDateFormat lh;
        clh = Calendar.getInstance(Locale.US);
        lh = new SimpleDateFormat("yyyy-M-d-H", Locale.US);
        String localHour = lh.format(clh.getTime());

        // The local hour is stored as soon as "~lh" is added, before any post happens.
        if (!localHour.equals(localHourActive)) {
            po.put("~lh", localHour);
            localHourActive = localHour;
            getPyzePreferences(context).edit().putString("localHourActive", localHour).commit();
        }


        if (!completeDate.equals(aLastSeen)) {
            // "~h" reverses the stamp's hour, day, month and year into year-month-day-hour order
            // and is added whenever any field of the stamp changed.
            po.put("~h", newDate[3] + "-" + newDate[2] + "-" + newDate[1] + "-" + newDate[0]);
        }

        // A new day, month or year adds "~d" together with the default time zone id in "ltz".
        if (!oldDate[1].equals(newDate[1]) || !oldDate[2].equals(newDate[2]) || !oldDate[3].equals(newDate[3])) {
            po.put("~d", newDate[3] + "-" + newDate[2] + "-" + newDate[1]);
            po.put("ltz", PyzeMetrics.getJSONObject(clh.getTimeZone().getID()));
        }

        if (!oldDate[3].equals(newDate[3]) || !oldDate[2].equals(newDate[2])) {
            po.put("~m", newDate[3] + "-" + newDate[2]);
        }

        if (!oldDate[3].equals(newDate[3]) || !oldDate[4].equals(newDate[4])) {
            // the last week of a year reaching into January belongs to the previous year
            if (Integer.parseInt(newDate[4]) > 51 && (Integer.parseInt(newDate[2]) == 1)) {
                int newYear = Integer.parseInt(newDate[3]);
                newDate[3] = Integer.toString(newYear - 1);
            }
            po.put("~w", newDate[3] + "-" + newDate[4]);
        }

        // "~q" uses newDate[3], so it carries the year adjusted just above when both branches run.
        if (!oldDate[3].equals(newDate[3]) || !oldDate[5].equals(newDate[5])) {
            po.put("~q", newDate[3] + "-" + newDate[5]);
        }


        sendCommonData(context, po);

        aLastSeen = completeDate;
        getPyzePreferences(context).edit().putString("alastSeen", completeDate).commit();
    }

    /**
     * Raises the stored launch count by one while it is 10 or less, so it stops at 11. The
     * launches that reach 3, 5 and 10 add "~a:LR3", "~a:LR5" or "~a:LR10" with common data, and
     * only those launches post. Example: a stored 2 becomes 3 and sends "~a:LR3".
     */
    public static void sendLaunchActivation(final Context context) {
        new AsyncTask<Context, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Context... params) {
                JSONObject poTraits = new JSONObject();
                int newNumLaunches;
                int lastNumLaunches = getPyzePreferences(context).getInt("numLaunches", 0);
                Log.d("lastNumLaunches :" + lastNumLaunches);
                if (lastNumLaunches <= 10) {
                    newNumLaunches = lastNumLaunches + 1;
                    if (newNumLaunches == 3 || newNumLaunches == 5 || newNumLaunches == 10) {
                        try {
                            if (newNumLaunches == 3) {
                                poTraits.put("~a:LR3", "1");
                                Log.d("Hit 3rd Launch");
                            }
                            if (newNumLaunches == 5) {
                                poTraits.put("~a:LR5", "1");
                                Log.d("Hit 5th Launch");
                            }
                            if (newNumLaunches == 10) {
                                poTraits.put("~a:LR10", "1");
                                Log.d("Hit 10th Launch");
                            }
                            sendCommonData(context, poTraits);
                        } catch (JSONException exception) {
                            Log.e("Error while saving device traits", exception);

                        }

                    }
                    getPyzePreferences(context).edit().putInt("numLaunches", newNumLaunches).commit();
                    Log.d("newNumLaunches :" + newNumLaunches);
                }
                return poTraits;
            }

            @Override
            protected void onPostExecute(JSONObject poTraits) {
                super.onPostExecute(poTraits);
                if (poTraits != null && poTraits.length() > 0) {
                    PyzePost.save(context, "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
                        @Override
                        public void handleResponse(PyzeRestAPIResponse response) {
                            if (response != null && !response.isFailed()) {
                                getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                                if (response.getStatusCode() > 0) {
                                    Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
                                }
                            } else {
                                Log.e("Some problem occured. Please follow the setup instructions.");
                            }
                        }
                    }, false);
                }
            }
        }.execute(context);

    }

    /**
     * Keeps "lastDaysUsed" as up to seven GMT "yyyyMMdd" days, newest first, joined with a
     * trailing "-". It reports the 3rd, 5th and 7th distinct days used, and 2 or 3 of the stored
     * days falling within the last seven calendar days. The whole step is skipped only when all
     * five flags are set.
     */
    private static void multiDayActivation(final Context context) {
        new AsyncTask<Context, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Context... params) {

                Boolean twoDaysIn7 = getPyzePreferences(context).getBoolean("twoDaysInL7", false);
                Boolean threeDaysIn7 = getPyzePreferences(context).getBoolean("threeDaysInL7", false);
                Boolean launched3Days = getPyzePreferences(context).getBoolean("launched3Days", false);
                Boolean launched5Days = getPyzePreferences(context).getBoolean("launched5Days", false);
                Boolean launched7Days = getPyzePreferences(context).getBoolean("launched7Days", false);

                JSONObject poTraits = new JSONObject();

                if (twoDaysIn7 && threeDaysIn7 && launched3Days && launched5Days && launched7Days) {
                    //All implemented already
                } else {
                    String lastUsedDate = getPyzePreferences(context).getString("lastDaysUsed", "-");
                    // The default "-" splits into an empty array because trailing empty strings
                    // are dropped. The first run therefore takes the length-0 branch and stores
                    // only today.
                    String[] oldDateArray = lastUsedDate.split("-");
                    String[] todayDateArray = new String[7];

                    Calendar c;
                    SimpleDateFormat date;
                    c = Calendar.getInstance(Locale.US);
                    //set monday as first day of week
                    c.setFirstDayOfWeek(Calendar.MONDAY);
                    //set value for minimal days in the first week
                    c.setMinimalDaysInFirstWeek(7);
                    //set the timeZone
                    c.setTimeZone(TimeZone.getTimeZone("GMT"));
                    date = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    date.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String todaysDate = date.format(c.getTime());
                    String[] newDateArray = new String[7];
                    newDateArray[0] = todaysDate;

                    if (oldDateArray.length == 0) {
                        //Very first one
                        todayDateArray[0] = todaysDate;
                    }

                    // On a second launch on the same GMT day, the list is copied unchanged and no
                    // milestone is checked.
                    if (oldDateArray.length > 0 && oldDateArray[0].equals(todaysDate)) {
                        //No changes required for todays date
                        for (int j = 0; j < oldDateArray.length; j++) {
                            todayDateArray[j] = oldDateArray[j];
                        }
                    }

                    if (oldDateArray.length > 0 && !oldDateArray[0].equals(todaysDate)) {

                        int todayArrayCount;
                        // When seven days are already stored, only the newest six are shifted
                        // behind today, so the oldest one drops out.
                        if (oldDateArray.length == 7) {
                            todayArrayCount = oldDateArray.length - 1;
                        } else {
                            todayArrayCount = oldDateArray.length;
                        }
                        todayDateArray[0] = todaysDate;
                        for (int j = 0; j < todayArrayCount; j++) {
                            todayDateArray[j + 1] = oldDateArray[j];
                            Log.d("Position " + j + "  Equals: " + todayDateArray[j]);
                        }

                        //Generate the dates of the last 7 days.
                        for (int i = 1; i < 7; i++) {
                            c.add(Calendar.DAY_OF_YEAR, -1);
                            newDateArray[i] = date.format(c.getTime());
                        }

                        //Check for 2 and 3 days.
                        //Get the arrays and check for intersection
                        int intersectCheck, intersectCount = 0;
                        // intersectCheck is the number of filled entries in todayDateArray: one
                        // more than the old length, or seven when the old list was full. Example:
                        // stored [D-1, D-10] and today D give [D, D-1, D-10], and 2 of them lie
                        // within the last seven days.
                        if (oldDateArray.length == 7) {
                            intersectCheck = oldDateArray.length;
                        } else {
                            intersectCheck = oldDateArray.length + 1; //(plus one for todays date)
                        }

                        for (int f = 0; f < intersectCheck; f++) {
                            for (int k = 0; k < newDateArray.length; k++) {
                                if (todayDateArray[f].equals(newDateArray[k])) {
                                    intersectCount++;
                                }
                            }
                        }

                        try {
                            // The old length before today was added decides the distinct-day
                            // count. Old lengths 2, 4 and 6 mean today is the 3rd, 5th or 7th
                            // distinct day.
                            if (oldDateArray.length == 2) {
                                poTraits.put("~a:3UD", "1");
                                Log.d("Hit 3 Unique Days");
                                getPyzePreferences(context).edit().putBoolean("launched3Days", true).commit();
                            }
                            if (oldDateArray.length == 4) {
                                poTraits.put("~a:5UD", "1");
                                Log.d("Hit 5 Unique Days");
                                getPyzePreferences(context).edit().putBoolean("launched5Days", true).commit();
                            }
                            if (oldDateArray.length == 6) {
                                poTraits.put("~a:7UD", "1");
                                Log.d("Hit 7 Unique Days");
                                getPyzePreferences(context).edit().putBoolean("launched7Days", true).commit();
                            }

                            // The individual flags are not checked here. A later new day with the
                            // same count adds the same key again, until all five flags are set.
                            if (intersectCount == 2 || intersectCount == 3) {

                                if (intersectCount == 2) {
                                    poTraits.put("~a:2DL7", "1");
                                    Log.d("Hit 2 Days in Last 7 Unique Days");
                                    getPyzePreferences(context).edit().putBoolean("twoDaysInL7", true).commit();
                                }
                                if (intersectCount == 3) {
                                    poTraits.put("~a:3DL7", "1");
                                    Log.d("Hit 3 Days in Last 7 Unique Days");
                                    getPyzePreferences(context).edit().putBoolean("threeDaysInL7", true).commit();
                                }
                            }
                            sendCommonData(context, poTraits);
                        } catch (JSONException exception) {
                            Log.e("Error while saving device traits", exception);
                        }
                    }
                    //Update shared preference
                    String datesToWrite = "";
                    // Entries that are still null are skipped, so the stored string holds only
                    // filled days, each followed by "-".
                    for (int k = 0; k < todayDateArray.length; k++) {
                        if (todayDateArray[k] != null) {
                            datesToWrite = datesToWrite + todayDateArray[k] + "-";
                        }
                    }
                    getPyzePreferences(context).edit().putString("lastDaysUsed", datesToWrite).commit();
                }
                return poTraits;
            }

            @Override
            protected void onPostExecute(JSONObject poTraits) {
                super.onPostExecute(poTraits);

                if (poTraits != null && poTraits.length() > 0) {
                    PyzePost.save(context, "t", poTraits, new PyzePost.PyzePyzeServiceResponseListener() {
                        @Override
                        public void handleResponse(PyzeRestAPIResponse response) {
                            if (response != null && !response.isFailed()) {
                                getPyzePreferences(context).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                                if (response.getStatusCode() > 0) {
                                    Log.d("aLastSeen Saved. status code:" + response.getStatusCode());
                                }
                            } else {
                                Log.e("Some problem occured. Please follow the setup instructions.");
                            }
                        }
                    }, false);
                }
            }
        }.execute(context);
    }


    @Override
    public void onChangeNetwork(boolean presentStatus) {
        // Runs only when the network becomes available. The sender id read back is the one stored
        // by registerToGCM, or "" when none was stored.
        if (presentStatus) {
            //---When network becomes available request available POSTs remained
            PyzeStorageEntity.syncCachedDataWithServer(getContext());

            //---Register to GCM for enable network.
            PushManager.register(getPyzePreferences(getContext()).getString("senderId", ""));

        }
    }

    /**
     * For nDay 3 the keys are "~a:u5mo3D" and so on. The method adds today's stored seconds to
     * those of the previous nDay - 1 GMT days and sets each 5, 10, 15 and 30 minute threshold that
     * is newly reached. Example: 200 + 150 + 100 = 450 seconds sets only the 5-minute key.
     */
    private static void appUsageStatWithTodayString(String todayString, JSONObject po, int nDay) throws JSONException {
        String nKeyDu5m = String.format("~a:u5mo%dD", nDay);
        String nKeyDu10m = String.format("~a:u10mo%dD", nDay);
        String nKeyDu15m = String.format("~a:u15mo%dD", nDay);
        String nKeyDu30m = String.format("~a:u30mo%dD", nDay);

        boolean is5mSet = getPyzePreferences(getContext()).getBoolean(nKeyDu5m, false);
        boolean is10mSet = getPyzePreferences(getContext()).getBoolean(nKeyDu10m, false);
        boolean is15mSet = getPyzePreferences(getContext()).getBoolean(nKeyDu15m, false);
        boolean is30mSet = getPyzePreferences(getContext()).getBoolean(nKeyDu30m, false);


        // With all four flags set there is nothing left to report for this window.
        if (is5mSet && is10mSet && is15mSet && is30mSet) {
            return;
        }

        // Per-day seconds are stored under the GMT "yyyyMMdd" key; sendActivationTraits has
        // already added this session to today's.
        int todayUsage = getPyzePreferences(getContext()).getInt(todayString, 0);

        int seconds = todayUsage;
        for (int i = 1; i < nDay; i++) {
            String dayString = dayStringFromToday(i);
            seconds += getPyzePreferences(getContext()).getInt(dayString, 0);
        }
        if (!is5mSet && seconds >= 300) {
            po.put(nKeyDu5m, "1");
            getPyzePreferences(getContext()).edit().putBoolean(nKeyDu5m, true).commit();
        }
        if (!is10mSet && seconds >= 600) {
            po.put(nKeyDu10m, "1");
            getPyzePreferences(getContext()).edit().putBoolean(nKeyDu10m, true).commit();
        }
        if (!is15mSet && seconds >= 900) {
            po.put(nKeyDu15m, "1");
            getPyzePreferences(getContext()).edit().putBoolean(nKeyDu15m, true).commit();
        }
        if (!is30mSet && seconds >= 1800) {
            po.put(nKeyDu30m, "1");
            getPyzePreferences(getContext()).edit().putBoolean(nKeyDu30m, true).commit();
            // Reaching 30 minutes also sets "appExceeds3dayUsage", "appExceeds5dayUsage" or
            // "appExceeds7dayUsage". sendActivationTraits checks those before updating the daily
            // counter.
            String appexceedsDayusage = String.format("appExceeds%ddayUsage", nDay);
            getPyzePreferences(getContext()).edit().putBoolean(appexceedsDayusage, true).commit();
        }

    }

    /**
     * Goes back nDays from now in the default calendar and formats the result as GMT "yyyyMMdd",
     * the same key format as the per-day usage counters.
     */
    private static String dayStringFromToday(int nDays) {
        Calendar c;
        SimpleDateFormat date;
        c = Calendar.getInstance();
        date = new SimpleDateFormat("yyyyMMdd", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.add(Calendar.DAY_OF_YEAR, -nDays);
        return date.format(c.getTime());
    }

    /**
     * Sending app usage data(device/app traits) for new PAK
     *
     * @param ppak old PAK
     */

    private static void sendDataForNewPyzeAppKey(String ppak) {
        Log.d("Sending data for new PAK.");

        // firstLaunch posts the install data asynchronously, with "oldPAK" because flagOldPyzeKey
        // is already set, and writes the new key as the baseline. The separate "t" post below
        // carries the replaced key as "ppak".
        firstLaunch(getContext());

        JSONObject traits = new JSONObject();
        try {
            traits.put("ppak", PyzeMetrics.getJSONObject(ppak));
            sendCommonData(getContext(), traits);
            if (traits.length() > 0) {
                PyzePost.save(getContext(), "t", traits, new PyzePost.PyzePyzeServiceResponseListener() {
                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response != null && !response.isFailed()) {
                            getPyzePreferences(getContext()).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                            if (response.getStatusCode() > 0) {
                                Log.d("Traits data for new PAK have"
                                        + " been sent to server with " + "status code: " + response.getStatusCode());

                            }
                        } else {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        }
                    }
                }, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Folds the session seconds into today's GMT counter while any of the 3, 5 or 7-day flags is
     * unset. It also adds them to the lifetime float "aggregateSecondsScreenTime" and sets the 15,
     * 30 and 60-minute keys once each is reached. It posts under "t" only when a milestone key was
     * added.
     */
    private static void sendActivationTraits() {
        JSONObject traits = new JSONObject();
        try {
            Calendar c;
            SimpleDateFormat df;
            c = Calendar.getInstance();
            df = new SimpleDateFormat("yyyyMMdd", Locale.US);
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            String todayString = df.format(c.getTime());
            Boolean appExceeds3dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds3dayUsage", false);
            Boolean appExceeds5dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds5dayUsage", false);
            Boolean appExceeds7dayUsage = getPyzePreferences(getContext()).getBoolean("appExceeds7dayUsage", false);

            if (!appExceeds3dayUsage || !appExceeds5dayUsage || !appExceeds7dayUsage) {
                // Today's seconds take the session total once, for all three windows. Adding the
                // double total to the stored int truncates the fraction: 100 plus 25.7 gives 125.
                int todayUsage = getPyzePreferences(getContext()).getInt(todayString, 0);
                todayUsage += totalAggregateScreenFlowTime;
                getPyzePreferences(getContext()).edit().putInt(todayString, todayUsage).commit();
                appUsageStatWithTodayString(todayString, traits, 3);
                appUsageStatWithTodayString(todayString, traits, 5);
                appUsageStatWithTodayString(todayString, traits, 7);
            }

            Boolean u15m = getPyzePreferences(getContext()).getBoolean("u15m", false);
            Boolean u30m = getPyzePreferences(getContext()).getBoolean("u30m", false);
            Boolean u60m = getPyzePreferences(getContext()).getBoolean("u60m", false);
            // Example: a stored 850.0 plus a 100-second session gives 950. That reaches 900, so
            // "~a:u15m" is added and 950 is stored as the new total.
            float aggregateSecondsScreenTime = getPyzePreferences(getContext()).getFloat("aggregateSecondsScreenTime", 0);
            aggregateSecondsScreenTime += totalAggregateScreenFlowTime;
            // The non-short-circuit | gives the same result as || here. Once all three flags are
            // set, the lifetime total is no longer updated.
            if (!u15m | !u30m | !u60m) {
                if (!u15m && aggregateSecondsScreenTime >= 900) {
                    traits.put("~a:u15m", "1");
                    getPyzePreferences(getContext()).edit().putBoolean("u15m", true).commit();
                    Log.d("15 minutes Hit " + aggregateSecondsScreenTime);
                }

                if (!u30m && aggregateSecondsScreenTime >= 1800) {
                    traits.put("~a:u30m", "1");
                    getPyzePreferences(getContext()).edit().putBoolean("u30m", true).commit();
                    Log.d("30 minutes Hit " + aggregateSecondsScreenTime);
                }

                if (!u60m && aggregateSecondsScreenTime >= 3600) {
                    traits.put("~a:u60m", "1");
                    getPyzePreferences(getContext()).edit().putBoolean("u60m", true).commit();
                    Log.d("60 minutes Hit " + aggregateSecondsScreenTime);
                }

                // update total share pref time for the app
                getPyzePreferences(getContext()).edit().putFloat("aggregateSecondsScreenTime", aggregateSecondsScreenTime).commit();
            }
            // The session total is folded in now, so it is reset to zero
            totalAggregateScreenFlowTime = 0;
            if (traits != null && traits.length() > 0) {
                sendCommonData(getContext(), traits);
                PyzePost.save(getContext(), "t", traits, new PyzePost.PyzePyzeServiceResponseListener() {
                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response != null && !response.isFailed()) {
                            getPyzePreferences(getContext()).edit().putLong("t-msSince1970", System.currentTimeMillis()).commit();
                            if (response.getStatusCode() > 0) {
                                Log.d("Activation data sent to server with" + " status code: " + response.getStatusCode());

                            }
                        } else {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        }
                    }
                }, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enabling logs for given log level
     *
     * @param level log level for which logs need to be enabled
     */
    public static void enableLogs(String level) {
        // Turns logging on and sets the level. At "PyzelogLevelAll" it also logs a token that
        // Utility builds from the app key and instance id, which needs getContext() to return
        // non-null.
        Log.setEnabled(true);
        Log.setLogLevel(level);
        if (level.equalsIgnoreCase("PyzelogLevelAll")) {
            Log.i("Use the following Ascii-85 token to reach out to this specific device from \"Developer Reachout\" under \"app profile\" for your app: " + Utility.getObfuscatedString(PyzeMetrics.getPyzeAppKey(PyzeManager.getContext()), PyzeMetrics.getPyzeAppInstanceId(PyzeManager.getContext())));
        }
    }

    /**
     * Display notification based on InAppType
     *
     * @param messageType Type of in app message - PyzeInAppTypeRead, PyzeInAppTypeUnread, PyzeInAppTypeAll
     * @throws PyzeException
     */
    public static void displayNotification(final Constants.PyzeInAppMessageType messageType, final CustomMessage customMessage, final Activity activity, InAppNotificationTemplateDialogFragment.OnButtonClickListener listener) throws PyzeException {

        // Looks up metadata of the requested type and shows one dialog holding the list and the
        // custom message when any entries come back. sListener is replaced on every call, even
        // when nothing is shown.
        if (getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }

        if (activity == null) {
            throw new PyzeException(2000, "Cannot display In-App notification. Activity is null.");
        }

        // Get metadata for given type
        getMetadataForGivenType(messageType, new PyzeInAppMessagesManager.GetUnreadMessageMetadataListener() {
            @Override
            public void onUnreadMessageMetadataDownloaded(MetadataList metadataList) {
                // Display in app alert if message metadata exist
                if (metadataList != null && metadataList.size() > 0) {
                    //Creating an instance of dialog fragment which helps to display CSTM
                    InAppNotificationTemplateDialogFragment fragment = new InAppNotificationTemplateDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("metadataList", metadataList);
                    bundle.putSerializable("customMsg", customMessage);
                    fragment.setArguments(bundle);

                    //Returns an instance of InAppNotificationTemplateDialogFragment if already shown
                    InAppNotificationTemplateDialogFragment existingFragment = (InAppNotificationTemplateDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
                    // A fragment already shown under the "dialog" tag keeps a second dialog from
                    // being stacked on it.
                    if (existingFragment == null) {
                        fragment.show(activity.getFragmentManager(), "dialog");
                    }
                } else {
                    //If no notifications exist log a message
                    Log.d("No in-app messages to display..!!");
                }

            }
        });

        sListener = listener;
    }

    /**
     * Get unread In-App message count
     *
     * @param listener GetUnreadMessageCountListener instance
     */
    public static void getUnreadMsgCount(final PyzeInAppMessagesManager.GetUnreadMessageCountListener listener) throws PyzeException {

        // Adds the server count to the unread entries in the "unread" file, as the startup check
        // does, but with no cap of 20. The sum goes to the caller's listener.
        if (getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }

        String pak = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
        String paid = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
        String paid2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());

        // Make a post service request to request unread message count
        PyzeInAppMessagesManager.getUnreadMessageCount(pak, paid, paid2, new PyzeInAppMessagesManager.GetUnreadMessageCountListener() {
            @Override
            public void onUnreadMessageCountDownloaded(final int count) {
                PyzeInAppMessagesManager.getMetadataListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), new PyzeInAppMessagesManager.ReadMetadataFromFileListener() {
                    @Override
                    public void onReadComplete(MetadataList list) {
                        int totalUnreadMessageCount = count;
                        List<Metadata> unreadMetadataList = new ArrayList<>();

                        // Add the unread metadata stored locally
                        if (list != null && !list.isEmpty()) {
                            // Skip the metadata which are already read
                            for (Metadata data : list) {
                                if (!data.isRead) {
                                    unreadMetadataList.add(data);
                                }
                            }
                            totalUnreadMessageCount = totalUnreadMessageCount + unreadMetadataList.size();
                        }

                        listener.onUnreadMessageCountDownloaded(totalUnreadMessageCount);
                    }
                });
            }
        });
    }

    /**
     * @param messageType PyzeInAppTypeAll, PyzeInAppTypeUnread, PyzeInAppTypeRead
     * @param listener    GetUnreadMessageMetadataListener instance
     * @throws PyzeException
     */
    public static void getMetadataForGivenType(final Constants.PyzeInAppMessageType messageType, final PyzeInAppMessagesManager.GetUnreadMessageMetadataListener listener) throws PyzeException {

        if (getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }

        String pak = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
        String paid = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
        String paid2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());

        // All: the server list, or the stored file when the server returns none, with nothing
        // filtered. Unread: entries not marked read, from the server or else from the file. Read:
        // only read entries from the file. Every case reports through
        // onUnreadMessageMetadataDownloaded.
        switch (messageType) {
            case PyzeInAppTypeAll:
                // Make a post service request to request unread message metadata
                PyzeInAppMessagesManager.getUnreadMessageMetadata(pak, paid, paid2, new PyzeInAppMessagesManager.GetUnreadMessageMetadataListener() {
                    @Override
                    public void onUnreadMessageMetadataDownloaded(MetadataList metadataList) {
                        // Get messages metadata from the file if server response is empty
                        if (metadataList == null || metadataList.isEmpty()) {
                            PyzeInAppMessagesManager.getMetadataListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), new PyzeInAppMessagesManager.ReadMetadataFromFileListener() {
                                @Override
                                public void onReadComplete(MetadataList list) {
                                    listener.onUnreadMessageMetadataDownloaded(list);
                                }
                            });
                        } else {
                            listener.onUnreadMessageMetadataDownloaded(metadataList);
                        }
                    }
                });
                break;

            case PyzeInAppTypeUnread:
                // Make a post service request to request unread message metadata
                PyzeInAppMessagesManager.getUnreadMessageMetadata(pak, paid, paid2, new PyzeInAppMessagesManager.GetUnreadMessageMetadataListener() {
                    @Override
                    public void onUnreadMessageMetadataDownloaded(MetadataList metadataList) {
                        // Get unread metadata from the metadata list if server response is not empty

                        if (metadataList != null && !metadataList.isEmpty()) {
                            MetadataList unreadMetadataList = new MetadataList();
                            for (Metadata metadata : metadataList) {
                                if (!metadata.isRead) {
                                    unreadMetadataList.add(metadata);
                                }
                            }
                            listener.onUnreadMessageMetadataDownloaded(unreadMetadataList);

                        } else {
                            // Get messages metadata from the file if server response is empty
                            PyzeInAppMessagesManager.getMetadataListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), new PyzeInAppMessagesManager.ReadMetadataFromFileListener() {
                                @Override
                                public void onReadComplete(MetadataList list) {
                                    MetadataList unreadMetadataList = new MetadataList();

                                    if (list != null && !list.isEmpty()) {
                                        for (Metadata metadata : list) {
                                            if (!metadata.isRead) {
                                                unreadMetadataList.add(metadata);
                                            }
                                        }
                                    }
                                    listener.onUnreadMessageMetadataDownloaded(unreadMetadataList);
                                }
                            });
                        }
                    }
                });
                break;

            case PyzeInAppTypeRead:
                // Read messages metadata from the file
                PyzeInAppMessagesManager.getMetadataListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), new PyzeInAppMessagesManager.ReadMetadataFromFileListener() {
                    @Override
                    public void onReadComplete(MetadataList list) {
                        MetadataList readMetadataList = new MetadataList();
                        if (list != null && !list.isEmpty()) {
                            for (Metadata metadata : list) {
                                if (metadata.isRead) {
                                    readMetadataList.add(metadata);
                                }
                            }
                        }
                        listener.onUnreadMessageMetadataDownloaded(readMetadataList);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * @param mId      Unique id for the message
     * @param cId      cid of the message
     * @param listener GetMessageListener instance
     * @throws PyzeException
     */
    public static void getMessage(final String mId, final String cId, final PyzeInAppMessagesManager.GetMessageListener listener) throws PyzeException {

        // Looks for the message in the "readmsg" file by mid, ignoring case, and downloads it on a
        // miss. A downloaded message is marked read, given its title, and written to both files,
        // so the next call finds it cached. A null download calls no listener.
        if (getContext() == null) {
            throw new PyzeException(2000, "Context is null. Make sure Pyze.initialize() is invoked first.");
        }
        //File name given below holds readmessages
        PyzeInAppMessagesManager.getMessageListFromFile(PyzeMetrics.getInAppStoragePath(getContext(), "readmsg"), new PyzeInAppMessagesManager.ReadMessageFromFileListener() {
            @Override
            public void onReadComplete(ReadMessageList list) {
                boolean isMsgCached = false;
                if (list != null && !list.isEmpty()) {
                    for (Message cachedMsg : list) {
                        if (mId.equalsIgnoreCase(cachedMsg.metadata.mid)) {
                            isMsgCached = true;
                            listener.onMessageDownloaded(cachedMsg);
                            break;
                        }
                    }
                    if (!isMsgCached) {
                        downloadMessage();
                    }
                } else {
                    downloadMessage();
                }
            }

            private void downloadMessage() {
                String pak = PyzeMetrics.getPyzeAppKey(getContext().getApplicationContext());
                String paid = PyzeMetrics.getPyzeAppInstanceId(getContext().getApplicationContext());
                String paid2 = PyzeMetrics.getPyzeAppInstanceId2(getContext().getApplicationContext());
                Metadata metadata = new Metadata();
                metadata.mid = mId;
                metadata.cid = cId;

                PyzeInAppMessagesManager.getMessageWithMid(pak, paid, paid2, metadata, new PyzeInAppMessagesManager.GetMessageListener() {
                    @Override
                    public void onMessageDownloaded(Message msg) {
                        if (msg != null) {
                            msg.metadata.isRead = true;
                            msg.metadata.title = msg.title;
                            PyzeInAppMessagesManager.writeMetadataToFile(PyzeMetrics.getInAppStoragePath(getContext(), "unread"), msg.metadata);
                            PyzeInAppMessagesManager.writeMessageToFile(PyzeMetrics.getInAppStoragePath(getContext(), "readmsg"), msg);

                            listener.onMessageDownloaded(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handle in app callback if the client registers for it
     *
     * @param buttonId      type of button clicked
     * @param buttonTitle   title of the button clicked
     * @param actionLinkUrl link which is redirected
     */
    public static void onInAppButtonClicked(int buttonId, String buttonTitle, String actionLinkUrl) {
        // Forwards the click to the listener passed to the latest displayNotification call, and
        // does nothing when none was passed.
        if (sListener != null) {
            sListener.onButtonClicked(buttonId, buttonTitle, actionLinkUrl);
        }
    }

    /**
     * Task to save device traits.
     */
    public static class SaveDeviceTraitTask extends android.os.AsyncTask<String, Long, String> {

        /**
         * Runs in the background because the AdvertisingIdClient lookup blocks. It returns the id
         * only when Play services report SUCCESS and limited ad tracking is off. Any exception is
         * logged and gives null.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                if (api.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());
                    final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
                    if (!isLAT) {
                        return adInfo.getId();
                    }
                }
            } catch (Exception e) {
                Log.e("Encountered an error connecting to Google Play Services", e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(String adId) {
            // Runs on the main thread. It stores the id, or null, and then sends either the first
            // install data or a trait refresh, depending on the "installed" flag.
            advertisingId = adId;
            if (!getPyzePreferences(getContext()).getBoolean("installed", false)) {
                firstLaunch(getContext());
            } else {
                saveDeviceTraits(getContext());
            }
            super.onPostExecute(adId);
        }
    }

}
