/*
 * Base class of the operations that MdsOperationHandler puts on its work queues. Each operation
 * keeps the handler that created it. onError(MdsException) forwards to QueueOperation's Throwable
 * overload, so subclasses override a single error path.
 */
package com.elnoro.mds.internal.operation;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.internal.workqueue.QueueOperation;

/**
 * A queued MDS operation, run by MdsOperationHandler.
 */
public abstract class MdsOperation<T> extends QueueOperation<T> {

	protected final MdsOperationHandler mdsOperationHandler;

	MdsOperation(MdsOperationHandler mdsOperationHandler) {
		this.mdsOperationHandler = mdsOperationHandler;
	}

	public void onError(MdsException exception) {
		onError((Throwable) exception);
	}
}
