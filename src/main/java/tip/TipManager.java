/*
 * Keeps a list of timed text tips and draws them over the UI. Callers add tips with show or
 * showStyled. paint counts each waiting tip's delay down, then draws it each frame and counts its
 * shown frames until it reaches its duration, removing it then. All list access holds the instance
 * lock. Finished tips' listeners are called only after the lock is released and iteration is over.
 */
package tip;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.resource.Graphics;

import game.engine.GameEngine;
import game.engine.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ui.TextBuffer;

import widget.TipListener;

/**
 * The on-screen tips. A tip waits its delay in frames, then shows for its duration in frames,
 * fading out over its last delayDuration frames, and then tells its listener its tag. Frames are
 * counted by paint, which the UI system calls once per frame above the forms.
 */
public class TipManager {

	/**
	 * Anchor bits tested in draw. HCENTER or else RIGHT sets the horizontal origin, and VCENTER or
	 * else BOTTOM sets the vertical one. With neither, (x, y) is the box's top-left corner.
	 */
	private static final int HCENTER = 1;
	private static final int VCENTER = 2;
	private static final int RIGHT = 8;
	private static final int BOTTOM = 32;
	/**
	 * Gap in pixels between the text and the box edge on every side.
	 */
	private static final int PADDING = 4;
	/**
	 * Box fill in ARGB: black with alpha 0xC0, which is 192 out of 255.
	 */
	private static final int BOX_COLOR = 0xC0000000;

	private static TipManager instance;

	/**
	 * One queued tip. Only delay and shown change after construction; everything else is fixed
	 * when it is added.
	 */
	private static final class Tip {
		final String text;
		final byte type;
		final int font;
		final int size;
		final int width;
		final int duration;
		int delay;
		final int fade;
		final int color;
		final int x;
		final int y;
		final int anchor;
		final TipListener listener;
		final int tag;
		/**
		 * Frames drawn so far; the tip ends once this reaches duration.
		 */
		int shown;

		Tip(String text, byte type, int font, int size, int width, int duration, int delay, int fade,
				int color, int x, int y, int anchor, TipListener listener, int tag) {
			this.text = text;
			this.type = type;
			this.font = font;
			this.size = size;
			this.width = width;
			this.duration = duration;
			this.delay = delay;
			this.fade = fade;
			this.color = color;
			this.x = x;
			this.y = y;
			this.anchor = anchor;
			this.listener = listener;
			this.tag = tag;
		}
	}

	private final List<Tip> tips = new ArrayList<Tip>();

	/**
	 * Lazily creates the single instance. Locking on the class stops two first callers from each
	 * creating one.
	 */
	public static synchronized TipManager getInstance() {
		if (instance == null) {
			instance = new TipManager();
		}
		return instance;
	}

	/** Shows a white tip in the middle of the screen. */
	public void show(String text, byte type, int font, int size, int pw, int durationFrames, int delay,
			int delayDuration, TipListener listener, int tag) {
		GameEngine engine = Session.getEngine();
		// Color -1 is 0xFFFFFFFF, opaque white. The point is the virtual screen's centre, and the
		// anchor centres the box on it.
		showStyled(text, type, font, size, pw, durationFrames, delay, delayDuration, -1,
				engine.getVirtualWidth() / 2, engine.getVirtualHeight() / 2, HCENTER | VCENTER, listener, tag);
	}

	/**
	 * type 0 draws the text on a dark box, any other type the text alone; font is a Typeface
	 * style, size the text size, pw the width the text wraps to (0 for none), color ARGB, and
	 * anchor places (x, y) as in TextRenderer (1 centre, 8 right, 2 middle, 32 bottom).
	 */
	public synchronized void showStyled(String text, byte type, int font, int size, int pw, int durationFrames,
			int delay, int delayDuration, int color, int x, int y, int anchor, TipListener listener, int tag) {
		// Tips are appended, so they are counted and drawn in insertion order, and a later tip
		// paints over an earlier one.
		tips.add(new Tip(text, type, font, size, pw, durationFrames, delay, delayDuration, color, x, y, anchor,
				listener, tag));
	}

