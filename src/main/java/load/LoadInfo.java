/*
 * Declares an empty public class with no fields or methods.
 */
package load;

public class LoadInfo {
}
