/*
 * Bridges the Mds calls to the native MDS core. Each request becomes a RequestOperation on a work
 * queue. When the operation runs, send stores it in pendingOperations under the TaskId the core
 * returns, and sdsCallback later removes it by the answer's TaskId and completes it. A successful
 * subscribe also maps the answer's Location to the subscribed Uri, so sendNotification can reach
 * local subscribers. Notifications from the core go to the handler stored for their location.
 * Requests the core routes to this side are parsed and handed to the MdsResource registered for
 * that uri.
 */
package com.elnoro.mds.internal.operation;

import android.os.Handler;
import android.util.Log;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;
import com.elnoro.mds.MdsNotificationListener;
import com.elnoro.mds.MdsResource;
import com.elnoro.mds.MdsResponse;
import com.elnoro.mds.MdsResponseListener;
import com.elnoro.mds.MdsSubscription;
import com.elnoro.mds.SDSInternalDelegate;
import com.elnoro.mds.SDSInternalWrapper;
import com.elnoro.mds.internal.workqueue.WorkQueueImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs every Mds call as an operation on its queues and is the native core's delegate: answers
 * go to the operation with that TaskId, notifications to the handler of their subscription
 * location, requests to a registered resource to that MdsResource.
 */
public class MdsOperationHandler implements SDSInternalDelegate {
	private static final String TAG = "MdsOperationHandler";
	/**
	 * Message of the exception that a non-2xx answer turns into; for example, status 404 with
	 * reason Not Found gives "Failed status: 404, reason: Not Found".
	 */
	private static final String ERROR_MSG_FORMAT = "Failed status: %d, reason: %s";

	private final SDSInternalWrapper sdsInternalWrapper;
	private final Handler responseHandler;
	private final WorkQueueImpl operationQueue;
	private final WorkQueueImpl subscriptionQueue;
	/**
	 * When true, each request on operationQueue waits for the previous one to stop before it is
	 * sent.
	 */
	private final boolean blockingOperations;
	private final int operationTimeoutMs;

	/**
	 * Maps a TaskId to the handler waiting for that answer. It is a plain HashMap, so every access
	 * holds its monitor.
	 */
	private final Map<Long, MdsResponseHandler> pendingOperations = new HashMap<>();
	private final Map<String, MdsNotificationHandler> notificationHandlers = new ConcurrentHashMap<>();
	/**
	 * Maps a subscription Location, taken from the subscribe answer, to the Uri named in the
	 * subscribe contract. sendNotification matches local notifications against these values.
	 */
	private final Map<String, String> subscribedUris = new ConcurrentHashMap<>();
	/**
	 * Keyed by the full uri each resource was registered with. sdsResourceRequestCallback looks a
	 * resource up by the request's uri string, so both must be spelled the same way.
	 */
	private final Map<String, MdsResource> resources = new ConcurrentHashMap<>();

	public MdsOperationHandler(SDSInternalWrapper sdsInternalWrapper, Handler responseHandler,
			WorkQueueImpl operationQueue, WorkQueueImpl subscriptionQueue,
			boolean blockingOperations, int operationTimeoutMs) {
		this.sdsInternalWrapper = sdsInternalWrapper;
		this.responseHandler = responseHandler;
		this.operationQueue = operationQueue;
		this.subscriptionQueue = subscriptionQueue;
		this.blockingOperations = blockingOperations;
		this.operationTimeoutMs = operationTimeoutMs;
		// Set last, so any callback that arrives from then on finds every field and map already
		// initialised.
		sdsInternalWrapper.setDelegate(this);
	}

	public void get(String uri, String contract, MdsResponseListener listener) {
		queue(new RequestOperation("GET", uri, contract, listenerHandler(listener)));
	}

	public void put(String uri, String contract, MdsResponseListener listener) {
		queue(new RequestOperation("PUT", uri, contract, listenerHandler(listener)));
	}

	public void post(String uri, String contract, MdsResponseListener listener) {
		queue(new RequestOperation("POST", uri, contract, listenerHandler(listener)));
	}

	public void delete(String uri, String contract, MdsResponseListener listener) {
		queue(new RequestOperation("DEL", uri, contract, listenerHandler(listener)));
	}

	public MdsSubscription subscribe(String uri, String contract, MdsNotificationListener listener) {
		return subscribe(uri, contract, listener, null);
	}

