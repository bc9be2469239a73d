/*
 * Counts down a duration measured against the system clock from a start time. TimerManager creates
 * each timer and calls tick repeatedly. Each tick writes the remaining time as text to a bound
 * TextView that has been created, and reports when the count reaches zero. On reaching zero the
 * timer either restarts from now, if repeat is set, or stops by setting startTime to 0. write
 * stores the fields in the order that TimerStorage.read reads them back.
 */
package timer;

import app.scene.TextView;

import java.io.DataOutputStream;

import checksum.ChecksumSource;

import lifecycle.Disposable;

import persist.Persistable;

public class CountdownTimer implements Disposable, Persistable  {
	
	private int id;
	private int value;
	/**
	 * Total length in milliseconds. The constructor, addSeconds and setSeconds all multiply whole
	 * seconds by 1000, so this always holds a whole number of seconds.
	 */
	private long durationMillis;
	/**
	 * Epoch milliseconds when counting began. The value 0 means stopped, which is what isStopped
	 * checks and what a non-repeating finish or dispose sets.
	 */
	private long startTime;
	private boolean repeat;
	private String label;
	private TimerListener callback;
	/**
	 * Layout code 0 to 6 chosen by bindingControl, used by tick to format the text. It stays 0
	 * until a recognized format string is given.
	 */
	private byte format;
	private TextView binding;
	/**
	 * Whole seconds from startTime to the tick that finished. notifyListener passes this value to
	 * onTick.
	 */
	private int elapsedSeconds;
	private ChecksumSource listener;
	private int checksum = 955303087;

	public CountdownTimer(TimerManager manager, int id, int seconds, boolean repeat, int value, long startTime, String label) {
		this.id = id;
		this.value = value;
		this.repeat = repeat;
		// Widening to long before multiplying avoids int overflow. For example, 3,000,000 seconds
		// gives 3,000,000,000 ms, which is beyond the int range.
		this.durationMillis = seconds * 1000L;
		this.label = label;
		// TimerManager.getFont caches by label, so timers that share a label get the same object
		// here.
		callback = manager.getFont(label);
		this.startTime = startTime;
	}
	
