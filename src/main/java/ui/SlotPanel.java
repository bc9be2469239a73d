/*
 * Builds a fixed grid of ItemSlot children at construction and exposes them by row-major index;
 * its size is columns times cell width by rows times cell height.
 */
package ui;

import app.scene.TextView;

import java.util.ArrayList;
import java.util.List;

/** A grid of item slots, indexed row by row from the top left. */
public class SlotPanel extends Panel {

	private final List<TextView> slots = new ArrayList<TextView>();

	public SlotPanel(int x, int y, int columns, int rows, int cellWidth, int cellHeight) {
		super(x, y, columns * cellWidth, rows * cellHeight);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				// The index is row times columns plus column. For example, with 4 columns, slot 6
				// is row 1, column 2, at (2 x cellWidth, cellHeight).
				ItemSlot slot = new ItemSlot(c * cellWidth, r * cellHeight, cellWidth, cellHeight);
				add(slot);
				slots.add(slot);
			}
		}
	}

	public TextView getControl(int index) {
		return slots.get(index);
	}

	/**
	 * Returns the panel's own list, not a copy.
	 */
	public List<TextView> getControls() {
		return slots;
	}
}
