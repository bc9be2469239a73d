/*
 * Declares the single abstract tick hook, given a sender and a TickEvent.
 */
package app.scene;

/** Work done on every tick of an animated view. */
public abstract class TickCallback {

	public abstract void onTick(Object sender, TickEvent event);
}
