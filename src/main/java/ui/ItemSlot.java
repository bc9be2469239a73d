/*
 * A text view that also paints a list of item painters, each drawing an item.DataComponent at an
 * offset inside the slot. paint draws the painters first and then the text view itself, so the
 * count text lies over the items. The tag is only stored.
 */
package ui;

import app.resource.Graphics;
import app.scene.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A slot that shows one item: the item painters, then the text (a count). Its tag is the object
 * bound to it.
 */
public class ItemSlot extends TextView {

	/**
	 * One paint request; its fields are fixed when added.
	 */
	private static final class Painter {
		final item.DataComponent item;
		final int x;
		final int y;
		final int anchor;
		final int type;

		Painter(item.DataComponent item, int x, int y, int anchor, int type) {
			this.item = item;
			this.x = x;
			this.y = y;
			this.anchor = anchor;
			this.type = type;
		}
	}

	/**
	 * Copy-on-write, so painters added or cleared while paint iterates do not disturb the loop.
	 */
	private final List<Painter> painters = new CopyOnWriteArrayList<Painter>();
	private Object tag;

	public ItemSlot(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** The item is painted at (x, y) inside the slot, placed by anchor, in the style type. */
	public void addUIPainter(item.DataComponent item, int x, int y, int anchor, int type) {
		painters.add(new Painter(item, x, y, anchor, type));
	}

	public void clearUIPainters() {
		painters.clear();
	}

	/** Drops every press, drag and release listener. */
	public void clearUIActions() {
		// These listener lists are inherited from TextView; afterwards, presses, drags and
		// releases reach no listener of this slot.
		pressListeners.clear();
		dragListeners.clear();
		releaseListeners.clear();
	}

	/** A slot paints no shapes besides its item painters, so there is none to clear. */
	public void clearShapes() {
	}

	@Override
	public void paint(Graphics g) {
		int left = getScreenX();
		int top = getScreenY();
		for (Painter p : painters) {
			// Offsets are relative to the slot's screen corner. For example, a painter at (4, 4)
			// in a slot at screen (100, 50) paints at (104, 54).
			p.item.paint(g, left + p.x, top + p.y, p.anchor, p.type);
		}
		super.paint(g);
	}
}
