package state;

/** The menu: the scene stands still behind it. */
public class MenuState extends GameState {
}
