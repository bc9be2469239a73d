/*
 * Each equipment item keeps a template instance holding base values read from game data.
 * createInstance makes owned pieces that share those base values and get their property values by
 * scaling with the item's grade matrix. A saved piece stores only its grade, and read rebuilds its
 * values from the base values and the matrix.
 */
package item;

import game.item.EquipmentItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One piece of equipment: its item, its grade and its property values. Each item keeps one as the
 * template its pieces are made from. Property i of grade g is the base value scaled by
 * matrix[i][g] of the item's 39 × 6 matrix.
 */
public class EquipmentInstance implements lifecycle.Disposable {
	private EquipmentItem equipment;
	/**
	 * False for the template an item keeps, true for an owned piece.
	 */
	private final boolean piece;
	private byte grade;
	private int[] baseDatas;
	private int[] propertyDatas;

	public EquipmentInstance(EquipmentItem equipment, boolean piece) {
		this.equipment = equipment;
		this.piece = piece;
	}

	public EquipmentItem getEquipment() {
		return this.equipment;
	}

	/**
	 * What wearing this piece adds to each player property.
	 */
	public int[] getPropertyDatas() {
		return this.propertyDatas;
	}

	/**
	 * A new piece with this template's base values and grade.
	 */
	public EquipmentInstance createInstance(float[][] matrix) {
		EquipmentInstance instance = new EquipmentInstance(this.equipment, true);
		// The base array is shared with the template, not copied.
		instance.baseDatas = this.baseDatas;
		instance.applyMatrix(this.grade, matrix, true);
		return instance;
	}

	/**
	 * Sets the grade and scales each property by its matrix row at that grade: the base values
	 * when reset, else the current values.
	 */
	public void applyMatrix(int grade, float[][] matrix, boolean reset) {
		this.grade = (byte) grade;
		int[] from = reset ? this.baseDatas : this.propertyDatas;
		int[] values = new int[from.length];
		for (int i = 0; i < values.length; ++i) {
			// Example: base 10 with matrix[i][grade] of 1.25 gives Math.round(12.5) = 13. With
			// reset false the scaling compounds: 1.5 applied twice to 10 gives 15, then 23. The
			// matrix needs a row per value and a column for the grade.
			values[i] = Math.round(from[i] * matrix[i][grade]);
		}
		this.propertyDatas = values;
	}

	/**
	 * The template reads its base values from the game data file (an s8 count of s32 values); a
	 * piece reads its grade (s8) from a save and rebuilds its values from its item's matrix.
	 */
	public void read(DataInputStream dis) throws Exception {
		if (this.piece) {
			// Rebuilds from baseDatas, so a piece must have them from createInstance before it
			// reads.
			applyMatrix(dis.readByte(), this.equipment.getMatrix(), true);
		} else {
			this.baseDatas = new int[dis.readByte()];
			for (int i = 0; i < this.baseDatas.length; ++i) {
				this.baseDatas[i] = dis.readInt();
			}
		}
	}

	/**
	 * Writes a piece's grade (s8), which read takes back.
	 */
	public void write(DataOutputStream dos) throws Exception {
		dos.writeByte(this.grade);
	}

	@Override
	public void dispose() {
		this.equipment = null;
		this.baseDatas = null;
		this.propertyDatas = null;
	}
}
