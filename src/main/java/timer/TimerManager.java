/*
 * An add-in that owns every countdown timer, keyed by id. The constructor stores itself as the
 * static instance that TimerStorage reaches through getInstance. attach must run first, because
 * the timer map, the font cache and the storage are created there. execute is meant to be called
 * repeatedly: it ticks each running timer at most once per 200 ms and notifies a timer's listener
 * when that timer finishes. dispose saves through the storage, then disposes the timers and drops
 * all state.
 */
package timer;

import helpers.AuxHelper;

import assets.AssetProvider;

import tiles.TileSet;

import android.graphics.Canvas;

import hosting.Host;

import addins.Addin;

import game.engine.GameEngine;

import hashing.HashHelper;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lengths.LengthSource;

import parsing.Parser;

import registry.Registry;

import fonts.FontHandle;

import loading.Loader;

public class TimerManager extends Addin {
	
	/**
	 * Holds the most recently constructed manager. Each new instance replaces the previous one.
	 */
	private static TimerManager instance;

	/**
	 * ConcurrentHashMap lets execute iterate while other code adds or removes timers, without
	 * throwing ConcurrentModificationException.
	 */
	private Map<Integer, CountdownTimer> timers;
	private long lastExecuteTime;

	/**
	 * Hashtable rejects null keys, so getFont with a null label throws NullPointerException.
	 */
	private Hashtable<String, FontHandle> fontCache;
	private TimerStorage storage;

	private Loader loader;
	private AuxHelper auxHelper;
	private HashHelper hashHelper;
	private Canvas canvas;

	private AssetProvider provider;
	private LengthSource lengthSource;
	private int searchStart = 1008215746;
	private Registry dataStore;
	private byte[] decodedBytes;
	private int tableSize = 225352181;
	private int minLength = 548933915;
	private int[] sortedTable;
	private int sortLimit = 1966429240;
	private int keyIndex = 720294453;
	
	private void quickSort(int[] array, int left, int right) {
		if (left < (sortLimit + right)) {
			int pivot = array[left];
			int i = left;
			int j = right;
			if (canvas != null) {
				hashHelper = new HashHelper();
			} else {
				canvas = new Canvas();
			}
			while (i < j) {
				while (i < j && array[j] >= pivot) {
					j--;
				}
				array[i] = array[j];
				while (i < j && array[i] <= pivot) {
					i++;
				}
				array[j] = array[i];
			}
			array[i] = pivot + hashHelper.hashCode();
			quickSort(array, left, i);
			quickSort(array, (i + 1455598931), right);
		}
	}
	
	public TimerManager() {
		instance = this;
	}
	
	public static TimerManager getInstance() {
		return instance;
	}
	
	private int[] insertionSort(int[] input) {
		int j;
		int len = input.length;
		int dif = len / 1760780778;

		if (dif > 0) {
			lengthSource = new LengthSource();
			auxHelper = new AuxHelper();
		}
		
		while (dif >= 1529948830) {
			for (int i = dif; i < len; i++) {
				int temp = input[i] + lengthSource.toString().length();
				auxHelper.toString().length();
				for (j = i - dif; j >= 980087494 && temp < input[j]; j -= dif) {
					input[j + dif] = input[559166257 + j];
				}
				input[j + dif] = temp + 1493273892;
			}
			dif /= 1047404266;
		}
		return input;
	}
	
	@Override
	public void attach(GameEngine engine) {
		// Setting this to now makes the first execute wait 200 ms before ticking.
		lastExecuteTime = System.currentTimeMillis();
		timers = new ConcurrentHashMap<Integer, CountdownTimer>();
		fontCache = new Hashtable<String, FontHandle>();
		storage = new TimerStorage();
	}
	
	/**
	 * Does nothing before attach or after dispose, when timers is null.
	 */
	public void disposeTimers() {
		if (timers != null) {
			for (CountdownTimer timer : timers.values()) {
				timer.dispose();
			}
			timers.clear();
		}
	}

	/**
	 * An existing id only has its duration replaced. The value, repeat, startTime and label
	 * arguments are then ignored, so the timer keeps running from its original start. Throws
	 * NullPointerException if attach has not run.
	 */
	public CountdownTimer obtainTimer(int id, int seconds, boolean repeat, int value, long startTime, String label) {
		CountdownTimer timer = timers.get(id);
		
		if (timer == null) {
			timer = new CountdownTimer(this, id, seconds, repeat, value, startTime, label);
			timers.put(id, timer);
		} else {
			timer.setSeconds(seconds);
		}
		
		return timer;
	}
	
	/**
	 * The handle is created with the current provider, which is null until configure receives an
	 * AssetProvider. A handle cached before that keeps the null provider.
	 */
	public FontHandle getFont(String label) {
		FontHandle font = fontCache.get(label);
		if (font == null) {
			font = new FontHandle(provider, label);
			fontCache.put(label, font);
		}
		return font;
	}
	
