package state;

/**
 * Declares an empty class with no fields or methods and no behavior.
 */
public class PartitionState {
}
