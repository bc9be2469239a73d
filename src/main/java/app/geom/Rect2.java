/*
 * Holds a rectangle's position and size in four public, freely writable int fields.
 */
package app.geom;

/** A mutable integer rectangle. */
public class Rect2 {

	public int x;
	public int y;
	public int w;
	public int h;

	public Rect2(int x, int y, int w, int h) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
	}
}
