/*
 * A single abstract onAction receives the source object and its event.
 */
package widget;

/** Listener for form actions: a form's reset and close. */
public abstract class ActionListener {

	public abstract void onAction(Object source, ActionEvent event);
}
