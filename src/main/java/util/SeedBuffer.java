/*
 * An empty class that declares no state or behaviour of its own.
 */
package util;

public class SeedBuffer {
}
