/*
 * Base UI element: a rectangle whose x and y are relative to its parent panel. Screen positions
 * come from walking up the parents, and hit testing uses them. Panel overrides controlAt to search
 * its children, and touch-taking controls override onPointer. Returning false from onPointer
 * passes the event on to the form.
 */
package ui;

import app.resource.Graphics;

import widget.Pointer;

/**
 * The base of every UI element: a rectangle placed inside its parent panel, painted and touched
 * in virtual-screen pixels.
 */
public class Control {

	protected int x;
	protected int y;
	protected int width;
	protected int height;
	/**
	 * Set by Panel.add; it is null for a root such as a form.
	 */
	Panel parent;

	public Control(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getScreenX() {
		// Offsets sum up the parent chain. For example, a control at x 5 in a panel at x 20 inside
		// a root form at x 100 sits at screen x 125.
		return parent == null ? x : parent.getScreenX() + x;
	}

	public int getScreenY() {
		return parent == null ? y : parent.getScreenY() + y;
	}

	/** The form at the root of this control's panels, or null while it is in none. */
	public Form getForm() {
		Control c = this;
		// Walks to the root. Only a root that is a Form counts; any other root gives null.
		while (c.parent != null) {
			c = c.parent;
		}
		return c instanceof Form ? (Form) c : null;
	}

	boolean contains(int sx, int sy) {
		int left = getScreenX();
		int top = getScreenY();
		// The rectangle is half-open: the left and top edges are inside, the right and bottom
		// edges outside. For example, left 10 and width 20 cover 10 through 29.
		return sx >= left && sy >= top && sx < left + width && sy < top + height;
	}

	/** The deepest control under the screen point, or null when the point is outside. */
	Control controlAt(int sx, int sy) {
		return contains(sx, sy) ? this : null;
	}

	public void paint(Graphics g) {
	}

	/**
	 * Handles a press (mouse type 0), drag (2) or release (1). Returns false to leave the event
	 * to the form's pointer callback.
	 */
	public boolean onPointer(Pointer pointer) {
		return false;
	}
}
