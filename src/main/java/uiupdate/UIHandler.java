/*
 * Base of the handlers UpdateUIAddin calls with new values; view lets clearHandlers find handlers
 * by view, and owner lets removal take dependent handlers along.
 */
package uiupdate;

import ui.Control;

/** Shows a bound value on its view. A handler made by another for its own bindings names it as owner. */
public abstract class UIHandler {

	final Control view;
	final UIHandler owner;

	protected UIHandler(Control view, UIHandler owner) {
		this.view = view;
		this.owner = owner;
	}

	public abstract void update(int value);

	/** Called once bound; adds the further bindings the handler itself needs. */
	void attach(UpdateUIAddin addin) {
	}
}
