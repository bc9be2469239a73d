/*
 * Declares an empty public class with no fields or methods.
 */
package scene;

public class SceneHolder {
}
