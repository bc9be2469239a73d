/*
 * Holds an int array indexed by property number; both accessors throw outside its range.
 */
package inventory;

/** Numbered int properties that goods effects and equipment change. */
public class StatBlock {
	public int[] properties;

	public int getProperty(int index) {
		return this.properties[index];
	}

	public void setProperty(int index, int value) {
		this.properties[index] = value;
	}
}
