package com.elnoro.mds;

/**
 * Callbacks of the native MDS core, set with SDSInternalWrapper.setDelegate.
 */
public interface SDSInternalDelegate {

    /**
     * The answer to a request: header JSON (Status, TaskId, Location, ...) and body JSON.
     */
    void sdsCallback(String header, String body);

    /**
     * A notification of the subscription at location.
     */
    void sdsNotificationCallback(String location, String body);

    /**
     * A request to a resource that this side registered.
     * @param requestType 0 POST or subscribe, 1 GET, 2 PUT, 3 DEL or unsubscribe
     * @param body {"Uri": ..., and "Content", "Subscription", "Unsubscription" or a "Stream"}
     * @return the answer as MdsResponse JSON ({"Status": ..., "Body": ...}), or null when no
     * resource of this side serves the uri
     */
    String sdsResourceRequestCallback(int requestType, String body);
}
