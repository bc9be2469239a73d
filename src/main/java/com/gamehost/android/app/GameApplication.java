/*
 * Hosts the game in one Android Activity and acts as the engine's host. onCreate loads the
 * settings, publishes the settings key, creates and registers the engine, initialises
 * ResourceLoader and Vibration, and then installs GameView. GameView starts the engine surface on
 * its first size, renders one frame per draw and forwards touches. Pause, resume and destroy go
 * straight to the engine, with destroy first dropping every sensor listener. The other public
 * methods are services the engine calls: UI-thread dialogs and toasts, sharing, sensors, the
 * record file mirror, and pass-throughs to billing, ads, remote config, analytics and third-party
 * hooks.
 */
package com.gamehost.android.app;

import ads.Ads;

import analytics.Analytics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.resource.Graphics;
import app.resource.ResourceLoader;
import app.resource.Vibration;

import billing.Billing;

import charge.ChargeCallback;

import com.game.client.app.AppContext;

import core.FileUtil;
import core.InputCallback;
import core.SensorCallback;

import dispatch.Dispatcher;

import game.engine.GameEngine;
import game.engine.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jsfunc.AppSettings;
import jsfunc.ScriptFunction;

import platform.Settings;

import remote.RemoteConfig;

import thirdparty.ThirdParty;

/**
 * The launcher Activity: builds the engine, shows the game view that drives it, and provides the
 * host services the engine asks for. Settings come from settings.txt (data root, else assets); its
 * key names the name tables ResourceLoader reads.
 */
public class GameApplication extends AppContext implements com.app.platform.host.AppContext {

	/** In the data root it wins over the asset, like every game file. */
	private static final String SETTINGS_FILE = "settings.txt";

	/**
	 * Holds one listener per sensor type, kept so that a replacement or onDestroy can unregister
	 * it.
	 */
	private final Map<Integer, SensorEventListener> sensorListeners = new HashMap<Integer, SensorEventListener>();

	private GameEngine engine;

	private AppSettings settings;

	private View view;

	/**
	 * Null until a script sets one; the exit dialog then just finishes.
	 */
	private ScriptFunction exitGameCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File local = new File(getDataRoot(), SETTINGS_FILE);
		try {
			this.settings = new AppSettings(local.exists() ? new FileInputStream(local)
					: getAssets().open(SETTINGS_FILE));
		} catch (IOException e) {
			// If neither copy can be opened the Activity fails to start, with the file name in the
			// error.
			throw new IllegalStateException(SETTINGS_FILE, e);
		}
		// Published before ResourceLoader.init, since the key names the tables ResourceLoader
		// reads.
		Settings.resourceKey = this.settings.getKey();
		this.engine = new GameEngine();
		Session.register(this.engine);
		this.engine.setApplication(this);
		ResourceLoader.init(this);
		Vibration.init(this);
		// The view comes last because its callbacks call into the engine and the settings set up
		// above.
		this.view = new GameView(this);
		setContentView(this.view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.engine.gamePause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.engine.gameResume();
	}

	@Override
	protected void onDestroy() {
		// Sensors stop reporting before the engine is disposed.
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		for (SensorEventListener listener : this.sensorListeners.values()) {
			sensors.unregisterListener(listener);
		}
		this.sensorListeners.clear();
		this.engine.dispose();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly; it only opens the exit confirmation.
		exitGameMessageBox();
	}

	/**
	 * Once it has a size, it starts the engine surface at the settings' virtual size and calls the
	 * script's main function; each frame's canvas goes to the engine, then the next frame follows.
	 */
	private class GameView extends View {

		/**
		 * False until the first size change; until then onDraw draws nothing.
		 */
		private boolean started;

