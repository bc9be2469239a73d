/*
 * A control that owns child controls. Their positions are relative to the panel. Painting runs in
 * insertion order, and hit testing runs in reverse, so the last added child is both drawn and hit
 * on top.
 */
package ui;

import app.resource.Graphics;

import java.util.ArrayList;
import java.util.List;

/** A control holding child controls, painted in the order added; the last added is on top. */
public class Panel extends Control {

	private final List<Control> controls = new ArrayList<Control>();

	public Panel(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/** Adds a child; its position is relative to this panel. */
	public void add(Control control) {
		// Setting parent makes the child's screen position and getForm follow this panel.
		control.parent = this;
		controls.add(control);
	}

	@Override
	Control controlAt(int sx, int sy) {
		if (!contains(sx, sy)) {
			return null;
		}
		// The search runs from the last added child, the topmost, so an overlapping later child
		// wins the hit.
		for (int i = controls.size() - 1; i >= 0; i--) {
			Control c = controls.get(i).controlAt(sx, sy);
			if (c != null) {
				return c;
			}
		}
		// A point inside the panel but on no child hits the panel itself.
		return this;
	}

	@Override
	public void paint(Graphics g) {
		for (Control c : controls) {
			c.paint(g);
		}
	}
}
