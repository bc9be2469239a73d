package state;

/** The options screen: the scene stands still behind it. */
public class Options extends GameState {
}
