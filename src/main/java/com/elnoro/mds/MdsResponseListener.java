package com.elnoro.mds;

/**
 * Interface for MDS operations like Mds.get, Mds.post, Mds.put, Mds.delete and Mds.sendNotification.
 */
public interface MdsResponseListener {

    /**
     * This method is called when a successful response is received.
     * Calls onSuccess(String data) by default.
     * @param data Response data
     * @param headers Headers for the current response.
     */
    default void onSuccess(String data, final MdsHeader headers) {
        // Implementers that override only the one-argument form still get called; override this
        // one to receive headers.
        onSuccess(data);
    }

    @Deprecated
    default void onSuccess(String data) {}

    /**
     * This method is called when the operation fails.
     * @param error  Error causing the failure.
     */
    void onError(MdsException error);
}
