package audio;

/** A platform's way of playing music and sound effects; volumes run from 0 to 1. */
public interface Backend {

	void playMusic(String path, boolean loop);

	void setMusicVolume(float volume);

	void stopMusic();

	void playSound(String path, float volume);

	void stopSounds();

	void release();
}
