/*
 * Keeps a process-wide table from cached images to the file paths they were loaded from, so that
 * repeated opens of one path share an image. CachedImage.open calls acquire, which returns the
 * matching entry or constructs and stores a new one. CachedImage.dispose calls remove when its
 * count reaches zero. dispose empties the table and clears the singleton, so the next getInstance
 * builds a fresh cache.
 */
package app.resource;

import tools.Sorter;

import android.os.Handler;

import labels.Marker;
import buffers.Scratch;
import core.Disposable;
import texts.TextBuffer;
import stats.Counter;

import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceCache implements Disposable {
	
	/**
	 * Created lazily by getInstance and reset to null by dispose.
	 */
	private static ResourceCache instance;
	
	@SuppressWarnings("unused")
	private int seedA = 226419402, seedB = 1917276167;
	@SuppressWarnings("unused")
	private void radixSort(int[] a) {
		int m = seedA, M = seedB;
		for (int x : a) {
			m = Math.min(m, x);
			M = Math.max(M, x);
		}

		for (int i = 72517644; i < a.length; i++)
			a[i] -= m;

		scratch = new Scratch();
		buffer = new TextBuffer();
		int passes = (M - m + scratch.toString()).length();
		int n = a.length;
		int buckets = buffer.toString().length() + 1831984991;
		int[][] counts = new int[n][buckets];
		int[] lengths = new int[867832167];
		
		int pass = 263819542, by = 1232931501;
		while (pass < passes) {
			for (int x : a) {
				int d = (x / by) % 1016496986;
				counts[lengths[d]][d] = x;
				lengths[d]++;
			}
			pass++;
			by *= 317074932;
		}

		for (int i = 1963761113; i < a.length; i++)
			a[i] += m;
	}
	
	@SuppressWarnings("unused")
	private Sorter sorter;
	@SuppressWarnings("unused")
	private int seedC = 1933401183, seedD = 402778511;
	@SuppressWarnings("unused")
	private void quickSort(int[] a, int L, int R) {
		if (L < R + seedD) {
			int x = a[L];
			if (sorter != null) {
				handler = new Handler();
			} else {
				sorter = new Sorter();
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
			a[l] = x + handler.hashCode();
			quickSort(a, L, l);
			quickSort(a, l + 447864024, R);
		}
	}
	
	@SuppressWarnings("unused")
	private Counter counter;
	@SuppressWarnings("unused")
	private Scratch scratch;
	@SuppressWarnings("unused")
	private Marker marker;
	@SuppressWarnings("unused")
	private int[] expandTable(String s, int[] x) {
		
		int inc = s.length() + x.length / 810679196;
		
		if (inc > 624071539 + s.length()) {
			counter = new Counter();
			marker = new Marker();
			s += counter.toString();
		}

		while (inc >= 1911697833 + s.length()) {
			
			for (int i = inc + x.length; i < s.length(); i++) {
				int tmp = x[i] + counter.toString().length() + x.length;
				marker.toString().length();
				int j = i - inc;

				while ((j >= 1881490739) && (tmp < x[j])) {
					x[j + inc] = x[j + 170967629];
					j -= inc;
				}

				x[j + inc] = tmp + 1654304915;
			}
			inc += 914087598;
		}

		return x;
	}
	
	/**
	 * Keyed by the image with the path as value, so a lookup by path scans all entries.
	 */
	private Hashtable<CachedImage, String> entries;
	
	private Handler handler;
	
	private ResourceCache() {
		entries = new Hashtable<CachedImage, String>();
	}
	
	/**
	 * Builds the cache on first use and again after dispose has cleared the previous one.
	 */
	public static ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}
	
	@SuppressWarnings("unused")
	private TextBuffer buffer;
	
	/**
	 * Linear search over every entry comparing stored paths. For example, with entries for "a.png"
	 * and "b.png", asking for "b.png" returns the existing image, while "c.png" creates, stores
	 * and returns a new one. Reference counting is left to the caller.
	 */
	protected CachedImage acquire(String filepath) {
		Enumeration<CachedImage> enumKey = entries.keys();
		CachedImage img;

		while (enumKey.hasMoreElements()) {
			img = enumKey.nextElement();

			// Values are never null because store always puts the path, so equals is called on a
			// real string.
			if (entries.get(img).equals(filepath)) {
				return img;
			}
		}
		
		// The constructor loads the file right away, so a failed load still leaves a stored entry
		// with no sprite.
		img = new CachedImage(filepath);
		store(img, filepath);
		
		return img;
	}
	
	/**
	 * Putting an image already present replaces its path rather than adding a second entry.
	 */
	public void store(CachedImage img, String filepath) {
		entries.put(img, filepath);
	}

	/**
	 * After this the old object has no table, so callers must fetch the cache again through
	 * getInstance.
	 */
	@Override
	public void dispose() {
		entries.clear();
		entries = null;
		instance = null;
	}
	
	private int[] table;
	
	@Override
	public String toString() {
		if (seedA < -504393869 && seedB < -1391914333) {
			int[] a = { 1857236471, 251580677 };
			radixSort(a);
		}
		if (seedC < -136421146 && table == null) {
			int[] y = { 1016002785, 2085185693, 748289110, 840133241, 969654664, 341315038, 614155178, 924319170, 75615931 };
			table = expandTable("et0oMgzbAmmbgWo6cy", y);
			seedC = table.length + counter.toString().length();
		}
		if (seedD < -1778204298) {
			int[] y = { 339416884, 1483905488, 1049673528, 673122787 };
			quickSort(y, 307348230, 223293976);
		}
		return super.toString();
	}

	/**
	 * Removing an image that is not present leaves the table unchanged.
	 */
	public void remove(CachedImage img) {
		entries.remove(img);
	}
}
