/*
 * Declares a public class with nothing inside it: no state, no operations.
 */
package core;

public class HashHelper {
}
