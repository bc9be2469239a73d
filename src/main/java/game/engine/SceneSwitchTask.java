package game.engine;

/**
 * Runs the archive load with the listener's stored arguments on the current thread.
 */
class SceneSwitchTask implements Runnable {
	final SceneSwitchListener listener;

	SceneSwitchTask(SceneSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		SceneSwitchListener switchListener = listener;
		switchListener.engine.loadGameArchive(switchListener.slot, switchListener.dataId, switchListener.mode, switchListener.kind);
	}
}
