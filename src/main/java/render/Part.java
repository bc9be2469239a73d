/*
 * Stores one pose piece's sheet, frame, offset, flags and default palette, and forwards drawing to
 * the sheet. The piece's own offset becomes the sheet's placed offset, and the sheet applies any
 * mirroring to it.
 */
package render;

import app.resource.Graphics;

import sheets.SpriteSheet;

/** One piece of a pose: a sheet frame at an offset, with flip flags and a default palette (-1 none). */
public class Part {

	private final SpriteSheet sheet;
	private final int frameId;
	private final int x;
	private final int y;
	private final int flags;
	/**
	 * This field is package-visible so that the Renderer can seed a PartState from it.
	 */
	final byte palette;

	public Part(SpriteSheet sheet, int frameId, int x, int y, int flags, byte palette) {
		this.sheet = sheet;
		this.frameId = frameId;
		this.x = x;
		this.y = y;
		this.flags = flags;
		this.palette = palette;
	}

	/** Mirroring flips the piece about the pose's origin. */
	void draw(Graphics g, int drawX, int drawY, boolean flip, float scaleX, float scaleY, float angle, float pivotX,
			float pivotY, byte palette) {
		// The palette argument, not the field, is the one drawn with. Renderer has already
		// resolved it, possibly from the graphics.
		sheet.drawPlaced(g, frameId, drawX, drawY, x, y, flags, flip, scaleX, scaleY, angle, pivotX, pivotY, palette);
	}
}
