/*
 * A shared list of characters. obtainCharacter takes the most recently freed one or builds a new
 * one, free adds one back, and release empties the pool.
 */
package inventory;

import actor.GameCharacter;

import java.util.ArrayList;
import java.util.List;

/** Disposed characters kept for reuse by the next scene. */
public final class Pools {

	private static final List<GameCharacter> characters = new ArrayList<GameCharacter>();

	/** A pooled character, or a new one when the pool is empty. */
	public static GameCharacter obtainCharacter() {
		synchronized (characters) {
			if (characters.isEmpty()) {
				return new GameCharacter();
			}
			// Taking from the end avoids shifting the list.
			return characters.remove(characters.size() - 1);
		}
	}

	public static void free(GameCharacter character) {
		synchronized (characters) {
			// The character is pooled as handed over; nothing here resets it.
			characters.add(character);
		}
	}

	public static void release() {
		synchronized (characters) {
			characters.clear();
		}
	}
}
