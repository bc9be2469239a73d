/*
 * Keeps percentage volumes in static fields and moves the backend's music level towards the music
 * target once per update call.
 */
package audio;

/**
 * Music and sound-effect control; volumes are percentages. The music volume moves to a new value
 * at a fixed rate, stepped once per rendered frame by the frame delay: the whole range takes GLIDE
 * ms, a smaller change less.
 */
public final class SoundManager {

	private static final float GLIDE = 500f;

	/** The volume sound effects play at. */
	private static int soundVolume;

	private static int musicVolume;

	/** The music volume the backend plays at now, 0 to 1, gliding towards musicVolume. */
	private static float musicLevel;

	public static synchronized void init() {
		soundVolume = 100;
		musicVolume = 100;
		musicLevel = 1f;
	}

	public static synchronized void update() {
		float target = musicVolume / 100f;
		if (musicLevel != target) {
			// With a 20 ms frame delay the step is 0.04, so a full 0-to-1 glide takes 25 updates
			// and 1 to 0.5 takes 13, the last one clamped.
			float step = AudioSystem.frameDelay / GLIDE;
			musicLevel = musicLevel < target ? Math.min(target, musicLevel + step)
					: Math.max(target, musicLevel - step);
			// The backend is called only while the level is still moving, so
			// AudioSystem.setBackend must have run by then.
			AudioSystem.backend.setMusicVolume(musicLevel);
		}
	}

	public static void stopMusic() {
		AudioSystem.backend.stopMusic();
	}

	public static void stopSounds() {
		AudioSystem.backend.stopSounds();
	}

	public static synchronized void setSoundVolume(int volume) {
		soundVolume = volume;
	}

	public static synchronized void setMusicVolume(int volume) {
		musicVolume = volume;
	}
}
