package support;

/**
 * Declares an empty class with no fields or methods, holding no state.
 */
public class Assembler {
}
