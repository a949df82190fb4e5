package com.obtevik.api;

/**
 * A standardized representation of a response from the remote server.
 * <p>
 * Encapsulates the response data, successful status and message.
 *
 * @param <T> Type of the response data
 */
public final class ApiResponse<T> {
    public final T data; // data from network response
    /**
     * Set by the request callbacks after construction; false until then.
     */
    public boolean success; // successful status of network response
    public String message; // message string from network response, if any

    /**
     * Creates standardized representation of a response from the remote server.
     */
    public ApiResponse(T data) {
        this.data = data;
        // A final field must be assigned here; metadata is always null.
        metadata = null;
    }

    private final T metadata;
}
