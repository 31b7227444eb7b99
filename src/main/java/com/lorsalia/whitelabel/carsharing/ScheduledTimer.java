/*
 * Runs one stored Runnable once after a delay, on a single scheduler thread shared by all
 * instances, so tasks of different timers never run at the same time. running stays true after the
 * task fires, until stop() is called, and start calls are ignored while it is true.
 */
package com.lorsalia.whitelabel.carsharing;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTimer {

	private Runnable pendingTask;
	private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private boolean running = false;
	private ScheduledFuture<?> scheduledTask;
	private Long tag;

	public ScheduledTimer() {
		setTag(null);
	}

	public void start(Runnable todo) {
		if (!running) {
			pendingTask = todo;
			running = true;
			// A fixed delay of 60 000 ms, one shot; the task is not repeated.
			this.schedule(60 * 1000);
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void restart() {
		this.stop();
		this.start(pendingTask);
	}

	public void stop() {
		if (scheduledTask != null) {
			// cancel(true) also interrupts the task if it is already running.
			scheduledTask.cancel(true);
			scheduledTask = null;
		}
		running = false;
	}

	public void startWithDelay(int delay, Runnable todo) {
		if (!running) {
			pendingTask = todo;
			running = true;
			schedule(delay);
		}
	}

	public void schedule(int delay) {
		if (pendingTask != null && running) scheduledTask = executor.schedule(pendingTask, delay, TimeUnit.MILLISECONDS);
	}

	public Long getTag() {
		return tag;
	}

	private void setTag(Long tag) {
		this.tag = tag;
	}
}
