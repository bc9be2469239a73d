package inventory;

import item.GoodsItem;

/** The order of a goods sort. */
public interface GoodsComparator {

	/**
	 * True when a belongs after b.
	 */
	boolean compare(GoodsItem a, GoodsItem b);
}
