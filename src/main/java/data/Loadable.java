/*
 * Single-method contract for reading state from a DataInputStream; implementations may throw any
 * exception.
 */
package data;

import java.io.DataInputStream;

/** Reads its state from a record stream. */
public interface Loadable {
	void read(DataInputStream in) throws Exception;
}
