/*
 * An empty public class with no declared fields or methods.
 */
package layout;

public class Sizer {
}