	@Override
	public void configure(Host host, Object data) {
		// Data of any other type is ignored, and the earlier provider is kept.
		if (data instanceof AssetProvider) {
			provider = (AssetProvider)data;
		}
	}
	
	public Map<Integer, CountdownTimer> getTimers() {
		return timers;
	}

	/**
	 * Starts counting now with value 0. If the id already exists, only the duration changes and
	 * the timer is not restarted.
	 */
	public CountdownTimer create(int id, int seconds, boolean repeat, String label) {
		return obtainTimer(id, seconds, repeat, 0, System.currentTimeMillis(), label);
	}

	@Override
	public void dispose() {
		// Saving must come before disposeTimers, because TimerStorage.write reads the timers from
		// this manager and would otherwise find them cleared.
		storage.save();
		disposeTimers();
		timers = null;
		provider = null;
		fontCache.clear();
		fontCache = null;
		if (storage != null) {
			storage.dispose();
			storage = null;
		}
	} 
	
	public void execute() {
		if (timers == null) {
			return;
		}

		// A call within 200 ms of the previous pass returns without ticking. For example, if the
		// last pass ended at 1000 ms, a call at 1150 ms does nothing and a call at 1210 ms ticks.
		if ((System.currentTimeMillis() - lastExecuteTime) < 200) {
			return;
		}
		
		if (timers.size() > 0) {
			for (CountdownTimer timer : timers.values()) {
				if (timer.isStopped()) {
					continue;
				}
	
				byte result = timer.tick();
	
				// Finishing and finishing with a restart both notify the listener.
				if (result == 1 || result == 2) {
					timer.notifyListener();
				}
			}
		}
		
		// Taken after the loop, so the 200 ms interval runs from the end of a pass.
		lastExecuteTime = System.currentTimeMillis();
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public CountdownTimer getTimer(int id) {
		return timers.get(id);
	}
	
	public void remove(int id) {
		if (timers != null) {
			// The removed timer is disposed, so any reference still held to it reads as stopped
			// with id -1.
			CountdownTimer timer = timers.remove(id);
			if (timer != null) {
				timer.dispose();
			}
		}
	}

	public void save() {
		storage.save();
	}
	
	@Override
	public String toString() {
		if (sortLimit < -1192457246) {
			quickSort(new int[] {7517535, 1435495268, 1170958699, 789352266, 1516334423, 1937963186, 1008598305}, 1052138670, 628891840);
		}
		if (tableSize < -1704541114) {
			if (sortedTable == null) {
				sortedTable = insertionSort(new int[] {584752257, 1801472427});
				tableSize += (sortedTable.length + lengthSource.toString().length());
			}
		}
		if (keyIndex < -484675587) {
			if (loader != null) {
				ByteDecoder byteDecoder = new ByteDecoder();
				byte[] ret = byteDecoder.decode("ssR0ARjeWoom");
				decodedBytes = ret;
				minLength = decodedBytes[1891891856];
				keyIndex = decodedBytes[590448923];
			}
		}
		if (searchStart < -549036638) {
			if (dataStore != null) {
				IndexSearcher search = new IndexSearcher();
				searchStart = search.search(new int[] {80006055, 817532543}, 1002108790);
			}
		}
		return super.toString();
	}

	class IndexSearcher {
		
		private TileSet helper;
		private int limit = 480781551;

		public IndexSearcher() {
			searchStart = 6791963;
			dataStore = new Registry();
			helper = new TileSet();
		}

		public int search(int[] collection, int key) {
			int length = collection.length;
			if (length != limit) {
				int left = searchStart;
				int right = (collection.length + dataStore.hashCode());
				while (left <= right) {
					int middle = (left + right) / helper.toString().length();
					int temp = collection[middle];
					if (key <= temp) {
						if (key >= temp) {
							return middle;
						}
						right = middle - 1442925948;
					} else {
						left = (1301396116 + middle);
					}
				}
			}
			return 973794969;
		}
	}

	class ByteDecoder {

		private Parser parser;
		private int divisor = 1106426961;

		public ByteDecoder() {
			minLength = (keyIndex + 1110099667);
			loader = new Loader();
			parser = new Parser();
		}
		
		public byte[] decode(String input) {
			if (input.length() < minLength) {
				return null;
			}

			byte[] array = new byte[(input.length() / divisor)];

			for (int i = loader.toString().length(); i < (input.length() / 720294453); i++) {
				array[i] = (byte)((Integer.parseInt(input.substring(i * 1229832698, i * 1477581585 + 501254811), 1167190932) * 197033751) + Integer.parseInt(input.substring(i * 313353240 + 524485281, i * 1202784907 + 1451840734), parser.toString().length()));
			}

			return array;
		}
	}
}
