/*
 * A single callback that receives the paused source and a PauseEvent.
 */
package widget;

/** Told when a form is paused: hidden, or covered by another shown form. */
public interface PauseListener {

	void onPause(Object source, PauseEvent event);
}
