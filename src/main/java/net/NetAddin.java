/*
 * Talks to the game's HTTP server and keeps the player's local identity. Public methods build a
 * path and either JSON fields or a GET, and hand the work to inBackground. inBackground runs
 * request on a new thread and posts the result, or a fallback, through the main-thread Dispatcher.
 * The player's name and per-install id live in the "net" SharedPreferences, which attach opens, so
 * attach must come before any other call.
 */
package net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import addin.Addin;

import core.FileUtil;

import dispatch.Dispatcher;

import game.engine.GameEngine;

import jscallback.JsUpdateResourceCallback;

import jsfunc.ScriptFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.Platform;

import upload.UploadRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

/**
 * The network addin (slot 11): the client of the game's server, and the player's name and id.
 * The server's base address is the system property "net.server", read at each request; it
 * defaults to this machine's loopback address. Requests run on their own threads and callbacks
 * reach the script on the main thread.
 */
public class NetAddin extends Addin {

	public static final String SERVER_PROPERTY = "net.server";

	/**
	 * Paths are resolved against the base with URL resolution, so the base must end in '/'. If it
	 * does not, its last path segment is replaced rather than extended.
	 */
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8765/";

	private GameEngine engine;

	/** Holds "name" and "uuid". */
	private SharedPreferences player;

	@Override
	public void attach(GameEngine engine) {
		this.engine = engine;
		// Both "name" and "uuid" are kept in this one private preferences file.
		this.player = engine.getApplication().getSharedPreferences("net", Context.MODE_PRIVATE);
	}

	public void setPlayerName(String name) {
		// apply writes to disk asynchronously, but later reads through the same preferences object
		// already see the new value.
		this.player.edit().putString("name", name).apply();
	}

	public String getPlayerName() {
		// This is the empty string until a name has been set.
		return this.player.getString("name", "");
	}

	/**
	 * "id#name": the id, made once per install, names the player; the part after '#' follows the
	 * current name, which is why callers compare only what stands before it.
	 */
	public String getPlayerUUID() {
		// The id is created and stored on first use, then reused for the life of the install. With
		// no name set, the result ends in a bare '#'.
		String id = this.player.getString("uuid", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			this.player.edit().putString("uuid", id).apply();
		}
		return id + "#" + this.getPlayerName();
	}

	public void statisticalData(String trackCode, String target, UploadRequest.Callback cb) {
		// The resulting body holds "track", "target" and the "uuid" that send adds. It is posted
		// uncompressed to the "stat" path.
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("track", trackCode);
		fields.put("target", target);
		this.send("stat", fields, false, cb);
	}

	public void uploadData(HashMap<String, String> data, UploadRequest.Callback cb, boolean compress) {
		// The map is copied because send puts "uuid" into the map it gets, so the caller's map is
		// left unchanged.
		this.send("data", new HashMap<String, String>(data), compress, cb);
	}

