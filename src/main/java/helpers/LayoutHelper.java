/*
 * An empty class with no state and no methods declared.
 */
package helpers;

public class LayoutHelper {
}
