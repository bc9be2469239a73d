/*
 * Builds a new TileMap over the shared sheet array on every load and remembers only that map,
 * which clear or a replacing load disposes.
 */
package app.animation;

import app.resource.ResourceLoader;

import app.sprite.SpriteSheet;

/**
 * Loads the tile map of a scene (file name from ResourceLoader.appendMapName) with the shared tile
 * sheets, and keeps the map it loaded last until it is replaced or cleared.
 */
public class MapLoader {

	private final SpriteSheet[] sheets;
	private TileMap current;

	public MapLoader(SpriteSheet[] sheets) {
		this.sheets = sheets;
	}

	/** With replace, the map loaded before is disposed first. */
	public TileMap load(int slot, boolean replace) throws Exception {
		// Without replace, the earlier map is only forgotten, not disposed, and stays the caller's
		// to release.
		if (replace && current != null) {
			current.dispose();
		}
		current = new TileMap(sheets).loadMap(ResourceLoader.appendMapName(new StringBuilder(), slot).toString());
		return current;
	}

	/** Disposes the kept map. */
	public void clear() {
		if (current != null) {
			current.dispose();
			current = null;
		}
	}
}
