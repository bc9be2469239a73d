/*
 * Loads one named animation from a sprite file and draws its frames through a sheet. The
 * constructor reads the sheet record, then scans every animation record and keeps the speed and
 * frame list of the one whose name matches. Each SpriteFrame carries its own position: play sets
 * it, and every draw paints the frame at that position and then advances it, so drawing also acts
 * as the clock. dispose releases the sheet and leaves the source unusable.
 */
package sprite;

import app.resource.Graphics;
import app.resource.ResourceLoader;

import sheets.SpriteSheet;

import java.io.DataInputStream;

/**
 * A named sprite animation from the file root + group, drawn at an offset from its owner. The file
 * holds a sheet record, then short animationCount, animationCount × (UTF name, float speed, short
 * frameCount, frameCount × short frameId).
 */
public class SpriteSource {

	private SpriteSheet sheet;
	private float speed;
	private short[] frames;
	private final float xOffset;
	private final float yOffset;

	public SpriteSource(String root, String group, String animation, float xOffset, float yOffset) throws Exception {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		DataInputStream in = new DataInputStream(ResourceLoader.openStream(root + group));
		sheet = new SpriteSheet();
		sheet.read(in);
		// Every record is read in full even after a match, because the stream is sequential. If
		// two records share the requested name, the later one replaces the earlier.
		for (int count = in.readShort(); count > 0; count--) {
			String name = in.readUTF();
			float animationSpeed = in.readFloat();
			short[] animationFrames = new short[in.readShort()];
			for (int i = 0; i < animationFrames.length; i++) {
				animationFrames[i] = in.readShort();
			}
			if (name.equals(animation)) {
				speed = animationSpeed;
				frames = animationFrames;
			}
		}
		in.close();
		// frames is still null only when no record's name matched the requested animation.
		if (frames == null) {
			throw new IllegalArgumentException("no animation " + animation + " in " + group);
		}
	}

	/** True once the sheet's image exists. */
	public boolean isReady() {
		return sheet.isReady();
	}

	/** Frames advanced per tick. */
	public float getSpeed() {
		return speed;
	}

	/** Restarts the playback at the given frame; each draw then advances it by speed × timeScale. */
	public void play(SpriteFrame f, int frame, float timeScale, boolean flip) {
		f.time = frame;
		f.timeScale = timeScale;
		f.flip = flip;
	}

	/** Draws the current frame, mirrored when exactly one of flip and the played flip is set, then advances. */
	public void draw(Graphics g, SpriteFrame f, int x, int y, boolean flip, float scaleX, float scaleY, float angle,
			byte palette) {
		// The fractional time is truncated and wrapped by the frame count. For example, time 5.7
		// with 4 frames shows frames[1]. The mirror flag is the XOR of the draw flip and the
		// played flip.
		sheet.drawPlaced(g, frames[(int) f.time % frames.length], x, y, xOffset, yOffset, 0, flip != f.flip, scaleX,
				scaleY, angle, 0f, 0f, palette);
		// The frame advances after drawing, so the first draw after play shows the frame that play
		// set. For example, speed 0.5 at timeScale 1 shows each frame for two draws.
		f.time += speed * f.timeScale;
	}

	public void dispose() {
		sheet.dispose();
		sheet = null;
	}
}
