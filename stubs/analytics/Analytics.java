package analytics;

import android.util.Log;

import java.util.Arrays;

/** Stand-in for the analytics service: reports are only written to the log. */
public final class Analytics {

	public static void report(String level, Object... data) {
		Log.i("Analytics", level + " " + Arrays.deepToString(data));
	}
}
