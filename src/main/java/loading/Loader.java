/*
 * Declares an empty public class with no state or behavior.
 */
package loading;

public class Loader {
}
