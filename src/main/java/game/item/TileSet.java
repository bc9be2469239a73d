package game.item;

/** One part of a recipe's parts block. */
public class TileSet extends SubItem {
}
