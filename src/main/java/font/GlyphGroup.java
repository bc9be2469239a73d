/*
 * Reads a short-prefixed list of Decoder frames; each frame reads its own record before the next
 * frame starts.
 */
package font;

import data.Loadable;

import java.io.DataInputStream;

/** The animation frames of one character. */
public class GlyphGroup implements Loadable {

	private Decoder[] frames;

	/** Layout: short frameCount, frameCount × frame record. */
	@Override
	public void read(DataInputStream in) throws Exception {
		frames = new Decoder[in.readShort()];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = new Decoder();
			frames[i].read(in);
		}
	}

	public Decoder[] getFrames() {
		// Null until read has run; callers get the internal array itself.
		return frames;
	}
}
