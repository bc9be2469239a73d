/*
 * Holds one fixed sprite filter, NEAREST, and hands it out through a static getter.
 */
package app.resource;

import graphics.Sprite;

/**
 * Image options: pixel art is sampled without smoothing.
 */
public final class Options {

	private static final Sprite.Filter FILTER = Sprite.Filter.NEAREST;

	public static Sprite.Filter getFilter() {
		return FILTER;
	}
}
