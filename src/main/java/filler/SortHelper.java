/*
 * A public class with an empty body and no fields or methods.
 */
package filler;

public class SortHelper {
}
