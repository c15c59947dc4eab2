/*
 * Queued operation that asks the operation handler to unregister a resource by its descriptor,
 * passing itself as the response handler.
 */
package com.elnoro.mds.internal.operation;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;
import com.elnoro.mds.MdsResource;

public class MdsUnregisterOperation extends MdsOperation<Void>
		implements MdsResponseHandler {

	private final String descriptor;
	private final MdsResource resource;

	MdsUnregisterOperation(String descriptor,
						   MdsOperationHandler mdsOperationHandler, MdsResource resource) {
		super(mdsOperationHandler);
		this.descriptor = descriptor;
		this.resource = resource;
	}

	@Override
	protected void protectedRun() throws Throwable {
		// The operation completes as soon as this call returns, without waiting for a response,
		// and onResponse below ignores any response that arrives.
		mdsOperationHandler.doUnregisterResource(descriptor, this);
		onCompleted();
	}

	@Override
	public void onError(MdsException exception) {
		super.onError(exception);
	}

	@Override
	public void onResponse(MdsHeader header, String responseBody) {

	}

}
