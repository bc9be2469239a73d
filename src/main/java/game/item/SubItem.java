/*
 * Holds one item reference, read as five bytes per entry, and exposes it through the PartElement
 * getters; readArray builds a whole array of them from one stream.
 */
package game.item;

import java.io.DataInputStream;

/** An item type, id and count: a sub-entry of an item definition. */
public class SubItem implements item.PartElement {
	private byte type;
	private short id;
	private short count;

	/**
	 * Reads an s8 count of sub-items.
	 */
	public static SubItem[] readArray(DataInputStream dis) throws Exception {
		// The s8 count allows at most 127 entries; for example, a byte 02 followed by two
		// five-byte entries yields a two-element array.
		SubItem[] items = new SubItem[dis.readByte()];
		for (int i = 0; i < items.length; ++i) {
			items[i] = new SubItem();
			items[i].read(dis);
		}
		return items;
	}

	/**
	 * Reads s8 type, s16 id, s16 count.
	 */
	public void read(DataInputStream dis) throws Exception {
		this.type = dis.readByte();
		this.id = dis.readShort();
		this.count = dis.readShort();
	}

	@Override
	public byte getItemType() {
		return this.type;
	}

	@Override
	public short getItemID() {
		return this.id;
	}

	@Override
	public short getItemCount() {
		return this.count;
	}
}
