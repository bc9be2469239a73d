/*
 * Yields a Bitmap on demand; Sprite calls decode once, when it is constructed.
 */
package graphics;

import android.graphics.Bitmap;

/** Something that yields the pixels of an image. */
public interface FrameSource {
	Bitmap decode();
}
