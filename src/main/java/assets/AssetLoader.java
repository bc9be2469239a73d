/*
 * Declares an empty public class whose only members come from Object.
 */
package assets;

public class AssetLoader {
}
