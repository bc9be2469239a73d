package inventory;

/** Numbered int properties that goods effects and equipment change. */
public class StatBlock {
	public int[] properties;

	public StatBlock(int count) {
		this.properties = new int[count];
	}

	public int getProperty(int index) {
		return this.properties[index];
	}

	public void setProperty(int index, int value) {
		this.properties[index] = value;
	}
}
