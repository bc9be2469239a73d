/*
 * Runs one loaded scene. setTileMap builds a camera around the map, setComponents turns actor and
 * follower entries into characters, and start places the player and binds the followers before the
 * camera follows it. update and paint take the host GameWorld's lock, and both return early once
 * dispose has cleared the map. storeCache and restoreCache copy each scene actor's attributes and
 * values to and from GameStateManager, keyed by actor index. setTileMap must come first, because
 * setPlayer and start call the camera.
 */
package game.state;

import actor.GameCharacter;

import android.graphics.Canvas;

import app.animation.AnimatedSprite;
import app.animation.TileMap;
import app.resource.Graphics;

import inventory.Actor;

import scene.Camera;
import scene.DataComponent;

/**
 * The scene: a map with its camera, and the actors, start points and player entry of its
 * component file. A scene actor is filed with the archive as two rows: its attributes, then its
 * values.
 */
public class DefaultTileSet extends TileSet {

	private final GameWorld host;
	private final GameStateManager manager;
	private TileMap map;
	private Camera camera;
	/**
	 * These arrays start empty rather than null, so start, update and dispose can loop over them
	 * before setComponents runs.
	 */
	private DataComponent[] components = new DataComponent[0];
	private GameCharacter[] actors = new GameCharacter[0];
	/**
	 * following[i] is true when actors[i] came from a FOLLOWER entry, and it always has the same
	 * length as actors.
	 */
	private boolean[] following = new boolean[0];
	private GameCharacter player;
	private String name;

	public DefaultTileSet(GameWorld host, GameStateManager manager) {
		this.host = host;
		this.manager = manager;
	}

	@Override
	public void setTileMap(TileMap map) {
		this.map = map;
		// A new camera is made for each map; setPlayer and start both call camera.follow, so they
		// need this to have run first.
		camera = new Camera(map);
	}

