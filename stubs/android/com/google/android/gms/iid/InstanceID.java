/*
 * Stand-in for Google Play services' instance id, which is not served here. Each install gets a
 * random id, kept in its own preferences; a token joins that id, the scope and the sender.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Builds the token locally with no network call and never throws IOException, unlike the real
     * method.
     */
    public String getToken(String senderId, String scope) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return id + ":" + scope + ":" + senderId;
    }
}
