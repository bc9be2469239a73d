/*
 * Read-only view of part of a byte array: offset and length are stored as given, and the array is
 * not copied.
 */
package graphics;

/** A slice of encoded image bytes. */
public class ByteSource {

	private final byte[] data;
	private final int offset;
	private final int length;

	public ByteSource(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