	public MdsSubscription subscribe(String uri, String contract, MdsNotificationListener listener,
			MdsResponseListener responseListener) {
		// The subscription is returned before the POST is answered.
		final MdsSubscriptionImpl subscription = new MdsSubscriptionImpl(new MdsNotificationHandler(listener), this);
		final MdsResponseHandler answer = listenerHandler(responseListener);
		// Parsed now. For example, the contract {"Uri": "S1/Meas/IMU9/104"} gives
		// "S1/Meas/IMU9/104", while a null or malformed contract gives an empty string.
		final String subscribedUri = subscribedUri(contract);
		RequestOperation operation = new RequestOperation("POST", uri, contract, new MdsResponseHandler() {
			@Override
			public void onResponse(MdsHeader header, String responseBody) {
				if (header.isSuccess()) {
					// Only a successful answer maps its Location to the Uri, so a failed subscribe
					// leaves nothing for sendNotification to match.
					subscribedUris.put(header.getLocation(), subscribedUri);
				}
				// The subscription hears the answer before the caller's response listener does.
				subscription.onResponse(header, responseBody);
				answer.onResponse(header, responseBody);
			}

			@Override
			public void onError(MdsException exception) {
				subscription.onError(exception);
				answer.onError(exception);
			}
		});
		// Subscriptions have their own queue and never block it, whatever blockingOperations says.
		operation.setTimeout(operationTimeoutMs);
		subscriptionQueue.add(operation, false);
		return subscription;
	}

	public void registerResource(String uri, MdsResource resource) {
		resources.put(uri, resource);
		// The resource is stored before the core is told, so a request that arrives right after
		// registration finds it.
		sdsInternalWrapper.registerMdsResource(uri, "");
	}

	public void unregisterResource(String uri) {
		// Looked up now, while the uri is still in resources; the removal happens when the queued
		// operation runs.
		subscriptionQueue.add(new MdsUnregisterOperation(uri, this, resources.get(uri)), false);
	}

	/**
	 * Hands jsonData to every subscription of the local resource at uri.
	 */
	public void sendNotification(String uri, String jsonData, MdsResponseListener listener) {
		// Walks every recorded subscription. For example, a subscription whose contract named
		// App/Counter matches uri App/Counter, and its handler gets the data directly, without
		// passing through the native core.
		for (Map.Entry<String, String> subscribed : subscribedUris.entrySet()) {
			MdsNotificationHandler handler = notificationHandlers.get(subscribed.getKey());
			if (subscribed.getValue().equals(uri) && handler != null) {
				handler.onNotification(jsonData);
			}
		}
		// The listener always gets a 200 answer with body {}, whether or not any subscription
		// matched.
		listenerHandler(listener).onResponse(MdsHeader.fromJsonString(
				new JSONObject(Map.of("Status", 200, "Uri", uri)).toString()), "{}");
	}

	void unsubscribe(String location) {
		// Dropped from subscribedUris at once, so sendNotification stops delivering before the
		// queued unsubscribe runs.
		subscribedUris.remove(location);
		subscriptionQueue.add(new MdsUnsubscribeOperation(location, this), false);
	}

	void putMdsNotificationHandler(String location, MdsNotificationHandler handler) {
		notificationHandlers.put(location, handler);
	}

	void removeMdsNotificationHandler(String location) {
		// ConcurrentHashMap throws on a null key, so null is filtered out here.
		if (location != null) {
			notificationHandlers.remove(location);
		}
	}

	void doDel(String uri, String contract, MdsResponseHandler handler) {
		send("DEL", uri, contract, handler);
	}

	void doUnregisterResource(String uri, MdsResponseHandler handler) {
		resources.remove(uri);
	}

	@Override
	public void sdsCallback(String header, String body) {
		MdsHeader mdsHeader = MdsHeader.fromJsonString(header);
		MdsResponseHandler handler;
		// send holds this lock from the native call until the handler is stored. An answer that
		// arrives on another thread in between therefore waits here and then finds its handler.
		synchronized (pendingOperations) {
			handler = pendingOperations.remove(mdsHeader.getTaskId());
		}
		// No handler means the answer belongs to a send made without one, or to an operation that
		// already failed and was forgotten.
		if (handler != null) {
			handler.onResponse(mdsHeader, body);
		}
	}

	@Override
	public void sdsNotificationCallback(String location, String body) {
		MdsNotificationHandler handler = notificationHandlers.get(location);
		// Notifications for a location with no handler are dropped.
		if (handler != null) {
			handler.onNotification(body);
		}
	}

