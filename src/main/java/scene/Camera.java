/*
 * Keeps an optional followed actor and forwards viewport and scroll updates to the map. update is
 * meant to run every frame, after the actor has moved.
 */
package scene;

import app.animation.TileMap;

import inventory.Actor;

/** The view on a scene's map; it keeps the followed actor in the middle where the map allows. */
public class Camera {

	private final TileMap map;
	private Actor target;

	public Camera(TileMap map) {
		this.map = map;
	}

	/** The view size in virtual pixels, less the insets at the top and bottom. */
	public void setViewport(int width, int height, int top, int bottom) {
		map.setViewport(width, height, top, bottom);
	}

	public void follow(Actor target) {
		this.target = target;
	}

	/** Scrolls to the followed actor; with none, the scroll only keeps within the map. */
	public void update() {
		if (target != null) {
			// The map receives the actor's current coordinates and does its own clamping.
			map.updateScroll(target.getX(), target.getY());
		} else {
			// The value -1, -1 is what the map receives when there is no target.
			map.updateScroll(-1, -1);
		}
	}
}
