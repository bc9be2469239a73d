package audio;

/**
 * Music and sound-effect control; volumes are percentages. Music fades in over FADE_IN ms,
 * stepped once per rendered frame by the frame delay.
 */
public final class SoundManager {

	private static final float FADE_IN = 500f;

	private static int soundVolume;
	private static int musicVolume;

	/** Share of the music volume reached by the fade-in, 0 to 1. */
	private static float fade;

	public static void init() {
		soundVolume = 100;
		musicVolume = 100;
		fade = 1f;
	}

	/** Called by scripts; the path names a file in the data root or the bundled assets. */
	public static synchronized void playMusic(String path, boolean loop) {
		fade = 0f;
		AudioSystem.backend.playMusic(path, loop);
		AudioSystem.backend.setMusicVolume(0f);
	}

	/** Called by scripts; the path names a file in the data root or the bundled assets. */
	public static void playSound(String path) {
		AudioSystem.backend.playSound(path, soundVolume / 100f);
	}

	public static synchronized void update() {
		if (fade < 1f) {
			fade = Math.min(1f, fade + AudioSystem.frameDelay / FADE_IN);
			AudioSystem.backend.setMusicVolume(fade * musicVolume / 100f);
		}
	}

	public static synchronized void stopMusic() {
		fade = 1f;
		AudioSystem.backend.stopMusic();
	}

	public static void stopSounds() {
		AudioSystem.backend.stopSounds();
	}

	/** Applies to the sounds played from now on. */
	public static void setSoundVolume(int volume) {
		soundVolume = volume;
	}

	public static synchronized void setMusicVolume(int volume) {
		musicVolume = volume;
		AudioSystem.backend.setMusicVolume(fade * volume / 100f);
	}
}
