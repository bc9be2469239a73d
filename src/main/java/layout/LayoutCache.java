/*
 * Declares an empty public class with only the default constructor.
 */
package layout;

public class LayoutCache {
}
