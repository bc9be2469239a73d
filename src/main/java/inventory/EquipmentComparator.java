package inventory;

import item.EquipmentInstance;

/** The order of an equipment sort. */
public interface EquipmentComparator {

	/**
	 * True when a belongs after b.
	 */
	boolean compare(EquipmentInstance a, EquipmentInstance b);
}
