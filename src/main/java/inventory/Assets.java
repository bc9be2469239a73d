/*
 * Caches file bytes by name in one shared map, loading each file through ResourceLoader on its
 * first request.
 */
package inventory;

import app.resource.ResourceLoader;

import java.util.HashMap;

/** File contents read once and kept by name, such as the scenes' component files. */
public final class Assets {

	private static final HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	/** The file's bytes, or null when it cannot be read. */
	public static byte[] get(String name) {
		// The lock makes the lookup and the load one step. A file that can't be read is not
		// cached, so a later call tries again.
		synchronized (files) {
			byte[] data = files.get(name);
			if (data == null) {
				data = ResourceLoader.readBytes(name);
				if (data != null) {
					files.put(name, data);
				}
			}
			return data;
		}
	}

	public static void clear() {
		synchronized (files) {
			files.clear();
		}
	}
}