	/** Creates an actor for every actor and follower entry, placed as the entry says. */
	@Override
	public void setComponents(DataComponent[] components) {
		this.components = components;
		// Two passes are made: the first counts actor and follower entries to size the arrays, the
		// second creates the characters. Example: entries ACTOR, START, FOLLOWER give a count of 2
		// and following {false, true}.
		int count = 0;
		for (DataComponent c : components) {
			if (c.type == DataComponent.ACTOR || c.type == DataComponent.FOLLOWER) {
				count++;
			}
		}
		actors = new GameCharacter[count];
		following = new boolean[count];
		count = 0;
		for (DataComponent c : components) {
			if (c.type == DataComponent.ACTOR || c.type == DataComponent.FOLLOWER) {
				actors[count] = host.createEntity(c.kind, c.look);
				// place positions the new character where its entry describes.
				c.place(actors[count]);
				following[count++] = c.type == DataComponent.FOLLOWER;
			}
		}
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Actor getEntity(int index) {
		// Index 0 holds the player once start has filled it; the index is not range-checked.
		return entities[index];
	}

	@Override
	public GameCharacter[] getSceneActors() {
		return actors;
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public void setPlayer(GameCharacter player) {
		this.player = player;
		// camera is null until setTileMap has run, so calling this earlier throws
		// NullPointerException.
		camera.follow(player);
	}

	/**
	 * A game without a player takes it from the scene's player entry. The player then goes to the
	 * start point set by setStartPosition, if any, and the followers are bound to it.
	 */
	@Override
	public void start() {
		// The start position is read and then reset to -1 at once, so it applies to this start
		// only; a later start with no new setStartPosition leaves the player where it is.
		int position = getStartPosition();
		setStartPosition(-1);
		// An existing player is kept. Otherwise the first PLAYER entry creates one and fills
		// entity slot 0, first growing the slots to one if there were none.
		if (player == null) {
			for (DataComponent c : components) {
				if (c.type == DataComponent.PLAYER) {
					player = host.createEntity(c.kind, c.look);
					c.place(player);
					if (entities.length == 0) {
						setEntityCount((short) 1);
					}
					entities[0] = player;
					break;
				}
			}
		}
		// A scene with no PLAYER entry and no player already set stops here, with no start
		// placement, no bindings and no camera follow.
		if (player == null) {
			return;
		}
		for (DataComponent c : components) {
			// position-- counts down through START entries only, so a position of 1 picks the
			// second START, and -1 never reaches 0 and matches none.
			if (c.type == DataComponent.START && position-- == 0) {
				c.place(player);
				// Movement and queued actions are cleared so the player carries no motion from
				// before the jump to the start point.
				player.stopMoving();
				player.clearActions();
				break;
			}
		}
		// Old bindings are cleared first so that followers from an earlier scene do not stay
		// attached; then each FOLLOWER actor is bound.
		player.clearBindingObjects();
		for (int i = 0; i < actors.length; i++) {
			if (following[i]) {
				player.bind(actors[i]);
			}
		}
		camera.follow(player);
	}

	/**
	 * Runs on the render thread under the world's lock, which a scene load holds (SceneAddin), so
	 * no frame meets a map being disposed or replaced; a scene already disposed by a load does
	 * nothing, and an entity place that a new game has emptied is skipped.
	 */
	@Override
	public void update() {
		synchronized (host) {
			// dispose sets map to null under the same lock, so every frame after dispose stops
			// here.
			if (map == null) {
				return;
			}
			for (Actor entity : entities) {
				// Null slots are skipped, and every non-null entity is cast to GameCharacter, so
				// any other Actor type here throws ClassCastException.
				if (entity != null) {
					((GameCharacter) entity).update(map);
				}
			}
			for (GameCharacter actor : actors) {
				actor.update(map);
			}
			// The camera updates last, so it tracks the positions the characters reached in this
			// frame.
			camera.update();
		}
	}

	/**
	 * The map and its animations at the camera's scroll, both moved by the margin that centres a
	 * map smaller than the view (whole, for parallax animations too); under the world's lock like
	 * update.
	 */
	@Override
	public void paint(Graphics g) {
		synchronized (host) {
			if (map == null) {
				return;
			}
			// The scroll offsets are static on TileMap and read once, so the map and every
			// animation use the same values in this frame.
			int scrollX = TileMap.getOffsetX();
			int scrollY = TileMap.getOffsetY();
			map.render(g, scrollX, scrollY);
			Canvas canvas = g.getCanvas();
			// The translate stays between save and restore, so it reaches only the animations
			// drawn inside and nothing painted afterwards.
			canvas.save();
			canvas.translate(TileMap.getMarginX(), TileMap.getMarginY());
			for (AnimatedSprite animation : map.getAnimations()) {
				animation.draw(g, scrollX, scrollY);
			}
			canvas.restore();
		}
	}

	@Override
	public TileMap getTileMap() {
		return map;
	}

	@Override
	public void storeCache() {
		for (int id = 0; id < actors.length; id++) {
			// Each actor's short attributes are widened to ints to form row 0, and its values are
			// cloned as row 1, so the cache shares no array with the live actor. The actor index
			// is passed as both id arguments.
			short[] attributes = actors[id].attributes;
			int[] row = new int[attributes.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = attributes[i];
			}
			manager.putCache(id, id, new int[][] { row, actors[id].values.clone() });
		}
	}

	@Override
	public void restoreCache(int id, int[][] rows) {
		// An id at or beyond the current actor count is ignored.
		if (id < actors.length) {
			short[] attributes = new short[rows[0].length];
			for (int i = 0; i < attributes.length; i++) {
				// Narrowing back to short keeps the low 16 bits, the reverse of the widening in
				// storeCache; e.g. -1 stored as int -1 returns as short -1.
				attributes[i] = (short) rows[0][i];
			}
			actors[id].attributes = attributes;
			// Values are copied into the existing array, so rows[1] must be no longer than the
			// actor's values; a shorter row leaves the tail unchanged.
			System.arraycopy(rows[1], 0, actors[id].values, 0, rows[1].length);
		}
	}

	/**
	 * Unbinds the followers and disposes the scene's actors; the map is left to the map loader,
	 * which disposes it when the next one loads.
	 */
	@Override
	public void dispose() {
		synchronized (host) {
			// Clearing map first makes update and paint return early, since they check it under
			// the same lock.
			map = null;
			if (player != null) {
				// The player is only unbound, not disposed, and the player field is kept.
				player.clearBindingObjects();
			}
			for (GameCharacter actor : actors) {
				actor.dispose();
			}
			// Fresh empty arrays keep the later update, storeCache and start loops from reaching
			// disposed actors.
			actors = new GameCharacter[0];
			following = new boolean[0];
		}
	}
}
