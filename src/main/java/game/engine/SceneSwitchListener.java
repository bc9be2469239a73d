package game.engine;

import widget.ActionEvent;
import widget.ActionListener;

/**
 * Holds the arguments for the load started when the switch dialog closes: the map id, the player's
 * position and facing.
 */
class SceneSwitchListener extends ActionListener {
	final GameEngine engine;
	final int mapID;
	final short x;
	final short y;
	final byte facing;

	SceneSwitchListener(GameEngine engine, int mapID, short x, short y, byte facing) {
		super();
		this.engine = engine;
		this.mapID = mapID;
		this.x = x;
		this.y = y;
		this.facing = facing;
	}

	@Override
	public void onAction(Object sender, ActionEvent e) {
		// A new thread per close event, so the load never runs on the thread that delivers the
		// event.
		new Thread(new SceneSwitchTask(this)).start();
	}
}
