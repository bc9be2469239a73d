/*
 * Single-method contract for writing state to a DataOutputStream; implementations may throw any
 * exception.
 */
package data;

import java.io.DataOutputStream;

/** Writes its state to a record stream. */
public interface Storable {
	void write(DataOutputStream out) throws Exception;
}
