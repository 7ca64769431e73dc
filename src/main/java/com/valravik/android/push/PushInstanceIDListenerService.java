package com.valravik.android.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.valravik.android.PyzeManager;
import com.valravik.android.utils.Log;

/**
 * This service is invoked when the instance ID token is refreshed. It starts
 * push registration again with the stored sender ID to obtain a fresh token.
 */

public class PushInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        Log.d("PushInstanceIDListenerService: onTokenRefresh() invoked");

        // The sender ID defaults to empty when none was ever stored.
        SharedPreferences pyzePreferences = PyzeManager.getPyzePreferences(this);

        String senderId = pyzePreferences.getString("senderId", "");

        // With no stored sender ID no re-registration is started, since the registration service
        // rejects an empty sender ID.
        if (!TextUtils.isEmpty(senderId)) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(this, PushRegistrationIntentService.class);

            intent.putExtra("senderId", senderId);

            startService(intent);
        }

    }
}
