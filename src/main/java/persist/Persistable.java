package persist;

/** Writes its state to a record stream. */
public interface Persistable extends data.Storable {
}
