/*
 * Declares the music volume, stop and release calls that every audio backend implements.
 */
package audio;

/** A platform's music player and sound-effect pool; volumes run from 0 to 1. */
public interface Backend {

	void setMusicVolume(float volume);

	void stopMusic();

	void stopSounds();

	void release();
}