		GameView(Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (this.started) {
				engine.updateScreenSize(w, h);
			} else {
				this.started = true;
				// w and h are the view's pixel size; the settings give the game's virtual size.
				engine.initGameSurface(w, h, settings.getWidth(), settings.getHeight());
				// The script's main function runs once, right after the surface exists.
				engine.getJsContext().invoke(settings.getMain());
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (this.started) {
				engine.runFrame(new Graphics(canvas));
				// Asking for the next draw at once keeps frames coming in step with the display;
				// without it onDraw would run only when something else invalidates the view.
				postInvalidateOnAnimation();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The action index names the pointer that went down or up; moves carry no single
			// pointer, so every pointer is sent.
			int i = event.getActionIndex();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				engine.touchDown((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int p = 0; p < event.getPointerCount(); p++) {
					engine.touchMove((int) event.getX(p), (int) event.getY(p), event.getPointerId(p));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			// A cancel is reported as an up, so the engine does not keep a pointer held.
			case MotionEvent.ACTION_CANCEL:
				engine.touchUp((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
				break;
			default:
				break;
			}
			// Returning true, including for ACTION_DOWN, is what makes Android deliver the rest of
			// the gesture here.
			return true;
		}
	}

	public AppSettings getAppSettings() {
		return this.settings;
	}

	/** Runs the task on the UI thread. */
	public void post(Runnable task) {
		Dispatcher.instance.post(task);
	}

	public void notifyDestroyed() {
		finish();
	}

	public void refreshDisplay() {
		// postInvalidate may be called from outside the UI thread.
		this.view.postInvalidate();
	}

	public int getDeviceWidth() {
		// The display's full pixel size, not the view's.
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getDeviceHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public String getAppPackageName() {
		return getPackageName();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public String getPlatform() {
		return "android";
	}

	/** The Android API level. */
	public int getPlatformCode() {
		return Build.VERSION.SDK_INT;
	}

	public boolean isNetworkAvailable() {
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return network != null && network.isConnected();
	}

	/** Sound starts on unless the device is set to silent or vibrate. */
	public boolean soundEnableOnEntry() {
		return ((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/** Its button calls the function. */
	public void showMessageBox(final String title, final String message, final ScriptFunction callback) {
		// Not cancelable, so the dialog closes only through its button and the callback always
		// runs when it closes.
		runOnUiThread(() -> new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> callback.call()).show());
	}

	/** Its button is enabled once the text has minLen characters; the callback gets the text. */
	public void showInputDialog(final String message, String minLen, final InputCallback callback) {
		// Parsed on the calling thread, so a non-number throws there; surrounding spaces are
		// allowed.
		final int min = Integer.parseInt(minLen.trim());
		runOnUiThread(() -> {
			final EditText input = new EditText(this);
			AlertDialog dialog = new AlertDialog.Builder(this).setMessage(message).setView(input)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok,
							(d, which) -> callback.onInput(input.getText().toString())).show();
			// The button exists only once the dialog is shown, so this must follow show().
			final Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// A minLen of 0 or less enables the button from the start.
			ok.setEnabled(min <= 0);
			input.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// With minLen "3" the button turns on at the third character and off again if
					// the text is cut below that.
					ok.setEnabled(s.length() >= min);
				}
			});
		});
	}

	public ScriptFunction getExitGameCallback() {
		return this.exitGameCallback;
	}

	public void setExitGameCallback(ScriptFunction callback) {
		this.exitGameCallback = callback;
	}

	/** Asks before leaving; on yes the exit callback runs, then the Activity finishes. */
	public void exitGameMessageBox() {
		runOnUiThread(() -> new AlertDialog.Builder(this).setMessage("Exit the game?")
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					if (this.exitGameCallback != null) {
						this.exitGameCallback.call();
					}
					// The Activity finishes whether or not an exit callback was set.
					finish();
				}).setNegativeButton(android.R.string.cancel, null).show());
	}

	/** Shares the game's name. */
	public void share() {
		// The app's label from the package manager is shared as plain text.
		shareContent(getApplicationInfo().loadLabel(getPackageManager()).toString());
	}

	public void shareContent(String content) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, content);
		// A null title leaves the chooser's heading to the system.
		startActivity(Intent.createChooser(send, null));
	}

	/** Shows the text briefly. */
	public void show(final String text) {
		runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
	}

	/** Replaces the listener for that sensor type; events reach the callback on the UI thread. */
	public void setSensorEventListener(int sensorId, final SensorCallback callback) {
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		// The old listener is removed even when the device has no sensor of that type, which
		// leaves that type unregistered.
		SensorEventListener old = this.sensorListeners.remove(sensorId);
		if (old != null) {
			sensors.unregisterListener(old);
		}
		Sensor sensor = sensors.getDefaultSensor(sensorId);
		if (sensor != null) {
			SensorEventListener listener = new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					// The callback gets the sensor's type and the event's raw values array.
					callback.onSensorChanged(event.sensor.getType(), event.values);
				}

				@Override
				public void onAccuracyChanged(Sensor s, int accuracy) {
				}
			};
			// Events arrive at the game-rate delay.
			sensors.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
			this.sensorListeners.put(sensorId, listener);
		}
	}

	@Override
	public void saveFile(String dir, String name, byte[] data) throws IOException {
		// dir and name are joined as given, so dir must end with its separator, as in "saves/"
		// plus "a.dat".
		FileUtil.write(dir + name, data);
	}

	@Override
	public byte[] loadFile(String dir, String name) throws IOException {
		return FileUtil.read(dir + name);
	}

	public void doCharge(String name, String price, String extra, ChargeCallback callback,
			int eventType, Object eventState, boolean sendSms) {
		// Every argument, including eventState for the callback, passes to Billing unchanged.
		Billing.charge(name, price, extra, callback, eventType, eventState, sendSms);
	}

	public void showAds(String callback) {
		Ads.show(callback);
	}

	public boolean incentivizedAdIsReady() {
		return Ads.isRewardedReady();
	}

	public boolean watchIncentivizedAds(String placement, int adType, Object eventState,
			ChargeCallback callback) {
		return Ads.watchRewarded(placement, adType, eventState, callback);
	}

	public boolean watchIncentivizedAdsWithData(String placement, int adType, Object eventState,
			ChargeCallback callback, Object... eventTip) {
		// eventTip is handed on to Ads as extra data for the rewarded ad.
		return Ads.watchRewarded(placement, adType, eventState, callback, eventTip);
	}

	public long getRemoteLong(String key, long defValue) {
		// Each remote getter forwards the key and its default to RemoteConfig.
		return RemoteConfig.get(key, defValue);
	}

	public String getRemoteString(String key, String defValue) {
		return RemoteConfig.get(key, defValue);
	}

	public double getRemoteDouble(String key, double defValue) {
		return RemoteConfig.get(key, defValue);
	}

	public boolean getRemoteBoolean(String key, boolean defValue) {
		return RemoteConfig.get(key, defValue);
	}

	public void reportingData(String level, Object... data) {
		Analytics.report(level, data);
	}

	public Object getThirdpartyData(Object key, Object value) {
		return ThirdParty.getData(key, value);
	}

	public Object getCustomProperties(Object key, Object value) {
		return ThirdParty.getCustomProperties(key, value);
	}

	public Object invokeThirdpartyInterface(Object name, Object... args) {
		return ThirdParty.invoke(name, args);
	}
}
