/*
 * Declares an empty public class that holds no data and defines no methods.
 */
package app.map;

public class MapInfo {
}
