/*
 * Mutable pointer state: set replaces the position and the type together, while setMouseType
 * changes only the type and keeps the last position.
 */
package widget;

/**
 * A pointer event and the latest pointer state: virtual-screen position and mouse type, which is
 * the touch code (0 press, 2 drag, 1 release) or -1 when there is none.
 */
public class Pointer {

	private int x;
	private int y;
	/**
	 * Starts at -1, so a Pointer that was never set reports no touch.
	 */
	private int mouseType = -1;

	public void set(int x, int y, int mouseType) {
		this.x = x;
		this.y = y;
		this.mouseType = mouseType;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getMouseType() {
		return mouseType;
	}

	public void setMouseType(int mouseType) {
		this.mouseType = mouseType;
	}
}
