/*
 * Unchecked exception for failed MDS operations that may carry a numeric status code.
 */
package com.elnoro.mds;

/**
 * MdsException is thrown when an MDS operation fails.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class MdsException extends RuntimeException {
    // Stays null unless the (message, statusCode) constructor is used, so callers must null-check
    // getStatusCode.
    private Integer statusCode = null;

    public MdsException(String message) {
        super(message);
    }

    public MdsException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public MdsException(String message, Throwable cause) {
        super(message, cause);
    }

    public MdsException(Throwable cause) {
        super(cause);
    }

    /**
     * Can contain status code if one was given
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    // Returns an existing MdsException itself rather than nesting it; anything else becomes the
    // cause of a new one.
    public static MdsException from(Throwable t) {
        if (t instanceof MdsException) {
            return (MdsException) t;
        } else {
            return new MdsException(t);
        }
    }
}
