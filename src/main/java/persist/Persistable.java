package persist;

public interface Persistable extends data.Storable {
}
