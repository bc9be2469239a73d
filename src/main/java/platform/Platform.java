/*
 * Reads a whole input stream into a byte array through one shared instance. Failure is reported as
 * null instead of an exception, which callers must check.
 */
package platform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Platform services: reading whole streams. */
public class Platform {

	private static final Platform instance = new Platform();

	public static Platform getInstance() {
		return instance;
	}

	/** Reads the stream to its end and closes it; null if reading fails. */
	public byte[] readAll(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads go in chunks of up to 4096 bytes, and only the count actually read is copied each
		// time.
		byte[] buffer = new byte[4096];
		try {
			try {
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The stream is closed whether the loop ends normally or throws. A failure from
				// close itself also leads to null.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return out.toByteArray();
	}
}
