/*
 * Declares an empty public class with no members of its own.
 */
package labels;

public class Marker {
}
