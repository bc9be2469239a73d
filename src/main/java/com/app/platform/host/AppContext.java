/*
 * Adds writeBackup and readBackup defaults that pass dir, name and data straight to saveFile and
 * loadFile, so implementers supply only those two.
 */
package com.app.platform.host;

import java.io.IOException;

/** The record mirror under the names the save archive uses. */
public interface AppContext extends com.engine.platform.app.AppContext {

	default void writeBackup(String dir, String name, byte[] data) throws IOException {
		saveFile(dir, name, data);
	}

	default byte[] readBackup(String dir, String name) throws IOException {
		return loadFile(dir, name);
	}
}
