/*
 * Static helpers that find game data and build resource names. init stores the app context and
 * asset manager and then reads the name, label, suffix and token tables from an asset. readBytes
 * and readAssetBytes prefer a file under the data root and fall back to the packaged asset; the
 * stream variants wrap those bytes in memory. The append methods build strings by placing table
 * entries around a value: optional nameTable prefixes first, then labelTable[id], the value and
 * suffixTable[id]. The block methods append a fixed tokens entry instead of a value. release
 * clears the cached state and tables.
 */
package app.resource;

import android.content.res.AssetManager;
import android.os.Environment;

import com.game.client.app.AppContext;

import platform.Platform;
import platform.Settings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ResourceLoader {
	
	/**
	 * Filled lazily by getDataDir and cleared by release.
	 */
	private static String dataDir;
	
	/**
	 * Set by init; readBytes and readAssetBytes fall back to it when no data file exists.
	 */
	private static AssetManager assets;
	private static AppContext context;
	
	private static long lastUpdate;
	
	public static void setLastUpdate(long t) {
		lastUpdate = t;
	}
	
	/**
	 * A file at the same relative path under the data root overrides the packaged asset. Otherwise
	 * the asset is opened as nameTable[0] + path, so init must have loaded the tables first. If
	 * resolving the data file throws, the asset is tried as well. Returns null when neither source
	 * opens.
	 */
	public static byte[] readBytes(String path) {
		
		InputStream is = null;
		File file;
		
		try {
			file = dataFile(path);
			if (file.exists()) {
				is = new FileInputStream(file);
			} else {
				try {
					is = assets.open(nameTable[0] + path);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) { 
			try {
				is = assets.open(nameTable[0] + path);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		if (is != null) {
			return Platform.getInstance().readAll(is);
		}
		return null;
	}
	
	/**
	 * Ignores its first argument and always returns the second.
	 */
	public static String pickSecond(String a, String b) {
		return b;
	}
	
	/**
	 * Same data-root-first lookup as readBytes, but the asset name uses the caller's prefix
	 * instead of nameTable[0]. Any failure is printed and null is returned.
	 */
	public static byte[] readAssetBytes(String pathPrefix, String filepath) {
		InputStream is = null;
		
		try {
			File file = dataFile(filepath);
			if (file.exists()) {
				is = new FileInputStream(file);
			} else {
				is = assets.open(pathPrefix + filepath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (is != null) {
			return Platform.getInstance().readAll(is);
		}
		return null;
	}
	
	/**
	 * The whole resource is read up front, so the returned stream is memory-backed; null means
	 * nothing could be read.
	 */
	public static InputStream openAssetStream(String pathPrefix, String filepath) {
		byte[] bytes = readAssetBytes(pathPrefix, filepath);
		
		if (bytes != null) {
			return new ByteArrayInputStream(bytes);
		}
		return null;
	}

	public static InputStream openStream(String path) {
		byte[] bytes = readBytes(path);
		if (bytes != null) {
			return new ByteArrayInputStream(bytes);
		}
		return null;
	}
	
	/**
	 * Relative to the context's data root, so init must have set the context.
	 */
	public static File dataFile(String path) {
		return new File(dataRoot(), path);
	}
	
	public static File cacheFile(String filename) {
		return new File(context.getCacheRoot(), filename);
	}

	/**
	 * The result of delete is ignored; a missing file is simply skipped.
	 */
	public static void deleteCacheFile(String filename) {
		File f = cacheFile(filename);
		if (f.exists()) f.delete();
	}
	
	public static String dataRoot() {
		return context.getDataRoot();
	}
	
	/**
	 * The append helpers and readBytes depend on these tables, so they no longer build names after
	 * this.
	 */
	public static void release() {
		dataDir = null;
		cache.clear();
		cache = null;
		
		tokens = null;
		
		nameTable = null;
		labelTable = null;
		suffixTable = null;
	}
	
	/**
	 * The context and asset manager are set before loadTables, because that reads its table asset
	 * through readAssetBytes.
	 */
	public static void init(AppContext ctx) {
		context = ctx;
		assets = ctx.getResources().getAssets();
		cache = new HashMap<byte[], String>();
		
		loadTables();
	}
	
	public static StringBuilder appendZero(StringBuilder sb, int n) {
		// Produces labelTable[0], then n, then suffixTable[0]; appendTable skips a null label and
		// appendSuffix skips a null suffix.
		sb = appendTable(sb, (byte) 0).append(n);
		return appendSuffix(sb, (byte) 0);
	}
	
	public static StringBuilder appendBlockTwo(StringBuilder sb) {
		return sb.append(tokens[2]);
	}
	
	/**
	 * For n = 7 this yields nameTable[5] + labelTable[3] + "7" + suffixTable[3], leaving out any
	 * entry that is null.
	 */
	public static StringBuilder appendNumber(StringBuilder sb, int n) {
		sb = appendPrefix(sb, (byte) 5);
		sb = appendTable(sb, (byte) 3).append(n);
		return appendSuffix(sb, (byte) 3);
	}
	
	public static StringBuilder appendText(StringBuilder sb, String str) {
		sb = appendTable(sb, (byte) 2).append(str);
		return appendSuffix(sb, (byte) 2);
	}
	
	public static StringBuilder appendSceneName(StringBuilder sb, int n) {
		sb = appendPrefix(sb, (byte) 6);
		sb = appendTable(sb, (byte) 4).append(n);
		return appendSuffix(sb, (byte) 4);
	}
	
	public static StringBuilder appendMapName(StringBuilder sb, int n) {
		sb = appendPrefix(sb, (byte) 6);
		sb = appendTable(sb, (byte) 5).append(n);
		return appendSuffix(sb, (byte) 5);
	}
	
	private static HashMap<byte[], String> cache;
	
	/**
	 * The sizes match loadTables, which fills all 16 entries of each table.
	 */
	public static String[] nameTable = new String[16];
	public static String[] labelTable = new String[16];
	public static String[] suffixTable = new String[16];
	
	/**
	 * Appends nameTable[id] when it is set; these prefixes come before the labelled part in the
	 * composite methods.
	 */
	public static StringBuilder appendPrefix(StringBuilder sb, byte id) {
	    String nameStr = nameTable[id];
	    if (nameStr != null) sb.append(nameStr);
	    return sb;
	}
	
	public static StringBuilder appendClassName(StringBuilder sb, String name) {
	    // The extension is removed before wrapping, so "Hero.png" contributes "Hero" between the
	    // id-11 label and suffix.
	    sb = appendTable(sb, (byte) 11).append(stripExtension(name));
	    return appendSuffix(sb, (byte) 11);
	}
	
	public static StringBuilder appendTagged(StringBuilder sb, String tag) {
	    sb = appendTable(sb, (byte) 15).append(tag);
	    return appendSuffix(sb, (byte) 15);
	}
	
	public static StringBuilder appendShort(StringBuilder sb, short s) {
	    sb = appendTable(sb, (byte) 10).append(s);
	    return appendSuffix(sb, (byte) 10);
	}
	
	public static StringBuilder appendQualified(StringBuilder sb, String name) {
	    sb = appendTable(sb, (byte) 10).append(stripExtension(name));
	    return appendSuffix(sb, (byte) 10);
	}
	
	public static StringBuilder appendLabel(StringBuilder sb, String label) {
	    sb = appendTable(sb, (byte) 14).append(label);
	    return appendSuffix(sb, (byte) 14);
	}
	
	public static StringBuilder appendCount(StringBuilder sb, int n) {
	    sb = appendTable(sb, (byte) 1).append(n);
	    return appendSuffix(sb, (byte) 1);
	}
	
	/**
	 * Two prefixes are stacked in order, nameTable[6] then nameTable[9], before the id-6 label,
	 * value and suffix.
	 */
	public static StringBuilder appendShortSix(StringBuilder sb, short s) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 9);
	    sb = appendTable(sb, (byte) 6).append(s);
	    return appendSuffix(sb, (byte) 6);
	}
	
	public static StringBuilder appendShortEleven(StringBuilder sb, short s) {
	    sb = appendTable(sb, (byte) 11).append(s);
	    return appendSuffix(sb, (byte) 11);
	}
	
	public static StringBuilder appendNamed(StringBuilder sb, String name) {
	    sb = appendTable(sb, (byte) 13).append(name);
	    return appendSuffix(sb, (byte) 13);
	}
	
	public static StringBuilder appendComponentsName(StringBuilder sb, int n) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 14);
	    sb = appendTable(sb, (byte) 8).append(n);
	    return appendSuffix(sb, (byte) 8);
	}
	
	public static StringBuilder appendSeven(StringBuilder sb, int n) {
	    sb = appendTable(sb, (byte) 7).append(n);
	    return appendSuffix(sb, (byte) 7);
	}
	
	public static StringBuilder appendKey(StringBuilder sb, String key) {
	    sb = appendTable(sb, (byte) 12).append(key);
	    return appendSuffix(sb, (byte) 12);
	}
	
	public static StringBuilder appendKeyed(StringBuilder sb, String key) {
	    sb = appendPrefix(sb, (byte) 7);
	    sb = appendTable(sb, (byte) 9).append(key);
	    return appendSuffix(sb, (byte) 9);
	}
	
	/**
	 * Unlike the other lookups, this also tolerates a missing labelTable and then appends nothing.
	 */
	private static StringBuilder appendTable(StringBuilder sb, byte id) {
	    String labelStr = labelTable != null ? labelTable[id] : null;
	    if (labelStr != null) sb.append(labelStr);
	    return sb;
	}
	
	public static StringBuilder appendBlockTwelve(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 7);
	    return sb.append(tokens[12]);
	}
	
	/**
	 * Adds nameTable[8] and then wraps name with the id-2 label and suffix through appendText.
	 */
	public static StringBuilder appendPathHint(StringBuilder sb, String name) {
	    sb = appendPrefix(sb, (byte) 8);
	    return appendText(sb, name);
	}
	
	public static StringBuilder appendBlockTen(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 13);
	    return sb.append(tokens[10]);
	}
	
	/**
	 * Closes a labelled value with suffixTable[id]; an unset suffix adds nothing.
	 */
	private static StringBuilder appendSuffix(StringBuilder sb, byte id) {
	    String suffixStr = suffixTable[id];
	    if (suffixStr != null) sb.append(suffixStr);
	    return sb;
	}
	
	public static StringBuilder appendBlockNine(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 12);
	    return sb.append(tokens[9]);
	}
	
	public static StringBuilder appendBlockEleven(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 7);
	    return sb.append(tokens[11]);
	}
	
	public static StringBuilder appendBlockFifteen(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 1);
	    return sb.append(tokens[15]);
	}
	
	public static StringBuilder appendBlockEight(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 11);
	    return sb.append(tokens[8]);
	}
	
	public static StringBuilder appendBlockFour(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 4);
	    return sb.append(tokens[4]);
	}
	
	public static StringBuilder appendBlockSixteen(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 1);
	    return sb.append(tokens[16]);
	}
	
	public static StringBuilder appendBlockFive(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 5);
	    return sb.append(tokens[5]);
	}
	
	public static StringBuilder appendBlockThree(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 4);
	    return sb.append(tokens[3]);
	}

	public static StringBuilder appendBlockSeven(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 6);
	    sb = appendPrefix(sb, (byte) 10);
	    return sb.append(tokens[7]);
	}
	
	public static StringBuilder appendMotionsName(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 6);
	    return sb.append(tokens[6]);
	}
	
	/**
	 * Removes everything from the last dot onward, so "map.dat" becomes "map", "a.b.c" becomes
	 * "a.b" and a name without a dot is unchanged. Null and empty strings are returned as given.
	 */
	public static String stripExtension(String str) {
	    if (str != null && str.length() > 0) {
	        int dot = str.lastIndexOf('.');
	        int length = str.length();
	        if (dot > -1 && dot < length)
	        	str = str.substring(0, dot);
	    }
	    return str;
	}

	public static StringBuilder appendBlockThirteen(StringBuilder sb) {
	    sb = appendPrefix(sb, (byte) 7);
	    return sb.append(tokens[13]);
	}

	/**
	 * Built once from external storage, the fixed "hardcore/dat" folders and the package name,
	 * ending in a slash, and then cached until release.
	 */
	public static String getDataDir() {
	    if (dataDir == null) 
	    	dataDir = Environment.getExternalStorageDirectory().toString() +
	    		"/" + "hardcore" + "/" + "dat" + 
    			"/" + context.getPackageName() + "/";
	    return dataDir;
	} 
	
	public static AssetManager getAssets() {
		return assets;
	}
	
	/**
	 * Indices 0 to 16 are filled by loadTables; the block methods use entries 2 through 16.
	 */
	public static String[] tokens = new String[17];
	
	// the tables are read from an asset whose name is part of the settings key
	private static void loadTables() {
		// The key must have at least 24 characters; the 16 characters from index 8 name the table
		// asset.
		String key = Settings.resourceKey;
		if (key != null) {
			String path = key.substring(8, 24);
			try {
				// The prefix is empty, so the asset is looked up by that name alone, after any
				// data-root override.
				InputStream is = ResourceLoader.openAssetStream("", path);
				if (is != null) {
					// The read order must match the asset exactly: 16 names, then 16 label and
					// suffix pairs read alternately, then 17 tokens. If reading fails partway, the
					// entries read so far are kept and the error is printed.
					DataInputStream dis = new DataInputStream(is);
					
					int i;
					for (i = 0; i < 16; i++) 
						nameTable[i] = dis.readUTF();
					
					for (i = 0; i < 16; i++) {
						labelTable[i] = dis.readUTF();
						suffixTable[i] = dis.readUTF();
					}
					
					for (i = 0; i < 17; i++) 
						tokens[i] = dis.readUTF();
					
					dis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
