/*
 * Disposable resource that also reports its width and height.
 */
package app.resource;

import core.Disposable;

public interface Sized extends Disposable {
	public int getWidth();
	public int getHeight();
}
