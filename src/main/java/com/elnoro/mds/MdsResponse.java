package com.elnoro.mds;

import android.util.Base64;

/**
 * MDS HTTP response.
 */
public class MdsResponse
{
    private final int statusCode;
    private final String body;

    public MdsResponse(int statusCode, String body)
    {
        this.statusCode = statusCode;
        this.body = body;
    }

    public MdsResponse(int statusCode, byte[] body)
    {
        this.statusCode = statusCode;
        this.body = makeStreamBody(body);
    }

    /**
     * Get status code
     * @return Status code
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * Get response body
     * @return Response body
     */
    public String getBody()
    {
        return body;
    }

    /**
     * Returns the JSON output of the response
     * @return JSON
     */
    public String toJsonString() {
        // The body is inserted without quotes, so it must already be valid JSON for the result to
        // parse.
        return "{\"Status\": " + statusCode + ", \"Body\":" + body + "}";
    }

    /**
     * Binary bodies are wrapped as Base64 under ByteStream, on one line with no line breaks, which
     * keeps the body valid JSON for toJsonString.
     */
    private String makeStreamBody(final byte[] body)
    {
        return "{\"ByteStream\": \"" +
                 Base64.encodeToString(body, Base64.NO_WRAP) +
                 "\"}";
    }
}
