/*
 * Paints a grey track and a green fill whose width is the value's clamped share of the min to max
 * range.
 */
package ui;

import android.graphics.Paint;

import app.resource.Graphics;

/** A bar filled from the left in proportion to where its value lies between min and max. */
public class ProgressBar extends Control {

	private static final int BACK_COLOR = 0xFF404040;
	private static final int FILL_COLOR = 0xFF40C040;

	private int min;
	/**
	 * The range defaults to 0 to 100.
	 */
	private int max = 100;
	private int value;

	public ProgressBar(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public void paint(Graphics g) {
		int left = getScreenX();
		int top = getScreenY();
		Paint paint = g.getPaint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACK_COLOR);
		g.getCanvas().drawRect(left, top, left + width, top + height, paint);
		// When max is not above min, no fill is drawn, and the division below never runs.
		if (max > min) {
			// The value is clamped to min..max, and the product is widened to long before
			// dividing. For example, width 200, range 0 to 100 and value 30 fill 60 pixels; value
			// 150 fills all 200.
			int filled = (int) ((long) width * (Math.max(min, Math.min(max, value)) - min) / (max - min));
			paint.setColor(FILL_COLOR);
			g.getCanvas().drawRect(left, top, left + filled, top + height, paint);
		}
	}
}
