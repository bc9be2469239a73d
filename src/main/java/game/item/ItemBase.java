package game.item;

import java.io.DataInputStream;

/** The base of the item definitions of the game data file. */
public abstract class ItemBase implements Record {
	private short id;

	protected ItemBase(ResourceContext context) {
	}

	public short getId() {
		return this.id;
	}

	/**
	 * Reads the s16 id.
	 */
	@Override
	public Record load(DataInputStream dis) throws Exception {
		this.id = dis.readShort();
		return this;
	}
}
