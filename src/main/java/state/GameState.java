/*
 * Base state that holds the scene handed over by onSceneLoaded and paints it when present. enter,
 * exit and update do nothing; dispose drops the scene reference.
 */
package state;

import app.resource.Graphics;

import scene.TileSet;

/**
 * A state of the engine. By default the loaded scene stands still and is painted; states that run
 * the scene or show a dialog say so.
 */
public abstract class GameState {

	protected TileSet scene;

	public void onSceneLoaded(TileSet scene) {
		this.scene = scene;
	}

	public void enter() {
	}

	public void exit() {
	}

	public void update() {
	}

	public void paint(Graphics g) {
		if (scene != null) {
			scene.paint(g);
		}
	}

	public void dispose() {
		scene = null;
	}
}
