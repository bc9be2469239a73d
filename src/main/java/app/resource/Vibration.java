/*
 * Static wrapper around the system vibrator, combining a user on/off switch with a platform check
 * in canVibrate. init looks up the service, and vibrate forwards a duration only while vibration
 * is allowed.
 */
package app.resource;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.game.client.app.AppContext;

public final class Vibration {
	
	/**
	 * On by default; setEnabled changes it at any time.
	 */
	private static boolean enabled = true;
	private static Vibrator vibrator;
	
	/**
	 * The duration is passed straight to Vibrator.vibrate, which takes milliseconds.
	 */
	public static void vibrate(int time){
		if (canVibrate())
			vibrator.vibrate(time);
	}
	
	/**
	 * The service is looked up only if vibration is allowed when init runs.
	 */
	public static void init(AppContext context) {
		if (canVibrate()) {
			vibrator = (Vibrator) context.getSystemService(
					Context.VIBRATOR_SERVICE);
		}
	}
	
	public static void setEnabled(boolean enabled) {
		Vibration.enabled = enabled;
	}
	
	private static boolean canVibrate() {
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
			return false; // vibration is disabled on API 27
		}
		return enabled;
	}
}
