/*
 * Interval timer driven by the elapsed time passed to action; start and stop control whether time
 * accumulates, and refresh clears the accumulated ticks.
 */
package ljh.game.core;

public class LTimer {

	boolean action = true;

	long currentTick;
	long delay;

	public LTimer(long del) {
		delay = del;
	}

	public boolean action(long elapsedTime) {
		if (action) {
			currentTick += elapsedTime;
			if (currentTick >= delay) {
				// Keeps the remainder: with delay 100, elapsed 250 returns true and leaves 150, so
				// the next call fires even with zero elapsed.
				currentTick -= delay;
				return true;
			}
		}
		return false;
	}

	public void setDelay(long del) {
		delay = del;
	}

	public void refresh() {
		currentTick = 0;
	}

	public void start() {
		action = true;
	}

	public void stop() {
		action = false;
	}

}
