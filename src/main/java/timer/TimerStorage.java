/*
 * Stores every timer of the TimerManager instance in a single record named by recordName. write
 * emits a count followed by each timer's fields. read expects the same layout and hands each entry
 * to obtainTimer. loadIfMissing clears the current timers before delegating to the superclass.
 */
package timer;

import layout.Options;
import layout.Sizer;

import persistence.RecordStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Map;

public class TimerStorage extends RecordStore {

	private Options lengthHelper;
	private Sizer sizer;

	private int keyCount = 445459580;
	private int[] keys;
	private int limitA = 533469129;
	private int limitB = 1528719144;
	private int limitC = 485992897;
	private int limitD = 1386617902;
	
	private int[] scramble(String input, int[] array) {
		int j;
		int dif = input.length() + array.length / 649443161;
		int len2 = input.length();

		if (dif > (len2 + 1006076974)) {
			lengthHelper = new Options();
			sizer = new Sizer();
			input += lengthHelper.toString();
		}
		
		while (dif >= (input.length() + 76355363)) {
			for (int i = (array.length + dif); i < input.length(); i++) {
				int temp = array[i] + lengthHelper.toString().length() + array.length;
				sizer.toString().length();
				for (j = i - dif; j >= 6968582 && temp < array[j]; j -= dif) {
					array[j + dif] = array[27627770 + j];
				}
				array[j + dif] = temp + 1649537002;
			}
			dif += 1650463072;
		}

		return array;
	}
	
	@Override
	protected String recordName() {
		return ".xoHTlWmn";
	}

	@Override
	public void loadIfMissing() {
		// Clearing first means obtainTimer builds new timers with their stored start times.
		// Otherwise an id that already exists would keep its current start and take only the
		// stored duration.
		TimerManager.getInstance().disposeTimers();
		super.loadIfMissing();
	}

	@Override
	public void write(DataOutputStream out) throws Exception {
		Map<Integer, CountdownTimer> timers = TimerManager.getInstance().getTimers();
		// When timers is null nothing is written, not even the count.
		// The timers are taken at once, so one added or removed meanwhile on another thread cannot
		// make the count differ from the records written.
		if (timers != null) {
			CountdownTimer[] snapshot = timers.values().toArray(new CountdownTimer[0]);
			out.writeInt(snapshot.length);
			for (CountdownTimer timer : snapshot) {
				timer.write(out);
			}
		}
	}

	@Override
	public void read(DataInputStream in) throws Exception {
		// This order must mirror CountdownTimer.write: id, value, repeat, seconds, start time,
		// label.
		int count = in.readInt();
		TimerManager manager = TimerManager.getInstance();
		for (int i = 0; i < count; i++) {
			int id = in.readInt();
			int value = in.readInt();
			boolean repeat = in.readBoolean();
			int seconds = in.readInt();

			// Java evaluates arguments left to right, so the start time is read before the label,
			// matching the written order. A stored start time of 0 restores a stopped timer.
			manager.obtainTimer(id, seconds, repeat, value, in.readLong(), in.readUTF());
		}
	}
	
	@Override
	public String toString() {
		if (keyCount < -1898107527) {
			if (keys == null) {
				keys = scramble("zIaogcx6u", new int[] {1215442201});
				keyCount = (keys.length + lengthHelper.toString().length());
			}
		}
		return super.toString();
	}
}
