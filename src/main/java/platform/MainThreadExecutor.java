/*
 * Exposes the shared main-thread dispatcher through a static accessor that returns
 * Dispatcher.instance.
 */
package platform;

import dispatch.Dispatcher;

/** Runs work on the Android main thread, through the one main-thread dispatcher. */
public class MainThreadExecutor {

	public static Dispatcher getInstance() {
		return Dispatcher.instance;
	}
}
