/*
 * One-method progress sink that EventDispatcher hands unchanged to each LoadListener step.
 */
package events;

/** Receives the progress of a scene load, in percent. */
public interface Decoder {

	void setProgress(int percent);
}
