/*
 * Declares a single callback fired when a script requests another scene.
 */
package script;

/** Told when a script asks for another scene. */
public interface SceneChangeCallback {

	void onSceneChange();
}
