/*
 * Opens record files by name through a static factory that makes a fresh instance each call.
 */
package resource;

import core.RecordFile;

/** The record file under the name the save archive opens it by. */
public class RecordStore extends RecordFile {

	protected RecordStore(String name) {
		super(name);
	}

	public static RecordStore open(String name) {
		return new RecordStore(name);
	}
}
