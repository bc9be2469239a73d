/*
 * Checks that SoundManager.update moves the music volume toward its target by a step set by the
 * frame rate. The create listener is set before setup(), so it catches the shadow of the
 * MediaPlayer the Android backend makes.
 */
package net;

import static org.junit.Assert.assertEquals;

import audio.SoundManager;

import com.gamehost.android.app.GameApplication;

import game.engine.GameEngine;
import game.engine.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Sound through hs_main: the music player of the booted engine's Android backend. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private ShadowMediaPlayer music;

	@Test
	public void musicVolumeGlidesOncePerFrameByFps() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> this.music = shadow);
		Robolectric.buildActivity(GameApplication.class).setup();
		GameEngine engine = Session.getEngine();
		engine.setFps(10);
		engine.setMusicVolume(50);
		SoundManager.update();
		// At 10 fps one update brings the volume to 0.8, and three more reach the 50% target
		// without overshoot. At 50 fps one update moves it only from 0.5 to 0.54.
		assertEquals(0.8f, this.music.getLeftVolume(), 1e-6f);
		SoundManager.update();
		SoundManager.update();
		SoundManager.update();
		assertEquals(0.5f, this.music.getLeftVolume(), 1e-6f);
		engine.setFps(50);
		engine.setMusicVolume(60);
		SoundManager.update();
		assertEquals(0.54f, this.music.getRightVolume(), 1e-6f);
	}
}
