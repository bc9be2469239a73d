package state;

/** A script runs: the scene runs without the player's input. */
public class ScriptState extends GameState {

	@Override
	public void update() {
		if (scene != null) {
			scene.update();
		}
	}
}
