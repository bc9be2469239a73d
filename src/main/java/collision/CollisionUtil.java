/*
 * Tests rectangle overlap with strict comparisons, so boxes that only share an edge, such as x 0
 * width 10 and x 10, do not collide.
 */
package collision;

/** Rectangle overlap tests. */
public class CollisionUtil {

	/** True when rectangle a (x, y, width, height) overlaps rectangle b. */
	public static boolean rectsCollide(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		return ax < bx + bw && bx < ax + aw && ay < by + bh && by < ay + ah;
	}
}
