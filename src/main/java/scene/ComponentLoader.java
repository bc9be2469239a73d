/*
 * Parses a scene's component asset from memory into the scene package's DataComponent records.
 * Each record consumes a fixed 12 bytes after the 2-byte count.
 */
package scene;

import inventory.Assets;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;

/** Reads a scene's component file: a short count, then that many components. */
public class ComponentLoader {

	public DataComponent[] load(String name) throws Exception {
		byte[] data = Assets.get(name);
		if (data == null) {
			// A missing asset is reported by name as FileNotFoundException, not as null.
			throw new FileNotFoundException(name);
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// A negative count throws. Too few bytes for the count ends in EOFException.
		DataComponent[] components = new DataComponent[in.readShort()];
		for (int i = 0; i < components.length; i++) {
			components[i] = new DataComponent(in);
		}
		in.close();
		return components;
	}
}
