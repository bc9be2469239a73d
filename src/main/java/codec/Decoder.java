/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package codec;

public class Decoder {
}
