/*
 * Robolectric tests of TextRenderer drawing glyph groups into a 32 x 32 bitmap. setUp writes
 * game.dat with two glyph sets and a motions file, wires a GameEngine to them by reflection and
 * makes a fresh renderer. The tests check glyph animation and finishing, mirroring, motion
 * offsets, a placed base and anchors by reading pixels.
 */
package drawing;

import static drawing.Fix.*;
import static org.junit.Assert.*;

import addin.Addin;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.resource.Graphics;

import game.engine.GameEngine;
import game.engine.Session;
import game.item.ResourceContext;
import game.item.TextRenderer;

import motion.MotionSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

	private final Bitmap bmp = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
	private final Graphics g = new Graphics(new Canvas(bmp));
	private TextRenderer t;

	/**
	 * An engine with game data whose glyph set 0 has ten groups and set 1 twelve (the last a
	 * leading glyph), each a 4 x 4 glyph: frame 0 (red | blue) for two draws, then frame 1 (green)
	 * for one; motion 0 steps (5, 1) twice.
	 */
	@Before
	public void setUp() throws Exception {
		Fix.boot();
		// Header shorts, then one sheet over a.png with the usual red | blue and green frames,
		// then 2 glyph sets.
		Fix data = new Fix().s(0, 0, 0, 0, 0, 0, 0).s(1, 1).u("a.png").s(2, 0, 0, 4, 4, 4, 0, 4, 4).s(2);
		for (int groups : new int[] { 10, 12 }) {
			data.s(groups);
			for (int i = 0; i < groups; i++) {
				// Each group has two frames built by Fix.frame: frame 0 with duration 1, then
				// frame 1 with duration 0.
				data.s(2).frame(1, 0).frame(0, 1);
			}
		}
		data.save("game.dat");
		// Saved as d/motion.bin, the name the loader builds from token 6.
		new Fix().s(1, 1, 3, 0, 5, 5, 0, 1, 1).save("d/motion.bin");
		GameEngine engine = new GameEngine();
		Session.register(engine);
		ResourceContext gameData = new ResourceContext();
		gameData.attach(engine);
		Addin[] addins = new Addin[16];
		addins[8] = new MotionSet();
		addins[8].attach(engine);
		// Set by reflection instead of through engine startup, wiring only the game data and the
		// motion addin in slot 8.
		ReflectionHelpers.setField(engine, "gameDataAddin", gameData);
		ReflectionHelpers.setField(engine, "addins", addins);
		t = new TextRenderer();
	}

	private int px(int x, int y) {
		return bmp.getPixel(x, y);
	}

	private void draw(int x, int y, int anchor, boolean flip) {
		t.drawText(g, x, y, anchor, flip, 1f, 1f);
	}

	@Test
	public void numbersAnimateMoveFlipAndPin() {
		// 11 draws as two 4 px glyphs, red | blue at x 0-3 and again at x 4-7.
		t.setCharCode(11, (short) 0);
		draw(0, 0, 0, false);
		draw(0, 8, 0, false);
		assertFalse(t.isFinished());
		draw(0, 16, 0, false);
		// The third draw shows frame 1, green, and only then is the text finished.
		assertTrue(t.isFinished());
		assertEquals(RED, px(0, 0));
		assertEquals(BLUE, px(7, 0));
		assertEquals(RED, px(4, 8));
		assertEquals(GREEN, px(7, 16));
		t.reset();
		t.setCharCode(11, (short) 0);
		// Mirrored at x 8, the text covers x 0-7 with each glyph reversed to blue | red: (0, 24)
		// and (4, 24) blue, (7, 24) red.
		draw(8, 24, 0, true);
		assertEquals(BLUE, px(4, 24));
		assertEquals(RED, px(7, 24));
		assertEquals(BLUE, px(0, 24));
		bmp.eraseColor(0);
		t.reset();
		t.clearIndices();
		t.setCharCode(1, (short) 0);
		// Code 1 is one glyph; with motion 0 the first draw lands at (5, 1) and the second at (10,
		// 2).
		t.setFont((short) 0, (short) 0);
		draw(0, 0, 0, false);
		draw(0, 0, 0, false);
		assertFalse(t.isFinished());
		assertEquals(RED, px(5, 1));
		assertEquals(RED, px(10, 2));
		bmp.eraseColor(0);
		draw(0, 0, 0, false);
		assertTrue(t.isFinished());
		// Past the motion's two steps the text is finished and no glyph appears at (15, 3).
		assertEquals(NONE, px(15, 3));
		// after reset() a motion starts at the draw position, not where the last one ended
		t.reset();
		t.clearIndices();
		t.setCharCode(1, (short) 0);
		t.setFont((short) 0, (short) 0);
		draw(8, 16, 0, false);
		// (8, 16) plus the first step (5, 1) gives (13, 17).
		assertEquals(RED, px(13, 17));
		t.reset();
		t.clearIndices();
		t.setBase(1, (short) 0, (short) 20, (short) 20);
		draw(0, 0, 0, false);
		// setBase with 20, 20 places the glyph at (20, 20) while drawText is called with (0, 0).
		assertEquals(RED, px(20, 20));
	}

	/** Plain text maps printable characters ('!' is group 1) mirrored as unmirrored. */
	@Test
	public void plainTextDrawsMirrored() {
		t.setText("!", (short) 0);
		// One glyph at x 4-7, reversed: blue at x 4 and red at x 7, the same pixels as the second
		// glyph of 11 mirrored.
		draw(8, 24, 0, true);
		assertEquals(BLUE, px(4, 24));
		assertEquals(RED, px(7, 24));
		// empty text in a set with a leading glyph: nothing to draw
		t.reset();
		t.setText("", (short) 1);
		// Must not throw; no pixels are checked.
		draw(8, 24, 0, true);
	}

	@Test
	public void anchorsMoveTheText() {
		// Each case gives anchor flags, then the expected top-left of the 8 x 4 text drawn at (10,
		// 10): 1 centres horizontally (10 - 4), 8 aligns right (10 - 8), 2 centres vertically (10
		// - 2), and 0x20 aligns the bottom (10 - 4).
		int[][] cases = { { 0, 10, 10 }, { 1, 6, 10 }, { 8, 2, 10 }, { 2, 10, 8 }, { 0x20, 10, 6 } };
		for (int[] c : cases) {
			bmp.eraseColor(0);
			t.reset();
			t.clearIndices();
			t.setCharCode(11, (short) 0);
			draw(10, 10, c[0], false);
			assertEquals("anchor " + c[0], RED, px(c[1], c[2]));
			// The pixels left of and above the expected corner stay empty, so the corner is exact.
			assertEquals("anchor " + c[0], NONE, px(c[1] - 1, c[2]));
			assertEquals("anchor " + c[0], NONE, px(c[1], c[2] - 1));
		}
	}
}
