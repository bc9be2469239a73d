package platform;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the Android main thread. */
public class MainThreadExecutor {

	private static MainThreadExecutor instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized MainThreadExecutor getInstance() {
		if (instance == null) {
			instance = new MainThreadExecutor();
		}
		return instance;
	}

	public void post(Runnable work) {
		handler.post(work);
	}
}
