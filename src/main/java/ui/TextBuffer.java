/*
 * A text view that paints its text wrapped to its width, one font spacing per line from its top.
 * The static wrap is also used by the tip manager.
 */
package ui;

import android.graphics.Paint;

import app.resource.Graphics;
import app.scene.TextView;

import java.util.ArrayList;
import java.util.List;

/** A text view that wraps its text over as many lines as its width needs, from its top. */
public class TextBuffer extends TextView {

	public TextBuffer(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Splits text into lines no wider than width in the paint's current text size; a line break
	 * in the text always starts a new line.
	 */
	public static List<String> wrap(String text, Paint paint, int width) {
		List<String> lines = new ArrayList<String>();
		// Limit -1 keeps trailing empty parts, so "a\n" gives two lines, the second empty.
		for (String part : text.split("\n", -1)) {
			int start = 0;
			do {
				// breakText counts how many characters from start fit in width, measuring forward.
				// A width of 0 or less takes the rest of the part whole.
				int n = width > 0 ? paint.breakText(part, start, part.length(), true, width, null) : part.length() - start;
				// At least one character is taken whenever any remain, so a character wider than
				// width still advances and the loop ends. An empty part yields one empty line
				// because the do-while body runs once.
				n = Math.max(n, Math.min(1, part.length() - start));
				lines.add(part.substring(start, start + n));
				start += n;
			} while (start < part.length());
		}
		return lines;
	}

	@Override
	public void paint(Graphics g) {
		String shown = text;
		if (shown != null) {
			Paint paint = textPaint(g);
			float lineHeight = paint.getFontSpacing();
			// Paint ascent is negative, so the first baseline sits one ascent below the view's
			// top.
			float baseline = getScreenY() - paint.ascent();
			for (String line : wrap(shown, paint, width)) {
				g.getCanvas().drawText(line, getScreenX(), baseline, paint);
				baseline += lineHeight;
			}
		}
	}
}
