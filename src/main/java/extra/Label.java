/*
 * Declares an empty public class with no members.
 */
package extra;

public class Label {
}
