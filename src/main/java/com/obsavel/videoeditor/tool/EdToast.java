/*
 * Shows text in one shared Toast whose view is a plain TextView built on the application context.
 * A requested duration in milliseconds is mapped to LENGTH_SHORT or LENGTH_LONG. Beyond 3500 ms, a
 * Timer re-shows the toast every 100 ms for a computed number of runs. The timer, task and counter
 * are static and shared, and the counter is guarded by _timeCountLock. Each new long request
 * cancels any sequence still running.
 */
package com.obsavel.videoeditor.tool;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.TimeUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EdToast {

	private static Toast toast = null;

	private static TextView tv;

	public static String toastTip = null;

	/**
	 * 用于多次显示Toast
	 */
	private static int timeCount = 0;
	private static final byte[] _timeCountLock = new byte[0];

	/**
	 * 用于多次显示Toast
	 */
	private static Timer timer = null;
	private static TimerTask timerTask = null;
	private static int timeTotal = 0;

	/**
	 * 显示Toast
	 * 
	 * @param rsId
	 */
	public static void showToast(int rsId) {
		showToast(VideoEditorApplication.getInstance().getResources()
				.getString(rsId));
	}

	/**
	 * 显示Toast
	 * 
	 * @param rsId
	 */
	public static void showToast(int rsId, int gravity) {
		showToast(VideoEditorApplication.getInstance().getResources()
				.getString(rsId), gravity);
	}

	/**
	 * 显示Toast
	 * 
	 * @param text
	 */
	public static void showToast(String text) {
		// -1 means the gravity is left as it is.
		showToast(text, -1);
	}

	/**
	 * 显示Toast
	 * 
	 * @param text
	 * @param gravity
	 *            Gravity-文字位置
	 */
	public static void showToast(String text, int gravity) {
		// 默认Toast显示时长为2000ms
		showToast(text, gravity, 0);
	}

	public static void showToast(String text, int gravity, int duration) {
		if (text != null) {
			if (toast == null) {
				// Built once and reused afterwards; later calls only change the text, gravity and
				// duration.
				toast = new Toast(VideoEditorApplication.getInstance());
				tv = new TextView(VideoEditorApplication.getInstance());
				toast.setView(tv);
			}
			if (gravity != -1) {
				toast.setGravity(gravity, 0, 0);
			}
			tv.setText(text);
			// LENGTH_SHORT is 0 and LENGTH_LONG is 1, so the default duration 0 from
			// showToast(text, gravity) is shown as a short toast.
			if (Toast.LENGTH_LONG == duration || Toast.LENGTH_SHORT == duration) {
				toast.setDuration(duration);
				showToast();
			} else {
				// Any other value up to 2000 ms, negatives included, is short. Values from 2001 to
				// 3500 ms are long.
				if (duration <= 2000) {
					toast.setDuration(Toast.LENGTH_SHORT);
					showToast();
				} else if (duration <= 3500) {
					toast.setDuration(Toast.LENGTH_LONG);
					showToast();
				} else {
					toast.setDuration(Toast.LENGTH_LONG);
					showToast();
					double durationTime = duration * 1.0 / 3500.0;
					if (durationTime > 1.0) {
						// The repeat count is (duration - 3500) / 100 rounded half up, e.g. 5000
						// ms gives 15 and 3549 ms gives 0.
						durationTime = (duration - 3500) / 100.0;
						int time = (int) durationTime;
						if (durationTime - time >= 0.5) {
							time++;
						}
						synchronized (_timeCountLock) {
							// The counter is reset under the lock that the timer task also takes,
							// so a running task can't count on into the new sequence.
							timeCount = 0;

							TimeUtil.setLastTimeMillis();
							repeateShowToast(0, 100, time);
						}
					}
				}
			}
		}
	}

	private static void showToast() {
		toast.show();
	}

	/**
	 * 重复执行之前的Toast,达到长时间显示Toast的效果
	 * 
	 * @param delay
	 *            单位:ms
	 * @param period
	 *            单位:ms
	 * @param time
	 *            次数
	 */
	private static void repeateShowToast(int delay, int period, int time) {
		timeTotal = time;
		// Any earlier sequence is cancelled so that only one timer feeds the shared toast at a
		// time.
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				// This runs on the Timer thread, outside the lock.
				showToast();
				synchronized (_timeCountLock) {
					// A task that has been replaced by a newer one exits without touching the
					// shared counter.
					if (timerTask != this) {
						return;
					}
					timeCount++;
					Log.i("EdToast", "Showing GapTime:"
							+ TimeUtil.getGapTimeMillis() + "ms");
					// After timeTotal runs the task and timer are cancelled and nulled, and the
					// counter is reset. With a count of 0, this happens on the first run.
					if (timeCount >= timeTotal) {
						timerTask.cancel();
						timerTask = null;
						timer.cancel();
						timer = null;
						timeCount = 0;
						Log.i("EdToast", "Finished GapTime:"
								+ TimeUtil.getGapTimeMillis() + "ms");
					}
				}
			}
		};
		timer.schedule(timerTask, delay, period);
	}

}
