/*
 * Runs the loaded scene on every update without reading input; painting is inherited.
 */
package state;

/** An event plays: the scene runs without the player's input. */
public class EventState extends GameState {

	@Override
	public void update() {
		if (scene != null) {
			scene.update();
		}
	}
}
