/*
 * Gives every addin empty configure, attach and dispose hooks, so subclasses override only the
 * ones they need.
 */
package addin;

import game.engine.GameEngine;
import hosting.Host;

/** Base of every engine addin: built by the factory, configured, attached, disposed. */
public abstract class Addin {

	public void configure(Host host, Object data) {
	}

	public void attach(GameEngine engine) {
	}

	public void dispose() {
	}
}
