/*
 * Builds, in memory, the game.dat that ResourceContext reads, and writes it into the data root for
 * the engine to load at boot. bytes() lays the sections out in a fixed order, each led by its
 * count: equipments, goods, items, texts, further counted lists, variates, flags and fonts. The
 * helpers base, block, part, equipment, ints and shorts write the repeating records. All of them
 * write big-endian through one DataOutputStream. The values are the ones the class comment lists
 * and ItemsTest checks.
 */
package inventory;

import app.resource.ResourceLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small game.dat in the layout ResourceContext reads: equipment 0 (type 0, level 2, values
 * 0,20,0,10,4, grade 1 doubling them) decomposes into 3 of goods 1 for 50 money; equipment 1 is
 * composed of equipment 0 and 2 of goods 0; goods 0 adds 5 to property 0; item 0 (text 0, usable);
 * texts "Sword", "Sharp {0}", "", "", "Hello" (main.js prints text 4); variates of types 0-5
 * starting at 100-105; flags 1 and 2.
 */
final class GameData {

	private static byte[] bytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// Two equipments, each a base record followed by its equipment fields.
		d.writeShort(2);
		// Equipment 0 has order 2 and no compose recipe. Its one decompose part is type 1, id 1,
		// count 3, for 50 money, which decomposeItem charges in ItemsTest.
		base(d, 0, 2, new int[0][], new int[][] {{1, 1, 3}}, 50);
		equipment(d, 0, 2, 10, new int[] {0, 20, 0, 10, 4});
		// Equipment 1 is composed of one equipment 0 and two of goods 0. It has no decompose
		// recipe, so its money 0 is never written.
		base(d, 1, 1, new int[][] {{0, 0, 1}, {1, 0, 2}}, new int[0][], 0);
		equipment(d, 0, 0, 30, new int[] {0, 0, 0, 0, 9});
		// Two goods: goods 0 carries the single int 5 and goods 1 carries none.
		d.writeShort(2);
		base(d, 0, 5, new int[0][], new int[0][], 0);
		ints(d, 5);
		base(d, 1, 3, new int[0][], new int[0][], 0);
		ints(d);
		d.writeShort(1);
		d.writeShort(0);
		for (int v : new int[] {0, 1}) {
			d.writeInt(v);
		}
		d.writeShort(3);
		d.writeShort(4);
		d.writeByte(2);
		for (int v : new int[] {5, 100, 1, 1}) {
			d.writeInt(v);
		}
		d.writeByte(1);
		d.writeShort(7);
		ints(d, 11, 12);
		d.writeByte(1);
		part(d, 1, 0, 2);
		// Five texts, referred to by index; ItemsTest reads text 0 as the item name and text 1 as
		// its description.
		d.writeShort(5);
		for (String text : new String[] {"Sword", "Sharp {0}", "", "", "Hello"}) {
			d.writeUTF(text);
		}
		d.writeShort(1);
		shorts(d, 3, 4);
		shorts(d, 5);
		d.writeShort(6);
		// Six variates, type i starting at 100 + i, which are the values ItemsTest sees right
		// after boot.
		for (int i = 0; i < 6; i++) {
			d.writeByte(i);
			d.writeInt(100 + i);
		}
		// Two flags, then fonts with no sheets and no glyph sets.
		for (int v : new int[] {2, 1, 2, 0, 0}) {
			d.writeShort(v);
		}
		return bytes.toByteArray();
	}

	/** Puts the file in the data root, where it wins over the asset. */
	static void install() throws IOException {
		// ResourceLoader.dataFile resolves the name inside the data root; FileOutputStream
		// replaces any earlier file whole.
		try (FileOutputStream out = new FileOutputStream(ResourceLoader.dataFile("game.dat"))) {
			out.write(bytes());
		}
	}

	/** Recipes are (type, id, count) parts in one block. */
	private static void base(DataOutputStream d, int id, int order, int[][] compose, int[][] decompose,
			int money) throws IOException {
		d.writeShort(id);
		d.writeInt(order);
		block(d, compose, 0);
		block(d, decompose, money);
	}

	private static void block(DataOutputStream d, int[][] parts, int money) throws IOException {
		// This is a presence byte. With 0 the recipe is empty and nothing else of the block is
		// written, money included. With 1 it is followed by the parts, the money and the three
		// reserve values 7, 8, 9 that ItemsTest expects.
		d.writeByte(parts.length == 0 ? 0 : 1);
		if (parts.length > 0) {
			d.writeShort(parts.length);
			for (int[] p : parts) {
				part(d, p[0], p[1], p[2]);
			}
			d.writeInt(money);
			d.writeInt(7);
			d.writeInt(8);
			d.writeInt(9);
		}
	}

	private static void part(DataOutputStream d, int type, int id, int count) throws IOException {
		d.writeByte(type);
		d.writeShort(id);
		d.writeShort(count);
	}

	private static void equipment(DataOutputStream d, int type, int level, int score, int[] values)
			throws IOException {
		d.writeByte(type);
		d.writeShort(level);
		d.writeInt(score);
		// Writes 39 rows of 6 multipliers, 1 everywhere except column 1, which is 2. ItemsTest
		// reads getMatrix()[4][1] as 2, and a piece read with grade 1 has its values doubled.
		for (int i = 0; i < 39; i++) {
			for (int g = 0; g < 6; g++) {
				d.writeFloat(g == 1 ? 2f : 1f);
			}
		}
		ints(d, values);
	}

	private static void ints(DataOutputStream d, int... values) throws IOException {
		// Only the low 8 bits of the length are written, so a list must stay under 256 entries.
		d.writeByte(values.length);
		for (int v : values) {
			d.writeInt(v);
		}
	}

	private static void shorts(DataOutputStream d, int... values) throws IOException {
		d.writeByte(values.length);
		for (int v : values) {
			d.writeShort(v);
		}
	}
}
