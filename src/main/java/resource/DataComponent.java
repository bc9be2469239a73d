/*
 * Opens record files by name through a static factory that builds a new instance on every call.
 */
package resource;

import core.RecordFile;

/** The record file under the name persistence.RecordStore opens it by. */
public class DataComponent extends RecordFile {

	protected DataComponent(String name) {
		super(name);
	}

	public static DataComponent open(String name) {
		return new DataComponent(name);
	}
}
