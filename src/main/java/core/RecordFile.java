/*
 * Keeps the numbered byte records of one named store in a single file, read and written through
 * FileUtil. Each public call takes the class-wide LOCK and loads the whole file into a sorted map.
 * It then reads or changes that map, and after a change it writes the whole map back. Because the
 * lock is static, calls on every RecordFile instance are serialised against one another, even when
 * they name different files.
 */
package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/**
 * A named store of numbered byte records, kept as one file rms/&lt;name&gt; under the data root:
 * a count, then per record its number, its length and its bytes. Every call reads or writes the
 * file whole, so nothing stays open between calls.
 */
public class RecordFile {

	/**
	 * Shared by all instances, so two handles opened on the same name can never interleave one
	 * handle's load with the other's store.
	 */
	private static final Object LOCK = new Object();

	private final String path;

	protected RecordFile(String name) {
		this.path = "rms/" + name;
	}

	public static RecordFile open(String name) {
		// Only creates a handle; no file is touched until the first record call.
		return new RecordFile(name);
	}

	/** The record's bytes, or null when it was never set. */
	public byte[] getRecord(int id) throws IOException {
		synchronized (LOCK) {
			// A record set with length 0 comes back as an empty array, which is distinct from null
			// for an id that was never set.
			return this.load().get(id);
		}
	}

	public boolean exists(int id) {
		synchronized (LOCK) {
			// exists declares no IOException, so a read failure is rethrown as an
			// UncheckedIOException.
			try {
				return this.load().containsKey(id);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void setRecord(int id, byte[] data, int offset, int length) throws IOException {
		synchronized (LOCK) {
			Map<Integer, byte[]> records = this.load();
			// Stores a copy of the given range, so later changes to the caller's array do not
			// reach the record; setting an existing id replaces its bytes.
			records.put(id, Arrays.copyOfRange(data, offset, offset + length));
			this.store(records);
		}
	}

	public void delete(int id) throws IOException {
		synchronized (LOCK) {
			Map<Integer, byte[]> records = this.load();
			// The file is rewritten only when the id was present, so deleting a missing id costs
			// one read and no write.
			if (records.remove(id) != null) {
				this.store(records);
			}
		}
	}

	/** Ends the use of the store. */
	public void close() {
	}

	private Map<Integer, byte[]> load() throws IOException {
		// TreeMap keeps ids in ascending order, so store writes records sorted by id whatever
		// order they were set in.
		Map<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
		byte[] bytes = FileUtil.read(this.path);
		// A missing file counts as an empty store, and the first setRecord then creates it.
		if (bytes != null) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
			// The leading count drives the loop, so a count of 0 or a negative count yields an
			// empty map.
			for (int n = in.readInt(); n > 0; n--) {
				int id = in.readInt();
				byte[] record = new byte[in.readInt()];
				in.readFully(record);
				records.put(id, record);
			}
		}
		return records;
	}

	private void store(Map<Integer, byte[]> records) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Example: a single record with id 3 and bytes {7, 8} is written as int 1, int 3, int 2,
		// then the bytes 07 08.
		out.writeInt(records.size());
		for (Map.Entry<Integer, byte[]> record : records.entrySet()) {
			out.writeInt(record.getKey());
			out.writeInt(record.getValue().length);
			out.write(record.getValue());
		}
		// The whole file is replaced through FileUtil.write's temp-then-rename step; nothing is
		// ever appended.
		FileUtil.write(this.path, bytes.toByteArray());
	}
}
