/*
 * Reports whether one bit of value is set; bitOf(6, 1) is true.
 */
package bits;

/** Tests single bit positions of a part index. */
public class PartBits {

	public static boolean bitOf(int value, int position) {
		return (value >> position & 1) != 0;
	}
}
