package state;

/** A cutscene plays: the scene runs without the player's input. */
public class CutsceneState extends GameState {

	@Override
	public void update() {
		if (scene != null) {
			scene.update();
		}
	}
}
