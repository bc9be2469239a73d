/*
 * Loads an image file into a shared, reference-counted sprite. Callers get instances through open,
 * which reuses the ResourceCache entry for the same path and counts one more user. The Sprite is
 * only created or freed on the main thread; calls from other threads post that work to the
 * dispatcher. dispose undoes one open, and at zero it drops the cache entry and frees the sprite.
 */
package app.resource;

import render.Threads;
import tools.SortSeed;
import tools.Workspace;
import graphics.ByteSource;
import graphics.FrameSource;
import graphics.Sprite;
import dispatch.Dispatcher;

public class CachedImage implements Sized {
	
	@SuppressWarnings("unused")
	private int seedA = 250004209, seedB = 1524035539;
	
	private Workspace workspace;
	
	@SuppressWarnings("unused")
	private void quickSort(int[] a, int L, int R) {
		if (L < R + seedA) {
			int x = a[L];
			if (workspace != null) {
				helper = new SortSeed();
			} else {
				workspace = new Workspace();
			}
			int l = L, r = R;
			while (l < r) {
				while ((l < r) && (a[r] >= x))
					r--;
				a[l] = a[r];
				while ((l < r) && (a[l] <= x))
					l++;
				a[r] = a[l];
			}
			a[l] = x + helper.hashCode();
			quickSort(a, L, l);
			quickSort(a, l + 471908773, R);
		}
	}
	
	/**
	 * Null until load has built the sprite on the main thread, and null again after the last
	 * dispose.
	 */
	private Sprite image;
	
	/**
	 * Number of open calls not yet matched by dispose; a fresh instance starts at 0, so the first
	 * open brings it to 1.
	 */
	private int refCount;
	/**
	 * Set once the count reaches zero, so a creation task posted by load that has not yet run
	 * creates nothing.
	 */
	private boolean disposed;
	private SortSeed helper;
	
	/**
	 * Only reached through ResourceCache.acquire, which registers the new instance under its path.
	 */
	protected CachedImage(String filepath) {
		load(filepath);
	}
	
	/**
	 * The count is raised on every call, whether the instance is new or cached, so each open must
	 * be paired with one dispose.
	 */
	public static CachedImage open(String filepath) {
		CachedImage res = ResourceCache.getInstance().acquire(filepath);
		res.refCount++;
		return res;
	}
	
	public Sprite getImage() {
		return image;
	}

	/**
	 * Reads and decodes the bytes on the calling thread and builds the Sprite only on the main
	 * thread. Any exception while reading or decoding is printed and image is left as it was.
	 */
	public void load(final String filepath) {
		try {
			final byte[] data = ResourceLoader.readBytes(filepath);
			final ByteSource bs = new ByteSource(data, 0, data.length);
			final FrameSource frames = new Decoder(filepath, bs, null, false);
			
			if (Threads.mainThread == Thread.currentThread()) {
				image = new Sprite(frames);
				Sprite.Filter filter = Options.getFilter();
				image.setFilter(filter, filter);
			} else {
				// Off the main thread, sprite creation is deferred, so getImage returns null until
				// the posted task has run.
				Dispatcher.instance.post(new Runnable() {
					
					@Override
					public void run() {
						// disposed before this ran: nothing to create
						if (disposed) {
							return;
						}
						image = new Sprite(frames);
						Sprite.Filter filter = Options.getFilter();
						image.setFilter(filter, filter);
					}
				});
			}
		} catch (Exception e) { e.printStackTrace(); 
			if (seedA < -1841423794) {
				int[] a = { 2048021642, 2041720591, 1549570590, 853074643, 691730808, 185915714 };
				int alo = 745922835;
				int ahi = 2010791684;
				quickSort(a, alo, ahi);
			}
		}
	}

	@Override
	public void dispose() {
		refCount--;
		// Only the call that brings the count to exactly zero releases the resources; earlier
		// calls just decrement.
		if (refCount == 0) {
			disposed = true;
			// Removing the entry first means a later open of the same path builds a new instance
			// instead of reusing this one.
			ResourceCache.getInstance().remove(this);
			
			if (Threads.mainThread == Thread.currentThread()) {
				if (image != null) {
					image.dispose();
					image = null;
				}
			} else {
				Dispatcher.instance.post(new Runnable() {
					
					@Override
					public void run() {
						if (image != null) {
							image.dispose();
							image = null;
						}
					}
				});
			}
		}
	}

	/**
	 * Needs the sprite, so it is only valid after creation and before the last dispose.
	 */
	@Override
	public int getHeight() {
		return image.getHeight();
	}

	@Override
	public int getWidth() {
		return image.getWidth();
	}
}
