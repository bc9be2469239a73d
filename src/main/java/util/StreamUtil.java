/*
 * Packs two shorts into one int, and writes and reads short or int arrays as a length-prefixed
 * big-endian sequence. Each reader mirrors its writer, so a stream written by writeShorts must be
 * read with readShorts, not readInts.
 */
package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Two shorts packed in one int, and arrays on data streams: an int length, then the items; a null
 * array is written as length -1 and read back as null.
 */
public final class StreamUtil {

	public static int pack(short high, short low) {
		// The low half is masked so a negative low does not sign-fill the top bits: pack(1, -1) is
		// 0x0001FFFF, not -1.
		return high << 16 | low & 0xFFFF;
	}

	public static short unpackFirst(int packed) {
		// The arithmetic shift keeps the sign, so the cast recovers high exactly: 0x0001FFFF gives
		// 1, and pack(-2, 0) gives -2.
		return (short) (packed >> 16);
	}

	public static short unpackSecond(int packed) {
		// The cast keeps the low 16 bits: 0x0001FFFF gives -1.
		return (short) packed;
	}

	public static short[] readShorts(DataInputStream in) throws IOException {
		int length = in.readInt();
		// Any negative length reads as null, not just the -1 the writers produce.
		if (length < 0) {
			return null;
		}
		short[] values = new short[length];
		for (int i = 0; i < length; i++) {
			values[i] = in.readShort();
		}
		return values;
	}

	public static int[] readInts(DataInputStream in) throws IOException {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			values[i] = in.readInt();
		}
		return values;
	}

	public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
		if (values == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(values.length);
		for (short value : values) {
			out.writeShort(value);
		}
	}

	public static void writeInts(int[] values, DataOutputStream out) throws IOException {
		if (values == null) {
			out.writeInt(-1);
			return;
		}
		out.writeInt(values.length);
		for (int value : values) {
			out.writeInt(value);
		}
	}
}
