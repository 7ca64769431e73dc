/*
 * Starts the analytics SDK before anything else, then asks PixConfig whether the terms are due. If
 * not, the game opens at once; otherwise the terms layout waits for Accept, which stores the
 * acceptance and opens the game, or Decline, which closes the screen.
 */
package com.brirarix.game.bubbleshooter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrivex.games.bubbledefense.R;
import com.valravik.android.Pyze;

/**
 * Starts analytics, asks for the terms until they are accepted, then hands off to the game.
 */
public class Splash extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is started by the app's first screen.
		Pyze.initialize(getApplication());
		if (!PixConfig.showTerms(this)) {
			startGame();
			return;
		}
		setContentView(R.layout.terms);
		findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PixConfig.setTermsAccepted(getPreferences(MODE_PRIVATE));
				startGame();
			}
		});
		findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void startGame() {
		startActivity(new Intent(this, BubbleShooterActivity.class));
		// Finishing takes the splash off the back stack, so Back from the game doesn't return
		// here.
		finish();
	}
}
