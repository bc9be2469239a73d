/*
 * Abstract item record whose constructor takes a ResourceContext without keeping it; subclasses
 * supply only the item type byte.
 */
package game.item;

/** The base of the item records that the game-data addin builds. */
public abstract class DataComponent extends item.DataComponent {

	protected DataComponent(ResourceContext context) {
	}

	/**
	 * The part type that names this item in recipes: 0 for equipment.
	 */
	public abstract byte getItemType();
}
