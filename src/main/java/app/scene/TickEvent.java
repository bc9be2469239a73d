package app.scene;

/** The arguments of one tick of an animated view. */
public class TickEvent {
}
