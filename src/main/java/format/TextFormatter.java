/*
 * Declares an empty public class with no fields or methods.
 */
package format;

public class TextFormatter {
}
