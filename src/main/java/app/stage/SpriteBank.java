/*
 * Draws attachments from the sheet store it is given: the layer picks a group, targetId picks a
 * sheet in it, and one frame of that sheet is drawn unscaled.
 */
package app.stage;

import app.resource.Graphics;

import game.item.ItemInfo;

/**
 * Owner of sprite data: holds the sheet store that SpriteData and SpriteAttachment draw from.
 */
public class SpriteBank {

	private final SheetStore sheetStore;

	public SpriteBank(SheetStore sheetStore) {
		this.sheetStore = sheetStore;
	}

	public SheetStore getSheetStore() {
		return sheetStore;
	}

	/**
	 * Draws an attachment: frame primary of sheet targetId in group layer, at (x, y) on g,
	 * mirrored by flipX and flipY. Nothing is drawn unless enabled.
	 */
	public void drawAttachment(short layer, short targetId, int x, int y, Graphics g, Graphics parent, byte mode,
			short primary, short secondary, boolean flipX, boolean flipY, boolean f1, boolean f2, boolean f3,
			boolean f4, boolean f5, boolean f6, boolean f7, boolean f8, boolean f9, boolean f10, boolean f11,
			boolean f12, boolean visible, boolean enabled, int value, ItemInfo item, short extra, boolean flag) {
		if (!enabled) {
			return;
		}
		// Mirroring becomes a bit mask, 1 for x and 2 for y, so flipping both ways passes 3; the
		// layer must name a group the store has read.
		sheetStore.getSheets(layer)[targetId].draw(g, primary, x, y, 0, (flipX ? 1 : 0) | (flipY ? 2 : 0), 1f, 1f,
				0f, 0f, 0f, (byte) -1);
	}
}
