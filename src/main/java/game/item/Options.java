/*
 * Reads an item's property table into parallel arrays: values[i] holds the ints for keys[i].
 * Lookups scan keys linearly and return the first match, so of two duplicate keys only the first
 * is ever found. The constructor's multiValued flag fixes the layout that load expects.
 */
package game.item;

import java.io.DataInputStream;

/** An item's property table: each s16 key holds one or, when multi-valued, several int values. */
public class Options {
	private final boolean multiValued;
	private short[] keys;
	private int[][] values;

	public Options(boolean multiValued) {
		this.multiValued = multiValued;
	}

	/**
	 * Reads an s8 count of entries, each an s16 key, then (when multi-valued) an s8 count of s32
	 * values, else one s32 value.
	 */
	public void load(DataInputStream dis) throws Exception {
		// The count is a signed byte, which allows at most 127 entries; a negative count throws
		// NegativeArraySizeException.
		int n = dis.readByte();
		this.keys = new short[n];
		this.values = new int[n][];
		for (int i = 0; i < n; ++i) {
			this.keys[i] = dis.readShort();
			// Example: when multi-valued, a count byte of 02 after the key allocates two ints;
			// when single-valued, one int is always allocated.
			this.values[i] = new int[this.multiValued ? dis.readByte() : 1];
			for (int j = 0; j < this.values[i].length; ++j) {
				this.values[i][j] = dis.readInt();
			}
		}
	}

	private int indexOf(int key) {
		for (int i = 0; i < this.keys.length; ++i) {
			if (this.keys[i] == key) {
				return i;
			}
		}
		return -1;
	}

	public boolean hasProperty(int id) {
		return indexOf(id) != -1;
	}

	/**
	 * Value number index of the key, or 0 when the item lacks the key.
	 */
	public int getProperty(int key, int index) {
		// index is not range-checked: a key that is present but has fewer values throws
		// ArrayIndexOutOfBoundsException, while a missing key returns 0 for any index.
		int i = indexOf(key);
		return i == -1 ? 0 : this.values[i][index];
	}

	public void dispose() {
		// After dispose, every lookup throws NullPointerException, because indexOf reads
		// keys.length.
		this.keys = null;
		this.values = null;
	}
}
