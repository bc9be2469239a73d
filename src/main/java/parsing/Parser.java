/*
 * Declares an empty public class with no fields or methods.
 */
package parsing;

public class Parser {
}
