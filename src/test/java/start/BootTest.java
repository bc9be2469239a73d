/*
 * Boots the launcher Activity under Robolectric and checks the engine it builds: its add-in slots,
 * states, saved game, script reloading and callbacks, frame painting, touch scaling, dialogs,
 * sensors, sharing, record mirroring and billing answers. Each test starts from start(), which
 * waits until the example game's first save exists, because that save is made on another thread.
 * Tests that inspect script calls first replace main.js through loadTestScript(). They then read
 * what the script's note() collected through seen(), whose entries are joined by '|' and whose
 * arguments are joined by spaces.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.resource.ResourceLoader;

import billing.Billing;

import charge.ChargeCallback;

import com.gamehost.android.app.GameApplication;

import core.RecordFile;

import game.engine.GameEngine;
import game.engine.Session;
import game.state.GameStateManager;

import item.DataAddin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import js.JsBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The launcher Activity as it starts the example game: boot, scripts, frames, host services. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	/** Replaces the example's script (data root wins) when loaded with restart(). */
	private static final String SCRIPT = "var seen = [];\n"
			+ "function note() { seen.push(Array.prototype.join.call(arguments, ' ')); }\n"
			+ "function sensor(type, values) { note(type, values[0]); }\n"
			+ "function seenAll() { return seen.join('|'); }\n"
			+ "function twice(x) { return x * 2; }\n"
			+ "function scene() { return hs_main.getCurSceneId(); }\n";

	/**
	 * Kept so a test can pause, stop or destroy the same Activity that start() built.
	 */
	private ActivityController<GameApplication> controller;
	private GameApplication app;
	private GameEngine engine;

	@Before
	public void start() throws Exception {
		this.controller = Robolectric.buildActivity(GameApplication.class).setup();
		this.app = this.controller.get();
		// The engine is read from Session after setup, so a later call to start() picks up the
		// engine of the newly built Activity.
		this.engine = Session.getEngine();
		// the example's main starts a new game on another thread; its onGameStarted saves it
		GameRun.await(() -> this.engine.gameArchiveExist(0));
	}

	/**
	 * Writes SCRIPT over js/main.js in the data root, where it wins over the asset of that name;
	 * restart() is what makes the engine load it, so calls made before it still see the example's
	 * script.
	 */
	private void loadTestScript() throws Exception {
		java.io.File file = ResourceLoader.dataFile("js/main.js");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SCRIPT.getBytes(StandardCharsets.UTF_8));
		// Without this restart the new file would be on disk, but the running scripts would stay
		// the example's.
		this.engine.restart();
	}

	private String seen() {
		// Returns everything note() has recorded so far, in call order; an empty note() call
		// leaves an empty entry between the '|' separators.
		return (String) this.engine.getJsContext().invoke("seenAll");
	}

	/**
	 * Gets a record's value by having it write itself and reading back the first four bytes as a
	 * big-endian int; for a record read from {0, 0, 0, 7} this gives 7.
	 */
	private static int value(DataAddin variate) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		variate.write(new DataOutputStream(out));
		return new DataInputStream(new ByteArrayInputStream(out.toByteArray())).readInt();
	}

	@Test
	public void bootBuildsTheEngineAndRunsTheExampleGame() throws Exception {
		assertSame(this.app, this.engine.getApplication());
		assertEquals(480, this.engine.getVirtualWidth());
		assertEquals(800, this.engine.getVirtualHeight());
		// Sixteen add-in slots in index order, with null where a slot stays empty; slot 13 must be
		// the same object that getGuideAddin() returns.
		String[] slots = {"text.TextAddin", null, "ui.DataComponent", null, "game.item.ResourceContext",
				"script.ScriptAddin", "scene.SceneAddin", "clock.ClockAddin", "motion.MotionSet", null,
				"js.JsContext", "net.NetAddin", null, "guide.Registry", "render.Renderer", "timer.TimerManager"};
		for (int i = 0; i < slots.length; i++) {
			assertEquals(slots[i], this.engine.getAddin(i) == null ? null : this.engine.getAddin(i).getClass().getName());
		}
		assertSame(this.engine.getAddin(13), this.engine.getGuideAddin());
		// States 0 to 11 must all have been created by boot.
		for (int i = 0; i < 12; i++) {
			assertTrue(this.engine.getState(i) != null);
		}
		// main.js drove hs_main: a new game in the default scene, saved by onGameStarted
		assertTrue(this.engine.gameArchiveExist(0));
		assertEquals(0, this.engine.getCurSceneId());

		// a system variate saved now is loaded by the next boot, which continues the saved game
		DataAddin variate = this.engine.getGameDataAddin().getRecords()[0];
		// Loads 7 into record 0 through its own read(). After saving, the Activity is torn down
		// and start() runs again, so the 7 can only come from the save.
		variate.read(new DataInputStream(new ByteArrayInputStream(new byte[] {0, 0, 0, 7})));
		this.engine.saveSuperSystemVariates();
		this.controller.pause().stop().destroy();
		start();
		assertEquals(7, value(this.engine.getGameDataAddin().getRecords()[0]));
		// The toast comes from the continued game and may be posted from another thread, so the
		// test waits for it rather than reading it straight away.
		GameRun.await(() -> "Welcome back".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restartReloadsScriptsThatCallBack() throws Exception {
		// The example's script has no twice(), so the call yields null; the same name must answer
		// after the reload.
		assertNull(this.engine.getJsContext().invoke("twice", 21));
		loadTestScript();
		// SCRIPT defines no main(), so this returns null: the reload replaced the example's script
		// rather than adding to it.
		assertNull(this.engine.getJsContext().invoke("main"));
		JsBridge bridge = this.engine.getJsBridge();
		// JavaScript numbers come back as doubles, so twice(21) compares equal to 42.0.
		assertEquals(42.0, bridge.getFunction("twice").call(21));
		assertEquals(0, ((Number) this.engine.getJsContext().invoke("scene")).intValue());

		bridge.getInputCallback("note").onInput("abc");
		bridge.getUploadCallback("note").onComplete(true, "ok");
		bridge.getChargeCallback("note").onResult(ChargeCallback.PAID, 3, "state");
		// The charge result shows as 1 because that is ChargeCallback.PAID's value; the other
		// arguments are passed through as given.
		assertEquals("abc|true ok|1 3 state", seen());
	}

	@Test
	public void framesPaintTheSceneAndTouchesReachTheEngine() {
		View view = GameRun.view(this.app);
		long runtime = this.engine.getRuntime();
		int painted = this.engine.frameCount;
		// One draw of the view must advance both the runtime and the frame count by exactly one,
		// and the shadow canvas must record that a bitmap was drawn.
		String drawn = shadowOf(GameRun.frame(view)).getDescription();
		assertEquals(runtime + 1, this.engine.getRuntime());
		assertEquals(painted + 1, this.engine.frameCount);
		assertTrue(drawn, drawn.contains("Bitmap for"));

		// the 320x470 device maps to the 480x800 screen; the running game takes the tap
		tap(view, 160, 100);
		// The device's 320x470 is mapped to 480x800, so x becomes 160*480/320 = 240 and y becomes
		// 100*800/470 = 170.2, truncated to 170. A type of -1 means the running game has already
		// taken the release.
		assertEquals("240,170,-1", pointer());
		// a new view size rescales the touches
		view.layout(0, 0, 640, 940);
		tap(view, 160, 100);
		// After the relayout to 640x940, x becomes 160*480/640 = 120 and y becomes 100*800/940 =
		// 85.1, truncated to 85.
		assertEquals("120,85,-1", pointer());
		this.controller.pause();
		tap(view, 160, 100);
		// While paused, the tap leaves the pointer at type 1, because the release has not been
		// taken yet. The first frame after resume brings it back to -1.
		assertEquals(1, this.engine.getPointer().getMouseType());
		this.controller.resume();
		GameRun.frame(view);
		assertEquals(-1, this.engine.getPointer().getMouseType());
		this.controller.pause().stop().destroy();
		// Destroying the Activity drops the engine's script bridge.
		assertNull(this.engine.getJsBridge());
	}

	private String pointer() {
		return this.engine.getPointer().getX() + "," + this.engine.getPointer().getY() + "," + this.engine.getPointer().getMouseType();
	}

	/**
	 * Down and up share one timestamp and position; the frame that follows lets the engine take
	 * both events.
	 */
	private static void tap(View view, int x, int y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		GameRun.frame(view);
	}

	@Test
	public void hostServicesCallTheScriptAndRecordsAreMirrored() throws Exception {
		loadTestScript();
		// The positive button runs note() with no arguments, which records an empty entry. Idling
		// the looper delivers the click's posted work before the next dialog opens.
		this.engine.showMessageBox("Saved.", "Example", "note");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		this.engine.showInputDialog("Name?", "3", "note");
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// The input dialog's OK button stays disabled until the field holds text; "Ann" then
		// reaches note() as its only argument.
		assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		((EditText) shadowOf(input).getView()).setText("Ann");
		assertTrue(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// an Android sensor feeds the script; share sends the text; leaving runs the exit callback
		SensorManager sensors = (SensorManager) this.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		// Binds accelerometer events to the script's sensor(), which notes the type and the first
		// value. The type prints as 1, which is Sensor.TYPE_ACCELEROMETER.
		this.engine.setSensorEventListener(Sensor.TYPE_ACCELEROMETER, "sensor");
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] {0.5f, 0, 0}).build());
		this.engine.share("hi");
		Intent chooser = shadowOf(this.app).getNextStartedActivity();
		// share() starts a chooser Intent whose wrapped Intent carries the text as EXTRA_TEXT.
		assertEquals("hi", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		this.engine.setExitGameCallback(null);
		// Setting the callback after clearing it with null leaves note() as the exit callback.
		// Confirming the exit box both runs that callback and finishes the Activity.
		this.engine.setExitGameCallback("note");
		this.engine.exitGameMessageBox();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(this.app.isFinishing());
		// The four entries, in order, are the message box, the input, the sensor and the exit
		// callback.
		assertEquals("|Ann|1 0.5|", seen());

		// with the mirror on, a record missing from the record file is read back from its copy
		GameStateManager archive = this.engine.getSceneAddin().getArchive();
		// This flag is static and shared by every test, so the finally block resets it even when
		// an assertion fails.
		config.Settings.mirrorRecords = true;
		try {
			archive.writeRecord(5, -1, ".iexqUJmoI");
			// Writing record 5 with the mirror on also stores a copy under /record/ named by the
			// record id and the same suffix.
			byte[] copy = this.app.loadFile("/record/", "5.iexqUJmoI");
			assertTrue(copy != null && copy.length > 0);
			// The record is deleted only from the record file. With the mirror on, readRecord
			// still succeeds from the copy; once the mirror is off, the same read fails.
			RecordFile.open(".iexqUJmoI").delete(5);
			assertTrue(archive.readRecord(5, -1, ".iexqUJmoI"));
			config.Settings.mirrorRecords = false;
			assertFalse(archive.readRecord(5, -1, ".iexqUJmoI"));
		} finally {
			config.Settings.mirrorRecords = false;
		}
	}

	@Test
	public void billingStandInAnswersUnpaid() throws Exception {
		loadTestScript();
		// With no answer set, the first charge reports 0 (unpaid). answerPaid(true) makes the
		// second report 1, and the finally block restores the unpaid answer for other tests.
		this.engine.doCharge("coins", "1.00", "", 2, "s", "note");
		Billing.answerPaid(true);
		try {
			this.engine.doCharge("coins", "1.00", "", 2, "s", "note");
		} finally {
			Billing.answerPaid(false);
		}
		// Each entry holds the paid flag, the count 2 and the state "s", as note() received them.
		assertEquals("0 2 s|1 2 s", seen());
	}
}
