/*
 * Tests single bits of an int: isSet(5, 2) is true, because 5 is binary 101.
 */
package util;

/** Tests on bit flags packed into an int. */
public final class BitFlags {

	/**
	 * Whether bit number bit (0 is the lowest) is set.
	 */
	public static boolean isSet(int flags, int bit) {
		return (flags & (1 << bit)) != 0;
	}
}
