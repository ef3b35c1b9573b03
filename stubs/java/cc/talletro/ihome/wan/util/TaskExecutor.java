// Stand-in for the smart-home gateway SDK's TaskExecutor (not in the tree): the SDK's timer.
package cc.talletro.ihome.wan.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private static final TaskExecutor instance = new TaskExecutor();

	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, r -> {
		Thread t = new Thread(r, "TaskExecutor");
		t.setDaemon(true);
		return t;
	});
	private final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<Runnable, ScheduledFuture<?>>();

	public static TaskExecutor getInstance() {
		return instance;
	}

	/** Runs task every period; a task already scheduled is rescheduled. */
	public void addScheduled(Runnable task, long initialDelay, long period, TimeUnit unit) {
		removeScheduled(task);
		scheduled.put(task, scheduler.scheduleAtFixedRate(task, initialDelay, period, unit));
	}

	public void removeScheduled(Runnable task) {
		ScheduledFuture<?> f = scheduled.remove(task);
		if (f != null)
			f.cancel(false);
	}
}
