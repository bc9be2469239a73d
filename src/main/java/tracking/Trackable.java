package tracking;

/** A counter tracked against a target. */
public interface Trackable {

	void setCounter(int value);

	void increment();

	boolean reachedTarget();

	void setTarget(int target);
}
