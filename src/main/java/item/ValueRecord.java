/*
 * A short flag read from game data. setValue changes it in place, and dispose has nothing to free.
 */
package item;

import java.io.DataInputStream;

/** A game flag: a short value loaded from the game data file and kept in the game save. */
public class ValueRecord implements game.item.Record {
	private short value;

	@Override
	public game.item.Record load(DataInputStream dis) throws Exception {
		this.value = dis.readShort();
		return this;
	}

	public short getValue() {
		return this.value;
	}

	public void setValue(short value) {
		this.value = value;
	}

	@Override
	public void dispose() {
		// A flag holds nothing to release.
	}
}
