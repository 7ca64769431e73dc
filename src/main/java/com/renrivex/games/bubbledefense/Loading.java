/*
 * A launcher activity that starts crash reporting, locks the screen to portrait, opens Splash and
 * then finishes itself.
 */
package com.renrivex.games.bubbledefense;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.brirarix.game.bubbleshooter.Splash;

public class Loading extends Activity {
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		Intent i = new Intent();
		i.setClass(this, Splash.class);
		startActivityForResult(i, 3);
		// Finishing right away takes this screen off the back stack, so leaving Splash does not
		// come back here.
		finish();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
