package com.valravik.android.push;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.valravik.android.PyzeManager;
import com.valravik.android.utils.Log;

import java.io.IOException;

/**
 * 
 * This class is responsible for registering the application with GCM. This
 * generates the token which is required by the client app to receive push
 * notifications.
 * 
 * The token obtained is written into the SharedPreferences so that it can be
 * used in future, and is then sent to the PYZE backend.
 * 
 */

public class PushRegistrationIntentService extends IntentService {

    public PushRegistrationIntentService() {
        super("PushRegistrationIntentServcie");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing or empty sender ID throws here, so no token is requested in this run; the
        // in-progress flag is cleared first, so a later register() call can try again.
        String senderId = extractSenderIdFromIntent(intent);

        if (TextUtils.isEmpty(senderId)) {
            PushManager.onPushRegistrationComplete();
            throw new IllegalArgumentException("Push registration failed. SenderID is empty");
        }

        Log.d("PushRegistration started");
        InstanceID instanceID = InstanceID.getInstance(PyzeManager.getContext());

        try {
            // Fetching the token is a blocking network call, which is why it runs on this
            // service's worker thread.
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);

            if (TextUtils.isEmpty(token)) {
                Log.d("PushRegistration token null or empty.");
            } else {
                Log.d("PushRegistration success");
                // The token is stored before it is sent, so a later register() call finds it and
                // skips registration.
                writeTokenToAppPreference(token);
                PyzeManager.sendGCMRegistration(token);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Clears PushManager's in-progress flag after a token, an empty token or an IOException,
        // so a later register() call can try again.
        PushManager.onPushRegistrationComplete();

    }

    private String extractSenderIdFromIntent(Intent intent) {
        return intent.getStringExtra("senderId");
    }

    private void writeTokenToAppPreference(String token) {
        PyzeManager.getPyzePreferences(PyzeManager.getContext()).edit().putString("gcmToken", token).commit();
    }
}
