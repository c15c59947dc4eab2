/*
 * Queued operation that sends a delete with an empty body to a subscription location, then
 * completes.
 */
package com.elnoro.mds.internal.operation;

class MdsUnsubscribeOperation extends MdsOperation<Void> {

	private final String location;

	MdsUnsubscribeOperation(String location,
							MdsOperationHandler mdsOperationHandler) {
		super(mdsOperationHandler);
		this.location = location;
	}

	@Override
	protected void protectedRun() throws Throwable {
		String uri = location;
		if (!uri.startsWith("selrozo://")) {
			uri = "selrozo://" + location;
		}
		mdsOperationHandler.doDel(uri, "", null);
		onCompleted();
	}
}
