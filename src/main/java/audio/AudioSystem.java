/*
 * Holds one shared backend and a frame delay in static fields that SoundManager reads directly.
 */
package audio;

/** The low-level audio layer: the backend in use and the frame delay that paces sound updates. */
public final class AudioSystem {

	static Backend backend;

	/**
	 * In milliseconds, the unit of SoundManager's glide time.
	 */
	static int frameDelay;

	public static void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	/**
	 * A backend left by an earlier engine is released, so its players do not outlive it.
	 */
	public static void setBackend(Backend next) {
		if (backend != null) {
			backend.release();
		}
		backend = next;
	}
}
