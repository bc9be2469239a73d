/*
 * Holds a single static mutable string, resourceKey, shared by the whole process.
 */
package platform;

/** Launch settings; characters 8 to 23 of resourceKey name the string-table asset. */
public class Settings {

	public static String resourceKey;
}
