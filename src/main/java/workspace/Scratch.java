/*
 * An empty class in the workspace package, with no members.
 */
package workspace;

public class Scratch {
}
