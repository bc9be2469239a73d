/*
 * Holds one immutable palette index for a part, where -1 means no palette is used.
 */
package render;

/** The drawing state the renderer keeps for one part: its palette. */
public class PartState {

	private final int paletteIndex;

	public PartState(int paletteIndex) {
		this.paletteIndex = paletteIndex;
	}

	public int getPaletteIndex() {
		return paletteIndex;
	}

	public boolean usesPalette() {
		return paletteIndex != -1;
	}
}
