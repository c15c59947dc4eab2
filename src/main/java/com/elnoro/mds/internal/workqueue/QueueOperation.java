/*
 * Runnable base for work-queue operations, driven by a five-state machine whose moves all use
 * compare-and-set, so run, completion, error, cancellation and timeout can race while onStop runs
 * at most once. run claims WAITING to RUNNING_BUSY, may schedule a timeout on the main looper,
 * then calls protectedRun. A completion or error during protectedRun only marks STOP_PENDING, and
 * run calls onStop afterwards; one arriving later moves RUNNING to FINISHED and stops directly.
 * onStop releases the semaphore the queue supplied and drops pending timeout callbacks.
 */
package com.elnoro.mds.internal.workqueue;

import android.os.Handler;
import android.os.Looper;
import android.os.OperationCanceledException;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base class for queued operations.
 *
 */
public abstract class QueueOperation<T> implements Runnable {
	public static final int STATE_WAITING = 0;
	public static final int STATE_RUNNING_BUSY = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_STOP_PENDING = 3;
	public static final int STATE_FINISHED = 4;

	/**
	 * Zero disables the timeout, because run schedules one only when the timeout is above zero.
	 */
	private static final long DEFAULT_TIMEOUT_MS = 0;

	/**
	 * getAndSet in releaseQueue hands the semaphore to one caller only, so it is released at most
	 * once per set.
	 */
	private AtomicReference<Semaphore> queueBlockingSemaphore = new AtomicReference<>();
	private Object tag;
	private AtomicInteger state = new AtomicInteger(STATE_WAITING);
	private Handler timeoutHandler;
	private long timeout = DEFAULT_TIMEOUT_MS;

	@Override
	final public void run() {
		//First, check if this operation was cancelled
		if (!state.compareAndSet(STATE_WAITING, STATE_RUNNING_BUSY)) {
			// The operation was cancelled or finished before it started, so it does no work but
			// must still free the queue.
			releaseQueue();
			return;
		}

		if (timeout > 0) {
			// The timeout fires on the main thread and cancels through onError with a
			// TimeoutException.
			timeoutHandler = new Handler(Looper.getMainLooper());
			timeoutHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cancel(new TimeoutException("Queue operation timed out"));
				}
			}, timeout);
		}

		try {
			protectedRun();
		} catch(Throwable t) {
			onError(t);
		}

		// If the operation is still busy it becomes RUNNING and waits for a later onCompleted or
		// onError. If that already happened during protectedRun, the state is STOP_PENDING and
		// onStop runs here, after protectedRun has returned.
		if (!state.compareAndSet(STATE_RUNNING_BUSY, STATE_RUNNING)) {
			if (state.compareAndSet(STATE_STOP_PENDING, STATE_FINISHED)) {
				onStop();
			}
		}
	}

	protected void protectedRun() throws Throwable {
	}

	public int getState() {
		return state.get();
	}

	public void cancel() {
		cancel(new OperationCanceledException("Queue operation cancelled"));
	}

	public void cancel(Throwable t) {
		onError(t);
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setQueueBlockingSemaphore(Semaphore queueBlockingSemaphore) {
		this.queueBlockingSemaphore.set(queueBlockingSemaphore);
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	protected void onCompleted(T result) {
		// While run is still inside protectedRun, only STOP_PENDING is recorded, so that run
		// performs onStop.
		if (!state.compareAndSet(STATE_RUNNING_BUSY, STATE_STOP_PENDING)) {
			if (state.compareAndSet(STATE_RUNNING, STATE_FINISHED)) {
				onStop();
			} else if (state.compareAndSet(STATE_WAITING, STATE_FINISHED)) {
				// no operations
			} else {
				// unexpected unless timeouted when in STATE_RUNNING_BUSY
			}
		}
	}

	protected void onCompleted() {
		onCompleted(null);
	}

	protected void onError(Throwable exception) {
		// Same transitions as onCompleted, so a cancel or timeout competes with completion and
		// only the first one stops the operation.
		if (!state.compareAndSet(STATE_RUNNING_BUSY, STATE_STOP_PENDING)) {
			if (state.compareAndSet(STATE_RUNNING, STATE_FINISHED)) {
				onStop();
			} else if (state.compareAndSet(STATE_WAITING, STATE_FINISHED)) {
				// no operations
			} else {
				// unexpected unless timeouted when in STATE_RUNNING_BUSY
			}
		}
	}

	protected void onStop() {
		releaseQueue();
		if (timeoutHandler != null) {
			timeoutHandler.removeCallbacksAndMessages(null);
		}
	}

	protected void releaseQueue() {
		// Clearing the reference first means that a second call, from run or onStop, finds null
		// and releases nothing.
		Semaphore semaphore = queueBlockingSemaphore.getAndSet(null);
		if (semaphore != null) {
			semaphore.release();
		}
	}
}
