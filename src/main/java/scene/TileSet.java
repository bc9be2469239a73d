/*
 * Defines a loaded scene's abstract interface over a shared static table of lasting characters and
 * a static start position. Every TileSet reads and writes the same statics, so loading one scene
 * replaces what the others see. Subclasses supply the camera, player binding, per-frame update and
 * painting.
 */
package scene;

import actor.GameCharacter;

import app.resource.Graphics;

import inventory.Actor;

/**
 * A loaded scene as the engine sees it: camera, player and start position, with the game's
 * lasting characters, of which the first is the player.
 */
public abstract class TileSet {

	/**
	 * The game's lasting characters, saved with the game. A place is null only while a load or a
	 * new game refills the table.
	 */
	protected static Actor[] entities = new Actor[0];

	/** Start point the next start() puts the player on; -1 leaves the player where it is. */
	private static int startPosition = -1;

	public static GameCharacter getPlayer() {
		// An empty table gives null. Otherwise the first place is cast, and anything not a
		// GameCharacter there throws ClassCastException.
		return entities.length > 0 ? (GameCharacter) entities[0] : null;
	}

	public static GameCharacter[] getCharacters() {
		GameCharacter[] characters = new GameCharacter[entities.length];
		// The copy is a new array, so changes to it leave the table alone. Null places are copied
		// as null, and a non-GameCharacter element throws ArrayStoreException.
		System.arraycopy(entities, 0, characters, 0, entities.length);
		return characters;
	}

	public static int getStartPosition() {
		return startPosition;
	}

	/**
	 * Although this is an instance method, it writes the static field shared by every scene.
	 */
	public void setStartPosition(int position) {
		startPosition = position;
	}

	public abstract Camera getCamera();

	public abstract void setPlayer(GameCharacter player);

	/** Puts the player in the scene and binds the actors that follow it. */
	public abstract void start();

	/** The scene's own actors, in the order of its component file. */
	public abstract GameCharacter[] getSceneActors();

	/** One frame of the scene: characters walk, the camera follows. */
	public abstract void update();

	public abstract void paint(Graphics g);
}
