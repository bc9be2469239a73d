/*
 * A root panel whose visibility lives in DataComponent: showDialog, hide and isShown all go
 * through it. DataComponent calls reset when the form is pushed and pause when it is removed or
 * covered. The form paints in layers: background, then paint listeners, then child controls, then
 * an optional cursor circle, so listener drawing sits behind controls. Pointer events that no
 * control accepted arrive through pointer.
 */
package ui;

import android.graphics.Paint;

import app.resource.Graphics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import widget.ActionEvent;
import widget.ActionListener;
import widget.PaintEvent;
import widget.PaintListener;
import widget.PauseEvent;
import widget.PauseListener;
import widget.Pointer;

/**
 * A window shown by the UI system. Each frame it fills its background (the base paint), runs its
 * paint listeners, then paints its controls. Showing it resets it, hiding or covering it pauses
 * it, closing it hides it and tells its close listeners.
 */
public class Form extends Panel {

	/** Receives the pointer events that no control of the form took. */
	public interface PointerCallback {

		void onPointer(Pointer pointer);
	}

	private static final int CURSOR_RADIUS = 4;

	/**
	 * All listener lists are copy-on-write, so a listener may add listeners while they are being
	 * iterated.
	 */
	private final List<PaintListener> paintListeners = new CopyOnWriteArrayList<PaintListener>();
	private final List<ActionListener> resetListeners = new CopyOnWriteArrayList<ActionListener>();
	private final List<PauseListener> pauseListeners = new CopyOnWriteArrayList<PauseListener>();
	private final List<ActionListener> closeListeners = new CopyOnWriteArrayList<ActionListener>();
	private boolean basePaint = true;
	/**
	 * Opaque black until setBackground replaces it.
	 */
	private int background = 0xFF000000;
	private PointerCallback pointerCallback;
	private boolean cursorVisible;
	/**
	 * Holds copied values of the last forwarded pointer; paint skips the marker while its mouse
	 * type is -1.
	 */
	private final Pointer cursor = new Pointer();

	public Form(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void setBackground(int argb) {
		this.background = argb;
	}

	/** Stops the background fill, so the paint listeners draw the whole form. */
	public void removeBasePaintEvent() {
		basePaint = false;
	}

	public void addPaintListener(PaintListener listener) {
		paintListeners.add(listener);
	}

	public void addResetListener(ActionListener listener) {
		resetListeners.add(listener);
	}

	public void addPauseListener(PauseListener listener) {
		pauseListeners.add(listener);
	}

	public void addCloseListener(ActionListener listener) {
		closeListeners.add(listener);
	}

	/** With cursorVisible the form marks the last pointer position it received. */
	public void setPointerCallback(PointerCallback callback, boolean cursorVisible) {
		this.pointerCallback = callback;
		this.cursorVisible = cursorVisible;
	}

	/** Shows the form on top of the shown forms. */
	public void showDialog() {
		DataComponent.getInstance().show(this);
	}

	public void hide() {
		DataComponent.getInstance().hide(this);
	}

	/** Hides the form and tells its close listeners. */
	public void close() {
		// The form is hidden before the listeners run, so isShown is already false inside them.
		// Close listeners run even if the form was not shown.
		hide();
		ActionEvent event = new ActionEvent();
		for (ActionListener l : closeListeners) {
			l.onAction(this, event);
		}
	}

	public boolean isShown() {
		return DataComponent.getInstance().isShown(this);
	}

	/**
	 * Called by DataComponent.show each time the form is pushed on top, after it joins the list.
	 */
	void reset() {
		ActionEvent event = new ActionEvent();
		for (ActionListener l : resetListeners) {
			l.onAction(this, event);
		}
	}

	/**
	 * Called when the form is hidden or covered by a newly shown form. Nothing is called when a
	 * cover over it is hidden again.
	 */
	void pause() {
		PauseEvent event = new PauseEvent();
		for (PauseListener l : pauseListeners) {
			l.onPause(this, event);
		}
	}

	void pointer(Pointer pointer) {
		// The position is copied, so the cursor does not depend on the Pointer object being kept.
		cursor.set(pointer.getX(), pointer.getY(), pointer.getMouseType());
		if (pointerCallback != null) {
			pointerCallback.onPointer(pointer);
		}
	}

	@Override
	public void paint(Graphics g) {
		Paint paint = g.getPaint();
		if (basePaint) {
			int left = getScreenX();
			int top = getScreenY();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(background);
			// The fill covers the form's own screen rectangle, in virtual pixels because
			// DataComponent scales the canvas.
			g.getCanvas().drawRect(left, top, left + width, top + height, paint);
		}
		PaintEvent event = new PaintEvent(g);
		for (PaintListener l : paintListeners) {
			l.onPaint(this, event);
		}
		// Children paint after the listeners, so controls draw over whatever the listeners
		// painted.
		super.paint(g);
		if (cursorVisible && cursor.getMouseType() != -1) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFFFFFF);
			g.getCanvas().drawCircle(cursor.getX(), cursor.getY(), CURSOR_RADIUS, paint);
		}
	}
}
