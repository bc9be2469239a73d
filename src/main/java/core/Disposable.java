package core;

/** Something that releases what it holds when disposed. */
public interface Disposable extends lifecycle.Disposable {
}
