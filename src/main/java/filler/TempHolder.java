/*
 * Declares a public class that has nothing inside it.
 */
package filler;

public class TempHolder {
}
