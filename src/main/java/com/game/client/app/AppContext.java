/*
 * Returns the Activity's internal files directory as a path string and its cache directory as a
 * File.
 */
package com.game.client.app;

import android.app.Activity;

import java.io.File;

/** Base of the Android host Activity: where the game keeps its data and its cache. */
public abstract class AppContext extends Activity {

	public String getDataRoot() {
		return getFilesDir().getPath();
	}

	public File getCacheRoot() {
		return getCacheDir();
	}
}
