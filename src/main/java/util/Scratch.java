/*
 * An empty class with no fields or methods of its own.
 */
package util;

public class Scratch {
}
