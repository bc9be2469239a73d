/*
 * Writes each bound value into a TextView as its decimal string, so -42 shows as "-42".
 */
package uiupdate;

import app.scene.TextView;

/** Shows the bound value as decimal text. */
public class TextHandler extends UIHandler {

	private final TextView view;

	public TextHandler(TextView view) {
		super(view, null);
		this.view = view;
	}

	@Override
	public void update(int value) {
		view.setText(String.valueOf(value));
	}
}
