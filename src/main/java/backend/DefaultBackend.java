/*
 * Implements the backend with one MediaPlayer and one SoundPool, each method synchronized on the
 * instance.
 */
package backend;

import android.media.MediaPlayer;
import android.media.SoundPool;

import audio.Backend;

/** The Android audio backend: music on a MediaPlayer, sound effects on a SoundPool. */
public class DefaultBackend implements Backend {

	private static final int MAX_STREAMS = 8;

	private final MediaPlayer music = new MediaPlayer();

	/**
	 * At most eight sound effects play at once.
	 */
	private final SoundPool sounds = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();

	@Override
	public synchronized void setMusicVolume(float volume) {
		this.music.setVolume(volume, volume);
	}

	/** Stops and unloads the music; the player is left idle. */
	@Override
	public synchronized void stopMusic() {
		this.music.reset();
	}

	@Override
	public synchronized void stopSounds() {
		// autoPause pauses every active stream in the pool.
		this.sounds.autoPause();
	}

	@Override
	public synchronized void release() {
		// Neither player can be used after this.
		this.music.release();
		this.sounds.release();
	}
}
