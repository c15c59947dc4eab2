/*
 * Parses a JSON request body into an immutable value that holds one of three things: a request
 * type with its URI and contract JSON, a chunk of streamed PUT data with its offset and total
 * length, or an error message. The integer request code chooses which JSON fields are accepted.
 * Any failure, including malformed JSON or a missing "Uri", produces an ERROR instance instead of
 * throwing, so callers check getRequestType before reading the other getters.
 */
package com.elnoro.mds.internal.operation;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

/**
 * Class for representing data received in WB request body
 */
class WbResourceRequestBody {
    private static final String TAG = "WbResourceRequestBody";

    // Field names for resource requests
    private static final String CONTRACT_FIELD_CONTENT = "Content";
    private static final String CONTRACT_FIELD_SUBSCRIPTION = "Subscription";
    private static final String CONTRACT_FIELD_UNSUBSCRIPTION = "Unsubscription";

    // Field names for streaming
    private static final String CONTRACT_FIELD_STREAM_CONTENT = "Stream";
    private static final String CONTRACT_FIELD_STREAM_LENGTH = "Length";
    private static final String CONTRACT_FIELD_STREAM_TRANSMITTED = "Transmitted";

    /**
     * Valid request types
     */
    enum RequestType {
        /**
         * PUT_STREAM comes only from code 2 bodies carrying the Stream fields; ERROR marks any
         * body that could not be parsed.
         */
        GET, PUT, POST, DEL, SUBSCRIBE, UNSUBSCRIBE, PUT_STREAM, ERROR
    }

    /**
     * Fields that do not apply to an instance's kind keep defaults: an empty contract, a null URI
     * or stream data, zero offset and length.
     */
    private final RequestType requestType;
    private final Uri requestUri;
    private final String contract;
    private final byte[] streamData;
    private final long streamOffset;
    private final long streamTotalLength;
    private final String error;

