/*
 * Shared base of equipment and goods records. load reads the id, the order id and both recipe
 * lists. linkParts then runs per item once all items are loaded, so each part learns which items
 * it helps compose; these reverse links are filled only by other items' linkParts calls. paint
 * draws a placeholder icon, and dispose releases the recipe blocks and drops the links.
 */
package item;

import android.graphics.Paint;

import app.resource.Graphics;
import game.item.PartsBlock;

import java.io.DataInputStream;
import java.util.Arrays;

/**
 * The base of equipment and goods data: id, sort order, the recipes that compose the item, the
 * parts it decomposes into, and the items whose recipes use it.
 */
public abstract class DataComponent implements game.item.Record {
	private static final int ICON_SIZE = 16;

	private short id;
	private int orderId;
	private DataComponent[] canComposeItems;
	private PartsBlock[] compositionParts;
	private PartsBlock[] decompositionParts;

	public short getId() {
		return this.id;
	}

	public int getOrderId() {
		return this.orderId;
	}

	/**
	 * The items whose composition recipes list this one as a part, or null if none do.
	 */
	public DataComponent[] getCanComposeItems() {
		return this.canComposeItems;
	}

	public PartsBlock[] getCompositionParts() {
		return this.compositionParts;
	}

	public PartsBlock[] getDecompositionParts() {
		return this.decompositionParts;
	}

	/**
	 * Reads s16 id, s32 order id, then the composition and the decomposition recipes, each as an
	 * s8 count of PartsBlocks.
	 */
	@Override
	public game.item.Record load(DataInputStream dis) throws Exception {
		this.id = dis.readShort();
		this.orderId = dis.readInt();
		this.compositionParts = readBlocks(dis);
		this.decompositionParts = readBlocks(dis);
		return this;
	}

	private static PartsBlock[] readBlocks(DataInputStream dis) throws Exception {
		// The count is a signed byte, so there are at most 127 blocks; a negative count throws.
		PartsBlock[] blocks = new PartsBlock[dis.readByte()];
		for (int i = 0; i < blocks.length; ++i) {
			blocks[i] = new PartsBlock();
			blocks[i].read(dis);
		}
		return blocks;
	}

	/**
	 * Registers this item as a compose target with every part its composition recipes list.
	 */
	public void linkParts(DataComponent[] equipments, DataComponent[] goods) {
		// Needs both tables fully loaded. Item type 0 picks from equipments and any other type
		// from goods, indexed by item id.
		for (PartsBlock block : this.compositionParts) {
			for (PartElement part : block.getPartsElements()) {
				DataComponent item = part.getItemType() == 0 ? equipments[part.getItemID()]
						: goods[part.getItemID()];
				item.addCanComposeItem(this);
			}
		}
	}

	private void addCanComposeItem(DataComponent target) {
		// The array grows by one copy per new target. A target already listed is skipped, so a
		// part named in several recipes of one item links it once.
		if (this.canComposeItems == null) {
			this.canComposeItems = new DataComponent[] {target};
		} else if (!Arrays.asList(this.canComposeItems).contains(target)) {
			this.canComposeItems = Arrays.copyOf(this.canComposeItems, this.canComposeItems.length + 1);
			this.canComposeItems[this.canComposeItems.length - 1] = target;
		}
	}

	/**
	 * Paints the item's icon at (x, y) placed by anchor (1 centre, 8 right, 2 middle, 32 bottom). No
	 * item carries art, so the icon is a solid square: blue for equipment, green for goods.
	 */
	public void paint(Graphics g, int x, int y, int anchor, int type) {
		// Example at (100, 50): anchor 1|2 gives left 92 and top 42, anchor 8|32 gives left 84 and
		// top 34, and anchor 0 starts the square at (100, 50). Centre wins when both the centre
		// and right bits are set.
		int left = x - ((anchor & 1) != 0 ? ICON_SIZE / 2 : (anchor & 8) != 0 ? ICON_SIZE : 0);
		int top = y - ((anchor & 2) != 0 ? ICON_SIZE / 2 : (anchor & 32) != 0 ? ICON_SIZE : 0);
		Paint paint = g.getPaint();
		// The paint comes from g, so its style and colour stay changed for whatever draws next.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(this instanceof GoodsItem ? 0xff2e8b57 : 0xff3a5fcd);
		g.getCanvas().drawRect(left, top, left + ICON_SIZE, top + ICON_SIZE, paint);
	}

	@Override
	public void dispose() {
		// Expects load to have run; before it, both lists are null.
		for (PartsBlock block : this.compositionParts) {
			block.dispose();
		}
		for (PartsBlock block : this.decompositionParts) {
			block.dispose();
		}
		this.compositionParts = null;
		this.decompositionParts = null;
		this.canComposeItems = null;
	}
}
