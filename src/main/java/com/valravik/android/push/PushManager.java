package com.valravik.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valravik.android.PyzeManager;
import com.valravik.android.PyzeMetrics;
import com.valravik.android.service.PyzeRestAPIResponse;
import com.valravik.android.service.client.PyzePost;
import com.valravik.android.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages registration for push services.
 * 
 * Each push message is tracked for its delivery and click by reporting the
 * action to the server together with the message and campaign identifiers
 * of the push message.
 */
public class PushManager {
    /**
     * Stops a second registration from starting while one is running; set in register() and
     * cleared only through onPushRegistrationComplete().
     */
    private static boolean sIsRegistrationInProgress = false;

    /**
     * Registration to GCM happens in background
     * 
     * @param senderId
     */
    public static synchronized void register(String senderId) {
        // Nothing happens unless "enablePush" is stored as true.
        SharedPreferences pyzePreferences = PyzeManager.getPyzePreferences(PyzeManager.getContext());
        boolean isPushEnabled = pyzePreferences.getBoolean("enablePush", false);

        if (isPushEnabled && !sIsRegistrationInProgress) {
            String registrationID = getGcmRegistrationId();

            // A stored token that is still valid for this build skips registration.
            if (TextUtils.isEmpty(registrationID)) {
                sIsRegistrationInProgress = true;
                registerToGcmInBackground(senderId);
            } else {
                Log.d("Push already registered");
            }

        }
    }

    /**
     * Returns the stored token, or empty when none is stored or the stored build version code
     * differs from the current one. For example, a token stored under build 12 while the app is
     * now build 13 gives empty, which forces registration again.
     */
    private static String getGcmRegistrationId() {
        SharedPreferences pyzePreferences = PyzeManager.getPyzePreferences(PyzeManager.getContext());
        String gcmId = pyzePreferences.getString("gcmToken", "");

        if (!TextUtils.isEmpty(gcmId)) {
            int prevVersionCode = pyzePreferences.getInt("appBuildVersionCode", 0);
            int appVersionCode = PyzeMetrics.getAppBuildVersionCode(PyzeManager.getContext());

            if (prevVersionCode != appVersionCode) {
                // Reset registration id and register again
                gcmId = "";
            }
        }

        return gcmId;
    }

    /**
     * The token request runs in the IntentService's worker thread rather than the caller's thread.
     */
    private static void registerToGcmInBackground(String senderId) {
        Intent intent = new Intent(PyzeManager.getContext(), PushRegistrationIntentService.class);

        intent.putExtra("senderId", senderId);

        PyzeManager.getContext().startService(intent);
    }

    /**
     * Reports a push action such as "delivered" or "clicked". Nothing is sent when the message id
     * is empty or there is no context; the campaign id may be null.
     */
    public static void send(String pyzeMid, String pyzeCid, final String action) {
        try {
            final Context context = PyzeManager.getContext();
            JSONObject poNotifications = new JSONObject();

            // Need MID and context for push notification instrumentation
            if (!TextUtils.isEmpty(pyzeMid) && context != null) {
                poNotifications.put("mid", PyzeMetrics.getJSONObject(pyzeMid));
                poNotifications.put("cid", pyzeCid);
                poNotifications.put("action", action);

                PyzeManager.sendCommonData(PyzeManager.getContext(), poNotifications);

                PyzePost.PyzePyzeServiceResponseListener listener = new PyzePost.PyzePyzeServiceResponseListener() {

                    @Override
                    public void handleResponse(PyzeRestAPIResponse response) {
                        if (response == null || response.isFailed()) {
                            Log.e("Some problem occured. Please follow the setup instructions.");
                        } else {
                            // Success, save the last post time
                            PyzeManager.getPyzePreferences(context).edit().putLong("n-msSince1970", System.currentTimeMillis()).commit();
                            if (response.getStatusCode() > 0) {
                                Log.d("Push acknowledge success for action: " + action + " status code:" + response.getStatusCode());
                            }
                        }

                    }
                };
                // The report is new, not read from the disk cache, so a failed send is stored for
                // a later resend.
                PyzePost.save(context, "n", poNotifications, listener, false);
            }

        } catch (JSONException e) {
            Log.e("Error while saving device traits", e);
        }

    }

    public static void onPushRegistrationComplete() {
        sIsRegistrationInProgress = false;
    }

}
