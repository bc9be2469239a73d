/*
 * Declares an empty public class; it adds no members to Object.
 */
package helpers;

public class SpriteHelper {
}
