/*
 * Declares an empty public class with no members beyond those of Object.
 */
package app.map;

public class TileSource {
}
