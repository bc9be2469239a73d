/*
 * Keeps one static sheet array for the whole process, which is null until bind is called. Each
 * bind replaces the previous array.
 */
package sheet;

/** Holds the sheets that font glyph frames draw from. */
public final class SheetBinder {

	private static SpriteSheet[] bound;

	public static void bind(SpriteSheet[] sheets) {
		bound = sheets;
	}

	public static SpriteSheet[] getBound() {
		return bound;
	}
}
