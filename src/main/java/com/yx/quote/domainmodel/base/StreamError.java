package com.yx.quote.domainmodel.base;

/**
 * Why a quote request failed: the server's code, or -1 when no answer came (the cause then
 * tells why).
 */
public class StreamError extends Exception {
    private final int errorCode;

    public StreamError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public StreamError(Throwable cause) {
        super(cause);
        this.errorCode = -1;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
