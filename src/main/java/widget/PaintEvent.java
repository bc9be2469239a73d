/*
 * Carries the Graphics given at construction; the final field means listeners all get that same
 * instance.
 */
package widget;

import app.resource.Graphics;

/** The arguments of a paint event: the Graphics of the frame being painted. */
public class PaintEvent {

	private final Graphics graphics;

	public PaintEvent(Graphics graphics) {
		this.graphics = graphics;
	}

	public Graphics getGraphics() {
		return graphics;
	}
}