	/** Drops every tip, without telling listeners. */
	public synchronized void clear() {
		tips.clear();
	}

	/** Counts one frame for every tip, draws those showing, and tells the listeners of those ended. */
	public void paint(Graphics g) {
		// Ended tips are collected under the lock and notified after it. A listener can therefore
		// add or clear tips without changing the list while it is being iterated.
		List<Tip> ended = new ArrayList<Tip>();
		synchronized (this) {
			Iterator<Tip> it = tips.iterator();
			while (it.hasNext()) {
				Tip tip = it.next();
				// A waiting tip spends the frame counting down and is not drawn. For example,
				// delay 3 first draws on the fourth paint.
				if (tip.delay > 0) {
					tip.delay--;
					continue;
				}
				draw(g, tip);
				// The tip is drawn before the count, so even a duration of 0 or 1 draws once. For
				// example, duration 2 draws on two paints and is removed on the second.
				if (++tip.shown >= tip.duration) {
					it.remove();
					ended.add(tip);
				}
			}
		}
		for (Tip tip : ended) {
			if (tip.listener != null) {
				tip.listener.onTipFinished(tip.tag);
			}
		}
	}

	private void draw(Graphics g, Tip tip) {
		Canvas canvas = g.getCanvas();
		Paint paint = g.getPaint();
		paint.setTypeface(Typeface.defaultFromStyle(tip.font));
		paint.setTextSize(tip.size);
		// Width 0 means no wrapping: wrap then keeps each text line whole.
		List<String> lines = TextBuffer.wrap(tip.text, paint, tip.width);
		float textWidth = 0;
		for (String line : lines) {
			textWidth = Math.max(textWidth, paint.measureText(line));
		}
		float w = textWidth + 2 * PADDING;
		float h = lines.size() * paint.getFontSpacing() + 2 * PADDING;
		// For example, x 100 and box width 60 give left 70 with HCENTER, or 40 with RIGHT. HCENTER
		// wins if both bits are set.
		float left = tip.x - ((tip.anchor & HCENTER) != 0 ? w / 2 : (tip.anchor & RIGHT) != 0 ? w : 0);
		float top = tip.y - ((tip.anchor & VCENTER) != 0 ? h / 2 : (tip.anchor & BOTTOM) != 0 ? h : 0);
		int remaining = tip.duration - tip.shown;
		// Alpha ramps down linearly over the last fade frames. With duration 30, fade 10 and shown
		// 25, remaining is 5 and alpha is 255*5/10 = 127. remaining is never negative, so fade 0
		// leaves full alpha and never divides.
		int alpha = remaining < tip.fade ? 255 * remaining / tip.fade : 255;
		paint.setStyle(Paint.Style.FILL);
		if (tip.type == 0) {
			paint.setColor(BOX_COLOR);
			// setColor gives the box its own alpha, and setAlpha then scales that by the fade. At
			// alpha 127 the box gets 127*192/255 = 95.
			paint.setAlpha(alpha * (BOX_COLOR >>> 24) / 255);
			canvas.drawRect(left, top, left + w, top + h, paint);
		}
		paint.setColor(tip.color);
		// The unsigned shift takes the colour's alpha byte as 0 to 255, even for negative ints
		// such as -1.
		paint.setAlpha(alpha * (tip.color >>> 24) / 255);
		// Paint ascent is negative, so subtracting it puts the first baseline one ascent below the
		// top padding.
		float baseline = top + PADDING - paint.ascent();
		for (String line : lines) {
			canvas.drawText(line, left + PADDING, baseline, paint);
			baseline += paint.getFontSpacing();
		}
		// Resets the shared paint's typeface to the default after drawing.
		paint.setTypeface(Typeface.DEFAULT);
	}
}
