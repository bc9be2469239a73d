/*
 * Checks the engine against the small game.dat that GameData writes. It covers loading equipment,
 * goods, items and texts, and keeping variates and the inventory in the save. It also checks that
 * InventoryManager enforces its kind and equipment limits, binds items to SlotPanel controls,
 * moves player properties when pieces are worn, and composes and decomposes. boot() builds the
 * Activity, installs the data before the Activity starts, waits for the script's first save and
 * caches the four items the tests use. Private fields are read by reflection, and variates are
 * read and written through each record's own write and read.
 */
package inventory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.resource.Graphics;
import app.scene.TextView;

import com.gamehost.android.app.GameApplication;

import game.engine.GameEngine;
import game.engine.Session;
import game.item.EquipmentItem;
import game.item.ItemInfo;
import game.item.PartsBlock;
import game.item.ResourceContext;

import item.DataAddin;
import item.EquipmentInstance;
import item.GoodsItem;
import item.PartElement;

import localization.TextCatalog;

import ui.ItemSlot;
import ui.SlotPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import start.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Game data, texts, items and the inventory, on the engine that the Activity boots with GameData.
 * In package inventory, whose game code calls the inventory's protected methods.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	private GameEngine engine;
	private ResourceContext data;
	private EquipmentItem e0;
	private EquipmentItem e1;
	private GoodsItem g0;
	private GoodsItem g1;

	@Before
	public void boot() throws Exception {
		ActivityController<GameApplication> activity = Robolectric.buildActivity(GameApplication.class).create();
		GameData.install();
		// GameData.install ran between create() and start(), so game.dat is in the data root
		// before the engine starts.
		activity.start().postCreate(null).resume().visible();
		engine = Session.getEngine();
		// main.js starts a new game and saves it.
		GameRun.await(() -> engine.gameArchiveExist(0));
		data = engine.getGameDataAddin();
		e0 = data.getEquipment(0);
		e1 = data.getEquipment(1);
		g0 = data.getGoods(0);
		g1 = data.getGoods(1);
	}

	@Test
	public void gameDataIsHandedOutSavedAndReset() throws Exception {
		// The getters hand out the same objects the arrays hold; flag 1 is the 2 that GameData
		// wrote.
		assertEquals(2, data.getEquipments().length);
		assertSame(g1, data.getGoodsDatas()[1]);
		assertEquals(2, data.getFlags()[1].getValue());
		assertArrayEquals(new int[] {100, 101, 102, 103, 104, 105}, variates());
		// The archive keeps types 1 and 4; every scene load resets 2 and 5.
		setVariates(0);
		engine.saveGameArchive();
		setVariates(7);
		engine.continueGameLoad();
		// setVariates put 7 in variate 5, so its return to 105 shows the asynchronous load has
		// run.
		GameRun.await(() -> variates()[5] == 105);
		assertArrayEquals(new int[] {7, 0, 102, 7, 0, 105}, variates());
		setVariates(7);
		// A new game brings types 1 and 4 back to 101 and 104 as well, while types 0 and 3 still
		// keep 7.
		engine.newGameLoad(0);
		GameRun.await(() -> variates()[5] == 105);
		assertArrayEquals(new int[] {7, 101, 102, 7, 104, 105}, variates());
		g0.setCount(4);
		e0.addChild(e0.create());
		// release empties what the items hold: the count of 4 drops to 0 and the added child is
		// gone.
		data.release();
		assertEquals(0, g0.getCount());
		assertTrue(e0.children.isEmpty());
	}

	@Test
	public void textAddinAndCatalogShareTheTexts() {
		assertEquals("Sword", engine.getText(0));
		// {0} is filled with text 0, so the pattern becomes Sharp Sword!. The catalog returns text
		// 1 with its placeholder left as it is.
		assertEquals("Sharp Sword!", engine.translateText("Sharp {0}!"));
		assertEquals("Sharp {0}", TextCatalog.getInstance().getText(1));
	}

	@Test
	public void itemsLoadFromTheGameData() throws Exception {
		assertEquals(1, e1.getId());
		assertEquals(2, e0.getLimitLevel());
		assertEquals(30, e1.getScore());
		assertEquals(2f, e0.getMatrix()[4][1], 0f);
		EquipmentInstance piece = e0.create();
		assertSame(e0, piece.getEquipment());
		// A fresh piece holds equipment 0's values as written.
		assertArrayEquals(new int[] {0, 20, 0, 10, 4}, piece.getPropertyDatas());
		// One byte, grade 1, doubles every value: 20, 10 and 4 become 40, 20 and 8, and the zeros
		// stay zero.
		piece.read(new DataInputStream(new ByteArrayInputStream(new byte[] {1})));
		assertArrayEquals(new int[] {0, 40, 0, 20, 8}, piece.getPropertyDatas());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		piece.write(new DataOutputStream(out));
		// write stores only that one grade byte, not the values.
		assertArrayEquals(new byte[] {1}, out.toByteArray());
		assertTrue(e0.addChild(piece));
		// Adding the same piece a second time is refused.
		assertFalse(e0.addChild(piece));
		e0.removeChild(piece);
		assertTrue(e0.children.isEmpty());
		// Removing the child drops its values, so getPropertyDatas turns null.
		assertNull(piece.getPropertyDatas());

		PartsBlock block = e0.getDecompositionParts()[0];
		PartElement part = block.getPartsElements()[0];
		assertEquals(50, block.getMoney());
		assertArrayEquals(new int[] {7, 8, 9}, block.getReserveValues());
		assertEquals("1 1 3", part.getItemType() + " " + part.getItemID() + " " + part.getItemCount());
		// Both parts of equipment 1's compose recipe, goods 0 and equipment 0, list equipment 1 as
		// what they can compose.
		assertSame(e1, g0.getCanComposeItems()[0]);
		assertSame(e1, e0.getCanComposeItems()[0]);

		// items is private, so reflection reads item 0 directly.
		Field items = ResourceContext.class.getDeclaredField("items");
		items.setAccessible(true);
		ItemInfo info = ((ItemInfo[]) items.get(data))[0];
		assertEquals("Sword", info.getName());
		assertEquals("Sharp {0}", info.getDetailedDescription());
		// These five come from the item record GameData writes: weight 3, rarity 2, level 5, price
		// 100 and order 1.
		assertEquals("3 2 5 100 1", info.getWeight() + " " + info.getRarity() + " " + info.getLevel() + " "
				+ info.getPrice() + " " + info.getOrderId());
		assertTrue(info.isUsable());
		// Property 7 holds 11 and 12, so index 1 gives 12; property 8 was never written.
		assertEquals(12, info.getProperty(7, 1));
		assertFalse(info.hasProperty(8));
		// The sub-item is the part of type 1, id 0, count 2.
		assertEquals(2, info.getSubItems()[0].getItemCount());
	}

	@Test
	public void inventoryIsKeptInTheGameSave() throws Exception {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxGoodsKinds(2);
		inventory.setMaxEquipments(2);
		EquipmentInstance piece = e0.create();
		// The piece is read at grade 1, so the saved piece has doubled values.
		piece.read(new DataInputStream(new ByteArrayInputStream(new byte[] {1})));
		// With room for two kinds and two pieces, each first entry lands at index 0.
		assertEquals(0, inventory.addGoods(g0, 2));
		assertEquals(0, inventory.addEquipment(piece));
		// The save holds two of goods 0, no goods 1 and one graded piece; the changes made below
		// are undone by the continue.
		engine.saveGameArchive();
		inventory.removeGoods(g0, 2);
		inventory.addGoods(g1, 1);
		inventory.removeEquipment(piece, true);
		setVariates(7);
		engine.continueGameLoad();
		GameRun.await(() -> variates()[5] == 105);
		inventory = InventoryManager.getInstance();
		assertEquals(2, g0.getCount());
		assertEquals(0, g1.getCount());
		assertEquals(1, inventory.getEquipments().size());
		// The piece keeps its grade across the save, so the doubled values come back.
		assertArrayEquals(new int[] {0, 40, 0, 20, 8}, inventory.getEquipments().get(0).getPropertyDatas());
		// Reading again replaces the inventory: the kind and equipment counts start over.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		inventory.write(new DataOutputStream(out));
		inventory.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
		// After the round trip goods 0 holds index 0, so goods 1 lands at 1. The new piece takes
		// index 1, and a third piece finds both entries used and gets -1.
		assertEquals(1, inventory.addGoods(g1, 1));
		assertEquals(1, inventory.addEquipment(e1.create()));
		assertEquals(-1, inventory.addEquipment(e1.create()));
		// A new game starts with an empty inventory.
		setVariates(7);
		engine.newGameLoad(0);
		GameRun.await(() -> variates()[5] == 105);
		assertEquals(0, g0.getCount());
		assertTrue(InventoryManager.getInstance().getEquipments().isEmpty());
	}

	@Test
	public void goodsKindLimitEffectsAndPanels() throws Exception {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxGoodsKinds(1);
		SlotPanel panel = new SlotPanel(0, 0, 4, 1, 20, 20);
		// Binds two of goods 0 into the panel's first slot, which fills the single allowed kind.
		assertTrue(inventory.bindGoodsControl(g0, 2, panel, 0, 0, 1, 1));
		assertSame(g0, tag(panel, 0));
		// The result is -1 both for a second kind beyond the limit and for a count of 0.
		assertEquals(-1, inventory.addGoods(g1, 1));
		assertEquals(-1, inventory.addGoods(g0, 0));
		assertFalse(inventory.hasGoods(g1));
		PlayerStats player = player(1);
		// With 2 held, asking for 3 returns 2 and leaves property 0 at 50.
		assertEquals(2, inventory.applyGoodsEffect(player, g0, 3));
		assertEquals(50, player.properties[0]);
		// Using the 2 through the slot adds 5 each, taking property 0 from 50 to 60. It also
		// empties the slot, whose tag turns null.
		assertTrue(inventory.updateGoodsControl(player, g0, 2, (ItemSlot) panel.getControl(0), (short) -1));
		assertEquals(60, player.properties[0]);
		assertNull(tag(panel, 0));
		// The emptied entry is reused by the next kind.
		assertEquals(0, inventory.addGoods(g1, 1));
		inventory.setMaxGoodsKinds(2);
		assertEquals(1, inventory.addGoods(g0, 1));
		inventory.refreshGoodsControlsSorted(panel, 0, 0, 1, 1, (short) -1, false, 0, 100);
		assertSame(g0, tag(panel, 0));
		// Goods 1, with order 3, ends up before goods 0, with order 5.
		inventory.sortGoods((a, b) -> a.getOrderId() > b.getOrderId(), true);
		assertSame(g1, inventory.getGoodsList().get(0));
	}

	@Test
	public void heldGoodsGrowAtTheKindLimit() {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxGoodsKinds(2);
		inventory.addGoods(g0, 2);
		inventory.addGoods(g1, 1);
		// At the kind limit a kind already held still grows: it keeps index 0 and its count goes
		// from 2 to 3.
		assertEquals(0, inventory.addGoods(g0, 1));
		assertEquals(3, g0.getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void goodsPlacedInAnEmptiedSlotIsDrawn() throws Exception {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxGoodsKinds(2);
		SlotPanel panel = new SlotPanel(0, 0, 2, 1, 20, 20);
		ItemSlot slot = (ItemSlot) panel.getControl(0);
		assertTrue(inventory.bindGoodsControl(g0, 1, panel, 4, 4, 0, 1));
		// Taking the only one out empties the entry, so binding goods 1 next reuses that slot.
		inventory.removeGoodsFromControl(g0, 1, slot, (short) -1);
		assertTrue(inventory.bindGoodsControl(g1, 4, panel, 4, 4, 0, 1));
		assertSame(g1, tag(panel, 0));
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// Painted into a 20 by 20 bitmap, the size of one slot.
		slot.paint(new Graphics(new Canvas(bitmap)));
		// the goods' icon, below its count
		assertEquals(0xff2e8b57, bitmap.getPixel(18, 18));
		// The slot's count text is a private field of TextView.
		Field text = TextView.class.getDeclaredField("text");
		text.setAccessible(true);
		assertEquals("4", text.get(slot));
	}

	@Test
	public void equipmentCapacityRescaleAndFloor() throws Exception {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxEquipments(2);
		EquipmentInstance a = e0.create();
		EquipmentInstance b = e0.create();
		SlotPanel panel = new SlotPanel(0, 0, 2, 1, 20, 20);
		// Piece a goes in through the panel at index 0 and b at index 1. With only two allowed, a
		// piece of equipment 1 is refused.
		assertTrue(inventory.addEquipmentWithControl(a, panel, 0, 0, 1, 1));
		assertEquals(1, inventory.addEquipment(b));
		assertEquals(-1, inventory.addEquipment(e1.create()));
		PlayerStats player = player(1);
		// Equipment 0 needs level 2 and the player has level 1.
		assertEquals(-1, inventory.equipAt(player, a, 0));
		player.properties[13] = 2;
		assertEquals(0, inventory.equipAt(player, a, 0));
		// Properties 1, 3 and 4 gain the piece's 20, 10 and 4. Property 0 keeps its share of
		// property 1: 50 of 100 becomes 60 of 120.
		assertArrayEquals(new int[] {60, 120, 0, 20, 5}, head(player));
		// Swapping with a full package puts the worn piece into the freed entry.
		assertEquals(0, inventory.equipAt(player, b, 0));
		assertSame(b, player.slotsByType[0][0]);
		assertSame(a, inventory.getEquipments().get(0));
		assertArrayEquals(new int[] {60, 120, 0, 20, 5}, head(player));
		// b goes back into the package at index 1, and the properties return to the player's own.
		assertEquals(1, inventory.unequipFromPlayer(player, b));
		assertArrayEquals(new int[] {50, 100, 0, 10, 1}, head(player));
		player.properties[0] = 1;
		player.properties[1] = 30;
		assertEquals(0, inventory.equipDefault(player, a));
		// Worn with property 1 at 30, property 1 becomes 50, while property 0 stays at 1 here and
		// again after the piece comes off.
		assertArrayEquals(new int[] {1, 50, 0, 20, 5}, head(player));
		inventory.unequipFromPlayer(player, a);
		assertArrayEquals(new int[] {1, 30, 0, 10, 1}, head(player));
		inventory.removeEquipment(b, true);
		EquipmentInstance c = e1.create();
		// a sits at index 0, so c takes index 1.
		assertEquals(1, inventory.addEquipment(c));
		inventory.refreshEquipmentControls((byte) -1, panel, 0, 0, 1, 1, true);
		assertSame(c, tag(panel, 0));
		// A refresh that mirrors the list blanks the control of a removed entry.
		inventory.removeEquipment(c, true);
		inventory.refreshEquipmentControlsByType((byte) -1, panel, 0, 0, 1, 1);
		assertNull(tag(panel, 0));
		// painters is private to ItemSlot; a blanked slot keeps none.
		Field painters = ItemSlot.class.getDeclaredField("painters");
		painters.setAccessible(true);
		assertTrue(((java.util.List<?>) painters.get(panel.getControl(0))).isEmpty());
	}

	@Test
	public void composeConsumesItsPartsAndDecomposeNeedsMoney() throws Exception {
		InventoryManager inventory = InventoryManager.getInstance();
		inventory.setMaxGoodsKinds(2);
		inventory.setMaxEquipments(2);
		inventory.addGoods(g0, 2);
		// Goods alone cannot compose equipment 1, which also needs a piece of equipment 0.
		assertNull(inventory.composeItem(g0));
		inventory.addEquipment(e0.create());
		// With both parts held the compose succeeds and uses up the two goods and the piece.
		assertSame(e1, inventory.composeItem(g0));
		assertEquals(0, g0.getCount());
		assertFalse(inventory.hasEquipment(e0));
		assertTrue(inventory.hasEquipment(e1));
		PlayerStats player = player(1);
		player.properties[16] = 30;
		// Property 16 holds the money: 30 is short of the 50 asked, so nothing changes.
		assertNull(inventory.decomposeItem(player, e0, 0));
		assertEquals(30, player.properties[16]);
		assertEquals(0, g1.getCount());
		player.properties[16] = 80;
		// With 80 the decompose yields one block, leaving 30 money and adding 3 of goods 1.
		assertEquals(1, inventory.decomposeItem(player, e0, 0).length);
		assertEquals(30, player.properties[16]);
		assertEquals(3, g1.getCount());
	}

	/** Properties 0-4 at 50, 100, 0, 10, 1 and level 13 as given; one slot of type 0. */
	private static PlayerStats player(int level) {
		PlayerStats player = new PlayerStats();
		// 17 entries, so that index 16, the money, exists.
		player.properties = new int[17];
		System.arraycopy(new int[] {50, 100, 0, 10, 1}, 0, player.properties, 0, 5);
		player.properties[13] = level;
		player.slotsByType = new EquipmentInstance[][] {new EquipmentInstance[1]};
		return player;
	}

	/** What the panel's slot is bound to. */
	private static Object tag(SlotPanel panel, int slot) throws Exception {
		// tag is a private field of ItemSlot.
		Field tag = ItemSlot.class.getDeclaredField("tag");
		tag.setAccessible(true);
		return tag.get(panel.getControl(slot));
	}

	private static int[] head(PlayerStats player) {
		return java.util.Arrays.copyOf(player.properties, 5);
	}

	private int[] variates() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Each record writes one big-endian int, which ByteBuffer reads back in its default
		// big-endian order; six records fill the six ints.
		for (DataAddin variate : data.getRecords()) {
			variate.write(new DataOutputStream(out));
		}
		int[] values = new int[6];
		ByteBuffer.wrap(out.toByteArray()).asIntBuffer().get(values);
		return values;
	}

	private void setVariates(int value) throws Exception {
		for (DataAddin variate : data.getRecords()) {
			// Every record reads the same four-byte value.
			variate.read(new DataInputStream(new ByteArrayInputStream(ByteBuffer.allocate(4).putInt(value).array())));
		}
	}

}
