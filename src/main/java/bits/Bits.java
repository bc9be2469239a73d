/*
 * Reports whether value shares any set bit with mask; mask(5, 2) is false.
 */
package bits;

/** Bit-mask tests. */
public class Bits {

	public static boolean mask(int value, int mask) {
		return (value & mask) != 0;
	}
}
