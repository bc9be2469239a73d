/*
 * Drives the game's UI layer on a booted example game. It covers forms and dialogs, touch mapping
 * from the 320x470 device to the 480x800 virtual screen, UI update handlers and progress bars, the
 * dialog state, tips, countdown timers and animated views. boot() waits for the first save, binds
 * the script update handler onUi, and exposes the calls list to scripts as "calls", so script()
 * can define functions that record into it. frame() paints the game view into a fresh bitmap and
 * idles the looper, so pixels and posted work can be checked after each frame. Timers read
 * Robolectric's clock, so advance() moves their time forward.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import actor.Actor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import app.resource.Graphics;
import app.scene.AnimFrame;
import app.scene.AnimatedView;
import app.scene.CountdownEntry;
import app.scene.EventHandler;
import app.scene.RenderSorter;
import app.scene.SceneBase;
import app.scene.TextView;

import anim.FrameAction;

import com.gamehost.android.app.GameApplication;

import game.engine.GameEngine;
import game.engine.Session;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import motion.MotionPath;

import start.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import scene.TileSet;

import timer.CountdownTimer;
import timer.TimerManager;

/**
 * The UI system, touch, update handlers, dialog states, tips, timers and animated views, on the
 * example game as the Activity boots it (device 320x470, virtual 480x800). The timer package runs
 * on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "timer")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiTest {

	private GameApplication app;
	private GameEngine engine;
	/**
	 * Holds the last frame's pixels, in device coordinates; it is null until frame() first runs.
	 */
	private Bitmap bitmap;
	/** What the script functions defined by script() were called with. */
	private final List<Object> calls = new ArrayList<Object>();

	@Before
	public void boot() throws Exception {
		app = Robolectric.buildActivity(GameApplication.class).setup().get();
		engine = Session.getEngine();
		GameRun.await(() -> engine.gameArchiveExist(0));
		// Covering the game form pauses it, and its pause listener resets the update handlers.
		engine.setJsNotifyUpdateUIEventHandler("onUi");
		// Script functions added later with script() reach this same list through the name calls.
		engine.getJsContext().addObject("calls", calls);
	}

	private void script(String code) {
		// Runs the code through the script's eval, so the functions it declares can be called by
		// name afterwards.
		engine.getJsContext().invoke("eval", code);
	}

	/** Draws one frame of the game view and runs what it posted. */
	private void frame() {
		View view = ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0);
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		ShadowLooper.idleMainLooper();
	}


	/**
	 * The view exposes no getter that these tests use, so the private field text is read by
	 * reflection; it is null until something sets it.
	 */
	private static String text(TextView view) throws Exception {
		Field field = TextView.class.getDeclaredField("text");
		field.setAccessible(true);
		return (String) field.get(view);
	}

	private static void advance(int millis) {
		// Only code in instrumented packages, here timer, sees this change of clock.
		ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
	}

	/** A shown form over the whole virtual screen with a text view at (x, y, w, h). */
	private static TextView shownView(int x, int y, int w, int h) {
		Form form = new Form(0, 0, 480, 800);
		TextView view = new TextView(x, y, w, h);
		form.add(view);
		// showDialog puts the form on screen, which lets the view receive touches and bindings.
		form.showDialog();
		return view;
	}

	@Test
	public void uiSystemPaintsFormsAndBuildsDialogs() throws Exception {
		Form game = engine.getGameEngineForm();
		assertTrue(game.isShown());
		int frames = engine.frameCount;
		frame();
		assertEquals(frames + 1, engine.frameCount);
		game.hide();
		engine.showGameEngineForm();
		// showGameEngineForm() builds a new form instead of reusing the hidden one, and that new
		// form also counts frames.
		assertTrue(engine.getGameEngineForm() != game && engine.getGameEngineForm().isShown());
		frame();
		assertEquals(frames + 2, engine.frameCount);
		// The example's 1.u: form 40 300 400 200 ff202040, a text, an OK button at 120 140 160 40 that closes it.
		Form dialog = DataComponent.getInstance().createDialog("1.u");
		dialog.showDialog();
		frame();
		// The device pixel (30, 285) maps to virtual (45, 485), inside the form's 40..440 by
		// 300..500, so it shows the form colour.
		assertEquals(0xff202040, bitmap.getPixel(30, 285));
		// Device (160, 270) maps to virtual (240, 459), inside the OK button at 160..320 by
		// 440..480 in virtual space.
		engine.touchDown(160, 270, 0);
		engine.touchUp(160, 270, 0);
		frame();
		assertFalse(dialog.isShown());
	}

	@Test
	public void touchReachesControlsAndPointer() throws Exception {
		engine.touchDown(30, 50, 0);
		frame();
		// Device (30, 50) gives 30*480/320 = 45 and 50*800/470 = 85.1, truncated to 85. The type
		// is 0 for a press, 2 for a move, and -1 once the release has been taken.
		assertPointer(45, 85, 0);
		engine.touchMove(60, 100, 0);
		frame();
		assertPointer(90, 170, 2);
		engine.touchUp(60, 100, 0);
		frame();
		// The run state took the release: the player walks there.
		assertPointer(90, 170, -1);
		TextView view = shownView(0, 0, 240, 400);
		engine.setGameMouseEventControl(view);
		// A rectangle presses and releases its centre; the run state then takes the release.
		engine.sendRectEvent(10, 20, 20, 40);
		frame();
		// The rectangle's centre (20, 40) maps to virtual (30, 68).
		assertPointer(30, 68, -1);
		engine.touchDown(200, 300, 1);
		frame();
		// A down with pointer id 1 leaves the pointer as it was after the rectangle's release.
		assertPointer(30, 68, -1);
	}

	private void assertPointer(int x, int y, int type) {
		assertEquals(x + "," + y + "," + type, engine.getPointer().getX() + "," + engine.getPointer().getY() + ","
				+ engine.getPointer().getMouseType());
	}

	@Test
	public void touchScalesDeviceToVirtual() throws Exception {
		List<String> seen = new ArrayList<String>();
		TextView view = shownView(0, 0, 480, 800);
		view.addPressListener((s, p) -> seen.add("d" + p.getX() + "," + p.getY()));
		view.addDragListener((s, p) -> seen.add("m" + p.getX() + "," + p.getY()));
		view.addReleaseListener((s, p) -> seen.add("u" + p.getX() + "," + p.getY()));
		engine.touchDown(10, 10, 0);
		// flushUI drops the pending press, so only the presses made after the resize reach the
		// listeners.
		engine.flushUI();
		engine.updateScreenSize(960, 1600);
		// With a 960x1600 screen, the device point (540, 960) maps to virtual (540*480/960,
		// 960*800/1600) = (270, 480).
		engine.touchDown(540, 960, 0);
		engine.touchMove(600, 1000, 0);
		engine.touchUp(600, 1000, 0);
		// A 0x0 screen size makes the engine drop the following touches and the rectangle event,
		// so none of them appear in seen.
		engine.updateScreenSize(0, 0);
		engine.touchDown(10, 10, 0);
		engine.sendRectEvent(10, 10, 10, 10);
		frame();
		assertEquals("[d270,480, m300,500, u300,500]", seen.toString());
	}

	@Test
	public void updateHandlersReachEveryBoundView() throws Exception {
		script("function onUi(t, s, type, v) { calls.add(v); }");
		Actor hero = new Actor() {
		};
		TextView text = new TextView(0, 0, 10, 10);
		TextView digits = new TextView(0, 0, 10, 10);
		engine.addUpdateUITextHandler(text, hero, (byte) 1, 0);
		engine.addUpdateUIDigitalTextHandler(digits, hero, (byte) 1, 0, (short) 'A');
		// Both updates reach the script's onUi, one call each, which is why calls holds two
		// values.
		engine.updateUIValue(hero, (byte) 1, 42);
		engine.updateUIValue(hero, (byte) 2, 9);
		// A digital text shows each decimal digit as an offset from the base character: 4 becomes
		// 'A'+4 = 'E' and 2 becomes 'C'.
		assertEquals("42 EC", text(text) + " " + text(digits));
		assertEquals(2, calls.size());
		// Removing the (hero, 1, 0) binding detaches both views bound to it, so the value 7
		// changes neither.
		engine.removeUpdateUIHandler(hero, (byte) 1, 0);
		engine.updateUIValue(hero, (byte) 1, 7);
		assertEquals("42 EC", text(text) + " " + text(digits));
		// This rebinds text to key 2 with '0' as the base, so the digits show as plain numbers.
		engine.setUpdateUIDigitalText(text, hero, (byte) 2, 0, (short) '0');
		engine.updateUIValue(hero, (byte) 2, 5);
		assertEquals("5", text(text));
		// clearUpdateUIHandler removes every binding of the view, whatever its key.
		engine.clearUpdateUIHandler(text);
		engine.updateUIValue(hero, (byte) 2, 6);
		assertEquals("5", text(text));
		// An id is the scene's actor of that id, looked up again after resetSceneInputs.
		TextView byId = new TextView(0, 0, 10, 10);
		engine.addUpdateUITextHandler(byId, (short) 0, (byte) 3, 0);
		// A handler bound by the id 0 finds its actor again after the scene inputs are reset, so
		// an update to getActor(0) reaches it.
		engine.resetSceneInputs();
		engine.updateUIValue(engine.getActor(0), (byte) 3, 8);
		assertEquals("8", text(byId));
	}

	@Test
	public void progressBarLimitsFollowTheirSources() throws Exception {
		Actor a = new Actor() {
		};
		Actor b = new Actor() {
		};
		ProgressBar bar = new ProgressBar(0, 0, 100, 10);
		engine.addUpdateProgressBarHandler(bar, a, (byte) 0, 0, a, (byte) 1, 0, b, (byte) 2, 0);
		// With the limits 200 and 50, the value 125 lies half way between them: (125 - 50) / 150 =
		// 0.5 of 100 px gives 50.
		engine.updateUIValue(a, (byte) 1, 200);
		engine.updateUIValue(b, (byte) 2, 50);
		engine.updateUIValue(a, (byte) 0, 125);
		assertEquals(50, filled(bar));
		// Fixed limits of 0 and 10 with the value 3 fill 3/10 of 100 px, which is 30.
		engine.addUpdateProgressBarHandler(bar, b, (byte) 5, 0, 0, 10);
		engine.updateUIValue(b, (byte) 5, 3);
		assertEquals(30, filled(bar));
		// Once the value binding is removed, changing a limit source does not repaint the bar.
		engine.removeUpdateUIHandler(a, (byte) 0, 0);
		engine.updateUIValue(a, (byte) 1, 20);
		assertEquals(30, filled(bar));
	}

	/** The filled width of the bar, painted alone. */
	private static int filled(ProgressBar bar) {
		Bitmap b = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
		bar.paint(new Graphics(new Canvas(b)));
		int n = 0;
		// Counts the fill colour from the left along the middle row and stops at the first other
		// pixel or at the bar's width.
		while (n < 100 && b.getPixel(n, 5) == 0xFF40C040) {
			n++;
		}
		return n;
	}

	@Test
	public void dialogStateShowsItsFormWhileCurrent() throws Exception {
		Form dialog = new Form(0, 0, 480, 800);
		Panel content = new Panel(0, 0, 480, 400);
		TextView ok = new TextView(0, 400, 480, 400);
		dialog.add(content);
		dialog.add(ok);
		engine.setNoInteractiveDialogForm(0, dialog, content, new TextBuffer(0, 0, 10, 10));
		engine.setNoInteractiveDialogClickControls(ok);
		// State 9 shows the form given to setNoInteractiveDialogForm. A click on one of its click
		// controls hides the form and returns to the game run state.
		engine.changeState(9);
		assertTrue(dialog.isShown());
		// Device (160, 400) maps to virtual (240, 680), which lies inside ok at 400..800.
		engine.touchDown(160, 400, 0);
		engine.touchUp(160, 400, 0);
		frame();
		assertFalse(dialog.isShown());
		assertTrue(engine.isInStateGameRun());
	}

	@Test
	public void tipsShowAfterTheirDelayAndClearOnLoad() throws Exception {
		List<Integer> ended = new ArrayList<Integer>();
		frame();
		// The pixel at the device centre is sampled before any tip, to be compared with later
		// frames.
		int plain = bitmap.getPixel(160, 235);
		engine.showTips("Tip", 0, 20, 0, 2, 1, 1, ended::add, 7);
		frame();
		// The tip is not painted on the frame right after showTips, but it is on the next one. Its
		// end callback, with 7, runs one frame later.
		assertEquals(plain, bitmap.getPixel(160, 235));
		frame();
		assertNotEquals(plain, bitmap.getPixel(160, 235));
		assertTrue(ended.isEmpty());
		frame();
		assertEquals("[7]", ended.toString());
		engine.showTips("Later", 0, 20L, 0L, 1L, 3L, 0, 0xffffffff, 0, 0, 0, ended::add, 8);
		// Loading the game drops the pending "Later" tip, so its callback with 8 never runs, even
		// after five more frames.
		engine.switchGameLoad(0, (short) 100, (short) 200, (byte) 1);
		GameRun.await(() -> TileSet.getPlayer().getX() == 100);
		for (int i = 0; i < 5; i++) {
			frame();
		}
		assertEquals("[7]", ended.toString());
	}

	@Test
	public void timersTickShowTheirTimeAndCallTheirScript() throws Exception {
		script("function onTimer(t, e) { calls.add(t.getId() + ':' + e); }");
		TimerManager timers = engine.getTimerAddin();
		// The timer has id 1 and lasts 2 s and does not repeat. A timer whose callback names no
		// script function still counts down and stops.
		CountdownTimer t = timers.create(1, 2, false, "onTimer");
		TextView view = shownView(0, 0, 10, 10);
		t.bindingControl(view, "mm:ss");
		timers.create(2, 1, false, "noSuchFunction");
		advance(300);
		frame();
		// After 300 ms, 1.7 s remain, which the bound view shows in whole seconds as 00:01.
		assertEquals("00:01", text(view));
		advance(2700);
		frame();
		// Once the 2 s have passed, the timer calls its function once with its id and 3, then
		// stops.
		assertEquals("[1:3]", calls.toString());
		assertTrue(t.isStopped());
		assertTrue(timers.getTimer(2).isStopped());
		timers.remove(2);
		assertNull(timers.getTimer(2));
		// Saved per archive id, restored when the id comes back and on the next start.
		timers.create(3, 60, true, "onTimer").setValue(77);
		timers.save();
		engine.setGameArchiveRecordID((short) 1);
		assertNull(timers.getTimer(3));
		engine.setGameArchiveRecordID((short) 0);
		assertEquals(60000, timers.getTimer(3).getSeconds());
		// A new Activity replaces the Session engine, and the new engine's timer manager loads the
		// saved value.
		Robolectric.buildActivity(GameApplication.class).setup();
		assertTrue(Session.getEngine() != engine);
		assertEquals(77, Session.getEngine().getTimerAddin().getTimer(3).getValue());
	}

	@Test
	public void timerFormats() throws Exception {
		TimerManager timers = engine.getTimerAddin();
		TextView view = shownView(0, 0, 10, 10);
		String[] formats = {"s", "ss", "sss", "m:s", "MM:SS", "h:m:s", "hh:mm:ss", "nonsense"};
		StringBuilder shown = new StringBuilder();
		// For 3725 s, which is 1 h 2 min 5 s, single letters print the total in that unit ("s"
		// gives 3725, "m:s" gives 62:5). Doubled letters pad to two digits whatever their case,
		// and "sss" pads to three (5 becomes 005). An unknown format falls back to hh:mm:ss.
		for (int seconds : new int[] {3725, 5}) {
			CountdownTimer t = timers.create(seconds, seconds, false, "x");
			for (String format : formats) {
				t.bindingControl(view, format);
				t.tick();
				shown.append(text(view)).append(' ');
			}
		}
		assertEquals("3725 3725 3725 62:5 62:05 1:2:5 01:02:05 01:02:05 5 05 005 0:5 00:05 0:0:5 00:00:05 00:00:05 ",
				shown.toString());
	}

	@Test
	public void timerThrottleAndRepeat() throws Exception {
		script("function onTimer(t, e) { calls.add(t.getId() + ':' + e); }");
		TimerManager timers = engine.getTimerAddin();
		TextView view = shownView(0, 0, 10, 10);
		timers.create(1, 10, false, "onTimer").bindingControl(view, "s");
		CountdownTimer repeat = timers.create(2, 1, true, "onTimer");
		// After 900 ms, 9.1 s are left, shown floored as 9.
		advance(900);
		timers.execute();
		assertEquals("9", text(view));
		// At 1050 ms, an execute only 150 ms after the last one that ran does nothing, so neither
		// the view nor the 1 s repeating timer moves, although 1 s has passed.
		advance(150);
		timers.execute();
		assertEquals("[]", calls.toString());
		assertEquals("9", text(view));
		// At 1100 ms, 200 ms after the last run, the view shows 8 (8.9 s floored). The repeating
		// timer fires once and is reset to 1000 ms instead of stopping.
		advance(50);
		timers.execute();
		assertEquals("8", text(view));
		assertEquals("[2:1]", calls.toString());
		assertFalse(repeat.isStopped());
		assertEquals(1000, repeat.getSeconds());
		advance(1000);
		timers.execute();
		assertEquals("[2:1, 2:1]", calls.toString());
	}

	@Test
	public void animatedViewsStepAndCountDown() throws Exception {
		List<String> steps = new ArrayList<String>();
		Form form = new Form(0, 0, 480, 800);
		AnimatedView view = new AnimatedView(100, 50, 10, 10);
		form.add(view);
		form.showDialog();
		// Each frame moves the view to the next path point, offset from its start (100, 50) with x
		// scaled by 2 and y by 1: (1, 10) gives (102, 60) and (2, 20) gives (104, 70).
		view.moveAlong(new MotionPath(new short[] {1, 2}, new short[] {10, 20}), 2f, 1f, "there",
				(v, e) -> steps.add(e));
		view.countdown(new CountdownEntry("go"), 3, (v, e) -> steps.add(e));
		frame();
		assertEquals("102,60", view.getScreenX() + "," + view.getScreenY());
		frame();
		assertEquals("104,70 null []", view.getScreenX() + "," + view.getScreenY() + " " + text(view) + " " + steps);
		// On the frame after the last point, the view stays in place, shows "there" and reports
		// pathFinished. The countdown started alongside shows "go" and reports countdownFinished
		// one frame later.
		frame();
		assertEquals("104,70 there [pathFinished]", view.getScreenX() + "," + view.getScreenY() + " " + text(view) + " " + steps);
		frame();
		assertEquals("go [pathFinished, countdownFinished]", text(view) + " " + steps);
		List<Object> handled = new ArrayList<Object>();
		EventHandler handler = new EventHandler();
		new SceneBase() {
			@Override
			public void handle(Object owner, EventHandler h) {
				handled.add(owner);
				handled.add(h);
			}
		}.dispatch("owner", handler);
		assertEquals("owner", handled.get(0));
		assertTrue(handled.get(1) == handler);
		RenderSorter sorter = new RenderSorter();
		sorter.setTarget(2);
		sorter.increment();
		assertFalse(sorter.reachedTarget());
		sorter.increment();
		assertTrue(sorter.reachedTarget());
		// reachedTarget holds only when the counter equals the target, so a counter past the
		// target reads false.
		sorter.setCounter(3);
		assertFalse(sorter.reachedTarget());
		AnimFrame frame = new AnimFrame();
		FrameAction walk = new FrameAction();
		frame.setAction(walk);
		frame.setFrameFlag((short) 2);
		assertTrue(frame.matches(walk, (short) 2));
		// A frame matches only the same action instance together with the same flag; another
		// FrameAction with the same flag does not match.
		assertFalse(frame.matches(walk, (short) 1) || frame.matches(new FrameAction(), (short) 2));
	}
}
