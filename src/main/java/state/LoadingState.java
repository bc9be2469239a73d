/*
 * Requests the pending scene load once per entry into this state, from its first update.
 */
package state;

import game.engine.Session;

/**
 * Entered when a script changes the scene: on its first update it starts loading the scene the
 * script asked for; the load returns the engine to play. The old scene shows meanwhile.
 */
public class LoadingState extends GameState {

	private boolean started;

	@Override
	public void enter() {
		// Resetting the flag makes every new entry request the load again, while repeated updates
		// within one entry do not.
		started = false;
	}

	@Override
	public void update() {
		if (!started) {
			started = true;
			Session.current().getScriptAddin().loadPendingScene();
		}
	}
}
