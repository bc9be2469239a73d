/*
 * Keeps a mutable tick count, starting at 0, beside the text the countdown reveals.
 */
package app.scene;

/** A countdown of an animated view: the ticks counted so far and the text it then shows. */
public class CountdownEntry {

	int count;
	String content;

	public CountdownEntry(String content) {
		this.content = content;
	}

	public void dispose() {
		content = null;
	}
}
