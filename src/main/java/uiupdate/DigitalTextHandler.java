/*
 * Renders each value pushed by UpdateUIAddin into a TextView as digit glyphs, using the view and
 * glyph base fixed at construction.
 */
package uiupdate;

import app.scene.TextView;

/** Shows the bound value in the digit glyphs starting at digitBase (TextView.setDigitalText). */
public class DigitalTextHandler extends UIHandler {

	private final TextView view;
	private final short digitBase;

	public DigitalTextHandler(TextView view, short digitBase) {
		super(view, null);
		this.view = view;
		this.digitBase = digitBase;
	}

	@Override
	public void update(int value) {
		view.setDigitalText(value, digitBase);
	}
}
