/*
 * At attach, creates the GameStateManager archive, reads the default scene id and the tile sheets
 * from the world file, and then builds the MapLoader over those sheets. Characters come from a
 * shared pool through createEntity, and openScene passes scene building to the archive. The scene
 * state, with its effects and overlays, lives as long as the addin and is reset at dispose, after
 * the archive and map loader are released and each sheet has been disposed.
 */
package game.state;

import actor.GameCharacter;

import addin.Addin;

import app.animation.AnimatedSprite;
import app.animation.MapLoader;
import app.resource.ResourceLoader;
import app.sprite.SpriteSheet;

import events.Decoder;

import game.engine.GameEngine;

import inventory.Pools;

import scene.ComponentLoader;
import scene.SceneState;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The world the scenes are loaded into: the archive, the map and component loaders, the tile
 * sheets the maps draw from, and the effects and overlays of the running scene. Its world file
 * holds the default scene id (short), then the tile sheets (short count, then the sheets).
 */
public class GameWorld extends Addin {

	private static final String WORLD_FILE = "world.dat";

	protected GameStateManager archive;
	private MapLoader mapLoader;
	private final ComponentLoader componentLoader = new ComponentLoader();
	private final SceneState sceneState = new SceneState();
	private SpriteSheet[] sheets;
	private int defaultSceneId;

	@Override
	public void attach(GameEngine engine) {
		// The archive is created before the world file is read, so it exists even if the read then
		// fails.
		archive = new GameStateManager(this);
		try {
			InputStream stream = ResourceLoader.openStream(WORLD_FILE);
			if (stream == null) {
				throw new IllegalStateException("no world file " + WORLD_FILE);
			}
			DataInputStream in = new DataInputStream(stream);
			// The read order must match the file: a short scene id, a short sheet count, then the
			// record of each sheet.
			defaultSceneId = in.readShort();
			sheets = new SpriteSheet[in.readShort()];
			for (int i = 0; i < sheets.length; i++) {
				sheets[i] = new SpriteSheet();
				sheets[i].read(in);
			}
			in.close();
		} catch (Exception e) {
			// Any failure, including a missing file, becomes an IllegalStateException with the
			// cause attached, and mapLoader is then never built.
			throw new IllegalStateException("cannot read " + WORLD_FILE, e);
		}
		// MapLoader is built only after every sheet has been read, since it is given the sheets
		// array.
		mapLoader = new MapLoader(sheets);
	}

	public int getDefaultSceneId() {
		return defaultSceneId;
	}

	/** A new character of the given kind and look, for the scene or the archive. */
	public GameCharacter createEntity(short kind, short look) {
		// Characters are taken from Pools rather than constructed, then created with the given
		// kind and look; DefaultTileSet uses this for its scene actors and its player.
		GameCharacter character = Pools.obtainCharacter();
		character.create(kind, look);
		return character;
	}

	public MapLoader getMapLoader() {
		return mapLoader;
	}

	public ComponentLoader getComponentLoader() {
		return componentLoader;
	}

	public SceneState getSceneState() {
		return sceneState;
	}

	public List<AnimatedSprite> getEffects() {
		return sceneState.getEffects();
	}

	public List<AnimatedSprite> getOverlays() {
		return sceneState.getOverlays();
	}

	/** Leaves the running scene and builds scene sceneId, with progress from start to end. */
	protected TileSet openScene(int sceneId, Decoder progress, float start, float end) {
		// Delegates wholly to the archive's createCache, passing the scene id and progress range
		// unchanged.
		return archive.createCache(sceneId, progress, start, end);
	}

	@Override
	public void dispose() {
		// Release runs in this order: the archive, then the map loader's maps, then the sheets
		// those maps draw from, and the scene state last.
		archive.dispose();
		mapLoader.clear();
		for (SpriteSheet sheet : sheets) {
			sheet.dispose();
		}
		sceneState.reset();
	}
}
