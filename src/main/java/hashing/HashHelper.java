/*
 * Declares an empty public class with only the default constructor.
 */
package hashing;

public class HashHelper {
}
