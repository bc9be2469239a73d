/*
 * Builds a pose's parts from a data stream, resolving each part's sheet index against the sheet
 * array given at construction.
 */
package render;

import data.Loadable;

import sheets.SpriteSheet;

import java.io.DataInputStream;

/** A body's set of parts, cut from the given sheets. */
public class Pose implements Loadable {

	private final SpriteSheet[] sheets;
	private Part[] parts;

	public Pose(SpriteSheet[] sheets) {
		this.sheets = sheets;
	}

	/**
	 * Layout: short partCount, partCount × (short sheet, short frameId, short x, short y, short
	 * flags, byte palette).
	 */
	@Override
	public void read(DataInputStream in) throws Exception {
		parts = new Part[in.readShort()];
		for (int i = 0; i < parts.length; i++) {
			// Java evaluates arguments left to right, so the reads follow the record layout. A
			// sheet index outside the array throws, and the remaining bytes are then left unread.
			parts[i] = new Part(sheets[in.readShort()], in.readShort(), in.readShort(), in.readShort(), in.readShort(),
					in.readByte());
		}
	}

	public Part[] getParts() {
		return parts;
	}
}
