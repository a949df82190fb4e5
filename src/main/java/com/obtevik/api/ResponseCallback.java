package com.obtevik.api;

public interface ResponseCallback<T> {
    void onResponse(Response2<T> response);
    void onFailure(Throwable ex, int requestCode);
}
