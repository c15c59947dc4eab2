package com.elnoro.mds;

/**
 * A subscription made with Mds.subscribe; notifications stop after unsubscribe().
 */
public interface MdsSubscription {
    /**
     * Ends this subscription. After this, its listener gets no more notifications.
     */
    void unsubscribe();
}
