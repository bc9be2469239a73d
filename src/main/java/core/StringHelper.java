/*
 * A public class with an empty body; it holds and does nothing.
 */
package core;

public class StringHelper {
}
