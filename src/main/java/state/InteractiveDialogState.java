/*
 * Keeps only the page as its form; the content and face arguments are not stored.
 */
package state;

import ui.Control;
import ui.Form;
import ui.TextBuffer;

/** A dialog the player answers through its form's controls; the game leaves it when answered. */
public class InteractiveDialogState extends DialogState {

	public void setForm(Form page, TextBuffer content, Control face) {
		form = page;
	}
}
