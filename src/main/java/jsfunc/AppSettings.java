/*
 * Loads settings.txt into a Properties object once, at construction. Each getter reads and trims
 * its key on every call.
 */
package jsfunc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings, read from the plain key=value file settings.txt: the virtual screen
 * (width, height), the scripts to run in order (scripts, comma separated, under js/), the script
 * function that starts the game (main) and the launch key (key).
 */
public class AppSettings {

	private final Properties values = new Properties();

	public AppSettings(InputStream in) throws IOException {
		// The UTF-8 reader lets non-Latin text through, where Properties.load on a raw stream
		// would read ISO-8859-1. The stream is closed here.
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			this.values.load(reader);
		}
	}

	public int getWidth() {
		// A missing key throws NullPointerException, and a value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(this.values.getProperty("width").trim());
	}

	public int getHeight() {
		return Integer.parseInt(this.values.getProperty("height").trim());
	}

	public String[] getScripts() {
		// Example: "main.js , ui.js" gives ["main.js", "ui.js"].
		return this.values.getProperty("scripts").trim().split("\\s*,\\s*");
	}

	public String getMain() {
		return this.values.getProperty("main").trim();
	}

	public String getKey() {
		return this.values.getProperty("key").trim();
	}
}
