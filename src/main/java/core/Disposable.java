package core;

public interface Disposable extends lifecycle.Disposable {
}
