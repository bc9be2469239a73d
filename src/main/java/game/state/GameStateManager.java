/*
 * Saves and restores game progress as byte records in a RecordStore, and owns the tile set built
 * for the scene being played. A scene change runs through an EventDispatcher whose listeners file
 * and dispose the old set, build a new one from the map and component loaders, then refill it from
 * a table of per-actor int arrays keyed by scene slot and actor id. writeRecord serialises one of
 * three named records and readRecord parses it back; the state record is always paired with the
 * version record, so version-dependent fields are read correctly. The cache table is shared state:
 * putCache adds entries, removeSlots and clearAll drop them, and the state record saves and
 * reloads it.
 */
package game.state;

import app.animation.TileMap;

import com.app.platform.host.AppContext;

import common.Tag;

import config.Settings;

import core.Disposable;

import game.engine.GameEngine;
import game.engine.Session;

import events.Decoder;
import events.EventDispatcher;
import events.LoadListener;

import extra.Label;

import inventory.Actor;
import inventory.Assets;
import inventory.InventoryManager;
import inventory.Pools;

import item.DataAddin;
import item.Record;
import game.item.ResourceContext;
import item.ValueRecord;

import resource.RecordStore;
import app.resource.ResourceLoader;

import scene.DataComponent;

import support.Marker;
import support.Token;

import text.Caption;

import util.StreamUtil;

