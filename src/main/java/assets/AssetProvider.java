package assets;

/** Runs the game's named script callbacks: what the timer addin is configured with. */
public interface AssetProvider {

	/** Calls the named top-level script function, if there is one, and returns its result. */
	Object invoke(String function, Object... args);
}
