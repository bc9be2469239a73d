/*
 * Reads one animation frame from a binary stream and draws it. A frame is a hold time, a size and
 * a flat list of pieces, each placing one frame of one of the shared sprite sheets. read must run
 * before draw, since pieces is null until then, and dispose drops both arrays.
 */
package app.animation;

import app.resource.Graphics;

import data.Loadable;

import lifecycle.Disposable;

import sheets.SpriteSheet;

import java.io.DataInputStream;

/**
 * One animation frame: sheet frames placed around an origin, with a size and a hold time.
 */
public class Frame implements Loadable, Disposable {

	private SpriteSheet[] sheets;
	private short duration;
	private short width;
	private short height;
	// sheet index, frame id, x, y, flags per piece
	private short[] pieces;

	public Frame(SpriteSheet[] sheets) {
		this.sheets = sheets;
	}

	/**
	 * Layout: short duration, short width, short height, short pieceCount, pieceCount × (short
	 * sheet, short frameId, short x, short y, short flags).
	 */
	@Override
	public void read(DataInputStream in) throws Exception {
		duration = in.readShort();
		width = in.readShort();
		height = in.readShort();
		// Each piece takes five shorts, so the count is multiplied by 5: a count of 3 reads 15
		// shorts.
		pieces = new short[in.readShort() * 5];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = in.readShort();
		}
	}

	/** The sheets the pieces index. */
	protected SpriteSheet[] getSheets() {
		return sheets;
	}

	/** The frame is shown for duration + 1 ticks. */
	public short getDuration() {
		return duration;
	}

	public short getWidth() {
		return width;
	}

	public short getHeight() {
		return height;
	}

	/** Mirroring flips every piece about the frame's origin. */
	public void draw(Graphics g, int x, int y, boolean flip, float scaleX, float scaleY) {
		SpriteSheet[] sheets = getSheets();
		for (int i = 0; i < pieces.length; i += 5) {
			// pieces[i] picks the sheet; frame id, x, y and flags follow in stream order.
			sheets[pieces[i]].drawPlaced(g, pieces[i + 1], x, y, pieces[i + 2], pieces[i + 3], pieces[i + 4], flip,
					scaleX, scaleY, 0f, 0f, 0f, (byte) -1);
		}
	}

	@Override
	public void dispose() {
		sheets = null;
		pieces = null;
	}
}
