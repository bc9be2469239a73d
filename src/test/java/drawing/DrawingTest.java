/*
 * Robolectric tests that draw into a 32 x 32 bitmap through Graphics and check single pixels.
 * setUp boots the resource loader through Fix, which writes a.png, and adds p.png. Helpers build
 * sprite sheets, tile sets and a map from big-endian records written by Fix. The tests cover
 * clipping and palettes, tile maps and animations, collision queries, frame timing, image caching
 * bound to the main thread, and part rendering with batching.
 */
package drawing;

import static drawing.Fix.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.animation.AnimatedSprite;
import app.animation.MapLoader;
import app.animation.TileMap;
import app.animation.TileSet;
import app.resource.CachedImage;
import app.resource.Graphics;
import app.sprite.SpriteSheet;
import app.stage.SheetStore;
import app.stage.SpriteAttachment;
import app.stage.SpriteBank;
import app.stage.SpriteData;

import game.state.DefaultTileSet;
import game.state.GameWorld;

import graphics.Sprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import render.PartState;
import render.Pose;
import render.Renderer;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, so getPixel reads what was drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {

	/**
	 * A fresh bitmap for each test; ARGB_8888 starts all zero, which is NONE wherever nothing is
	 * drawn.
	 */
	private final Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(new Canvas(bmp));

	@Before
	public void setUp() throws Exception {
		Fix.boot();
		// p.png is one band 16 wide and 8 high, all cyan.
		Fix.png("p.png", 8, 16, CYAN);
	}

	private int px(int x, int y) {
		return bmp.getPixel(x, y);
	}

	/** Frame 0: a.png (0, 0, 4, 4) red | blue; frame 1: (4, 0, 4, 4) green; image 1 (palette 0): p.png. */
	private static SpriteSheet sheet(String... images) throws Exception {
		SpriteSheet s = new SpriteSheet();
		// After the image count and names come the frame count 2 and then x, y, w, h for each
		// frame; a.png's x 0-1 is red and 2-3 blue, which gives red | blue.
		s.read(new Fix().s(images.length).u(images).s(2, 0, 0, 4, 4, 4, 0, 4, 4).in());
		return s;
	}

	private static void draw(SpriteSheet s, Graphics g, int x, int y) {
		// mapTilesAndAnimatedSprite makes this same call with 90f in place of the first of the
		// three zero floats, which rotates the frame.
		s.draw(g, 0, x, y, 0, 0, 1f, 1f, 0f, 0f, 0f, (byte) -1);
	}

	/** A TileSet of one frame (red | blue), with the overlay "ov" at x offset 2 in modes 1-3. */
	private static TileSet tileSet(int mode, int duration) throws Exception {
		// Saves spr/ov, a sheet over a.png whose frame 0 is the yellow 8 x 8 at x 8 and frame 1
		// the green 4 x 4 at x 4, plus a sequence named a over frames 0 and 1.
		new Fix().s(1).u("a.png").s(2, 8, 0, 8, 8, 4, 0, 4, 4).s(1).u("a").f(0.5f).s(2, 0, 1).save("spr/ov");
		// One frame of sheet 0, frame 0, lasting duration, then the mode byte; modes above 0
		// append the overlay sheet and sequence names and its offsets 2 and 0.
		Fix f = new Fix().s(0, 0, 4, 4, 1).frame(duration, 0).b(mode);
		if (mode > 0) {
			f.u("ov", "a").f(2f).f(0f);
		}
		TileSet ts = new TileSet(new SpriteSheet[] { sheet("a.png") });
		ts.read(f.in());
		return ts;
	}

	@Test
	public void graphicsClipPaletteEnd() throws Exception {
		SpriteSheet s = sheet("a.png", "p.png");
		// The red pixel (1, 1) lies inside the 2 x 2 clip, and (2, 2) is cut off.
		g.setClip(0, 0, 2, 2);
		draw(s, g, 0, 0);
		assertEquals(RED, px(1, 1));
		assertEquals(NONE, px(2, 2));
		// After flush the clip no longer applies: the draw at x 4 reaches row 3.
		g.flush();
		draw(s, g, 4, 0);
		assertEquals(RED, px(4, 3));
		// With palette 0 the frame is read from p.png, so (8, 0) is cyan instead of red.
		g.setPaletteIndex(0);
		draw(s, g, 8, 0);
		assertEquals(CYAN, px(8, 0));
		// After end the palette choice is gone: the draw at x 12 is red from a.png again.
		g.end();
		draw(s, g, 12, 0);
		assertEquals(RED, px(12, 0));
	}

	/**
	 * 3 x 1 tiles of 4 px: frame 0, frame 0 mirrored, frame 0; an animation at (12, 8) drawn at
	 * twice the size, green (frame 1) for one tick, then frame 0.
	 */
	private static TileMap map3() throws Exception {
		// The animation record ends in 100, 100, 200, 200, and the assertions put its frame at
		// (12, 8) to (19, 15).
		new Fix().i(1).s(4, 4, 3, 1, 1, 1, 0, 0, 0, 0).i(0).i(6).s(0, 0, 0, 0, 0, 1).s(0, 1, 0)
				.s(1, 0, 0, 4, 4, 2).frame(1, 1).frame(0, 0).b(0)
				.s(1, 0, 12, 8, 0, 100, 100, 200, 200, 0).s(0, 0, 0).save("d/map3.bin");
		// Map 3 is read from d/map3.bin, the name built from the tables set up by Fix.boot.
		return new MapLoader(new SpriteSheet[] { sheet("a.png") }).load(3, false);
	}

	@Test
	public void mapTilesAndAnimatedSprite() throws Exception {
		TileMap map = map3();
		// An 8 x 8 viewport shows only the first two tiles, so x 8 stays empty.
		map.setViewport(8, 8, 0, 0);
		map.render(g, 0, 0);
		assertEquals(RED, px(0, 0));
		assertEquals(BLUE, px(3, 0));
		// x 4 starts the mirrored tile, so blue comes first and x 7 is its red end.
		assertEquals(BLUE, px(4, 0));
		assertEquals(RED, px(7, 3));
		assertEquals(NONE, px(8, 0));
		AnimatedSprite a = map.getAnimations()[0];
		// The first draw shows frame 1, green, for its one tick, filling the doubled 8 x 8 area up
		// to (19, 15).
		a.draw(g, 0, 0);
		assertEquals(GREEN, px(19, 15));
		// The second draw has moved on to frame 0: red at the left edge x 12 and blue at the right
		// edge x 19.
		a.draw(g, 0, 0);
		assertEquals(RED, px(12, 8));
		assertEquals(BLUE, px(19, 15));
		// The collision box is not the drawn area: (14, 10) hits, while (16, 8) at 2 x 2, inside
		// the drawn 8 x 8, does not.
		assertTrue(a.collides(14, 10, 1, 1));
		assertFalse(a.collides(16, 8, 2, 2));
		// Rotated 90 degrees clockwise about (28, 20): the 4 rows of the frame map to x 25-28, red
		// columns to rows 20-21 and blue to rows 22-23.
		sheet("a.png").draw(g, 0, 28, 20, 0, 0, 1f, 1f, 90f, 0f, 0f, (byte) -1);
		assertEquals(RED, px(25, 20));
		assertEquals(BLUE, px(25, 23));
	}

	/** A map smaller than the view is centred; the scene draws its animations with the same margin. */
	@Test
	public void sceneCentresSmallMapAndItsAnimations() throws Exception {
		DefaultTileSet scene = new DefaultTileSet(new GameWorld(), null);
		scene.setTileMap(map3());
		// A 32 x 32 view is larger than the 12 x 4 map on both axes, so both margins apply.
		scene.getCamera().setViewport(32, 32, 0, 0);
		scene.getCamera().update();
		scene.paint(g);
		// margins (32 - 12) / 2 = 10 and (32 - 4) / 2 = 14
		assertEquals(RED, px(10, 14));
		// The animation at (12, 8) shifts by the same margins: (12 + 10, 8 + 14) = (22, 22), green
		// on the first paint.
		assertEquals(GREEN, px(22, 22));
		// Nothing is drawn at the animation's unshifted position.
		assertEquals(NONE, px(12, 8));
	}

	/** 2 x 2 tiles of 4 px, types 0, 1 / 127, 0: types 1 and 127 and the outside block; flag 1 blocks with offset. */
	@Test
	public void mapAnswersCollisionQueries() throws Exception {
		new Fix().i(1).s(4, 4, 2, 2, 1, 1, 0, 0, 0, 0).i(0).i(0).s(0, 0, 0, 0, 0, 0, 0, 1, 127, 0).save("d/map4.bin");
		TileMap map = new MapLoader(new SpriteSheet[0]).load(4, false);
		// Free tiles report 1 and blocking ones 2: (4, 0) is the type 1 tile, (3, 4) the 127 tile,
		// and (0, 8) and (0, -4) lie outside the map.
		assertEquals("1 2 2 2 2", map.getCollisionType(0, 0) + " " + map.getCollisionType(4, 0) + " "
				+ map.getCollisionType(3, 4) + " " + map.getCollisionType(0, 8) + " " + map.getCollisionType(0, -4));
		// Index 2 reads the tile type: (0, 4) is the 127 tile, and (0, 8), outside the map, reads
		// 0.
		assertEquals(127, map.getTileValue((byte) 2, 0, 4));
		assertEquals(0, map.getTileValue((byte) 2, 0, 8));
		assertTrue(map.isBlocked(4, 0, false) && map.isBlocked(0, 4, false) && map.isBlocked(0, -4, false));
		// Value 1 under index 4 at tile (1, 1) changes its collision type to 4, which isBlocked
		// treats as blocking only when its last argument is true.
		map.setTileValue((byte) 4, 7, 7, (short) 1);
		assertEquals(1, map.getTileValue((byte) 4, 7, 7));
		assertEquals(4, map.getCollisionType(7, 7));
		assertFalse(map.isBlocked(7, 7, false));
		assertTrue(map.isBlocked(7, 7, true));
	}

	@Test
	public void modesLayerFramesAndOverlay() throws Exception {
		// Pixels (0, 0), (3, 1) and (8, 6) per mode: mode 0 has no overlay; in mode 1 the yellow
		// overlay at x 2-9 covers the blue; in mode 2 it lies under the frame; in mode 3 it is
		// drawn without the frame.
		int[][] expected = { { RED, BLUE, NONE }, { RED, YELLOW, YELLOW }, { RED, BLUE, YELLOW },
				{ NONE, YELLOW, YELLOW } };
		for (int mode = 0; mode < 4; mode++) {
			TileSet ts = tileSet(mode, 0);
			short[] state = new short[2];
			ts.advance(state, 1f);
			// Cleared for each mode so pixels from the previous mode cannot satisfy the checks.
			bmp.eraseColor(0);
			ts.draw(g, 0, 0, state, false, 1f, 1f);
			assertEquals("mode " + mode, expected[mode][0], px(0, 0));
			assertEquals("mode " + mode, expected[mode][1], px(3, 1));
			assertEquals("mode " + mode, expected[mode][2], px(8, 6));
		}
	}

	@Test
	public void advanceHoldsFramesAndOverlayKeepsPace() throws Exception {
		TileSet ts = new TileSet(new SpriteSheet[0]);
		// Two frames: the first lasts 2, the second 0.
		ts.read(new Fix().s(0, 0, 4, 4, 2).frame(2, 0).frame(0, 0).b(0).in());
		short[] state = new short[2];
		String seen = "";
		for (int i = 0; i < 4; i++) {
			ts.advance(state, 1f);
			seen += state[0] + "" + state[1] + " ";
		}
		// Frame 0 holds while the count goes 1, 2; the third advance moves to frame 1 with the
		// count reset; duration 0 lasts one advance, and the fourth wraps back to frame 0.
		assertEquals("01 02 10 00 ", seen);
		AnimatedSprite a = new AnimatedSprite(new TileSet[] { tileSet(3, 3) });
		a.read(new Fix().s(0, 0, 0, 0, 100, 100, 100, 100, 0).in());
		seen = "";
		for (int i = 0; i < 12; i++) {
			bmp.eraseColor(0);
			a.draw(g, 0, 0);
			seen += px(4, 2) == YELLOW ? "Y" : px(4, 2) == GREEN ? "G" : "-";
		}
		// (4, 2) lies past the 4 px base frame, so only the overlay shows there: blank for three
		// draws, as many as the duration 3 passed to tileSet, then yellow and green in turns of
		// two draws.
		assertEquals("---YYGGYYGGY", seen);
	}

	@Test
	public void imagesDecodeOnTheMainThread() throws Exception {
		CachedImage a = CachedImage.open("a.png");
		// a.png is 16 wide (bands 2 + 2 + 4 + 8) and 8 high.
		assertEquals(16, a.getWidth());
		assertEquals(8, a.getHeight());
		// (9, 7) is in the yellow band x 8-15, on the last row.
		assertEquals(YELLOW, a.getImage().getBitmap().getPixel(9, 7));
		Fix.png("b.png", 1, 2, GREEN);
		final CachedImage[] b = new CachedImage[1];
		// Opened off the main thread, the image is not decoded until the main looper runs.
		Thread t = new Thread(() -> b[0] = CachedImage.open("b.png"));
		t.start();
		t.join();
		assertNull(b[0].getImage());
		// Running the queued main-looper work completes the decode.
		ShadowLooper.idleMainLooper();
		assertEquals(2, b[0].getWidth());
		draw(sheet("none.png"), g, 0, 0);
		// A sheet whose image file is missing draws opaque magenta in its place.
		assertEquals(0xffff00ff, px(3, 3));
	}

	@Test
	public void imagesAreCountedPerOpen() throws Exception {
		CachedImage a = CachedImage.open("a.png");
		// A second open returns the same cached object, so two disposes are needed.
		assertSame(a, CachedImage.open("a.png"));
		Sprite image = a.getImage();
		// The first dispose only lowers the count; the image survives.
		a.dispose();
		assertSame(image, a.getImage());
		// The second dispose frees the image and its bitmap.
		a.dispose();
		assertNull(a.getImage());
		assertNull(image.getBitmap());
		final CachedImage c = CachedImage.open("a.png");
		// Once fully released, open makes a new object.
		assertNotSame(a, c);
		assertNotNull(c.getImage());
		// A dispose off the main thread is deferred: the image stays until the main looper runs.
		Thread t = new Thread(c::dispose);
		t.start();
		t.join();
		assertNotNull(c.getImage());
		ShadowLooper.idleMainLooper();
		assertNull(c.getImage());
	}

	@Test
	public void partsRendererAndAttachment() throws Exception {
		SheetStore store = new SheetStore();
		// One store over a.png and p.png, with frames (0, 0, 4, 4) and (4, 0, 4, 4).
		store.read(new Fix().s(1, 1, 2).u("a.png", "p.png").s(2, 0, 0, 4, 4, 4, 0, 4, 4).in());
		SpriteData d = new SpriteData(new SpriteBank(store));
		d.read(new Fix().s(0, 0, 2).b(0, 0).i(0).s(0, 0, 0, 0, 0, 0, 0, 1, 2, 0).b(0).i(0).i(0).b(0)
				.b(1).s(2, 0, 0, 0).b(0, 0).s(0, 1, 1, 2, 3, 4, 0).in());
		Pose pose = new Pose(store.getSheets(0));
		pose.read(new Fix().s(2, 0, 0, 0, 0, 0).b(-1).s(0, 0, 0, 0, 0).b(0).in());
		d.bindParts(new Pose[] { pose });
		Renderer r = new Renderer();
		d.drawPart(g, r, 0, 0, 0);
		d.drawPart(g, r, 1, 4, 0);
		// slot 2, left empty by bindParts, draws nothing
		d.drawPart(g, r, 2, 0, 0);
		d.drawPartTransformed(g, r, 2, 0, 0, 90f);
		assertEquals(RED, px(0, 0));
		assertEquals(CYAN, px(4, 0));
		// Part 1 is drawn from p.png (cyan), yet the palette index is back to -1 afterwards, so it
		// does not leak into later draws.
		assertEquals(-1, g.getPaletteIndex());
		// Between prepare and end the renderer batches: draws reach the bitmap only on
		// flushRenderer or end.
		r.prepare();
		assertTrue(r.isBatching());
		d.drawPart(g, r, 0, 8, 0);
		assertEquals(NONE, px(8, 0));
		d.flushRenderer(r);
		assertEquals(RED, px(8, 0));
		d.drawPartTransformed(g, r, 0, 20, 4, 90f);
		// The rotated draw at (20, 4) is also held until end; rotated about (20, 4), red lands at
		// (17, 4) and blue at (17, 7).
		assertEquals(NONE, px(17, 4));
		r.end();
		assertFalse(r.isBatching());
		assertEquals(RED, px(17, 4));
		assertEquals(BLUE, px(17, 7));
		r.prepare();
		d.drawPart(g, r, 0, 24, 0);
		// reset discards the batched draw, so end paints nothing at (24, 0).
		r.reset();
		r.end();
		assertEquals(NONE, px(24, 0));
		PartState state = d.findPartInfo(r, 1);
		d.resetPart(r, 1);
		// resetPart replaces part 1's state object in the renderer.
		assertNotSame(state, d.findPartInfo(r, 1));
		assertTrue(d.matchesMask(1));
		assertTrue(d.matchesMask(0x20000));
		assertFalse(d.matchesMask(2));
		d.getBodyAttachment().draw(g, 24, 8, (byte) 0, (short) 0, (short) 0, true, 0, null, (short) 0, false);
		// The body attachment draws frame 0 mirrored: blue at x 24, red at x 27.
		assertEquals(BLUE, px(24, 8));
		assertEquals(RED, px(27, 8));
		// The first hit body is 4 high, and there are no static bodies.
		assertEquals(4, d.getHitBodies()[0].h);
		assertEquals(0, d.getStaticBodies().length);
		// parent id 3, found among the siblings of the graphics drawn through
		Graphics root = new Graphics(g.getCanvas()), parent = new Graphics(g.getCanvas()), self = new Graphics(g.getCanvas());
		root.addChild(parent);
		root.addChild(self);
		parent.values[10] = 3;
		SpriteAttachment child = new SpriteAttachment(new SpriteBank(store));
		child.read(new Fix().s(0, 0, 0, 4).in());
		// Drawn through self, a child of root beside parent.
		child.draw(self, 28, 16, (byte) 0, (short) 0, (short) 0, true, 0, null, (short) 0, false);
		assertEquals(RED, px(28, 16));
	}
}
