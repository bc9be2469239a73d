/*
 * Goods record: the base fields, then the per-use property modifiers. The same object carries the
 * stack count, so every holder of it sees one count.
 */
package item;

import java.io.DataInputStream;

/**
 * A stackable goods item of the game data. The one shared object is also the inventory entry,
 * and its count is the stack size.
 */
public class GoodsItem extends DataComponent {
	private int count;
	private int[] propertyDatas;

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * What one use adds to each player property.
	 */
	public int[] getPropertyDatas() {
		return this.propertyDatas;
	}

	/**
	 * After the base fields: an s8 count of s32 property modifiers.
	 */
	@Override
	public game.item.Record load(DataInputStream dis) throws Exception {
		// The base fields come first in the file; the modifier count is a signed byte.
		super.load(dis);
		this.propertyDatas = new int[dis.readByte()];
		for (int i = 0; i < this.propertyDatas.length; ++i) {
			this.propertyDatas[i] = dis.readInt();
		}
		return this;
	}

	@Override
	public void dispose() {
		super.dispose();
		this.propertyDatas = null;
	}
}
