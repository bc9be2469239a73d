/*
 * Declares an empty class; it holds no state and no behaviour.
 */
package hashing;

public class Hasher {
}
