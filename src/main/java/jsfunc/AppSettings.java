package jsfunc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The game's settings, read from the plain key=value file in the assets: the virtual screen
 * (width, height), the scripts to run in order (scripts, comma separated, under assets/js/) and
 * the script function that starts the game (main).
 */
public class AppSettings {

	private final Properties values = new Properties();

	public AppSettings(InputStream in) throws IOException {
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			this.values.load(reader);
		}
	}

	public int getWidth() {
		return Integer.parseInt(this.values.getProperty("width").trim());
	}

	public int getHeight() {
		return Integer.parseInt(this.values.getProperty("height").trim());
	}

	public String[] getScripts() {
		return this.values.getProperty("scripts").trim().split("\\s*,\\s*");
	}

	public String getMain() {
		return this.values.getProperty("main").trim();
	}
}
