/*
 * Draws an optional line of text inside a ui.Control and sends each pointer event to one of three
 * listener lists, chosen by the pointer's mouse type. setText and setDigitalText only store the
 * string. paint draws the string, if there is one, with the Graphics' shared Paint set for white
 * text of size 16.
 */
package app.scene;

import android.graphics.Paint;

import app.resource.Graphics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ui.Control;
import ui.Form;

import widget.Pointer;
import widget.PointerListener;

/**
 * A control showing one line of text, vertically centred, that tells its listeners of every
 * press, drag and release on it.
 */
public class TextView extends Control {

	protected static final float TEXT_SIZE = 16f;
	/**
	 * Opaque white in ARGB.
	 */
	protected static final int TEXT_COLOR = 0xFFFFFFFF;

	/**
	 * Copy-on-write lists let a listener add another during dispatch without disturbing the loop
	 * in progress.
	 */
	protected final List<PointerListener> pressListeners = new CopyOnWriteArrayList<PointerListener>();
	protected final List<PointerListener> dragListeners = new CopyOnWriteArrayList<PointerListener>();
	protected final List<PointerListener> releaseListeners = new CopyOnWriteArrayList<PointerListener>();
	protected String text;

	public TextView(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void addPressListener(PointerListener listener) {
		pressListeners.add(listener);
	}

	public void addDragListener(PointerListener listener) {
		dragListeners.add(listener);
	}

	public void addReleaseListener(PointerListener listener) {
		releaseListeners.add(listener);
	}

	/** Null shows no text. */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Shows the number in the font's digit glyphs that start at digitBase: digit d is the
	 * character digitBase + d, so a digitBase of '0' gives plain digits.
	 */
	public void setDigitalText(int value, short digitBase) {
		String digits = String.valueOf(value);
		StringBuilder sb = new StringBuilder(digits.length());
		for (int i = 0; i < digits.length(); i++) {
			char c = digits.charAt(i);
			// Non-digits such as the minus sign pass through unchanged: -305 with digitBase 'a'
			// becomes "-daf".
			sb.append(c >= '0' && c <= '9' ? (char) (digitBase + c - '0') : c);
		}
		setText(sb.toString());
	}

	/** True while the view is in a form that is shown. */
	public boolean isCreated() {
		Form form = getForm();
		return form != null && form.isShown();
	}

	@Override
	public boolean onPointer(Pointer pointer) {
		List<PointerListener> listeners;
		// Any mouse type other than 0 or 2 reaches the release listeners.
		switch (pointer.getMouseType()) {
			case 0:
				listeners = pressListeners;
				break;
			case 2:
				listeners = dragListeners;
				break;
			default:
				listeners = releaseListeners;
				break;
		}
		for (PointerListener l : listeners) {
			l.onPointer(this, pointer);
		}
		// The pointer is always reported as handled, even when no listener is registered.
		return true;
	}

	/** Sets the shared paint up for this view's text. */
	protected Paint textPaint(Graphics g) {
		// This is g's single shared Paint, so these settings stay on it for whatever draws next.
		Paint paint = g.getPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(TEXT_COLOR);
		paint.setTextSize(TEXT_SIZE);
		return paint;
	}

	@Override
	public void paint(Graphics g) {
		String shown = text;
		if (shown != null) {
			// The baseline sits a third of the text size below the middle, treating glyphs as two
			// thirds of the size tall: height 30 gives 15 + 5.33, about 20.3 below the top.
			g.getCanvas().drawText(shown, getScreenX(), getScreenY() + (height + TEXT_SIZE * 2 / 3) / 2, textPaint(g));
		}
	}
}
