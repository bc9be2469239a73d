/*
 * Ties a dialog form's visibility to the state. Entering shows the form on top of the UI stack and
 * exiting hides it. Subclasses assign the form.
 */
package state;

import ui.Form;

/** A state that shows its dialog form while it is current, over the scene standing still. */
public abstract class DialogState extends GameState {

	protected Form form;

	@Override
	public void enter() {
		if (form != null) {
			form.showDialog();
		}
	}

	@Override
	public void exit() {
		if (form != null) {
			form.hide();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		form = null;
	}
}
