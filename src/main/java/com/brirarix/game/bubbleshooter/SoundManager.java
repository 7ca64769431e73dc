/*
 * Loads nine raw sound clips into a SoundPool when constructed, then plays one by its array index
 * at a volume scaled to the current music-stream level, but only while the activity's sound flag
 * is on. cleanUp releases the pool and must be the last call made on an instance.
 */
package com.brirarix.game.bubbleshooter;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renrivex.games.bubbledefense.R;

public class SoundManager {
	
	private SoundPool soundPool;
	private int[] soundIds;
	Context context;
	
	public SoundManager(Context context) {
		this.context = context;
		// The pool plays at most four sounds at the same time on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		// The callers' sound numbers are these array positions, 0 to 8; any other value passed to
		// playSound throws ArrayIndexOutOfBoundsException.
		soundIds = new int[9];
		soundIds[0] = soundPool.load(context, R.raw.applause, 1);
		soundIds[1] = soundPool.load(context, R.raw.lose, 1);
		soundIds[2] = soundPool.load(context, R.raw.launch, 1);
		soundIds[3] = soundPool.load(context, R.raw.destroy_group, 1);
		soundIds[4] = soundPool.load(context, R.raw.rebound, 1);
		soundIds[5] = soundPool.load(context, R.raw.stick, 1);
		soundIds[6] = soundPool.load(context, R.raw.hurry, 1);
		soundIds[7] = soundPool.load(context, R.raw.newroot_solo, 1);
		soundIds[8] = soundPool.load(context, R.raw.noh, 1);
	}
	
	public final void playSound(int sound) {
		if (BubbleShooterActivity.getSoundOn()) {
			AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// For example, a current level of 5 with a maximum of 15 plays at 0.333 on both
			// channels.
			float volume = streamVolumeCurrent / streamVolumeMax;
			soundPool.play(soundIds[sound], volume, volume, 1, 0, 1.0F);
		}
	}
	
	/**
	 * After this, playSound throws NullPointerException while sound is on, because the context and
	 * ids are cleared.
	 */
	public final void cleanUp()
	{
		soundIds= null;
		context = null;
		soundPool.release();
		soundPool = null;
	}
}
