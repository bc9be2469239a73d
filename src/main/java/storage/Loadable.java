package storage;

public interface Loadable extends data.Loadable {
}
