package storage;

/** Reads its state from a record stream. */
public interface Loadable extends data.Loadable {
}
