package actor;

/** Something in a scene that scripts and UI bindings can address. */
public abstract class Actor {
}
