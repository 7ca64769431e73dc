/*
 * Stand-in for Google Play services' GCM client, which is not served here: only the scope
 * constant that the app uses.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