	/** The target is the player's score on the ranking named by the track code. */
	public void uploadRankingData(String trackCode, String target, UploadRequest.Callback cb) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("name", this.getPlayerName());
		fields.put("score", target);
		this.send(rankingPath(trackCode), fields, false, cb);
	}

	/** Opens the ranking, best score first, in the device's browser. */
	public void viewRankingData(String id) {
		// The address is built by plain concatenation, so the base needs its trailing '/'. For
		// example, an id "a b" becomes the path "ranking/a+b?sort=score".
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse(server() + rankingPath(id) + "?sort=score"));
		this.engine.getApplication().startActivity(view);
	}

	/** Hands the server's array for the method to the function, or null if it could not be had. */
	public void getJSONArray(final String method, final ScriptFunction cb) {
		// A null body makes request do a GET. A body that is not a JSON array throws
		// JSONException, and the function is then called with the null fallback.
		inBackground(() -> new JSONArray(new String(request(method, null, false), StandardCharsets.UTF_8)),
				null, array -> cb.call(array));
	}

	/**
	 * Downloads the url (absolute, or relative to the server) and writes it to the target under
	 * the data root only when its MD5 is the one given.
	 */
	public void updateResource(final JsUpdateResourceCallback cb) {
		// Runs on the worker thread. Any failed request, a hash mismatch, or a failed parse gives
		// false, and the file is written only when the lowercase hex MD5 matches, ignoring case.
		inBackground(() -> {
			byte[] content = request(cb.getUrl(), null, false);
			if (!md5(content).equalsIgnoreCase(cb.getMd5())) {
				return false;
			}
			FileUtil.write(cb.getTarget(), content);
			return true;
		}, false, success -> cb.onResult(success));
	}

	/** Posts the fields, with the player's id added, as JSON; the callback, if any, gets the answer. */
	private void send(final String path, HashMap<String, String> fields, final boolean compress,
			final UploadRequest.Callback cb) {
		// This adds "uuid" to the map passed in. The body is serialized here, before the thread
		// starts, so later changes to the map do not reach the request.
		fields.put("uuid", this.getPlayerUUID());
		final byte[] body = new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8);
		inBackground(() -> new String(request(path, body, compress), StandardCharsets.UTF_8), null,
				cb == null ? null : response -> cb.onComplete(response != null, response));
	}

	/** A request's work, done on its own thread. */
	private interface Work<T> {

		/**
		 * Only IOException and JSONException are caught by inBackground. Any other exception ends
		 * the worker thread, and no callback is posted.
		 */
		T run() throws IOException, JSONException;
	}

	/**
	 * Does the work on its own thread, then hands its result, or the fallback when it failed, to
	 * the callback, if any, on the main thread.
	 */
	private static <T> void inBackground(final Work<T> work, final T fallback,
			final Consumer<T> callback) {
		new Thread(() -> {
			// The result starts as the fallback, so a caught exception hands the fallback on.
			T result = fallback;
			try {
				result = work.run();
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
			if (callback != null) {
				// The lambda needs an effectively final copy, since result is reassigned inside
				// the try.
				final T done = result;
				Dispatcher.instance.post(() -> callback.accept(done));
			}
		}).start();
	}

	/** A GET without a body, else a JSON POST; a status other than 200 is an IOException. */
	private static byte[] request(String path, byte[] body, boolean compress) throws IOException {
		// The two-argument URL constructor resolves the path against the base, and the base is
		// read from the property anew on every call.
		HttpURLConnection c = (HttpURLConnection) new URL(new URL(server()), path).openConnection();
		try {
			if (body != null) {
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				// The header is set before getOutputStream, because request properties cannot be
				// changed once the output has started.
				if (compress) {
					c.setRequestProperty("Content-Encoding", "gzip");
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					// The try block closes the gzip stream, which writes its trailer, before the
					// buffer is taken. Without that the compressed body would be truncated.
					try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
						zip.write(body);
					}
					body = zipped.toByteArray();
				}
				try (OutputStream out = c.getOutputStream()) {
					out.write(body);
				}
			}
			// For a GET, getResponseCode is what sends the request. Any status but 200 fails,
			// including other 2xx codes such as 204.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(c.getURL() + ": HTTP " + c.getResponseCode());
			}
			// Not InputStream.readAllBytes: Android has it only from API 33.
			byte[] answer = Platform.getInstance().readAll(c.getInputStream());
			// readAll reports a read failure as null, and that is turned into an IOException here
			// so inBackground falls back.
			if (answer == null) {
				throw new IOException(c.getURL() + ": answer not read");
			}
			return answer;
		} finally {
			// The connection is disconnected on success and on every thrown exception.
			c.disconnect();
		}
	}

	private static String server() {
		return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
	}

	private static String rankingPath(String id) {
		// Form encoding is used, so a space becomes '+' and '/' becomes "%2F". An id therefore
		// stays within one path segment.
		return "ranking/" + URLEncoder.encode(id, StandardCharsets.UTF_8);
	}

	private static String md5(byte[] content) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
				// Each digest byte becomes two lowercase hex digits, 32 characters for MD5's 16
				// bytes. Locale.ROOT keeps the digits ASCII.
				hex.append(String.format(Locale.ROOT, "%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
