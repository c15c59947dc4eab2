package com.elnoro.mds.internal.operation;

import com.elnoro.mds.MdsException;
import com.elnoro.mds.MdsHeader;

/**
 * Receives the answer of one operation sent to the native MDS core.
 */
interface MdsResponseHandler {
	/**
	 * responseBody is the body JSON of the native answer.
	 */
	void onResponse(MdsHeader header, String responseBody);

	void onError(MdsException exception);
}
