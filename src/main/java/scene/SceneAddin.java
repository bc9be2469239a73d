/*
 * Extends GameWorld with scene loading, new-game reset and scene queries for the engine. loadScene
 * and prepareNewGame share this object's lock, so a new game cannot clear the archive midway
 * through a load. A pending scene id set before a switch overrides the archive's slot until the
 * next load completes. Actor lookups read the static entity table, while scene-actor lookups read
 * the archive's current cache.
 */
package scene;

import actor.GameCharacter;

import events.Decoder;

import game.engine.GameEngine;
import game.state.GameStateManager;
import game.state.GameWorld;

import inventory.Actor;

import load.GameLoadListener;

import setup.SceneSetup;

/** The scene addin: loads scenes for the engine, keeps the save archive and answers scene queries. */
public class SceneAddin extends GameWorld {

	/**
	 * This progress sink ignores every report. openScene gets it whenever the caller passes no
	 * listener, so it never sees null.
	 */
	private static final Decoder NO_PROGRESS = new Decoder() {
		@Override
		public void setProgress(int percent) {
		}
	};

	private GameEngine engine;
	private SceneSetup sceneSetup;
	/** Scene being switched to, or -1. */
	private int pendingScene = -1;

	@Override
	public void attach(GameEngine engine) {
		super.attach(engine);
		this.engine = engine;
	}

	public void setSceneSetup(SceneSetup sceneSetup) {
		this.sceneSetup = sceneSetup;
	}

	public GameStateManager getArchive() {
		return archive;
	}

	/**
	 * Builds the scene, reporting progress to the listener if there is one; null on failure. Holds
	 * this world's lock, as the scene's frames do, while the shown map is disposed or replaced.
	 */
	public synchronized TileSet loadScene(int sceneId, GameLoadListener listener, float start, float end) {
		TileSet scene = openScene(sceneId, listener != null ? listener : NO_PROGRESS, start, end);
		// The pending id is cleared even when the load returns null. getCurSceneId then falls back
		// to the archive slot.
		pendingScene = -1;
		return scene;
	}

	/** Drops the last game: scenes, characters, the inventory and the archive's cache table. */
	public synchronized void prepareNewGame() {
		// The archive is cleared first, then the inventory is disposed, and the static entity
		// table is emptied to length 0. After that, getPlayer returns null until the table is
		// refilled.
		archive.clearAll();
		inventory.InventoryManager.getInstance().dispose();
		game.state.TileSet.setEntityCount((short) 0);
	}

	public void setPendingScene(int sceneId) {
		pendingScene = sceneId;
	}

	/** The scene being switched to, else the loaded one. */
	public int getCurSceneId() {
		// For example, with pending 4 and loaded slot 2 this returns 4; once loadScene finishes it
		// returns 2.
		return pendingScene >= 0 ? pendingScene : archive.getCurrentSlot();
	}

	/** Drops the touch that has not been acted on yet. */
	public void resetInputs() {
		// Setting the pointer's mouse type to -1 clears the touch still waiting to be handled.
		engine.getPointer().setMouseType(-1);
	}

	/** The game's lasting character id; 0 is the player. */
	public Actor getActor(int id) {
		// An id past the table's end throws. During a refill, a place can be null.
		return game.state.TileSet.getEntities()[id];
	}

	/** How many actors of the given kind the loaded scene has. */
	public int getActorCount(int kind) {
		int count = 0;
		// The scan covers only the cached scene's own actors, not the lasting entities.
		for (GameCharacter actor : archive.getCurrentCache().getSceneActors()) {
			if (actor.attributes[Actor.KIND] == kind) {
				count++;
			}
		}
		return count;
	}

	/** The loaded scene's actor id, in the order of its component file. */
	public Actor getSceneActor(int id) {
		return archive.getCurrentCache().getSceneActors()[id];
	}
}
