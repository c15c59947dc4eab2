package com.elnoro.mds.internal.operation;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsNotificationListener;

/**
 * Hands the notifications of one subscription location to the user's listener.
 */
class MdsNotificationHandler {
	private final MdsNotificationListener listener;

	MdsNotificationHandler(MdsNotificationListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs on the thread of the native callback or of sendNotification. It is not moved to the
	 * response handler.
	 */
	void onNotification(String data) {
		listener.onNotification(data);
	}

	void onError(MdsException exception) {
		listener.onError(exception);
	}
}
