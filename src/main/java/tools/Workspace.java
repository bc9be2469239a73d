package tools;

/**
 * Declares an empty class with no fields or methods, doing nothing.
 */
public class Workspace {
}
