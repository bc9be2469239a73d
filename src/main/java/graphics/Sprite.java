/*
 * Wraps a Bitmap decoded once from a FrameSource, with a single linear-or-nearest flag for
 * drawing.
 */
package graphics;

import android.graphics.Bitmap;

/** A decoded image ready for drawing, with its scaling filter. */
public class Sprite {

	/** How the image is sampled when drawn scaled. */
	public enum Filter {
		NEAREST, LINEAR
	}

	private Bitmap bitmap;
	private boolean filtered;

	public Sprite(FrameSource source) {
		bitmap = source.decode();
	}

	/** A Canvas has one sampling switch, so linear filtering is on when either filter asks for it. */
	public void setFilter(Filter min, Filter mag) {
		// Example: setFilter(NEAREST, LINEAR) turns filtering on; it is off only when both are
		// NEAREST.
		filtered = min == Filter.LINEAR || mag == Filter.LINEAR;
	}

	public boolean isFiltered() {
		return filtered;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void dispose() {
		// After this the bitmap is null, so getBitmap returns null and the size getters throw.
		bitmap.recycle();
		bitmap = null;
	}
}
