/*
 * Draws pose parts either at once or deferred into a batch, and keeps a PartState per part. The
 * call order for a frame is prepare, then draw or drawTransformed, optionally flush, then end.
 * reset and dispose drop both the states and any pending draws.
 */
package render;

import addin.Addin;

import app.resource.Graphics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The part renderer (engine addin 14). It keeps a state per part; between prepare() and end() it
 * batches part draws until flush() or end() draws them in order.
 */
public class Renderer extends Addin {

	/**
	 * Part does not override equals, so the map is keyed by part identity: equal-looking parts
	 * from two loads keep separate states.
	 */
	private final HashMap<Part, PartState> states = new HashMap<Part, PartState>();
	// queued part draws, each with the palette resolved when it was queued
	private final ArrayList<Runnable> batch = new ArrayList<Runnable>();
	private boolean batching;

	/** A part without a set state gets a fresh one with its default palette. */
	public PartState getState(Part part) {
		PartState state = states.get(part);
		if (state == null) {
			// The byte palette widens to int with its sign, so a default of -1 stays -1. The new
			// state is stored, so later calls return the same object.
			state = new PartState(part.palette);
			states.put(part, state);
		}
		return state;
	}

	/** Null drops the part's state, so it starts over from its default. */
	public void setPart(Part part, PartState state) {
		if (state == null) {
			states.remove(part);
		} else {
			states.put(part, state);
		}
	}

	/** A palette of -1 takes the palette set on the graphics at this call. */
	public void draw(Graphics g, Part part, int x, int y, boolean flip, float scaleX, float scaleY, byte palette) {
		// Angle and pivot are zero, so the sheet skips rotation.
		submit(g, part, x, y, flip, scaleX, scaleY, 0f, 0f, 0f, palette);
	}

	public void drawTransformed(Graphics g, Part part, int x, int y, boolean flip, float scaleX, float scaleY,
			float angle, float pivotX, float pivotY) {
		// The palette is always resolved from the graphics at submit time.
		submit(g, part, x, y, flip, scaleX, scaleY, angle, pivotX, pivotY, (byte) -1);
	}

	private void submit(Graphics g, Part part, int x, int y, boolean flip, float scaleX, float scaleY,
			float angle, float pivotX, float pivotY, byte palette) {
		// The palette is fixed now, not when the draw runs. For example, a draw queued while the
		// graphics are on palette 2 still uses 2 after they switch to 3.
		byte p = palette != -1 ? palette : (byte) g.getPaletteIndex();
		if (!batching) {
			part.draw(g, x, y, flip, scaleX, scaleY, angle, pivotX, pivotY, p);
			return;
		}
		// The lambda keeps the graphics object and all arguments, so the queued draw goes to
		// whatever canvas state that graphics has when flushed.
		batch.add(() -> part.draw(g, x, y, flip, scaleX, scaleY, angle, pivotX, pivotY, p));
	}

	/** Draws the batched parts now. */
	public void flush() {
		for (int i = 0; i < batch.size(); i++) {
			batch.get(i).run();
		}
		// The batch is cleared only after every draw has run, so each queued draw happens once.
		batch.clear();
	}

	/** Starts batching the frame's part draws. */
	public void prepare() {
		batching = true;
	}

	public boolean isBatching() {
		return batching;
	}

	/** Draws what is left of the frame's batch and stops batching. */
	public void end() {
		// Flushing comes before the flag is cleared, so the rest of the frame is drawn in queue
		// order.
		flush();
		batching = false;
	}

	/** Forgets all part states and any batched draws (a new scene). */
	public void reset() {
		states.clear();
		// Queued draws are discarded here without being drawn.
		batch.clear();
		batching = false;
	}

	@Override
	public void dispose() {
		reset();
	}
}
