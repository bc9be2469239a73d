/*
 * Wraps one Canvas with a reusable non-smoothing Paint, a single active clip, a palette index and
 * links to a parent and its children. setClip and flush must pair with the canvas save stack. end
 * should close each frame so that the next one starts unclipped and with no palette.
 */
package app.resource;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing context of one frame: wraps the frame's Android Canvas. A Graphics may also sit in a
 * tree of graphics (parent, children), each child tagged by its values.
 */
public class Graphics {

	public int[] values = new int[16];

	private Canvas canvas;
	private final Paint paint = new Paint();
	/**
	 * -1 means no palette, and end puts it back to that.
	 */
	private int paletteIndex = -1;
	private boolean clipped;
	private Graphics parent;
	private final List<Graphics> children = new ArrayList<Graphics>();

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		// With smoothing off, pixel-art edges stay sharp when drawn or scaled.
		paint.setAntiAlias(false);
		paint.setFilterBitmap(false);
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Paint getPaint() {
		return paint;
	}

	/** Restricts drawing to the rectangle until flush or end. */
	public void setClip(int x, int y, int w, int h) {
		// Undoing the previous clip first keeps at most one saved state on the canvas, so a second
		// setClip replaces the clip rather than narrowing it.
		if (clipped) {
			canvas.restore();
		}
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		clipped = true;
	}

	/** Ends the current clip. */
	public void flush() {
		if (clipped) {
			canvas.restore();
			clipped = false;
		}
	}

	/** Ends the frame: clip and palette are reset. */
	public void end() {
		flush();
		paletteIndex = -1;
	}

	public void setPaletteIndex(int index) {
		paletteIndex = index;
	}

	public int getPaletteIndex() {
		return paletteIndex;
	}

	public Graphics getParent() {
		return parent;
	}

	public List<Graphics> getChildren() {
		return children;
	}

	/** Adds the child to this graphics' children and makes this graphics its parent. */
	public void addChild(Graphics child) {
		children.add(child);
		child.parent = this;
	}
}
