package item;

/** A record of the game data tables; it holds what it loaded until it is disposed. */
public interface Record extends lifecycle.Disposable {
}
