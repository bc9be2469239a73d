package storage;

public interface Savable extends data.Storable {
}
