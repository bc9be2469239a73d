/*
 * Turns the bytes of a ByteSource region into an Android Bitmap on each decode call, applying the
 * given BitmapFactory options.
 */
package app.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import graphics.ByteSource;
import graphics.FrameSource;

/**
 * Decodes the encoded bytes of an image file into a Bitmap, optionally as a mutable copy.
 */
public class Decoder implements FrameSource {

	private final String path;
	private final ByteSource source;
	private final BitmapFactory.Options options;
	private final boolean mutable;

	public Decoder(String path, ByteSource source, BitmapFactory.Options options, boolean mutable) {
		this.path = path;
		this.source = source;
		this.options = options;
		this.mutable = mutable;
	}

	@Override
	public Bitmap decode() {
		Bitmap bitmap = BitmapFactory.decodeByteArray(source.getData(), source.getOffset(), source.getLength(), options);
		// BitmapFactory returns null for bytes it cannot decode; the path only labels the error.
		if (bitmap == null) {
			throw new IllegalArgumentException("not an image: " + path);
		}
		// copy with true makes a new, editable bitmap in the same config; otherwise the decoded
		// bitmap itself is returned.
		return mutable ? bitmap.copy(bitmap.getConfig(), true) : bitmap;
	}
}
