/*
 * Declares an empty public class with only its implicit constructor.
 */
package lengths;

public class LengthSource {
}
