/*
 * Reads a step path from a data stream into two parallel arrays of equal length. read must run
 * before the getters, which hand back the arrays themselves rather than copies.
 */
package motion;

import data.Loadable;

import java.io.DataInputStream;

/** A path of per-tick x and y steps. */
public class Motion implements Loadable {

	private short[] xSteps;
	private short[] ySteps;

	/** Layout: short stepCount, stepCount × short x, stepCount × short y. */
	@Override
	public void read(DataInputStream in) throws Exception {
		// The count is read as a signed short, so the most steps one record can hold is 32767.
		int count = in.readShort();
		xSteps = new short[count];
		ySteps = new short[count];
		for (int i = 0; i < count; i++) {
			xSteps[i] = in.readShort();
		}
		for (int i = 0; i < count; i++) {
			ySteps[i] = in.readShort();
		}
	}

	public short[] getXSteps() {
		return xSteps;
	}

	public short[] getYSteps() {
		return ySteps;
	}
}
