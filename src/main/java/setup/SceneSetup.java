/*
 * Provides one eagerly created, process-wide instance through getInstance.
 */
package setup;

/** The scene configuration handed to the scene addin; one instance for the process. */
public class SceneSetup {

	private static final SceneSetup INSTANCE = new SceneSetup();

	public static SceneSetup getInstance() {
		return INSTANCE;
	}
}
