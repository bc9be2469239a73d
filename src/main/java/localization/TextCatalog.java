/*
 * Holds one process-wide text table. setTexts must run before getText, which indexes the stored
 * array directly by id, so an unset table or an out-of-range id throws.
 */
package localization;

import game.item.TextRecord;

/** The game's text table, filled from the texts of the game data file. */
public final class TextCatalog {
	private static final TextCatalog instance = new TextCatalog();

	private TextRecord[] texts;

	public static TextCatalog getInstance() {
		return instance;
	}

	public void setTexts(TextRecord[] texts) {
		this.texts = texts;
	}

	public String getText(int id) {
		return this.texts[id].getText();
	}
}
