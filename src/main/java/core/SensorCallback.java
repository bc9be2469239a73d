/*
 * A one-method callback interface taking an int sensor type and its array of float values.
 */
package core;

/** Told each event of a device sensor: its type and values. */
public interface SensorCallback {

	void onSensorChanged(int sensor, float[] values);
}
