/*
 * Declares an empty class: no fields, no methods, and only the default constructor.
 */
package sorting;

public class SortBuffer {
}
