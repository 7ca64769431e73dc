/*
 * Opened from a tapped push notification, it reports a "clicked" action when the intent carries
 * both "mid" and "cid" extras, then starts the app's launch activity and closes itself.
 */
package com.valravik.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valravik.android.utils.Log;

public class PyzePushTrackingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("mid") && intent.hasExtra("cid")) {
            PushManager.send(intent.getStringExtra("mid"), intent.getStringExtra("cid"),
                             "clicked");
        } else {
            Log.d("Message Id or campaignId is null or empty in Push intent.");
        }

        String packageName = getPackageName();
        // Both branches above reach this point, so the app is launched even when no click was
        // reported.
        Intent launchActivity = getPackageManager().getLaunchIntentForPackage(packageName);
        launchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchActivity);
        finish();
    }

}
