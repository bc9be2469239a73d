/*
 * Declares a store keyed by directory and name that saves and returns byte arrays.
 */
package com.engine.platform.app;

import java.io.IOException;

/** The host's record mirror: loose copies of records, as dir + name under the data root. */
public interface AppContext {

	void saveFile(String dir, String name, byte[] data) throws IOException;

	/** The copy's bytes, or null when there is none. */
	byte[] loadFile(String dir, String name) throws IOException;
}
