/*
 * Reads, writes and deletes files that ResourceLoader.dataFile resolves from paths relative to the
 * data root. read loads a whole file into one array, or returns null for a missing file. write
 * never writes into the target directly: it fills a sibling .tmp file and then renames it over the
 * target, so a write that fails part way leaves the existing file untouched. RecordFile relies on
 * these two calls for all its storage.
 */
package core;

import app.resource.ResourceLoader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** Files under the game's data root, named by paths relative to it. */
public final class FileUtil {

	/**
	 * Every other method resolves its path here, so ResourceLoader.dataFile alone decides where
	 * the data root is.
	 */
	public static File getFile(String path) {
		return ResourceLoader.dataFile(path);
	}

	public static void delete(String path) {
		// The boolean result of File.delete is discarded, so deleting a missing or undeletable
		// file returns normally.
		getFile(path).delete();
	}

	/** The whole file, or null when there is none. */
	public static byte[] read(String path) throws IOException {
		File file = getFile(path);
		if (!file.exists()) {
			return null;
		}
		// The array is sized from the file's length at this moment; readFully then fills it
		// completely or throws EOFException if fewer bytes arrive.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return data;
	}

	/** Replaces the file as a whole: written beside it, then renamed over it. */
	public static void write(String path, byte[] data) throws IOException {
		File file = getFile(path);
		// Creates missing parent directories so that a first write under a new folder such as rms/
		// can open its stream.
		file.getParentFile().mkdirs();
		// The temporary file sits beside the target, e.g. rms/slot1 is written as rms/slot1.tmp,
		// so the rename stays within one directory.
		File temp = new File(file.getPath() + ".tmp");
		try (FileOutputStream out = new FileOutputStream(temp)) {
			out.write(data);
		}
		// A failed rename is reported as an IOException, and the .tmp file is not removed here.
		if (!temp.renameTo(file)) {
			throw new IOException("cannot replace " + file);
		}
	}
}
