/*
 * Read-only view of one part: its item type, item id and count.
 */
package item;

/** A recipe part or sub-entry: an item type (0 equipment, any other goods), an item id and a count. */
public interface PartElement {

	byte getItemType();

	short getItemID();

	short getItemCount();
}
