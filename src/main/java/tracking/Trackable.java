package tracking;

/** A counter tracked against a target. */
public interface Trackable {
}
