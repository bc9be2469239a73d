package support;

/**
 * Declares an empty class: no fields, no methods, only the default constructor.
 */
public class Counter {
}
