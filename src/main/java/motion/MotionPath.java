/*
 * Holds two offset arrays given by the caller. Its getters return those same arrays, so a change
 * made through either one is seen by every holder.
 */
package motion;

/** A path as per-tick x and y offsets from its start. */
public class MotionPath {

	private final short[] xOffsets;
	private final short[] yOffsets;

	/** yOffsets must be at least as long as xOffsets. */
	public MotionPath(short[] xOffsets, short[] yOffsets) {
		this.xOffsets = xOffsets;
		this.yOffsets = yOffsets;
	}

	public short[] getXOffsets() {
		return xOffsets;
	}

	public short[] getYOffsets() {
		return yOffsets;
	}
}