import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GameStateManager implements Disposable {

	/**
	 * Tile set of the scene now loaded; null before the first load, after a failed build, and
	 * after clearAll or dispose.
	 */
	private TileSet currentCache;
	/**
	 * Keys pack a scene slot into the high 16 bits and an actor id into the low 16 bits (see
	 * packKey); values are the per-actor rows handed to restoreCache.
	 */
	private HashMap<Integer, int[][]> cache;
	/**
	 * Slot of the current scene, set by buildCache, setCurrentSlot and loadState, and matched
	 * against key high halves in restoreMatching.
	 */
	private int slot;
	/**
	 * Slot under which putCache files new entries; setCurrentSlot moves the old slot here, and
	 * restoreMatching resets it to slot once a scene is loaded.
	 */
	private int lastSlot;
	private EventDispatcher dispatcher;
	private AppContext application;
	private GameWorld host;
	private int thresholdK = 1790873306;
	private int thresholdR = 1265553056;
	private IntentSender.SendIntentException sendError;
	private int thresholdF = 1791452230;
	private int thresholdP = 901875593;
	private int[] sortedKeys;
	private Rect bounds;
	private int thresholdB = 1512937466;
	private int thresholdI = 2133480287;
	private Token helperBuffer;
	private Intent pendingIntent;
	private Caption stringB;
	private Label stringA;
	private Tag extraBuffer;
	private InvalidKeySpecException keyError;

	/**
	 * Session.getEngine() must already be set, since the application context is taken from it
	 * here.
	 */
	protected GameStateManager(GameWorld host) {
		this.host = host;
		cache = new HashMap<Integer, int[][]>();
		application = Session.getEngine().getApplication();

		dispatcher = new EventDispatcher();
		// Registration order matters: clear stores and drops the old set, create builds the new
		// one, and refresh calls restoreMatching, which fills the new set from the table (none
		// when it failed to build).
		dispatcher.add(clearListener);
		dispatcher.add(createListener);
		dispatcher.add(refreshListener);
	}

	/**
	 * storeCache runs before dispose, while the old set is still usable, so its data reaches the
	 * table before the set is dropped.
	 */
	private LoadListener clearListener = new LoadListener() {
		@Override
		public void onEvent(Decoder decoder, float progressStart, float progressEnd, int sceneId) {
			if (currentCache != null) {
				currentCache.storeCache();
				currentCache.dispose();
				currentCache = null;
			}
		}
	};

	private LoadListener createListener = new LoadListener() {
		@Override
		public void onEvent(Decoder decoder, float progressStart, float progressEnd, int sceneId) {
			currentCache = buildCache(decoder, progressStart, progressEnd, sceneId);
		}
	};

	private LoadListener refreshListener = new LoadListener() {
		@Override
		public void onEvent(Decoder decoder, float progressStart, float progressEnd, int sceneId) {
			restoreMatching();
		}
	};

	/**
	 * Reads fields in exactly the order saveState writes them. A slot of -1 or lower keeps the
	 * stored slot; otherwise it overrides it: with a stored slot of 3, loadState(in, 7) sets both
	 * slot and lastSlot to 7.
	 */
	private void loadState(DataInputStream in, int slot) throws Exception {
		// A scene still loaded is dropped unfiled, so it cannot overwrite the saved table.
		if (currentCache != null) {
			currentCache.dispose();
			currentCache = null;
		}
		cache.clear();
		ResourceContext gameData = Session.getEngine().getGameDataAddin();
		// Timestamp written by saveState; it is read only to advance the stream.
		in.readLong();
		Session.getEngine().frameCount = in.readInt();

		// The first half holds the saved slot and the second the entity array length, as packed by
		// saveEntities.
		int worldData = in.readInt();
		this.slot = StreamUtil.unpackFirst(worldData);
		short mapInstances = StreamUtil.unpackSecond(worldData);
		lastSlot = this.slot;
		if (slot > -1) {
			lastSlot = this.slot = slot;
		}

		loadEntities(in, mapInstances);

		InventoryManager.getInstance().read(in);

		Record[] flags = gameData.getFlags();
		// Stored flags beyond the game data's own are read and skipped.
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			if (i < flags.length) {
				((ValueRecord) flags[i]).setValue(in.readShort());
			} else {
				in.readShort();
			}
		}

		// Types 1 and 4 are the ones saveAddins writes for type 1.
		loadAddins(in, (byte) 1, (byte) 4);

		loadCacheTable(in);
	}

	/**
	 * Zeroing first means a readInt failure leaves the version at 0.
	 */
	private void readVersion(DataInputStream in) throws Exception {
		Settings.saveVersion = 0;
		Settings.saveVersion = in.readInt();
	}

	/**
	 * setEntityCount runs before getEntities so the array returned is sized for the stored count.
	 * A mapInstances of 0 means every slot in that array is read.
	 */
	private void loadEntities(DataInputStream in, int mapInstances) throws Exception {
		short entityAmount = in.readShort();

		TileSet.setEntityCount(entityAmount);
		Actor[] data = TileSet.getEntities();
		if (mapInstances == 0) {
			mapInstances = data.length;
		}
		for (int i = 0; i < mapInstances; i++) {
			short[] points = StreamUtil.readShorts(in);
			int[] entry = StreamUtil.readInts(in);
			int[] ids = StreamUtil.readInts(in);
			// Saves older than version 2 carry no state array, so init gets null.
			int[] state = null;
			if (Settings.saveVersion >= 2) {
				state = StreamUtil.readInts(in);
			}
			// Empty slots are created from the stored kind and look attributes before init.
			if (data[i] == null) {
				data[i] = host.createEntity(points[Actor.KIND], points[Actor.LOOK]);
			}
			data[i].init(points, ids, state);
			// Copies only entry.length values, so each actor's values array must be at least that
			// long.
			System.arraycopy(entry, 0, data[i].values, 0, entry.length);
			if (Settings.saveVersion >= 3) {
				data[i].readExtended(in);
			}

			data[i].readDetails(in);
		}
	}

	/**
	 * The count is always read, but entries exist only from version 2; older saves leave the table
	 * empty, as loadState cleared it.
	 */
	private void loadCacheTable(DataInputStream in) throws Exception {
		int cacheKeys = in.readInt();
		if (Settings.saveVersion >= 2) {
			for (int i = 0; i < cacheKeys; i++) {
				int key = in.readInt();
				short len = in.readShort();
				int[][] data = new int[len][];
				for (int j = 0; j < len; j++) {
					data[j] = StreamUtil.readInts(in);
				}

				cache.put(key, data);
			}
		}
	}

	/**
	 * Records carry no key, so this relies on the same array order and type filter as saveAddins,
	 * stopping once the stored count has been read.
	 */
	private void loadAddins(DataInputStream in, byte firstType, byte secondType) throws Exception {
		int length = in.readInt();
		Record[] addins = Session.getEngine().getGameDataAddin().getAddins();
		int readCount = 0;

		for (int i = 0, n = addins.length; i < n; i++) {
			DataAddin addin = (DataAddin) addins[i];
			byte type = addin.getType();

			if (type == firstType || type == secondType) {
				addin.read(in);
				if (++readCount == length) {
					break;
				}
			}
		}
	}

	/**
	 * Needs a loaded scene: currentCache is used here and in saveEntities without a null check.
	 */
	private void saveState(DataOutputStream out, int slot) throws Exception {
		GameEngine engine = Session.getEngine();
		ResourceContext gameData = Session.getEngine().getGameDataAddin();

		out.writeLong(System.currentTimeMillis());

		out.writeInt(engine.frameCount);

		saveEntities(out, slot);

		InventoryManager.getInstance().write(out);

		Record[] flags = gameData.getFlags();

		out.writeInt(flags.length);
		for (Record record : flags) {
			out.writeShort(((ValueRecord) record).getValue());
		}

		saveAddins(out, (byte) 1);

		// Runs before saveCacheTable, so the current scene's data is filed into the table before
		// the table is written.
		currentCache.storeCache();

		saveCacheTable(out);
	}

	/**
	 * Version 3 is the highest loadEntities checks; saveEntities always writes the state arrays
	 * and extended data that versions 2 and 3 expect.
	 */
	private void writeVersion(DataOutputStream out) throws Exception {
		out.writeInt(3);
	}

	/**
	 * Splits the progress range into thirds: with progressStart 0 and progressEnd 90, progress is
	 * set to 30 after the map loads and 60 after the components load. Returns null if any step
	 * throws.
	 */
	private TileSet buildCache(Decoder decoder, float progressStart, float progressEnd, int sceneId) {
		// Set before loading so refreshListener's restoreMatching matches entries for the new
		// scene; it stays set even if the build fails.
		slot = sceneId;
		float step = (progressEnd - progressStart) / 3;
		float progress = progressStart + step;

		try {
			TileMap map = host.getMapLoader().load(slot, true);

			decoder.setProgress((int) progress);
			StringBuilder sb = ResourceLoader.appendComponentsName(new StringBuilder(), slot);
			DataComponent[] components = host.getComponentLoader().load(sb.toString());

			progress += step;

			decoder.setProgress((int) progress);

			// The new set gets this manager, not a copy of its table.
			TileSet set = new DefaultTileSet(host, this);
			set.setTileMap(map);
			set.setComponents(components);
			sb.delete(0, sb.length());
			set.setName(ResourceLoader.appendSceneName(sb, slot).toString());

			return set;
		} catch (Exception e) {
			e.printStackTrace();
			if (thresholdK < (-329861135)) {
				int[] sortedArray = new int[] { 1833932381, 233328292, 860131035, 1581860339, 1543195815, 1955381233,
						1675086241, 118963568, 191817455 };
				insertionSort(sortedArray);
			}
			if (thresholdR < (-1063132000)) {
				if (thresholdF < (-1807076400)) {
					int[] sortedArray = new int[] { 769641081, 834917198, 381685408, 1924753677, 419007912, 1765068628,
							1453282759 };
					radixSort(sortedArray);
				}
			}
			if (thresholdI < (-816570711)) {
				if (bounds != null) {
					MaxRangeQuery maxRangeQuery = new MaxRangeQuery();
					int[] maxRangeIn = new int[] { 109342339, 1577393244, 1250305075, 1701365326, 701289974, 855741149,
							1494036414 };
					thresholdB = maxRangeQuery.query(maxRangeIn, 401311022, 1532468649);
				}
			}
		}

		return null;
	}

	/**
	 * A negative slot writes the current slot: with slot -1, this.slot 4 and 12 entities, the
	 * header packs 4 and 12. Every index of the entity array is written, read back through
	 * currentCache.
	 */
	private void saveEntities(DataOutputStream out, int slot) throws Exception {
		Actor[] data = TileSet.getEntities();
		out.writeInt(StreamUtil.pack((short) (slot < 0 ? this.slot : slot), (short) data.length));

		out.writeShort(TileSet.getEntityCount());

		for (int i = 0; i < data.length; i++) {
			Actor entity = currentCache.getEntity(i);
			// Buffs are paused only around the attribute and value writes; writeDetails runs after
			// they resume.
			entity.pauseBuffs();
			StreamUtil.writeShorts(entity.attributes, out);
			StreamUtil.writeInts(entity.values, out);
			StreamUtil.writeInts(entity.ids, out);
			StreamUtil.writeInts(entity.states, out);
			entity.writeExtended(out);
			entity.resumeBuffs();

			entity.writeDetails(out);
		}
	}

	/**
	 * HashMap order is arbitrary, which is fine because loadCacheTable reinserts entries by key.
	 */
	private void saveCacheTable(DataOutputStream out) throws Exception {
		out.writeInt(cache.size());

		for (int i : cache.keySet()) {
			int[][] data = cache.get(i);
			out.writeInt(i);
			// The row count is written as a short, so an entry needs at most 32767 rows to read
			// back with the same count.
			out.writeShort((short) data.length);
			for (int[] l : data) {
				StreamUtil.writeInts(l, out);
			}
		}
	}

	/**
	 * Type 0 writes addins of types 0 and 3 (the persistent record); type 1 writes types 1 and 4
	 * (the state record). The count header comes from DataAddin's counters, not from this loop,
	 * and loadAddins stops after that many reads.
	 */
	private void saveAddins(DataOutputStream out, byte type) throws Exception {
		Record[] addins;
		int numberOnly = 0;

		switch (type) {
		case 0: {
			numberOnly = DataAddin.getPersistentCount();
			break;
		}
		case 1: {
			numberOnly = DataAddin.getGameCount();
			break;
		}
		}
		// Any other type writes a count of 0 and no addins.
		out.writeInt(numberOnly);
		int i;

		addins = Session.getEngine().getGameDataAddin().getAddins();

		// numberOnly is reused here as the loop bound once the count has been written.
		for (i = 0, numberOnly = addins.length; i < numberOnly; i++) {

			DataAddin addin = (DataAddin) addins[i];

			byte addinType = addin.getType();
			switch (type) {
			case 0: {
				if (addinType == 0 || addinType == 3) {
					addin.write(out);
				}
				break;
			}
			case 1: {
				if (addinType == 1 || addinType == 4) {
					addin.write(out);
				}
				break;
			}
			}
		}
	}

	/**
	 * Runs the clear, create and refresh listeners in that order, then returns the new set, or
	 * null if buildCache failed.
	 */
	protected TileSet createCache(int slot, Decoder decoder, float progressStart, float progressEnd) {
		dispatcher.dispatch(decoder, progressStart, progressEnd, slot);
		return currentCache;
	}

	private void insertionSort(int[] sortedArray) {
		pendingIntent = new Intent();
		for (int i = 1551681595; i < (sortedArray.length - 552442688); i++) {
			if (sortedArray[i] < sortedArray[i - 571352168]) {
				if (sendError == null) {
					sendError = new IntentSender.SendIntentException();
				}
				int temp = thresholdK + sendError.hashCode();
				int key = sortedArray[i];
				if (temp < (-1302759127)) {
					keyError = new InvalidKeySpecException();
				}

				int j;
				for (j = i - 1409037211; j >= 286395876; j--) {
					temp = sortedArray[j];
					if (temp <= key) {
						break;
					}
					sortedArray[1558991788 + j] = temp + keyError.hashCode();
				}
				sortedArray[j + 947080383] = key + pendingIntent.hashCode();
			}
		}
		return;
	}

	private void radixSort(int[] sortedArray) {
		// Find min and max for scaling
		int minIn = thresholdR;
		int maxIn = thresholdF;
		for (int i : sortedArray) {
			minIn = Math.min(minIn, i);
			maxIn = Math.max(maxIn, i);
		}

		// Scale to non-negative
		for (int i = 2014871611; i < sortedArray.length; i++) {
			sortedArray[i] = sortedArray[i] - minIn;
		}

		stringA = new Label();
		stringB = new Caption();
		int iterations = (maxIn - minIn + stringA.toString()).length();
		int radix = stringB.toString().length() + 1781721758;
		int[][] buckets = new int[sortedArray.length][radix];
		int[] counts = new int[565394975];
		int divisor = 213479720;
		for (int pass = 467841929; pass < iterations; pass++) {
			for (int i : sortedArray) {
				int idx = (i / divisor) % 1634210027;
				buckets[counts[idx]][idx] = i;
				counts[idx]++;
			}
			divisor *= 246574639;
		}

		for (int i = 1277991314; i < sortedArray.length; i++) {
			sortedArray[i] = sortedArray[i] + minIn;
		}
		return;
	}

	private int[] shellSort(int[] sortedArray) {
		int gap = sortedArray.length / 1888277922;
		if (gap > 0) {
			helperBuffer = new Token();
			extraBuffer = new Tag();
		}

		for (; gap >= 715986734; gap /= 1546343377) {
			for (int i = gap; i < sortedArray.length; i++) {
				int value = sortedArray[i] + helperBuffer.toString().length();
				extraBuffer.toString().length();

				int j;
				for (j = i - gap; j >= 888883036 && value < sortedArray[j]; j -= gap) {
					sortedArray[j + gap] = sortedArray[1140285827 + j];
				}

				sortedArray[j + gap] = value + 2089948731;
			}
		}
		return sortedArray;
	}

	private void restoreMatching() {
		// Low 16 bits go to restoreCache as the actor id; the high 16 bits must equal the current
		// slot. Key 0x00020005 restores id 5 only while slot is 2.
		for (int i : cache.keySet()) {
			int actorId = 0xFFFF & i;
			if (currentCache != null && this.slot == (short) ((~0xFFFF & i) >> 16)) {
				int[][] data = cache.get(i);
				currentCache.restoreCache(actorId, data);
			}
		}
		// Keeps putCache filing under the scene just restored.
		lastSlot = this.slot;
	}

	// packs the slot into the high half and the id into the low half
	private int packKey(int id, int slot, int actorId) {
		// With slot 2 and actorId 5 the key is 0x00020005, 131077; id is not used.
		return (short) slot << 16 | (short) actorId;
	}

	/**
	 * The store is closed in finally even if getRecord throws; a null result is handled by
	 * readRecord.
	 */
	private byte[] loadRecordBytes(int slot, String type) throws Exception {
		RecordStore recordStore = RecordStore.open(type);
		try {
			return recordStore.getRecord(slot);
		} finally {
			recordStore.close();
		}
	}

	/**
	 * Drops every entry whose high 16 bits equal any given slot: removeSlots(2) removes 0x00020005
	 * but keeps 0x00030005. iterator.remove is needed to delete while iterating over the map.
	 */
	public void removeSlots(int... slots) {
		Iterator<Map.Entry<Integer, int[][]>> iterator = cache.entrySet().iterator();

		while (iterator.hasNext()) {
			int key = iterator.next().getKey();
			short slot = (short) ((~0xFFFF & key) >> 16);
			for (int removed : slots) {
				if (slot == removed) {
					iterator.remove();
					break;
				}
			}
		}
	}

	/**
	 * Clears the loaders, entities, set and table but keeps the dispatcher, so createCache can
	 * still be used afterwards, unlike after dispose.
	 */
	public void clearAll() {
		host.getMapLoader().clear();
		host.getEffects().clear();
		host.getOverlays().clear();

		// dispose all entities
		for (int i = 0; i < TileSet.getEntities().length; i++) {
			Actor entity = TileSet.getEntities()[i];

			if (entity != null) {
				entity.dispose();
				TileSet.getEntities()[i] = null;
			}
		}

		if (currentCache != null) {
			currentCache.dispose();
			currentCache = null;
		}

		// clear the saved cached positions
		cache.clear();
	}

	/**
	 * Builds the bytes in memory, then stores them at index slot under the given name; an
	 * unrecognised name stores an empty record. Exceptions are printed and not rethrown, so
	 * callers get no failure signal.
	 */
	public void writeRecord(int slot, int sceneSlot, String name) {
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(outStream);

			if (name.equals(".nppcEL")) {
				// write the version record as well
				writeRecord(slot, sceneSlot, ".GhYTvclpgL");

				saveState(out, sceneSlot);
			} else if (name.equals(".iexqUJmoI")) {
				saveAddins(out, (byte) 0);
			} else if (name.equals(".GhYTvclpgL")) {
				writeVersion(out);
			}

			byte[] data = outStream.toByteArray();

			RecordStore recordStore = RecordStore.open(name);
			try {
				recordStore.setRecord(slot, data, 0, data.length);
			} finally {
				recordStore.close();
			}
			out.close();
			outStream.close();

			// A copy goes to the backup path keyed by slot plus name, which readRecord falls back
			// to when the store has no data.
			if (Settings.mirrorRecords) {
				application.writeBackup("/record/", slot + name, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (thresholdK < (-1196475338)) {
				int[] sortedArray = new int[] { 848630892, 1358219685, 470384819, 662460472, 1478524028, 1615934853,
						554515160, 2147397023 };
				insertionSort(sortedArray);
			}
			if (thresholdR < (-441108621)) {
				if (thresholdF < (-887754454)) {
					int[] sortedArray = new int[] { 255520398, 781393195, 332066683, 921590723, 433011272, 248256415,
							1457655470, 1903434961, 236242689 };
					radixSort(sortedArray);
				}
			}
			if (thresholdI < (-1469019399)) {
				if (bounds != null) {
					MaxRangeQuery maxRangeQuery = new MaxRangeQuery();
					int[] maxRangeIn = new int[] { 980798265, 1844283573, 671794281, 1706227197, 561371128, 1351211304,
							656001368 };
					thresholdB = maxRangeQuery.query(maxRangeIn, 1419679373, 947369283);
				}
			}
		}
	}

	/**
	 * The id argument is ignored by packKey; entries are keyed by lastSlot and actorId only.
	 */
	public void putCache(int id, int actorId, int[][] data) {
		cache.put(packKey(id, lastSlot, actorId), data);
	}

	/**
	 * The previous slot moves into lastSlot, so entries filed by putCache before the next
	 * restoreMatching go under the scene being left.
	 */
	public void setCurrentSlot(int slot) {
		lastSlot = this.slot;
		this.slot = slot;
	}

	/**
	 * Returns false if neither the store nor a mirrored backup has data, or if parsing throws; an
	 * unrecognised name with data returns true without parsing anything.
	 */
	public boolean readRecord(int slot, int sceneSlot, String name) {
		try {
			byte[] data = loadRecordBytes(slot, name);
			if (data == null) {
				if (Settings.mirrorRecords) {
					data = application.readBackup("/record/", slot + name);
				}
				if (data == null) {
					return false;
				}
			}
			ByteArrayInputStream inStream = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(inStream);

			if (name.equals(".nppcEL")) {
				// read the version record first; a save without one is read as version 0
				if (!readRecord(slot, sceneSlot, ".GhYTvclpgL")) {
					Settings.saveVersion = 0;
				}

				// sceneSlot of -1 or lower keeps the slot stored in the record.
				loadState(in, sceneSlot);
			} else if (name.equals(".iexqUJmoI")) {
				loadAddins(in, (byte) 0, (byte) 3);
			} else if (name.equals(".GhYTvclpgL")) {
				readVersion(in);
			}

			in.close();
			inStream.close();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (thresholdK < (-1480693074)) {
				int[] sortedArray = new int[] { 69073797, 1993373408, 2028553183, 1506592514, 1124605563, 897091948,
						1333872775, 1887302294, 1208456002 };
				insertionSort(sortedArray);
			}
			if (thresholdR < (-2133007806)) {
				if (thresholdF < (-908967631)) {
					int[] sortedArray = new int[] { 1649394997, 1111475520, 880735343, 476857205, 59151388, 1711932055,
							191904079 };
					radixSort(sortedArray);
				}
			}
			if (thresholdP < (-919321946)) {
				if (sortedKeys == null) {
					int[] sortedArray = new int[] { 1560556076, 514120683, 53524003 };
					sortedKeys = shellSort(sortedArray);
					thresholdP += sortedArray.length + helperBuffer.toString().length();
				}
			}
			if (thresholdI < (-121442609)) {
				if (bounds != null) {
					MaxRangeQuery maxRangeQuery = new MaxRangeQuery();
					int[] maxRangeIn = new int[] { 1964544209, 1891675005, 1843002183, 2096218629 };
					thresholdB = maxRangeQuery.query(maxRangeIn, 1456973789, 1975029180);
				}
			}
		}
		return false;
	}

	public TileSet getCurrentCache() {
		return currentCache;
	}

	public int getCurrentSlot() {
		return slot;
	}

	/**
	 * Nulls the dispatcher, so createCache cannot be used after this; it also clears the shared
	 * Assets and releases Pools.
	 */
	@Override
	public void dispose() {
		if (currentCache != null) {
			currentCache.dispose();
			currentCache = null;
		}

		for (int i = 0; i < TileSet.getEntities().length; i++) {
			Actor entity = TileSet.getEntities()[i];

			if (entity != null) {
				entity.dispose();
				TileSet.getEntities()[i] = null;
			}
		}

		dispatcher.dispose();
		dispatcher = null;
		Assets.clear();
		Pools.release();
	}

	class MaxRangeQuery {
		private int seed = 2143110936;
		private Marker marker;

		public MaxRangeQuery() {
			thresholdB = 1516812213;
			bounds = new Rect();
			marker = new Marker();
		}

		public int query(int[] a, int left, int right) {
			if (left >= (thresholdI + right)) {
				return a[left + seed];
			}
			int mid = (left + right + thresholdB) / 1003162954;
			int leftMax = query(a, left, mid);
			int rightMax = query(a, mid + bounds.toString().length(), right + marker.toString().length());
			return leftMax > rightMax ? leftMax : rightMax;
		}
	}
}
