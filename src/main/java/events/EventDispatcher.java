/*
 * Keeps LoadListeners in an ArrayList, and each dispatch passes the same decoder, progress range
 * and scene id to every listener in turn.
 */
package events;

import java.util.ArrayList;
import java.util.List;

/** Runs the steps of a scene load in the order they were added. */
public class EventDispatcher {

	private List<LoadListener> listeners = new ArrayList<LoadListener>();

	public void add(LoadListener listener) {
		listeners.add(listener);
	}

	public void dispatch(Decoder decoder, float progressStart, float progressEnd, int sceneId) {
		for (LoadListener listener : listeners) {
			listener.onEvent(decoder, progressStart, progressEnd, sceneId);
		}
	}

	public void dispose() {
		// After clearing, a dispatch reaches no listener until new ones are added.
		listeners.clear();
	}
}
