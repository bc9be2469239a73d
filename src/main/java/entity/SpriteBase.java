/*
 * Abstract base that exposes only integer x and y coordinates, both supplied by subclasses.
 */
package entity;

/** A sprite placed in the scene at a position. */
public abstract class SpriteBase {

	public abstract int getX();

	public abstract int getY();
}
