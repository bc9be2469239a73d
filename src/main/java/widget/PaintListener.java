/*
 * A single callback that receives the painted source and its PaintEvent.
 */
package widget;

/** Called each frame while the form it was added to is painted. */
public interface PaintListener {

	void onPaint(Object source, PaintEvent event);
}
