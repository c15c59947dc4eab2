package com.elnoro.mds;

import android.content.Context;

/**
 * Handler for legacy Elnoro sensors, installed with Mds.Builder.legacyHandler.
 */
public interface LegacyHandlerInterface {

    /**
     * @param sdsInternal handle of the native MDS instance
     * @return true when the handler is ready
     */
    boolean init(long sdsInternal, Context context);
}
