/*
 * Loads image paths and frame rectangles from a data stream, then draws single frames onto an
 * Android Canvas. Frames are stored four shorts apiece, and images are chosen by palette.
 * drawPlaced turns a piece's offset and flip into draw's coordinates and flags. draw applies
 * translate, rotate, scale and flips inside a save/restore pair, so nothing leaks into later
 * drawing. read must run before any draw, and dispose frees every image.
 */
package sheets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.resource.CachedImage;
import app.resource.Graphics;

import data.Loadable;

import graphics.Sprite;

import lifecycle.Disposable;

import java.io.DataInputStream;

/**
 * An image cut into numbered frames. Image 0 is the plain image; image p + 1 is the same image in
 * palette p.
 */
public class SpriteSheet implements Loadable, Disposable {

	private CachedImage[] images;
	// x, y, width, height per frame
	private short[] frames;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	/**
	 * One paint is shared by all sheets and is used only for the missing-image box.
	 */
	private static final Paint PLACEHOLDER = new Paint();

	static {
		// This is fully opaque magenta in ARGB.
		PLACEHOLDER.setColor(0xffff00ff);
	}

	/** Layout: short imageCount, imageCount × UTF path, short frameCount, frameCount × (short x, y, w, h). */
	@Override
	public void read(DataInputStream in) throws Exception {
		images = new CachedImage[in.readShort()];
		for (int i = 0; i < images.length; i++) {
			images[i] = CachedImage.open(in.readUTF());
		}
		// Each frame takes four shorts, so a frame count of 3 allocates 12 entries.
		frames = new short[in.readShort() * 4];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = in.readShort();
		}
	}

	/** False while the plain image is missing or still being created on the main thread. */
	public boolean isReady() {
		// Only image 0 is checked, so a missing palette image can still leave a frame drawn as the
		// box.
		return images[0].getImage() != null;
	}

	/**
	 * Draws one frame placed at (dx, dy) from an origin at (x, y), the offset scaled with the frame.
	 * With flip the frame is mirrored about the origin: its offset and flag 1 are flipped.
	 */
	public void drawPlaced(Graphics g, int frameId, int x, int y, float dx, float dy, int flags, boolean flip,
			float scaleX, float scaleY, float angle, float pivotX, float pivotY, byte palette) {
		if (flip) {
			// The offset is mirrored so the frame's far edge lands where its near edge was. For
			// example, width 16 at dx 4 covers 4 to 20, and becomes dx -20 covering -20 to -4.
			dx = -(dx + frames[frameId * 4 + 2]);
			flags ^= 1;
		}
		// The offset is scaled and then truncated toward zero. For example, dx -20 at scale 1.5
		// gives -30.
		draw(g, frameId, x + (int) (dx * scaleX), y + (int) (dy * scaleY), 0, flags, scaleX, scaleY, angle, pivotX,
				pivotY, palette);
	}

	/**
	 * Draws one frame with its top-left corner at (x, y); its callers all pass anchor 0. Flag 1
	 * mirrors it horizontally and flag 2 vertically, in place. It is scaled from (x, y) and turned
	 * by angle degrees about (pivotX, pivotY). A palette of -1 takes the palette set on the
	 * graphics. An image that is missing (or not created yet) shows as a plain magenta box.
	 */
	public void draw(Graphics g, int frameId, int x, int y, int anchor, int flags, float scaleX, float scaleY,
			float angle, float pivotX, float pivotY, byte palette) {
		int p = palette != -1 ? palette : g.getPaletteIndex();
		// Palette -1 selects image 0 and palette p selects image p + 1; for example, palette 2
		// uses image 3. An index past the array throws.
		Sprite image = images[p + 1].getImage();
		int i = frameId * 4;
		int fw = frames[i + 2];
		int fh = frames[i + 3];
		Canvas canvas = g.getCanvas();
		// save pairs with the restore at the end, so these transforms never reach later draws on
		// the same canvas.
		canvas.save();
		canvas.translate(x, y);
		if (angle != 0f) {
			// The pivot is measured from (x, y) after the translate, and rotation comes before
			// scaling.
			canvas.rotate(angle, pivotX, pivotY);
		}
		canvas.scale(scaleX, scaleY);
		if ((flags & 1) != 0) {
			// Flipping about half the frame width keeps the frame in place. For example, width 16
			// mirrors about 8, so it still covers 0 to 16.
			canvas.scale(-1f, 1f, fw / 2f, 0f);
		}
		if ((flags & 2) != 0) {
			canvas.scale(1f, -1f, 0f, fh / 2f);
		}
		// The destination is frame-sized at the origin, so all placement, scaling and flipping
		// come from the canvas transform.
		dst.set(0, 0, fw, fh);
		if (image != null) {
			Paint paint = g.getPaint();
			// Filtering is set per image on the graphics' shared paint. It stays set for whatever
			// draws with that paint next.
			paint.setFilterBitmap(image.isFiltered());
			src.set(frames[i], frames[i + 1], frames[i] + fw, frames[i + 1] + fh);
			canvas.drawBitmap(image.getBitmap(), src, dst, paint);
		} else {
			canvas.drawRect(dst, PLACEHOLDER);
		}
		canvas.restore();
	}

	@Override
	public void dispose() {
		for (int i = 0; i < images.length; i++) {
			images[i].dispose();
		}
		// After dispose both arrays are null, so isReady and draw throw.
		images = null;
		frames = null;
	}
}
