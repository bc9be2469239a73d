/*
 * Extends StatBlock with the worn-equipment grid; findSlot chooses where a new piece of a type
 * goes.
 */
package inventory;

import item.EquipmentInstance;

/**
 * The player's properties (0/1 and 2/3 are current/maximum pairs, 13 the level, 16 the money)
 * and the equipment worn, slotsByType[type][slot]; the game sizes both arrays.
 */
public class PlayerStats extends StatBlock {
	public EquipmentInstance[][] slotsByType;

	public EquipmentInstance[] getPutOnEquipment(byte type) {
		return this.slotsByType[type];
	}

	/**
	 * The first free slot of the type, or slot 0, whose piece is then replaced.
	 */
	public int findSlot(byte type) {
		// Example: [a, null, b] gives 1, while [a, b] and an empty row both give 0.
		EquipmentInstance[] slots = this.slotsByType[type];
		for (int i = 0; i < slots.length; ++i) {
			if (slots[i] == null) {
				return i;
			}
		}
		return 0;
	}
}
