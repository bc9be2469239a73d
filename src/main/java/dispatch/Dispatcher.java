/*
 * Holds one shared instance whose Handler is bound to the main Looper, so post queues a task on
 * the main thread from any thread and returns at once.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread. */
public class Dispatcher {

	public static final Dispatcher instance = new Dispatcher();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void post(Runnable task) {
		handler.post(task);
	}
}
