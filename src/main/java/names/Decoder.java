/*
 * Declares an empty public class; instances carry no state of their own.
 */
package names;

public class Decoder {
}
