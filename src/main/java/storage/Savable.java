package storage;

/** Writes its state to a record stream. */
public interface Savable extends data.Storable {
}
