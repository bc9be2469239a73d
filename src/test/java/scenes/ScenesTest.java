/*
 * Runs the engine's scene loading, saving and painting on three scene files that boot() writes
 * into place before the Activity starts. start() waits until the boot load has put a player in the
 * scene and its worker threads have ended. It then replaces the script's load callbacks with
 * tfail, tstart and tcont, which append their name and code to calls, and await() returns each new
 * entry in turn. The Canvas does not draw: it records each drawBitmap as the last translation and
 * the source's left edge, so tests can check which tile went where.
 */
package scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import actor.GameCharacter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.animation.TileMap;
import app.geom.Rect2;
import app.resource.Graphics;
import app.resource.ResourceLoader;

import com.gamehost.android.app.GameApplication;

import core.FileUtil;

import game.engine.GameEngine;
import game.engine.Session;
import game.item.ResourceContext;
import game.state.GameStateManager;

import inventory.Actor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import start.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import scene.TileSet;

import state.MenuState;

import widget.PaintEvent;

/**
 * Scenes 1-3 share a 40x40 map of 32 px tiles, walled round with one wall at column 14, row 11.
 * Scene 1: start points (100,100) and (600,700), the player at (300,300), actors of kind 5, 5 and a
 * follower of kind 6; scene 2: two actors of kind 7; scene 3: only the player.
 */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	private ActivityController<GameApplication> activity;
	private GameEngine engine;
	/**
	 * Load callbacks, each recorded as its name followed by the code it got, such as start0.
	 */
	private final List<String> calls = new ArrayList<String>();
	/**
	 * One entry per drawBitmap since the last frame(): the translation, then the source's left
	 * edge.
	 */
	private final List<String> draws = new ArrayList<String>();
	private float tx, ty;

	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
		@Override
		public void translate(float dx, float dy) {
			// Keeps only the latest translation instead of adding to the canvas's own.
			tx = dx;
			ty = dy;
		}

		@Override
		public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
			draws.add((int) tx + "," + (int) ty + ":" + src.left);
		}
	};

	@Before
	public void boot() throws Exception {
		activity = Robolectric.buildActivity(GameApplication.class).create();
		// One int, then the map header, which leads with 32 by 32 px tiles and a size of 40 by 40
		// tiles.
		D map = new D().i(1).s(32, 32, 40, 40, 1, 1, 0, 1, 100, 0).i(0).i(6).s(0, 0, 0, 0, 1, 0);
		D types = new D();
		for (int r = 0; r < 40; r++) {
			for (int c = 0; c < 40; c++) {
				// 1 marks a wall: every border row and column, plus column 14 of row 11.
				int wall = r == 0 || c == 0 || r == 39 || c == 39 || c == 14 && r == 11 ? 1 : 0;
				// Each cell goes into both the tile grid and the type grid, so the two grids
				// agree.
				map.s(wall);
				types.s(wall);
			}
		}
		// Two more shorts, then the type grid follows the tiles.
		map.s(0, 0).out.write(types.bytes());
		// Scene 1's six components are two start points, the player with speed 4, two actors of
		// kind 5 and the follower of kind 6. The second start point's facing byte is 2.
		D one = new D().s(6).c(0, 100, 100, 1, 0, 0, 0).c(0, 600, 700, 2, 0, 0, 0).c(2, 300, 300, 1, 0, 0, 4)
				.c(1, 200, 200, 1, 5, 1, 2).c(1, 260, 200, 1, 5, 2, 2).c(3, 320, 200, 1, 6, 0, 2);
		D[] scenes = { one, new D().s(2).c(1, 400, 400, 1, 7, 0, 2).c(1, 500, 400, 1, 7, 0, 2),
				new D().s(1).c(2, 300, 300, 1, 0, 0, 4) };
		for (int id = 1; id <= 3; id++) {
			// All three scenes share the map, and each gets its own components.
			FileUtil.write(ResourceLoader.appendMapName(new StringBuilder(), id).toString(), map.bytes());
			FileUtil.write(ResourceLoader.appendComponentsName(new StringBuilder(), id).toString(), scenes[id - 1].bytes());
		}
		start();
	}

	/** Starts the Activity, waits for the load its script starts, then takes over the callbacks. */
	private void start() throws Exception {
		activity.start().resume().visible();
		engine = Session.getEngine();
		// Pumps the main looper for up to about 20 seconds until the boot load has placed a
		// player.
		for (int i = 0; i < 20000 && TileSet.getPlayer() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(1);
		}
		// Joins threads running GameEngine inner classes, so no boot load is still in flight when
		// the callbacks are swapped.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (Arrays.toString(t.getStackTrace()).contains("game.engine.GameEngine$")) {
				t.join(20000);
			}
		}
		ShadowLooper.idleMainLooper();
		for (String name : new String[] { "fail", "start", "cont" }) {
			engine.getJsContext().addObject("t" + name, new BaseFunction() {
				@Override
				public Object call(Context cx, Scriptable scope, Scriptable self, Object[] args) {
					calls.add(name + args[0]);
					return null;
				}
			});
		}
		// Set after the boot load, so only the tests' own loads reach calls.
		engine.setJsGameLoadEventHandler("tfail", "tstart", "tcont");
	}

	private void restart() throws Exception {
		// The files written in boot() stay on disk, so the new Activity loads the same scenes.
		activity.pause().stop().destroy();
		activity = Robolectric.buildActivity(GameApplication.class).create();
		start();
	}

	@After
	public void end() {
		activity.destroy();
	}

	/** The next load callback, as its name and code. */
	private String await() throws Exception {
		int n = calls.size();
		// Waits for the first callback after those already recorded.
		GameRun.await(() -> calls.size() > n);
		return calls.get(n);
	}

	private void frame() {
		draws.clear();
		engine.renderScene(null, new PaintEvent(new Graphics(canvas)));
	}

	private static void assertAt(int x, int y, Actor actor) {
		assertEquals(x + "," + y, actor.getX() + "," + actor.getY());
	}

	private Actor actor(int id) {
		return (Actor) engine.getSceneActor(id);
	}

	/** Variate i as the archive writes it. */
	private int var(int i) throws Exception {
		D d = new D();
		engine.getGameDataAddin().getAddins()[i].write(d.out);
		// The variate writes a single int, which is read back big-endian.
		return new DataInputStream(new ByteArrayInputStream(d.bytes())).readInt();
	}

	private void setVar(int i, int value) throws Exception {
		engine.getGameDataAddin().getAddins()[i].read(new DataInputStream(new ByteArrayInputStream(new D().i(value).bytes())));
	}

	@Test
	public void newGameStartsSceneWithCameraOnPlayer() throws Exception {
		engine.newGameLoad(1, 1);
		assertEquals("start0", await());
		assertTrue(engine.isInStateGameRun());
		assertEquals(1, engine.getCurSceneId());
		GameCharacter player = TileSet.getPlayer();
		// The player takes scene 1's second start point, (600,700), together with its facing 2.
		assertAt(600, 700, player);
		assertEquals(2, player.attributes[Actor.FACING]);
		assertEquals(480, TileMap.getViewWidth());
		assertEquals(800, TileMap.getViewHeight());
		// The camera centres the player in the 480 by 800 view: 600 - 240 = 360 and 700 - 400 =
		// 300.
		assertEquals("360,300", TileMap.getOffsetX() + "," + TileMap.getOffsetY());

		engine.newGameLoad(0);
		assertEquals("start0", await());
		assertEquals(0, engine.getCurSceneId());
		assertAt(240, 400, TileSet.getPlayer());
	}

	@Test
	public void saveThenContinueRestoresGameAndMissingSaveFails() throws Exception {
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		GameCharacter player = TileSet.getPlayer();
		// The position, a player value, an actor value and flag 1 all change before the save and
		// again after it, so the continue must bring each one back.
		player.setPosition((short) 500, (short) 600);
		player.values[2] = 42;
		actor(1).values[3] = 77;
		engine.getGameDataAddin().getFlags()[1].setValue((short) 9);
		engine.saveGameArchive();
		assertTrue(engine.gameArchiveExist(0));

		player.setPosition((short) 700, (short) 700);
		player.values[2] = 1;
		actor(1).values[3] = 1;
		engine.getGameDataAddin().getFlags()[1].setValue((short) 0);
		engine.continueGameLoad();
		assertEquals("cont1", await());
		assertAt(500, 600, TileSet.getPlayer());
		assertEquals(42, TileSet.getPlayer().values[2]);
		assertEquals(77, actor(1).values[3]);
		assertEquals(9, engine.getGameDataAddin().getFlags()[1].getValue());
		assertEquals(1, engine.getCurSceneId());

		// A save holding more flags than the game data now defines skips the extra ones.
		ResourceContext data = engine.getGameDataAddin();
		Object flags = data.getFlags();
		// Only flag 0 remains. The saved flag 1 is skipped, and the actor value still loads as 77.
		ReflectionHelpers.setField(data, "flags", Arrays.copyOf(data.getFlags(), 1));
		actor(1).values[3] = 1;
		engine.continueGameLoad();
		assertEquals("cont1", await());
		assertEquals(77, actor(1).values[3]);
		// Puts both flags back for the steps below.
		ReflectionHelpers.setField(data, "flags", flags);

		assertTrue(engine.deleteGameArchive(0));
		assertFalse(engine.gameArchiveExist(0));
		engine.continueGameLoad();
		// With no save, the continue reports fail0.
		assertEquals("fail0", await());
	}

	@Test
	public void systemVariatesFollowTheirRecord() throws Exception {
		setVar(0, 9);
		// Record 0 is saved with 9. Record 1 has never been saved, so switching to it reads 0.
		engine.saveSuperSystemVariates();
		engine.setSuperSystemVariatesRecordID((short) 1);
		assertEquals(0, var(0));
		setVar(0, 4);
		// Record 1 now holds 4, and switching back to record 0 restores its 9.
		engine.saveSuperSystemVariates();
		engine.setSuperSystemVariatesRecordID((short) 0);
		assertEquals(9, var(0));
		// Once record 1 is deleted it reads as unsaved again.
		assertTrue(engine.deleteSuperSystemVariate(1));
		engine.setSuperSystemVariatesRecordID((short) 1);
		assertEquals(0, var(0));
	}

	@Test
	public void switchingPlacesPlayerInNewScene() throws Exception {
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		// A pointer pressed before the switch; after the switch its mouse type is -1.
		engine.getPointer().set(10, 10, 1);
		engine.switchGameLoad(2, (short) 450, (short) 500, (byte) 2);
		assertEquals(2, engine.getCurSceneId());
		assertEquals("start2", await());
		assertAt(450, 500, TileSet.getPlayer());
		assertEquals(2, TileSet.getPlayer().attributes[Actor.FACING]);
		assertEquals(-1, engine.getPointer().getMouseType());
		// Actor 0 is now the first kind-7 actor of scene 2.
		assertEquals(7, actor(0).attributes[Actor.KIND]);

		// the example's 1.u: its OK button closes it, which starts the load
		engine.switchSceneLoad(1, (short) 300, (short) 310, (byte) 3, 1);
		// The first frame shows the dialog; the player has not moved, since the load waits for it.
		engine.runFrame(new Graphics(canvas));
		assertAt(450, 500, TileSet.getPlayer());
		// Touching its OK button and running a frame closes the dialog and starts the load.
		engine.touchDown(160, 270, 0);
		engine.touchUp(160, 270, 0);
		engine.runFrame(new Graphics(canvas));
		assertEquals("start2", await());
		assertEquals(1, engine.getCurSceneId());
		assertAt(300, 310, TileSet.getPlayer());
		assertEquals(3, TileSet.getPlayer().attributes[Actor.FACING]);

		// Scene 1, whose actors are filed as it is left, fails to load once its map is gone.
		engine.switchGameLoad(2, (short) 450, (short) 500, (byte) 2);
		assertEquals("start2", await());
		// Deleting scene 1's map makes the next switch to it fail.
		FileUtil.delete(ResourceLoader.appendMapName(new StringBuilder(), 1).toString());
		engine.switchGameLoad(1, (short) 300, (short) 310, (byte) 3);
		assertEquals("fail0", await());
	}

	/** A load started while the scene paints: the frames run on until its callback, none fails. */
	@Test
	public void loadsStartedWhileTheScenePaints() throws Exception {
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		engine.saveGameArchive();
		String[] expected = { "start0", "cont1", "start2" };
		// Three rounds of new game, continue and switch, each awaited while frames keep painting.
		for (int i = 0; i < 9; i++) {
			int n = calls.size();
			if (i % 3 == 0) {
				engine.newGameLoad(0, 1);
			} else if (i % 3 == 1) {
				engine.continueGameLoad();
			} else {
				engine.switchGameLoad(2, (short) 450, (short) 500, (byte) 2);
			}
			GameRun.await(() -> {
				frame();
				return calls.size() > n;
			});
			// A new game reports start0, a continue cont1 and a switch start2.
			assertEquals(expected[i % 3], calls.get(n));
		}
	}

	/** A load started inside a frame changes the states over only after that frame. */
	@Test
	public void loadWaitsForTheFrameToChangeTheStates() throws Exception {
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		Object before = ReflectionHelpers.getField(engine.getState(0), "scene");
		boolean[] changedInFrame = new boolean[1];
		engine.renderScene(null, new PaintEvent(new Graphics(canvas) {
			@Override
			public void end() {
				// Started from inside the frame, just before it ends.
				engine.newGameLoad(0, 3);
				long end = System.currentTimeMillis() + 20000;
				// Spins until the state's scene object changes, a thread blocks in createScene, or
				// 20 seconds pass.
				while (!changedInFrame[0] && !loadWaits() && System.currentTimeMillis() < end) {
					changedInFrame[0] = ReflectionHelpers.getField(engine.getState(0), "scene") != before;
				}
				super.end();
			}
		}));
		// The scene never changed while the frame was open.
		assertFalse(changedInFrame[0]);
		assertEquals("start0", await());
		assertEquals(3, engine.getCurSceneId());
	}

	/** Whether a scene load is held back from changing the states over. */
	private static boolean loadWaits() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			// A thread blocked inside createScene is a load waiting to change the states over.
			if (t.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(t.getValue()).contains("createScene")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void statesRunAndPaintTheScene() throws Exception {
		engine.newGameLoad(1, 1);
		assertEquals("start0", await());
		// State 4 is a MenuState and is not the game-run state.
		engine.changeState(4);
		assertFalse(engine.isInStateGameRun());
		assertTrue(engine.getState(4) instanceof MenuState);
		engine.changeState(0);

		frame();
		// With the camera at 360,300, the wall at column 14, row 11 sits at 448,352 and draws at
		// 88,52 from source x 32. The floor tile to its right draws at 120,52 from source x 0.
		assertTrue(draws.contains("88,52:32"));
		assertTrue(draws.contains("120,52:0"));

		engine.gamePause();
		engine.getPointer().set(250, 400, 1);
		// While the game is paused the pointer moves nothing.
		frame();
		assertAt(600, 700, TileSet.getPlayer());
		engine.gameResume();
		frame();
		// After resume, one frame moves the player 4, its speed.
		assertAt(604, 700, TileSet.getPlayer());

		TileMap.setDirection((byte) 3);
		TileMap.setSpeedBoost((short) 8);
		// Direction 3 with boost 8 and interval 1 adds 8 to the x offset each frame.
		TileMap.setSpeedInterval((short) 1);
		int x = TileMap.getOffsetX();
		frame();
		assertEquals(x + 8, TileMap.getOffsetX());
		// the same step within bounds whose origin is not 0
		engine.getSceneAddin().getArchive().getCurrentCache().getTileMap().setBounds(new Rect2(32, 0, 1280, 1280));
		x = TileMap.getOffsetX();
		frame();
		assertEquals(x + 8, TileMap.getOffsetX());
		TileMap.setSpeedBoost((short) 0);

		engine.changeState(6);
		// A scene change asked for outside the game-run state records state 6 as the last state
		// and returns to game run once the scene is loaded.
		engine.getScriptAddin().changeScene(2, (short) 450, (short) 500, (byte) 1);
		assertFalse(engine.isInStateGameRun());
		assertEquals(6, engine.lastState);
		frame();
		assertEquals("start2", await());
		assertTrue(engine.isInStateGameRun());
		assertEquals(2, engine.getCurSceneId());
	}

	@Test
	public void runtimeIsKeptPerArchiveSlot() throws Exception {
		engine.setFps(1000);
		Graphics g = new Graphics(canvas);
		// Each runFrame counts one toward the runtime.
		engine.runFrame(g);
		engine.runFrame(g);
		assertEquals(2, engine.getRuntime());
		engine.saveRuntime();
		// Slot 1 takes over the running count and saves 3, while slot 0 keeps its saved 2.
		engine.setGameArchiveRecordID((short) 1);
		engine.runFrame(g);
		engine.saveRuntime();
		engine.setGameArchiveRecordID((short) 0);
		assertEquals(2, engine.getRuntime());
		engine.setGameArchiveRecordID((short) 1);
		assertEquals(3, engine.getRuntime());
		engine.setGameArchiveRecordID((short) 0);
		engine.runFrame(g);

		restart();
		// The new Activity reads 3 back.
		assertEquals(3, engine.getRuntime());
	}

	/** A cache key holds the slot in its high half and the scene actor id in its low half. */
	@Test
	public void sceneQueriesAndCacheKeys() throws Exception {
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		// Actor 0 is the player, and kind 5 counts two actors.
		assertSame(TileSet.getPlayer(), engine.getActor(0));
		assertEquals(2, engine.getActorCount(5));
		assertEquals(6, actor(2).attributes[Actor.KIND]);

		engine.newGameLoad(0, 3);
		assertEquals("start0", await());
		GameStateManager archive = engine.getSceneAddin().getArchive();
		short[] a = new short[11];
		a[Actor.KIND] = 7;
		a[Actor.X] = 40;
		a[Actor.Y] = 50;
		int[] attributes = new int[11];
		for (int i = 0; i < 11; i++) {
			attributes[i] = a[i];
		}
		archive.setCurrentSlot(2);
		archive.setCurrentSlot(2);
		// Cached for scene 2's actor 1: position 40,50 and value 3 set to 77. Actor 0 is left to
		// the scene file.
		archive.putCache(9, 1, new int[][] { attributes, { 0, 0, 0, 77 } });
		archive.setCurrentSlot(1);
		archive.setCurrentSlot(1);
		// Cached for scene 1's actor 0: value 3 set to 66.
		archive.putCache(9, 0, new int[][] { attributes, { 0, 0, 0, 66 } });

		engine.switchGameLoad(2, (short) 100, (short) 100, (byte) 1);
		assertEquals("start2", await());
		assertAt(400, 400, actor(0));
		assertEquals(0, actor(0).values[3]);
		assertAt(40, 50, actor(1));
		assertEquals(77, actor(1).values[3]);

		engine.switchGameLoad(1, (short) 100, (short) 100, (byte) 1);
		assertEquals("start2", await());
		assertEquals(66, actor(0).values[3]);
		// Dropping slot 2 makes scene 2 load actor 1 from its file again, at 500,400.
		archive.removeSlots(2);
		engine.switchGameLoad(2, (short) 100, (short) 100, (byte) 1);
		assertEquals("start2", await());
		assertAt(500, 400, actor(1));

		// A new game clears the cache, so scene 1's actor 0 is back to 0.
		engine.newGameLoad(0, 1);
		assertEquals("start0", await());
		assertEquals(0, actor(0).values[3]);
	}

	/** Big-endian test data. */
	private static class D {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		D s(int... v) throws Exception {
			for (int x : v) {
				// Each value is written as a big-endian short.
				out.writeShort(x);
			}
			return this;
		}

		D i(int v) throws Exception {
			out.writeInt(v);
			return this;
		}

		/** A component: type, x, y, facing, kind, look, speed. */
		D c(int type, int x, int y, int facing, int kind, int look, int speed) throws Exception {
			// Type and facing are single bytes; x, y, kind, look and speed are shorts.
			out.writeByte(type);
			s(x, y);
			out.writeByte(facing);
			return s(kind, look, speed);
		}

		byte[] bytes() {
			return bytes.toByteArray();
		}
	}
}
