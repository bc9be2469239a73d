/*
 * Holds only the Callback interface, through which the end of an upload, its success flag and the
 * server's reply are delivered.
 */
package upload;

/** An upload to the game server; its Callback is told how it ended. */
public class UploadRequest {

	/** Told whether the upload succeeded and what the server answered. */
	public interface Callback {

		void onComplete(boolean success, String response);
	}
}
