/*
 * A scene entity with short attributes at fixed indices, int values bound to the UI, and timed
 * buffs. updateBuffs counts the buffs down each time it runs and removes expired amounts through
 * changeValue, which also updates the UI. pauseBuffs and resumeBuffs take the buff amounts off and
 * put them back, so the values can be saved without them. writeDetails and readDetails save the
 * buffs themselves, and readDetails puts them back on.
 */
package inventory;

import game.engine.Session;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A scene entity. Attribute shorts: 0 kind, 1 x, 2 y (map pixels), 3 facing (0 up, 1 down, 2 left,
 * 3 right), 4 speed (pixels per frame), 10 look; 5 to 9 belong to the game. Values are the game
 * values bound to the UI by index; ids and states are the game's own lists. Buffs add an amount to
 * a value for a number of frames.
 */
public abstract class Actor extends actor.Actor {

	/**
	 * Indices into attributes; slots 5 to 9 have no constant here.
	 */
	public static final int KIND = 0;
	public static final int X = 1;
	public static final int Y = 2;
	public static final int FACING = 3;
	public static final int SPEED = 4;
	public static final int LOOK = 10;

	public short[] attributes = new short[11];
	public int[] values = new int[16];
	public int[] ids = new int[0];
	public int[] states = new int[0];

	/** Three ints per buff: value index, amount, frames left. */
	private int[] buffs = new int[0];

	/**
	 * The arrays are held as given, so the caller's points array becomes attributes. A null state
	 * becomes an empty array, while ids is stored even if it is null.
	 */
	public void init(short[] points, int[] ids, int[] state) {
		this.attributes = points;
		this.ids = ids;
		this.states = state != null ? state : new int[0];
	}

	public int getX() {
		return attributes[X];
	}

	public int getY() {
		return attributes[Y];
	}

	public void setPosition(short x, short y) {
		attributes[X] = x;
		attributes[Y] = y;
	}

	/** Counts the buffs down by one frame and takes off the ones that ran out. */
	protected void updateBuffs() {
		// Compacts the buffs in place. Example: for [2,5,1, 3,4,3], the first buff reaches 0
		// frames, so values[2] loses 5. The second drops to 2 frames and moves to the front, and
		// the array is cut to [3,4,2].
		int kept = 0;
		for (int i = 0; i < buffs.length; i += 3) {
			if (--buffs[i + 2] > 0) {
				System.arraycopy(buffs, i, buffs, kept, 3);
				kept += 3;
			} else {
				changeValue(buffs[i], -buffs[i + 1]);
			}
		}
		// A new array is made only when a buff ran out, so frames where nothing expires allocate
		// nothing.
		if (kept < buffs.length) {
			int[] left = new int[kept];
			System.arraycopy(buffs, 0, left, 0, kept);
			buffs = left;
		}
	}

	/** Takes the buffs off the values, so the plain values can be written. */
	public void pauseBuffs() {
		// Changes values without any UI update, and the amounts stay off until resumeBuffs runs.
		for (int i = 0; i < buffs.length; i += 3) {
			values[buffs[i]] -= buffs[i + 1];
		}
	}

	public void resumeBuffs() {
		for (int i = 0; i < buffs.length; i += 3) {
			values[buffs[i]] += buffs[i + 1];
		}
	}

	/** Shows every value on the UI bound to it. */
	public void refresh() {
		for (int i = 0; i < values.length; i++) {
			Session.current().updateUIValue(this, (byte) i, values[i]);
		}
	}

	private void changeValue(int index, int amount) {
		values[index] += amount;
		Session.current().updateUIValue(this, (byte) index, values[index]);
	}

	public abstract void readExtended(DataInputStream in) throws Exception;

	public abstract void writeExtended(DataOutputStream out) throws Exception;

	/** Reads the buffs written by writeDetails and puts them back on the values. */
	public void readDetails(DataInputStream in) throws Exception {
		// The count is an s16 of triples; the value index is an s8.
		buffs = new int[in.readShort() * 3];
		for (int i = 0; i < buffs.length; i += 3) {
			buffs[i] = in.readByte();
			buffs[i + 1] = in.readInt();
			buffs[i + 2] = in.readInt();
		}
		// Adds every amount onto values as they stand, so at this point they should hold the plain
		// numbers.
		resumeBuffs();
	}

	public void writeDetails(DataOutputStream out) throws Exception {
		out.writeShort(buffs.length / 3);
		for (int i = 0; i < buffs.length; i += 3) {
			out.writeByte(buffs[i]);
			out.writeInt(buffs[i + 1]);
			out.writeInt(buffs[i + 2]);
		}
	}

	public void dispose() {
		// attributes and values are left as they are.
		buffs = new int[0];
		ids = new int[0];
		states = new int[0];
	}
}
