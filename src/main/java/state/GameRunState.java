/*
 * On each update, turns a pending pointer release into a walk order for the player, then runs the
 * scene.
 */
package state;

import actor.GameCharacter;

import app.animation.TileMap;

import game.engine.Session;

import scene.TileSet;

import widget.Pointer;

/** Play: a tap sends the player walking to the tapped point, and the scene runs. */
public class GameRunState extends GameState {

	@Override
	public void update() {
		if (scene == null) {
			return;
		}
		Pointer pointer = Session.current().getPointer();
		GameCharacter player = TileSet.getPlayer();
		// Mouse type 1 is a release. The screen point becomes a map point by adding the map's
		// scroll offset and subtracting its margin. Setting the type to -1 consumes the tap so it
		// is not reissued on the next update.
		if (pointer.getMouseType() == 1 && player != null) {
			player.clearActions();
			player.moveTo(pointer.getX() + TileMap.getOffsetX() - TileMap.getMarginX(),
					pointer.getY() + TileMap.getOffsetY() - TileMap.getMarginY());
			pointer.setMouseType(-1);
		}
		scene.update();
	}
}
