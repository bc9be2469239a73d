package state;

/** A script runs: the scene runs without the player's input, as in an event. */
public class ScriptState extends EventState {
}
