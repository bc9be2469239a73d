/*
 * Declares one callback that receives the finishing view and an event name.
 */
package app.scene;

/** Told when an animated view finishes a step: its path (PATH_FINISHED) or a countdown (COUNTDOWN_FINISHED). */
public interface StepListener {

	void onStep(AnimatedView view, String event);
}
