/*
 * Declares an empty class with no fields or methods and no behavior.
 */
package sorting;

public class TempBuffer {
}
