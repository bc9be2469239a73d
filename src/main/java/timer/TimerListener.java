/*
 * Receives a finished timer and the whole seconds it ran.
 */
package timer;

public interface TimerListener {
	
	public void onTick(CountdownTimer timer, int elapsed);
}
