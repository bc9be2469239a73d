/*
 * Reads font data as one nested pass over a single stream. The sheets come first, then the
 * GlyphSets; each set reads its GlyphGroups, and each group reads its Decoder frames. Each part
 * begins where the previous one stopped.
 */
package font;

import data.Loadable;

import sheet.SpriteSheet;

import java.io.DataInputStream;

/** The game's fonts: their sprite sheets and glyph sets. */
public class FontDefinitions implements Loadable {

	private SpriteSheet[] spriteSheets;
	private GlyphSet[] glyphSets;

	/** Layout: short sheetCount, sheetCount × sheet record, short setCount, setCount × glyph set record. */
	@Override
	public void read(DataInputStream in) throws Exception {
		// Counts are signed shorts, so a stored value above 32767 reads as negative, and creating
		// the array then throws NegativeArraySizeException.
		spriteSheets = new SpriteSheet[in.readShort()];
		for (int i = 0; i < spriteSheets.length; i++) {
			spriteSheets[i] = new SpriteSheet();
			spriteSheets[i].read(in);
		}
		glyphSets = new GlyphSet[in.readShort()];
		for (int i = 0; i < glyphSets.length; i++) {
			glyphSets[i] = new GlyphSet();
			glyphSets[i].read(in);
		}
	}

	public SpriteSheet[] getSpriteSheets() {
		// Both getters return the internal arrays, which stay null until read has run.
		return spriteSheets;
	}

	public GlyphSet[] getGlyphSets() {
		return glyphSets;
	}
}
