/*
 * Hosts the game screen: onCreate builds a SoundManager bound to this activity and onDestroy
 * releases it before the framework teardown, while a static flag reports whether sound is on.
 */
package com.brirarix.game.bubbleshooter;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game screen; it owns the sound effects for its lifetime.
 */
public class BubbleShooterActivity extends Activity {
	/**
	 * Static, so every instance shares one value and it outlives the activity; nothing in this
	 * class changes it.
	 */
	private static boolean soundOn = true;

	private SoundManager soundManager;

	public static boolean getSoundOn() {
		return soundOn;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundManager = new SoundManager(this);
	}

	protected void onDestroy() {
		soundManager.cleanUp();
		super.onDestroy();
	}
}
