/*
 * A single static field holds the registered engine. current, getEngine and getInstance all return
 * it, and all return null until register has been called.
 */
package game.engine;

/** Where the running engine is registered, so that parts without a reference can reach it. */
public class Session {

	private static GameEngine engine;

	public static void register(GameEngine running) {
		// A later call replaces the previously registered engine.
		engine = running;
	}

	public static GameEngine current() {
		return engine;
	}

	public static GameEngine getEngine() {
		return engine;
	}

	public static GameEngine getInstance() {
		return engine;
	}
}
