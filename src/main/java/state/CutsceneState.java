package state;

/** A cutscene plays: the scene runs without the player's input, as in an event. */
public class CutsceneState extends EventState {
}
