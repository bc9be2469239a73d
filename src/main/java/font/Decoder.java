/*
 * Frame subclass built with a null constructor argument; getSheets does not store its sheets but
 * asks SheetBinder.getBound for them on every call.
 */
package font;

import app.animation.Frame;

import sheet.SheetBinder;
import sheets.SpriteSheet;

/** One animation frame of a glyph; it draws from the sheets bound by SheetBinder. */
public class Decoder extends Frame {

	public Decoder() {
		super(null);
	}

	@Override
	protected SpriteSheet[] getSheets() {
		return SheetBinder.getBound();
	}
}