	@Override
	public String sdsResourceRequestCallback(int requestType, String body) {
		WbResourceRequestBody request = WbResourceRequestBody.parse(requestType, body);
		// A body that cannot be parsed gets a 400 answer whose Body is the parse error quoted as a
		// JSON string.
		if (request.getRequestType() == WbResourceRequestBody.RequestType.ERROR) {
			return new MdsResponse(400, JSONObject.quote(request.getError())).toJsonString();
		}
		MdsResource resource = resources.get(request.getRequestUri().toString());
		if (resource == null) {
			// null tells the core that no resource on this side serves the uri.
			return null;
		}
		return resource.onRequest(request.getRequestType().name(), request.getRequestUri().toString(),
				request.getContract()).toJsonString();
	}

	private void queue(RequestOperation operation) {
		operation.setTimeout(operationTimeoutMs);
		operationQueue.add(operation, blockingOperations);
	}

	/**
	 * Sends one request to the native core; its answer goes to handler (none when it is null).
	 */
	private void send(String method, String uri, String contract, MdsResponseHandler handler) {
		synchronized (pendingOperations) {
			int taskId;
			// Any method other than GET, PUT or POST is sent as a delete, and doDel's "DEL"
			// reaches the core this way.
			switch (method) {
				case "GET":
					taskId = sdsInternalWrapper.get(uri, contract);
					break;
				case "PUT":
					taskId = sdsInternalWrapper.put(uri, contract);
					break;
				case "POST":
					taskId = sdsInternalWrapper.post(uri, contract);
					break;
				default:
					taskId = sdsInternalWrapper.del(uri, contract);
					break;
			}
			Log.v(TAG, method + " " + uri + " task " + taskId);
			if (handler != null) {
				// The map is keyed by Long, so the int TaskId is widened before boxing.
				pendingOperations.put((long) taskId, handler);
			}
		}
	}

	private void forget(MdsResponseHandler handler) {
		synchronized (pendingOperations) {
			// Removed by value, because an operation that fails before its answer does not know
			// its TaskId. Each operation is stored under at most one TaskId.
			pendingOperations.values().remove(handler);
		}
	}

	private static String subscribedUri(String contract) {
		try {
			// For example, {"Uri": "App/Counter"} gives App/Counter, and {} gives an empty string
			// from optString.
			return new JSONObject(contract).optString("Uri");
		} catch (JSONException | NullPointerException e) {
			return "";
		}
	}

	/**
	 * Delivers an answer to the user's listener on the response handler; a status that is not 2xx
	 * becomes onError with that status.
	 */
	private MdsResponseHandler listenerHandler(final MdsResponseListener listener) {
		return new MdsResponseHandler() {
			@Override
			public void onResponse(final MdsHeader header, final String responseBody) {
				if (!header.isSuccess()) {
					onError(new MdsException(String.format(Locale.ENGLISH, ERROR_MSG_FORMAT,
							header.getStatus(), header.getReason()), header.getStatus()));
				} else if (listener != null) {
					// Posted to responseHandler, so the listener runs on that handler's thread
					// rather than on the thread the native answer arrived on.
					responseHandler.post(() -> listener.onSuccess(responseBody, header));
				}
			}

			@Override
			public void onError(final MdsException exception) {
				if (listener != null) {
					responseHandler.post(() -> listener.onError(exception));
				}
			}
		};
	}

	/**
	 * One request: sent when the queue runs it, completed by its answer, or failed once by an
	 * error, a cancel or the operation timeout.
	 */
	private class RequestOperation extends MdsOperation<Void> implements MdsResponseHandler {
		private final String method;
		private final String uri;
		private final String contract;
		private final MdsResponseHandler target;
		/**
		 * Whichever comes first, the answer or the error, reaches the target; anything after that
		 * is ignored.
		 */
		private final AtomicBoolean answered = new AtomicBoolean(false);

		RequestOperation(String method, String uri, String contract, MdsResponseHandler target) {
			super(MdsOperationHandler.this);
			this.method = method;
			this.uri = uri;
			this.contract = contract;
			this.target = target;
		}

		@Override
		protected void protectedRun() {
			// Passes itself as the handler, so the core's answer comes back to onResponse below.
			send(method, uri, contract, this);
		}

		@Override
		public void onResponse(MdsHeader header, String responseBody) {
			if (answered.compareAndSet(false, true)) {
				target.onResponse(header, responseBody);
				// Marks the operation as stopped, which on a blocking queue lets the next
				// operation start.
				onCompleted();
			}
		}

		@Override
		protected void onError(Throwable exception) {
			// Forgotten first, so a late answer from the core finds no handler and is ignored.
			forget(this);
			if (answered.compareAndSet(false, true)) {
				target.onError(MdsException.from(exception));
			}
			// super.onError runs even when an answer already came, so the base class's error
			// handling always follows.
			super.onError(exception);
		}
	}
}
