/*
 * Drives the engine's network calls against a StandInServer running locally, then reads what the
 * server stored back over HTTP. boot() points NetAddin at the server through a system property
 * before the Activity is set up, and stop() undoes both. Script callbacks are Recorder functions
 * added as globals of the JS context. A test starts a call that names one of them, then
 * GameRun.await polls until it has been called.
 */
package net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.resource.ResourceLoader;

import com.gamehost.android.app.GameApplication;

import game.engine.GameEngine;
import game.engine.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import start.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Wrapper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The network calls through hs_main, the engine as the Activity boots it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NetAddinTest {

	private StandInServer server;

	private GameApplication activity;

	private GameEngine engine;

	@Before
	public void boot() throws Exception {
		this.server = new StandInServer(0);
		// Set before setup(), so the address is in place when the engine boots.
		System.setProperty(NetAddin.SERVER_PROPERTY, this.server.getAddress());
		this.activity = Robolectric.buildActivity(GameApplication.class).setup().get();
		// Runs the work the boot posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		this.engine = Session.getEngine();
	}

	@After
	public void stop() {
		this.server.stop();
		// Cleared so the address does not carry over into other tests.
		System.clearProperty(NetAddin.SERVER_PROPERTY);
	}

	/** The id is "uuid#name"; equalUUID takes only the part before '#', as a prefix. */
	@Test
	public void playerNameAndIdWithEqualUUIDPrefixRule() {
		this.engine.setPlayerName("Ann");
		assertEquals("Ann", this.engine.getPlayerName());
		String id = this.engine.getPlayerUUID();
		// The id ends with the name just set and is the same on a second call.
		assertTrue(id, id.endsWith("#Ann"));
		assertEquals(id, this.engine.getPlayerUUID());
		String prefix = id.split("#")[0];
		assertTrue(this.engine.equalUUID(prefix + "#someone else"));
		// Any name after the '#' matches, and so does any string that merely starts with the
		// prefix. A prefix moved off the start does not match.
		assertTrue(this.engine.equalUUID(prefix + "more"));
		assertFalse(this.engine.equalUUID("x" + prefix));
	}

	@Test
	public void statisticalDataReachesServer() throws Exception {
		this.engine.statisticalData("level", "3");
		// Polls until the server's stat record shows the track.
		GameRun.await(() -> get("stat").contains("\"track\":\"level\""));
		assertTrue(get("stat").contains("\"target\":\"3\""));
	}

	@Test
	public void uploadDataCompressedTellsScript() throws Exception {
		Recorder cb = this.script("uploaded");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("coins", "42");
		this.engine.uploadData(data, "uploaded", true);
		GameRun.await(cb::called);
		// The callback gets the success flag and the server's answer.
		assertEquals(Arrays.asList(true, "{\"count\":1}"), cb.args);
		String stored = get("data");
		assertTrue(stored, stored.contains("\"coins\":\"42\"")
				&& stored.contains("\"uuid\":\"" + this.engine.getPlayerUUID() + "\""));
	}

	@Test
	public void uploadRankingDataTellsScript() throws Exception {
		Recorder cb = this.script("ranked");
		this.engine.setPlayerName("Bo");
		this.engine.uploadRankingData("lv 1", "120", "ranked");
		GameRun.await(cb::called);
		assertEquals(true, cb.args.get(0));
		// The space in the list name reaches the server as '+'.
		assertTrue(get("ranking/lv+1").contains("\"score\":\"120\""));
	}

	@Test
	public void viewRankingDataOpensBestFirstList() {
		this.engine.viewRankingData("lv 1");
		// Opening a list starts an Activity on the ranking URL, sorted by score.
		assertEquals(this.server.getAddress() + "ranking/lv+1?sort=score",
				shadowOf(this.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void getJSONArrayHandsArrayToScript() throws Exception {
		put("news", "[{\"n\":1},{\"n\":2}]".getBytes(StandardCharsets.UTF_8));
		Recorder cb = this.script("got");
		this.engine.getJSONArray("news", "got");
		GameRun.await(cb::called);
		JSONArray array = (JSONArray) cb.args.get(0);
		assertEquals(2, array.length());
		assertEquals(2, array.getJSONObject(1).getInt("n"));
	}

	@Test
	public void updateResourceWritesOnlyAFileWithItsMd5() throws Exception {
		byte[] content = { 1, 2, 3, 4 };
		put("pack/a.bin", content);
		Recorder cb = this.script("onResourceUpdated");
		// The expected md5 is passed in upper case and still matches, so the file is written to
		// the given data path.
		this.engine.updateResource("pack/a.bin", md5(content).toUpperCase(), "dl/a.bin");
		GameRun.await(cb::called);
		assertEquals(Arrays.asList(true, "pack/a.bin", "dl/a.bin"), cb.args);
		assertArrayEquals(content, Files.readAllBytes(ResourceLoader.dataFile("dl/a.bin").toPath()));
		// Cleared so that called() waits for the next callback.
		cb.args = null;
		// A wrong md5 reports false and leaves no file behind.
		this.engine.updateResource("pack/a.bin", md5(new byte[] { 9 }), "dl/b.bin");
		GameRun.await(cb::called);
		assertEquals(false, cb.args.get(0));
		assertFalse(ResourceLoader.dataFile("dl/b.bin").exists());
	}

	@Test
	public void uploadFailsWhenServerIsDown() throws Exception {
		this.server.stop();
		Recorder cb = this.script("uploaded");
		this.engine.uploadData(new HashMap<String, String>(), "uploaded", false);
		GameRun.await(cb::called);
		// With the server gone the callback gets false and no answer.
		assertEquals(Arrays.asList(false, null), cb.args);
	}

	/** A script function, set as a global of the game's scripts, that keeps the arguments it gets. */
	private Recorder script(String name) {
		Recorder f = new Recorder();
		this.engine.getJsContext().addObject(name, f);
		return f;
	}

	private static final class Recorder extends BaseFunction {

		/**
		 * Null until the first call; tests set it back to null to wait for the next one.
		 */
		volatile List<Object> args;

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] in) {
			// Callbacks arrive on the main looper thread.
			assertTrue(Looper.getMainLooper().isCurrentThread());
			List<Object> list = new ArrayList<Object>();
			for (Object a : in) {
				// Rhino wraps Java objects; unwrapping lets the tests compare plain values such as
				// the JSONArray.
				list.add(a instanceof Wrapper ? ((Wrapper) a).unwrap() : a);
			}
			this.args = list;
			return null;
		}

		boolean called() {
			return this.args != null;
		}
	}

	private String get(String path) {
		// A plain GET whose body is decoded as UTF-8.
		try (InputStream in = new URL(this.server.getAddress() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void put(String path, byte[] content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(this.server.getAddress() + path).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(content);
		}
		// The server acknowledges a stored file with 200.
		assertEquals(200, c.getResponseCode());
	}

	private static String md5(byte[] content) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
			// Two lowercase hex digits per byte; a negative byte prints as its unsigned value, so
			// -1 prints as ff.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