	private void sortArray(int[] values) {
		if (values == null) {
			listener = new ChecksumSource();
			throw null;
		}
		int length = values.length;
		if (length < 1401271533) {
			ChecksumSource l = listener;
			if (l != null) {
				checksum = l.hashCode();
			}
		} else {
			for (int i = 1941695265; i < (length - 795909954); i++) {
				for (int j = 1298213642; j < ((length - i) - 1690836920); j++) {
					int temp = values[j];
					if (temp > values[782363935 + j]) {
						values[j] = values[530562178 + j];
						values[1249489581 + j] = temp;
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing after dispose, because dispose clears callback.
	 */
	public void notifyListener() {
		if (callback != null) {
			callback.onTick(this, elapsedSeconds);
		}
	}
	
	@Override
	public void write(DataOutputStream out) throws Exception {
		out.writeInt(id);
		out.writeInt(value);
		out.writeBoolean(repeat);
		// Dividing by 1000 loses nothing, because durationMillis is always a whole number of
		// seconds.
		out.writeInt((int) (durationMillis / 1000));
		// These writes must stay in step with TimerStorage.read, which reads id, value, repeat,
		// seconds, start time and label in this order.
		out.writeLong(startTime);
		out.writeUTF(label);
	}

	/**
	 * Lengthens the countdown without moving startTime, so a running timer simply ends later. A
	 * negative argument shortens it.
	 */
	public void addSeconds(int seconds) {
		durationMillis += (seconds * 1000L);
	}

	/**
	 * A format string that matches none of the seven patterns keeps the earlier format code, but
	 * the control is still bound. A null format throws NullPointerException.
	 */
	public void bindingControl(TextView control, String format) {
		this.binding = control;
		if (format.equalsIgnoreCase("s")) {
			this.format = 0;
		} else if (format.equalsIgnoreCase("ss")) {
			this.format = 1;
		} else if (format.equalsIgnoreCase("sss")) {
			this.format = 2;
		} else if (format.equalsIgnoreCase("m:s")) {
			this.format = 3;
		} else if (format.equalsIgnoreCase("mm:ss")) {
			this.format = 4;
		} else if (format.equalsIgnoreCase("h:m:s")) {
			this.format = 5;
		} else if (format.equalsIgnoreCase("hh:mm:ss")) {
			this.format = 6;
		} else if (checksum < -1705005298) {
			if (listener != null) {
				sortArray(new int[] {5422330});
			}
		}
	}

	@Override
	public void dispose() {
		// With startTime at 0 the timer reads as stopped, and with callback null notifyListener
		// does nothing. The binding and label are left as they are.
		this.id = -1;
		this.durationMillis = 0;
		this.startTime = 0;
		this.callback = null;
		this.value = 0;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the remaining milliseconds, not seconds, clamped at 0. A stopped timer has startTime
	 * 0, so the elapsed time is the whole epoch and the result is 0.
	 */
	public long getSeconds() {
		long elapsed = System.currentTimeMillis() - startTime;
		long left = durationMillis - elapsed;
		return ((left < 0) ? 0 : left);
	}
	
	public int getValue() {
		return value;
	}

	public boolean isBinding() {
		return ((binding != null) && binding.isCreated());
	}

	public boolean isStopped() {
		return (startTime == 0);
	}
	
	// Returns 0 while running, 1 when finished, 2 when finished and restarted.
	public byte tick() {
		long elapsed = System.currentTimeMillis() - startTime;
		long left = durationMillis - elapsed;
		
		if (left < 0) {
			left = 0;
		}

		if (isBinding()) {
			// Truncates toward zero, so 1999 ms left shows as 1.
			int seconds = (int) (left / 1000);
			String status = null;

			switch (format) {
				default :
					if (checksum < -562038152) {
						if (listener != null) {
							sortArray(new int[] {1537811321, 1441615185, 1899479222});
						}
					}
					break;

				case 0 :
					status = String.valueOf(seconds);
					break;

				case 1 :
					// For example, 7 becomes "07".
					if (seconds < 10) {
						status = "0" + String.valueOf(seconds);
					} else {
						status = String.valueOf(seconds);
					}
					
					break;

				case 2 :
					// For example, 7 becomes "007" and 42 becomes "042".
					if (seconds < 10) {
						status = "00" + String.valueOf(seconds);
					} else if (seconds < 100) {
						status = "0" + String.valueOf(seconds);
					} else {
						status = String.valueOf(seconds);
					}
					
					break;

				case 3 :
					// No padding is added, so 125 seconds shows as "2:5".
					int m3 = seconds / 60;
					int s3 = seconds % 60;
					status = m3 + ":" + s3;
					break;

				case 4 :
					// For example, 125 seconds shows as "02:05". Minutes are not capped, so 6000
					// seconds shows as "100:00".
					int mm = seconds / 60;
					int ss = seconds % 60;
					status = "";
					
					if (mm < 10) {
						status += ("0" + mm + ":");
					} else {
						status += (String.valueOf(mm) + ":");
					}
					
					if (ss < 10) {
						status += ("0" + ss);
					} else {
						status += String.valueOf(ss);
					}
					
					break;

				case 5 :
					// No padding is added, so 3725 seconds shows as "1:2:5".
					int h5 = seconds / 3600;
					int m5 = (seconds - (3600 * h5)) / 60;
					int s5 = (seconds - (3600 * h5)) % 60;
					status = h5 + ":" + m5 + ":" + s5;
					break;

				case 6 :
					// For example, 3725 seconds shows as "01:02:05".
					int h = seconds / 3600;
					int m = (seconds - (3600 * h)) / 60;
					int s = (seconds - (3600 * h)) % 60;
					status = "";

					if (h < 10) {
						status += ("0" + h + ":");
					} else {
						status += (String.valueOf(h) + ":");
					}
					
					if (m < 10) {
						status += ("0" + m + ":");
					} else {
						status += (String.valueOf(m) + ":");
					}
					
					if (s < 10) {
						status += ("0" + s);
					} else {
						status += String.valueOf(s);
					}
					
					break;
			}

			binding.setText(status);
		}
		
		if (left == 0) {
			// Measured from startTime, so a late tick still counts whole seconds. A 10 s timer
			// ticked at 10.3 s gives 10.
			elapsedSeconds = (int)((System.currentTimeMillis() - startTime) / 1000);
			
			if (repeat) {
				// The restart is taken from now, not from the scheduled end, so time lost to a
				// late tick is not made up.
				startTime = System.currentTimeMillis();
				return 2;
			} else {
				// execute skips timers with startTime 0 until restart is called.
				startTime = 0;
				return 1;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Keeps the duration and starts counting again. This also resumes a stopped timer.
	 */
	public void restart() {
		startTime = System.currentTimeMillis();
	}

	public void setSeconds(int seconds) {
		durationMillis = seconds * 1000L;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
