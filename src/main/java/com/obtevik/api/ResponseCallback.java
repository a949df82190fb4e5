/*
 * Receives either a typed response or an error with code.
 */
package com.obtevik.api;

public interface ResponseCallback<T> {
    void onResponse(ApiResponse<T> response);
    void onFailure(Throwable ex, int requestCode);
}
