/*
 * Reads a short-prefixed run of GlyphGroups in order, leaving the stream positioned just after the
 * last group.
 */
package font;

import data.Loadable;

import java.io.DataInputStream;

/** One font: a character group per digit or printable character. */
public class GlyphSet implements Loadable {

	private GlyphGroup[] groups;

	/** Layout: short groupCount, groupCount × glyph group record. */
	@Override
	public void read(DataInputStream in) throws Exception {
		groups = new GlyphGroup[in.readShort()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new GlyphGroup();
			groups[i].read(in);
		}
	}

	public GlyphGroup[] getGroups() {
		// Null before read has run; callers receive the internal array.
		return groups;
	}
}
