/*
 * Loads every game-data table from one stream at attach, in a fixed order the file must match:
 * equipment, goods, item info, texts, short tables, data addins, value records, then font
 * definitions. Equipment and goods are linked to each other once both are read. The texts are
 * published to TextCatalog as soon as they load. Getters return the loaded arrays directly and
 * index them by id without any checks. dispose withdraws the texts and then disposes every record
 * of all seven tables.
 */
package game.item;

import addin.Addin;
import app.resource.ResourceLoader;
import font.FontDefinitions;
import game.engine.GameEngine;
import item.DataAddin;
import item.GoodsItem;
import item.ValueRecord;
import localization.TextCatalog;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.function.Supplier;

/**
 * The game-data addin: reads the game data file when attached and hands out its tables. Each
 * table is an s16 count of records, a record's id being its position.
 */
public class ResourceContext extends Addin {
	/**
	 * Read through ResourceLoader, so a copy in the data root wins over the asset.
	 */
	private static final String DATA_FILE = "game.dat";

	/**
	 * All tables stay null until attach has read them, so getters called before that return null
	 * or throw.
	 */
	private EquipmentItem[] equipments;
	private GoodsItem[] goods;
	private ItemInfo[] items;
	private TextRecord[] texts;
	private ShortTable[] tables;
	private DataAddin[] addins;
	private ValueRecord[] flags;
	private FontDefinitions fontDefinitions;

	@Override
	public void attach(GameEngine engine) {
		// A null stream is treated as a missing file, and any read failure is wrapped with its
		// cause, so attach never returns normally after an error.
		InputStream in = ResourceLoader.openStream(DATA_FILE);
		if (in == null) {
			throw new IllegalStateException("no game data file " + DATA_FILE);
		}
		// try-with-resources closes the stream whether load succeeds or throws.
		try (DataInputStream dis = new DataInputStream(in)) {
			load(dis);
		} catch (Exception e) {
			throw new IllegalStateException("bad game data file " + DATA_FILE, e);
		}
	}

	private void load(DataInputStream dis) throws Exception {
		// Each table's short count is read first and sizes its array; the lambdas pass this
		// context to each record's constructor.
		this.equipments = loadTable(dis, new EquipmentItem[dis.readShort()], () -> new EquipmentItem(this));
		this.goods = loadTable(dis, new GoodsItem[dis.readShort()], GoodsItem::new);
		// Linking runs only after both tables exist, because each linkParts call receives both
		// arrays; run before the goods load, it would get a null goods table.
		for (EquipmentItem equipment : this.equipments) {
			equipment.linkParts(this.equipments, this.goods);
		}
		for (GoodsItem item : this.goods) {
			item.linkParts(this.equipments, this.goods);
		}
		this.items = loadTable(dis, new ItemInfo[dis.readShort()], () -> new ItemInfo(this));
		this.texts = loadTable(dis, new TextRecord[dis.readShort()], () -> new TextRecord(this));
		// The texts are published before the later tables load, so TextCatalog holds them even if
		// a later table fails.
		TextCatalog.getInstance().setTexts(this.texts);
		this.tables = loadTable(dis, new ShortTable[dis.readShort()], () -> new ShortTable(this));
		this.addins = loadTable(dis, new DataAddin[dis.readShort()], DataAddin::new);
		this.flags = loadTable(dis, new ValueRecord[dis.readShort()], ValueRecord::new);
		// The font definitions come last and have no table count of their own;
		// FontDefinitions.read consumes its sheets and glyph sets.
		this.fontDefinitions = new FontDefinitions();
		this.fontDefinitions.read(dis);
	}

	private static <T extends Record> T[] loadTable(DataInputStream dis, T[] table, Supplier<T> maker)
			throws Exception {
		// Records are read strictly one after another from the shared stream, so a record that
		// reads too few or too many bytes shifts every later table.
		for (int i = 0; i < table.length; ++i) {
			table[i] = maker.get();
			table[i].load(dis);
		}
		return table;
	}

	public EquipmentItem[] getEquipments() {
		return this.equipments;
	}

	public EquipmentItem getEquipment(int id) {
		// There is no range check: an id outside the table throws ArrayIndexOutOfBoundsException,
		// and the same holds for getGoods and getItem.
		return this.equipments[id];
	}

	public GoodsItem[] getGoodsDatas() {
		return this.goods;
	}

	public GoodsItem getGoods(int id) {
		return this.goods[id];
	}

	public ItemInfo getItem(int id) {
		return this.items[id];
	}

	/**
	 * The variates, as the engine resets them.
	 */
	public DataAddin[] getRecords() {
		// getRecords and getAddins return the same array, so a reset made through one is seen
		// through the other.
		return this.addins;
	}

	/**
	 * The variates, as the save archive reads and writes them: the same table as getRecords.
	 */
	public DataAddin[] getAddins() {
		return this.addins;
	}

	public ValueRecord[] getFlags() {
		return this.flags;
	}

	public FontDefinitions getFontDefinitions() {
		return this.fontDefinitions;
	}

	/**
	 * Resets the system variates (types 0 and 3) before another system-variates record loads.
	 */
	public void clearSystemVariates() {
		// Only addins whose isPersistent is true are reset; all others keep their current values.
		for (DataAddin addin : this.addins) {
			if (addin.isPersistent()) {
				addin.reset();
			}
		}
	}

	/**
	 * Drops what the inventory held in the shared data: goods counts and equipment pieces.
	 */
	public void release() {
		// Goods counts drop to 0 and equipment children are cleared in place, while the tables and
		// their definitions stay loaded.
		for (GoodsItem item : this.goods) {
			item.setCount(0);
		}
		for (EquipmentItem equipment : this.equipments) {
			equipment.clearChildren();
		}
	}

	@Override
	public void dispose() {
		// The texts are withdrawn from TextCatalog first, so no text lookup reaches records that
		// are about to be disposed.
		TextCatalog.getInstance().setTexts(null);
		item.Record[][] tables = {this.equipments, this.goods, this.items, this.texts, this.tables,
				this.addins, this.flags};
		// Every table is handled as an item.Record array, so each record's own dispose runs
		// whatever its concrete type.
		for (item.Record[] table : tables) {
			for (item.Record record : table) {
				record.dispose();
			}
		}
	}
}
