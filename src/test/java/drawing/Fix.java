/*
 * Builds test inputs: an instance collects big-endian shorts, bytes, ints, floats and UTF strings
 * in memory, then hands them out as a DataInputStream or saves them where ResourceLoader reads
 * data files. The static helpers write banded PNGs and boot a host Activity with the resource
 * tables that name maps, sprites and motions, so tests load fixtures through the same paths as the
 * game.
 */
package drawing;

import android.graphics.Bitmap;

import app.resource.ResourceCache;
import app.resource.ResourceLoader;

import com.game.client.app.AppContext;

import org.robolectric.Robolectric;

import platform.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test data: big-endian records, PNG images and the resource tables, written under the data root. */
final class Fix {

	/** A bare host Activity. */
	public static class Host extends AppContext {
	}

	/**
	 * Opaque ARGB colours as getPixel returns them; NONE is the fully transparent zero an
	 * untouched bitmap holds.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, GREEN = 0xff00ff00, YELLOW = 0xffffff00,
			CYAN = 0xff00ffff, NONE = 0;

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	Fix s(int... v) throws IOException {
		for (int x : v) {
			// writeShort keeps only the low 16 bits, so values above 32767 wrap.
			out.writeShort(x);
		}
		return this;
	}

	Fix b(int... v) throws IOException {
		for (int x : v) {
			// Only the low 8 bits are kept: b(-1) and b(255) write the same byte.
			out.writeByte(x);
		}
		return this;
	}

	Fix i(int v) throws IOException {
		out.writeInt(v);
		return this;
	}

	Fix f(float v) throws IOException {
		out.writeFloat(v);
		return this;
	}

	Fix u(String... v) throws IOException {
		for (String x : v) {
			// writeUTF prefixes each string with its two-byte length.
			out.writeUTF(x);
		}
		return this;
	}

	/** A frame of one piece: sheet 0, the given frame id, at (0, 0), no flags. */
	Fix frame(int duration, int frameId) throws IOException {
		// Duration first, then the shorts 4, 4 and a piece count of 1 before the piece itself.
		return s(duration, 4, 4, 1, 0, frameId, 0, 0, 0);
	}

	byte[] bytes() {
		return bytes.toByteArray();
	}

	DataInputStream in() {
		// toByteArray copies, so in() can be taken more than once and later writes do not change
		// streams already handed out.
		return new DataInputStream(new ByteArrayInputStream(bytes()));
	}

	void save(String path) throws IOException {
		// Lands where ResourceLoader reads data files, which is how saved maps, sprites and
		// settings.txt reach the code under test.
		save(ResourceLoader.dataFile(path));
	}

	private void save(File file) throws IOException {
		// Creates missing directories such as d/ or spr/ first.
		file.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(file)) {
			o.write(bytes());
		}
	}

	/** An image of the given height made of vertical bands: (width, colour) pairs. */
	static void png(String path, int h, int... bands) throws IOException {
		int w = 0;
		// The width is the sum of the band widths, the even entries.
		for (int k = 0; k < bands.length; k += 2) {
			w += bands[k];
		}
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// x carries across bands, so each band starts where the previous one ended: for a.png that
		// gives 0-1, 2-3, 4-7 and 8-15.
		for (int k = 0, x = 0; k < bands.length; k += 2) {
			for (int end = x + bands[k]; x < end; x++) {
				for (int y = 0; y < h; y++) {
					b.setPixel(x, y, bands[k + 1]);
				}
			}
		}
		File file = ResourceLoader.dataFile(path);
		file.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(file)) {
			// PNG is lossless, so decoded pixels equal these colours; the quality 100 is ignored
			// for PNG.
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	/**
	 * Starts a host and inits ResourceLoader with tables from the data root: name 5 "spr/", name 6
	 * "d/", label and suffix 5 "map" ".bin", token 6 "motion.bin". Writes a.png, 8 high: x 0-1 red,
	 * 2-3 blue, 4-7 green, 8-15 yellow.
	 */
	static AppContext boot() throws IOException {
		AppContext host = Robolectric.buildActivity(Host.class).create().get();
		Fix t = new Fix();
		// Three tables follow each other: 16 names, 16 label and suffix pairs, and 17 tokens;
		// every other entry is an empty string so the indices line up.
		for (int i = 0; i < 16; i++) {
			t.u(i == 5 ? "spr/" : i == 6 ? "d/" : "");
		}
		for (int i = 0; i < 16; i++) {
			t.u(i == 5 ? "map" : "", i == 5 ? ".bin" : "");
		}
		for (int i = 0; i < 17; i++) {
			t.u(i == 6 ? "motion.bin" : "");
		}
		String key = "KEY00000restable0123.bin";
		// The table file is named after the key minus its first eight characters, and the full key
		// is set in Settings before init reads the tables.
		t.save(new File(host.getFilesDir(), key.substring(8)));
		Settings.resourceKey = key;
		ResourceLoader.init(host);
		// Empties the shared ResourceCache so each test starts without cached resources.
		ResourceCache.getInstance().dispose();
		png("a.png", 8, 2, RED, 2, BLUE, 4, GREEN, 8, YELLOW);
		return host;
	}
}
