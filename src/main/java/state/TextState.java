package state;

/** A text shown over the scene, which stands still. */
public class TextState extends GameState {
}
