/*
 * Runs loadGameArchive on its own thread with the map, position and facing held by the listener
 * that created it.
 */
package game.engine;

class SceneSwitchTask implements Runnable {
	final SceneSwitchListener listener;

	SceneSwitchTask(SceneSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.engine.loadGameArchive(listener.mapID, listener.x, listener.y, listener.facing);
	}
}
