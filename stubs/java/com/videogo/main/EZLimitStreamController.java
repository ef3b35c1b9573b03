// Stand-in for the camera SDK's EZLimitStreamController (not served by any registry).
package com.videogo.main;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * When the stream limit is on, tells the player to stop after the limit time.
 */
public class EZLimitStreamController {
	public interface LimitStreamOps {
		void onStreamLimit();
	}

	private final LimitStreamOps ops;
	private int limitDialogTime;
	private int limitTime;
	private boolean limitSwitch;
	private Timer timer;

	public EZLimitStreamController(Context context, LimitStreamOps ops) {
		this.ops = ops;
	}

	public EZLimitStreamController setLimitDialogTime(int ms) {
		limitDialogTime = ms;
		return this;
	}

	public EZLimitStreamController setLimitTime(int ms) {
		limitTime = ms;
		return this;
	}

	public void setLimitSwitch(boolean on) {
		limitSwitch = on;
	}

	public synchronized void startLimitTimer() {
		stopLimitTimer();
		if (!limitSwitch || limitTime <= 0 || ops == null) {
			return;
		}
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				ops.onStreamLimit();
			}
		}, limitTime);
	}

	public synchronized void stopLimitTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