    /**
     * Parser for WB request body
     * @param requestType 0 POST or subscribe, 1 GET, 2 PUT, 3 DEL or unsubscribe
     * @param body Body string
     * @return WbResourceRequestBody related to given header and body strings
     */
    static WbResourceRequestBody parse(int requestType, String body) {
        // Exceptions from JSON access, Base64 decoding or URI parsing are all caught below and
        // turned into an ERROR body.
        try {
            JSONObject objectJson = new JSONObject(body);
            // getString throws when "Uri" is absent, which lands in the catch; an empty value is
            // rejected explicitly just below.
            String url = objectJson.getString("Uri");
            if (url.isEmpty()) {
                return new WbResourceRequestBody("Invalid request uri.");
            }
            else if (requestType == 0) {
                // Content is checked before Subscription, so a code 0 body that has both is
                // treated as a POST.
                if (objectJson.has(CONTRACT_FIELD_CONTENT)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_CONTENT);
                    return new WbResourceRequestBody(RequestType.POST, Uri.parse(url), contentObject.toString());
                } else if (objectJson.has(CONTRACT_FIELD_SUBSCRIPTION)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_SUBSCRIPTION);
                    return new WbResourceRequestBody(RequestType.SUBSCRIBE, Uri.parse(url), contentObject.toString());
                }
                else {
                    return new WbResourceRequestBody("Invalid request body.");
                }
            }
            else if (requestType == 1) {
                // Code 1 accepts only a Content object; anything else is an error.
                if (objectJson.has(CONTRACT_FIELD_CONTENT)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_CONTENT);
                    return new WbResourceRequestBody(RequestType.GET, Uri.parse(url), contentObject.toString());
                }
                else {
                    return new WbResourceRequestBody("Invalid request body.");
                }
            }
            else if (requestType == 2) {
                // Content takes precedence, and a stream chunk is recognised only when all three
                // of Stream, Transmitted and Length are present.
                if (objectJson.has(CONTRACT_FIELD_CONTENT)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_CONTENT);
                    return new WbResourceRequestBody(RequestType.PUT, Uri.parse(url), contentObject.toString());
                }
                else if (objectJson.has(CONTRACT_FIELD_STREAM_CONTENT) &&
                        objectJson.has(CONTRACT_FIELD_STREAM_TRANSMITTED) &&
                        objectJson.has(CONTRACT_FIELD_STREAM_LENGTH)) {

                    // optLong yields 0 when the value cannot be read as a number, so a non-numeric
                    // Transmitted or Length becomes 0 rather than an error.
                    long transmittedTotal = objectJson.optLong(CONTRACT_FIELD_STREAM_TRANSMITTED);
                    String contentBase64 = objectJson.optString(CONTRACT_FIELD_STREAM_CONTENT);
                    // Invalid Base64 makes decode throw IllegalArgumentException, which the catch
                    // turns into an ERROR body.
                    byte[] data = Base64.decode(contentBase64, Base64.DEFAULT);
                    // The chunk offset is Transmitted minus the decoded length: Transmitted 300
                    // with 100 decoded bytes gives offset 200. An inconsistent Transmitted smaller
                    // than the chunk yields a negative offset.
                    long offset = transmittedTotal - data.length;
                    long totalSize = objectJson.optLong(CONTRACT_FIELD_STREAM_LENGTH);
                    return new WbResourceRequestBody(Uri.parse(url), data, offset, totalSize);
                }
                else {
                    return new WbResourceRequestBody("Invalid request body.");
                }
            }
            else if (requestType == 3) {
                // Content is checked before Unsubscription, so a code 3 body with both is treated
                // as a DEL.
                if (objectJson.has(CONTRACT_FIELD_CONTENT)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_CONTENT);
                    return new WbResourceRequestBody(RequestType.DEL, Uri.parse(url), contentObject.toString());
                }
                else if (objectJson.has(CONTRACT_FIELD_UNSUBSCRIPTION)) {
                    JSONObject contentObject = objectJson.getJSONObject(CONTRACT_FIELD_UNSUBSCRIPTION);
                    return new WbResourceRequestBody(RequestType.UNSUBSCRIBE, Uri.parse(url), contentObject.toString());
                }
                else {
                    return new WbResourceRequestBody("Invalid request body.");
                }
            }
        } catch(Throwable e) {
            Log.e(TAG, "Parsing of body for resource request failed with exception", e);
            // getMessage may return null, in which case the error string of the result is null
            // too.
            return new WbResourceRequestBody(e.getMessage());
        }
        // Reached only when the request code is outside 0 to 3.
        return new WbResourceRequestBody("Request could not be parsed.");
    }

    RequestType getRequestType() {
        return requestType;
    }

    Uri getRequestUri() {
        return requestUri;
    }

    String getContract() {
        return contract;
    }

    byte[] getStreamData() {
        return streamData;
    }

    long getStreamOffset() {
        return streamOffset;
    }

    long getStreamTotalLength() {
        return streamTotalLength;
    }

    String getError() {
        return error;
    }

    /**
     * Used for the plain request kinds; the contract is the nested JSON object serialised back to
     * a string.
     */
    private WbResourceRequestBody(RequestType requestType, Uri requestUri, String contract) {
        this.requestType = requestType;
        this.requestUri = requestUri;
        this.contract = contract;
        this.streamData = null;
        this.streamOffset = 0L;
        this.streamTotalLength = 0L;
        this.error = "";
    }

    /**
     * The stream constructor fixes the type to PUT_STREAM and leaves the contract empty.
     */
    private WbResourceRequestBody(Uri requestUri, byte[] data, long offset, long totalLength) {
        this.requestType = RequestType.PUT_STREAM;
        this.requestUri = requestUri;
        this.contract = "";
        this.streamData = data;
        this.streamOffset = offset;
        this.streamTotalLength = totalLength;
        this.error = "";
    }

    /**
     * The error constructor leaves the URI null, so callers must check the type before using
     * getRequestUri.
     */
    private WbResourceRequestBody(String error) {
        this.requestType = RequestType.ERROR;
        this.requestUri = null;
        this.contract = "";
        this.streamData = null;
        this.streamOffset = 0L;
        this.streamTotalLength = 0L;
        this.error = error;
    }
}
