/*
 * Immutable view of one response header, built from its JSON text by fromJsonString, with
 * isSuccess classifying the status. The constructor is package-private, so outside the package
 * instances come only from the parser.
 */
package com.elnoro.mds;

import org.json.JSONException;
import org.json.JSONObject;

public class MdsHeader {
    private final int status;
    private final String uri;
    private final String reason;
    private final int contentLength;
    private final String contentType;
    private final String location;
    private final long taskId;


    MdsHeader(int status,
              String uri,
              String reason,
              int contentLength,
              String contentType,
              String location,
              long taskId) {

        this.status = status;
        this.uri = uri;
        this.reason = reason;
        this.contentLength = contentLength;
        this.contentType = contentType;
        this.location = location;
        this.taskId = taskId;
    }


    @SuppressWarnings("WeakerAccess")
    public int getStatus() {
        return status;
    }

    @SuppressWarnings("WeakerAccess")
    public String getUri() {
        return uri;
    }
    @SuppressWarnings("WeakerAccess")
    public String getReason() {
        return reason;
    }

    public int getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    public String getLocation() {
        return location;
    }

    public long getTaskId() {
        return taskId;
    }

    public boolean isSuccess() {
        // Integer division keeps the hundreds digit: 200 and 299 give 2, 404 gives 4, and the -1
        // used for a missing status gives 0, so only 2xx counts as success.
        return status / 100 == 2;
    }

    @Override
    public String toString() {
        return "SdsHeader{" +
                "status=" + status +
                ", uri='" + uri + '\'' +
                ", reason='" + reason + '\'' +
                ", contentLength=" + contentLength +
                ", contentType='" + contentType + '\'' +
                ", location='" + location + '\'' +
                ", taskId=" + taskId +
                '}';
    }

    public static MdsHeader fromJsonString(String headers) {
        try {
            JSONObject h = new JSONObject(headers);
            // A missing or non-numeric Status becomes -1, which never passes isSuccess; the other
            // opt calls fall back to an empty string or 0 instead of throwing.
            int status = h.optInt("Status", -1);
            String uri = h.optString("Uri");
            String reason = h.optString("Reason");
            int contentLength = h.optInt("Content-Length");
            String contentType = h.optString("Content-Type");
            String location = h.optString("Location");
            long taskId = h.optLong("TaskId");

            return new MdsHeader(status,
                    uri,
                    reason,
                    contentLength,
                    contentType,
                    location,
                    taskId);

        } catch (JSONException e) {
            // Reached only when the text does not parse as a JSON object; wrapping makes callers
            // see the unchecked MdsException instead.
            throw new MdsException(e);
        }
    }
}
