/*
 * Scene state as the save archive sees it. Subclasses supply the map, components, name, single
 * entities, cache handling and disposal through the abstract methods. The static methods work on
 * the entities array inherited from scene.TileSet, which every instance shares. storeCache files
 * actor state, and restoreCache hands it back by actor id.
 */
package game.state;

import app.animation.TileMap;

import inventory.Actor;

import scene.DataComponent;

/**
 * A loaded scene as the archive sees it: map, components and name, the entities it saves, and the
 * state of the scene's actors it files in the archive's cache table when the scene is left.
 */
public abstract class TileSet extends scene.TileSet {

	/** Keeps the first count entities; the ones past it are disposed, new places stay empty. */
	public static void setEntityCount(short count) {
		// Example: with 5 entities and count 3, entities 3 and 4 are disposed. With count 7,
		// places 5 and 6 stay null. A negative count throws here, before anything is disposed.
		Actor[] kept = new Actor[count];
		for (int i = 0; i < entities.length; i++) {
			if (i < count) {
				kept[i] = entities[i];
			} else if (entities[i] != null) {
				entities[i].dispose();
			}
		}
		entities = kept;
	}

	public static short getEntityCount() {
		return (short) entities.length;
	}

	public static Actor[] getEntities() {
		return entities;
	}

	public abstract void setTileMap(TileMap map);

	public abstract TileMap getTileMap();

	public abstract void setComponents(DataComponent[] components);

	public abstract void setName(String name);

	public abstract Actor getEntity(int index);

	/** Files the state of every scene actor with the archive. */
	public abstract void storeCache();

	/** Gives scene actor id back the state filed by storeCache. */
	public abstract void restoreCache(int id, int[][] rows);

	public abstract void dispose();
}
