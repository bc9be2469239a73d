/*
 * A game variate loaded from the game data file, with class-wide counts of the live system and
 * game variates. load reads one record and adds it to its count, and dispose takes it off again,
 * so the counts follow loaded records. read and write move only the current value, and reset puts
 * the loaded one back.
 */
package gamedata;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A game variate: an int value whose type says where it is kept. Types 0 and 3 are system
 * variates (saved in the system-variates record), 1 and 4 game variates (saved with the game,
 * reset on a new game), 2 and 5 transient ones (reset with every scene).
 */
public class DataRecord implements DataEntry, game.item.Record {
	/**
	 * Shared by all records; types 2 and 5 change neither count.
	 */
	private static int persistentCount;
	private static int gameCount;

	private byte type;
	private int initialValue;
	private int value;

	/**
	 * Reads the type (s8) and the initial value (s32) from the game data file.
	 */
	@Override
	public game.item.Record load(DataInputStream dis) throws Exception {
		this.type = dis.readByte();
		// The loaded value is kept apart so that reset can restore it after the game has changed
		// value.
		this.initialValue = this.value = dis.readInt();
		if (isPersistent()) {
			++persistentCount;
		} else if (isGame()) {
			++gameCount;
		}
		return this;
	}

	/**
	 * Whether this is a system variate (type 0 or 3).
	 */
	public boolean isPersistent() {
		return this.type == 0 || this.type == 3;
	}

	private boolean isGame() {
		return this.type == 1 || this.type == 4;
	}

	public byte getType() {
		return this.type;
	}

	/**
	 * Puts back the value the game data file gave.
	 */
	public void reset() {
		this.value = this.initialValue;
	}

	public void read(DataInputStream in) throws Exception {
		this.value = in.readInt();
	}

	public void write(DataOutputStream out) throws Exception {
		out.writeInt(this.value);
	}

	/**
	 * The number of loaded variates of types 0 and 3.
	 */
	public static int getPersistentCount() {
		return persistentCount;
	}

	/**
	 * The number of loaded variates of types 1 and 4.
	 */
	public static int getGameCount() {
		return gameCount;
	}

	@Override
	public void dispose() {
		// Mirrors load: each dispose takes one off the count that load added to.
		if (isPersistent()) {
			--persistentCount;
		} else if (isGame()) {
			--gameCount;
		}
	}
}
