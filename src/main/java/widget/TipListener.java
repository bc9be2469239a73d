/*
 * A single-method interface, so a lambda can implement it.
 */
package widget;

/** Told when a tip has ended, with the tag it was shown with. */
public interface TipListener {

	void onTipFinished(int tag);
}
