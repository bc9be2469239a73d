/*
 * Declares how an addin array is first created and then initialised.
 */
package addin;

/** Builds the engine's fixed-slot addin array and configures it before the engine attaches it. */
public interface AddinFactory {

	Addin[] createAddins();

	void init(Addin[] addins);
}
