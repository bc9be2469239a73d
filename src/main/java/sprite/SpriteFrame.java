/*
 * Holds one playback's frame position, time scale and flip, which SpriteSource.play sets and
 * SpriteSource.draw reads and advances.
 */
package sprite;

/** The playback state of one SpriteSource. */
public class SpriteFrame {

	private final SpriteSource source;
	float time;
	float timeScale;
	boolean flip;

	public SpriteFrame(SpriteSource source) {
		this.source = source;
	}

	/** Starts at the first frame at normal pace. */
	public void init() {
		source.play(this, 0, 1f, false);
	}
}
