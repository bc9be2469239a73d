/*
 * Captures the Android main looper's thread once, when the class is initialized.
 */
package render;

import android.os.Looper;

/** The thread that creates and frees images. */
public final class Threads {

	public static final Thread mainThread = Looper.getMainLooper().getThread();
}
