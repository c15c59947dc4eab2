package com.elnoro.mds.internal.operation;

import android.util.Log;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;
import com.elnoro.mds.MdsSubscription;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Tracks one subscription through WAITING, SUBSCRIBED and UNSUBSCRIBED. Every transition goes
 * through compareAndSet, so unsubscribe, a late response and an error racing each other let
 * exactly one of them move the state out of WAITING or SUBSCRIBED. unsubscribe and onResponse are
 * synchronized, so an unsubscribe never runs between the move to SUBSCRIBED and the location.
 */
class MdsSubscriptionImpl implements MdsSubscription, MdsResponseHandler {
	private static final String TAG = "MdsSubscriptionImpl";

	private static final int WAITING = 0;
	private static final int SUBSCRIBED = 1;
	private static final int UNSUBSCRIBED = 2;

	private static final String ERROR_MSG_FORMAT = "Failed status: %d, reason: %s";

	private final MdsOperationHandler mdsOperationHandler;
	private final MdsNotificationHandler handler;
	private final AtomicInteger state;

	private String location;

	MdsSubscriptionImpl(MdsNotificationHandler handler,
			MdsOperationHandler mdsOperationHandler) {
		this.handler = handler;
		this.mdsOperationHandler = mdsOperationHandler;
		this.state = new AtomicInteger(WAITING);
	}

	void setLocation(String location) {
		this.location = location;
	}

	@Override
	public synchronized void unsubscribe() {
		// Only a SUBSCRIBED subscription sends an unsubscribe to the device. A WAITING one is just
		// marked, and onResponse sends the unsubscribe later when the response arrives.
		if (state.compareAndSet(WAITING, UNSUBSCRIBED)) {
			// subscribe request not yet received from the device, just set the state
		}
		else if (state.compareAndSet(SUBSCRIBED, UNSUBSCRIBED)) {
			// subscribe request has been received from the device, unsubscribe
			mdsOperationHandler.unsubscribe(location);
		}
		// Runs in every state, so calling unsubscribe twice or after an error only removes the
		// handler again.
		mdsOperationHandler.removeMdsNotificationHandler(location);
	}

	@Override
	public synchronized void onResponse(MdsHeader header, String responseBody) {
		if (header.isSuccess()) {
			// Only the first successful response registers the handler. If the user already
			// unsubscribed, the state is no longer WAITING and the else branch undoes the
			// subscription.
			if (state.compareAndSet(WAITING, SUBSCRIBED)) {
				if (location == null || location.equals(header.getLocation())) {
					// normal case
					location = header.getLocation();
				} else {
					// should not be possible
					Log.e(TAG, "Preset location does not match with Header!");
					// The header location wins even over a preset one, because that is the key the
					// notifications will arrive under.
					location = header.getLocation();
				}
				mdsOperationHandler.putMdsNotificationHandler(location, handler);
			} else {
				// user has cancelled while waiting for completion. Just unsubscribe.
				mdsOperationHandler.unsubscribe(header.getLocation());
				// Sets the state unconditionally because the compareAndSet above has already shown
				// it is not WAITING.
				state.set(UNSUBSCRIBED);
				// it is not important to call onCompleted()
			}
		} else {
			final String message = String.format(Locale.ENGLISH,
					ERROR_MSG_FORMAT, header.getStatus(), header.getReason());
			final MdsException exception = new MdsException(message);
			onError(exception);
		}
	}

	@Override
	public void onError(MdsException exception) {
		// Only the first transition out of WAITING or SUBSCRIBED reports to the handler. Any later
		// error is dropped, so handler.onError is called at most once.
		if (state.compareAndSet(WAITING, UNSUBSCRIBED)) {
			// state is still waiting, propagate the error normally
			handler.onError(exception);
		} else if (state.compareAndSet(SUBSCRIBED, UNSUBSCRIBED)) {
			// state is already subscribed. In case of notification socket error
			// no unsubscribe needed, just remove notification handler,
			// but call onError for handler. The unsubscribe is a desperate
			// attempt to handle also situation when the device has suddenly
			// disconnected
			mdsOperationHandler.removeMdsNotificationHandler(location);
			mdsOperationHandler.unsubscribe(location);
			handler.onError(exception);
		}
		// Runs in every state, so handler removal happens even when the error came after an
		// unsubscribe.
		mdsOperationHandler.removeMdsNotificationHandler(location);
	}

	@Override
	public void finalize() throws Throwable {
		unsubscribe();
		super.finalize();
	}
}
