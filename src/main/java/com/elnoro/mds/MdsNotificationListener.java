package com.elnoro.mds;

/**
 * Receives the notifications of a subscription made with Mds.subscribe.
 */
public interface MdsNotificationListener {

    /**
     * @param data notification as a JSON string
     */
    void onNotification(String data);

    /**
     * The subscription failed or ended with an error.
     */
    void onError(MdsException error);
}
