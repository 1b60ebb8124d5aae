package jp.ac.ixteria.db.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

// A pool of daemon worker threads (they do not keep the program alive).
public class TaskWorkers {
	private final ExecutorService pool;

	public TaskWorkers(int workers) {
		pool = Executors.newFixedThreadPool(Math.max(1, workers), r -> {
			Thread th = new Thread(r, "TaskWorkers");
			th.setDaemon(true);
			return th;
		});
	}
	// Runs task(arg) on a worker; a failure is reported on stderr.
	public <T> void startWorker(Consumer<T> task, T arg) {
		pool.execute(() -> {
			try {
				task.accept(arg);
			} catch(RuntimeException ex) {
				ex.printStackTrace(System.err);
			}
		});
	}
}
