package com.elnoro.mds.internal.workqueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * Runs queued operations in order on one thread. A blocking queue starts the next operation only
 * when the previous one has stopped (completed, failed, cancelled or timed out).
 */
public class WorkQueueImpl {
	/**
	 * A single daemon thread, so operations start in the order they were added and the queue does
	 * not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "MdsWorkQueue");
		thread.setDaemon(true);
		return thread;
	});
	private final Semaphore semaphore = new Semaphore(1);

	public void add(final QueueOperation<?> operation, final boolean blocking) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (blocking) {
					// Waits until the previous blocking operation gives back the permit. Because
					// the queue has one thread, non-blocking operations queued after it wait too.
					semaphore.acquireUninterruptibly();
					operation.setQueueBlockingSemaphore(semaphore);
				}
				operation.run();
			}
		});
	}
}
