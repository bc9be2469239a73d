/*
 * Reads sprite sheets from a stream into an array of groups, each sheet reading its own record in
 * turn, and hands out a whole group by index.
 */
package app.stage;

import data.Loadable;

import sheet.SpriteSheet;

import java.io.DataInputStream;

/** The sprite sheets of a SpriteBank, in numbered groups. */
public class SheetStore implements Loadable {

	private SpriteSheet[][] groups;

	/** Layout: short groupCount, then per group: short sheetCount, sheetCount × sheet record. */
	@Override
	public void read(DataInputStream in) throws Exception {
		// Group and sheet counts come first, so each array is sized before its contents are read.
		groups = new SpriteSheet[in.readShort()][];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = new SpriteSheet[in.readShort()];
			for (int k = 0; k < groups[i].length; k++) {
				groups[i][k] = new SpriteSheet();
				groups[i][k].read(in);
			}
		}
	}

	/**
	 * Needs read first; until then groups is null.
	 */
	public SpriteSheet[] getSheets(int group) {
		return groups[group];
	}
}
