package state;

/** The map screen: the scene stands still behind it. */
public class MapState extends GameState {
}
