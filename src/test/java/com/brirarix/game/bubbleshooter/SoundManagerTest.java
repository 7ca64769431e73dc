/*
 * Checks under Robolectric that playSound(3) plays the destroy_group sound exactly once, at a
 * volume taken from the music stream, and doesn't play applause. The private soundPool field is
 * read by reflection so that its shadow can report playbacks.
 */
package com.brirarix.game.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.renrivex.games.bubbledefense.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void playSoundPlaysTheEffectAtTheMusicVolume() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A maximum of 15 and a volume of 6 give 6 / 15 = 0.4, the left volume the assertion
        // expects.
        shadowOf(audio).setStreamMaxVolume(15);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        SoundManager sounds = new SoundManager(context);
        // Reflection ties the test to the private field name soundPool.
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        ShadowSoundPool shadowPool = shadowOf((SoundPool) pool.get(sounds));

        sounds.playSound(3);

        List<ShadowSoundPool.Playback> played = shadowPool.getResourcePlaybacks(R.raw.destroy_group);
        assertEquals(1, played.size());
        assertEquals(0.4f, played.get(0).leftVolume, 0.001f);
        assertFalse(shadowPool.wasResourcePlayed(R.raw.applause));
    }
}
