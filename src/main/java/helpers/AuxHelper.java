/*
 * Declares an empty class with no fields, methods or constructors.
 */
package helpers;

public class AuxHelper {
}
