/*
 * Base Record whose load consumes only the leading short id and returns this object; the
 * constructor's context argument is not stored.
 */
package game.item;

import java.io.DataInputStream;

/** The base of the item definitions of the game data file. */
public abstract class ItemBase implements Record {

	protected ItemBase(ResourceContext context) {
	}

	/**
	 * Skips the s16 id, which is the record's position in its table.
	 */
	@Override
	public Record load(DataInputStream dis) throws Exception {
		dis.readShort();
		return this;
	}
}
