/*
 * Holds an immutable box as four ints and reads an array of them from a stream of shorts.
 */
package body;

import java.io.DataInputStream;
import java.io.IOException;

/** A collision or hit box relative to its sprite. */
public class BodyDef {

	public final int x;
	public final int y;
	public final int w;
	public final int h;

	public BodyDef(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}

	/** Layout: short count, count × (short x, short y, short w, short h). */
	public static BodyDef[] readArray(DataInputStream in) throws IOException {
		BodyDef[] bodies = new BodyDef[in.readShort()];
		for (int i = 0; i < bodies.length; i++) {
			// Java evaluates arguments left to right, so the shorts land in x, y, w, h order.
			bodies[i] = new BodyDef(in.readShort(), in.readShort(), in.readShort(), in.readShort());
		}
		return bodies;
	}
}
