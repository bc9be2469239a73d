/*
 * A one-method callback interface: implementers receive a string and return nothing.
 */
package core;

/** Told the text typed into an input dialog. */
public interface InputCallback {

	void onInput(String text);
}
