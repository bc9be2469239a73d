package app.core;

public interface Disposable extends lifecycle.Disposable {
}
