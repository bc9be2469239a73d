/*
 * An empty public class; it declares no members at all.
 */
package helpers;

public class DataBuffer {
}
