package com.elnoro.mds;

/**
 * A resource of this application, registered with Mds.registerResource. It answers the requests
 * that are sent to its uri.
 */
public interface MdsResource {

    /**
     * @param method GET, PUT, POST, DEL, SUBSCRIBE, UNSUBSCRIBE or PUT_STREAM
     * @param uri the requested uri
     * @param contract the request's content as JSON (empty for a stream)
     * @return the answer: status and JSON body
     */
    MdsResponse onRequest(String method, String uri, String contract);
}
