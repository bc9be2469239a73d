/*
 * Declares an empty public class with no state or behavior.
 */
package misc;

public class Marker {
}
