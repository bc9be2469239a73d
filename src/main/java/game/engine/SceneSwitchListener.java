package game.engine;

import widget.ActionEvent;
import widget.ActionListener;

/**
 * Holds the arguments for the load started when the switch dialog closes. In loadGameArchive, slot
 * is the map id, dataId and mode are the two position shorts, and kind is the facing byte.
 */
class SceneSwitchListener extends ActionListener {
	final GameEngine engine;
	final int slot;
	final short dataId;
	final short mode;
	final byte kind;

	SceneSwitchListener(GameEngine engine, int slot, short dataId, short mode, byte kind) {
		super();
		this.engine = engine;
		this.slot = slot;
		this.dataId = dataId;
		this.mode = mode;
		this.kind = kind;
	}

	@Override
	public void onAction(Object sender, ActionEvent e) {
		// A new thread per close event, so the load never runs on the thread that delivers the
		// event.
		new Thread(new SceneSwitchTask(this)).start();
	}
}
