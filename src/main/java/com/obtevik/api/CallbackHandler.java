/*
 * Base for request objects: a subclass implements execute to perform a call, then reports the
 * outcome through deliverResponse or deliverFailure. Both methods are final and forward to the
 * callback given at construction, or do nothing when it is null.
 */
package com.obtevik.api;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Base class for API calls
 * <p>
 * {@link #execute()}
 * deliverResponse
 * deliverFailure
 */
public abstract class CallbackHandler {
    protected final ResponseCallback callback;

    public CallbackHandler(ResponseCallback callback) {
        this.callback = callback;
    }

    protected abstract void execute();

    final public void deliverResponse(ApiResponse response) {
        // Delivers response to callback
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    final public void deliverFailure(Throwable error, int statusCode) {
        // Delivers error to callback
        if (callback != null) {
            callback.onFailure(error, statusCode);
        }
    }

    /**
     * Network errors here are failed host lookup, refused connection and timeout.
     */
    public static boolean isNetworkError(Throwable error) {
        return (error != null && (error instanceof UnknownHostException
                || error instanceof ConnectException
                || error instanceof SocketTimeoutException));
    }
}
