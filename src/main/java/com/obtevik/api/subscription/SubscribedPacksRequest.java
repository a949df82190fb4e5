/*
 * Asks the server for the packs of the user whose client key the session holds; no other parameter
 * is sent. execute enqueues the call, wraps the body in an ApiResponse with the body's message
 * when present and success from the HTTP status, and delivers it. A failure goes out with -300
 * when isNetworkError accepts it and -200 otherwise.
 */
package com.obtevik.api.subscription;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.MySubscribedPacksResponseData;
import com.obtevik.util.SessionManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fetches the packs the user is subscribed to.
 */
public final class SubscribedPacksRequest extends CallbackHandler {

    public SubscribedPacksRequest(final ResponseCallback<MySubscribedPacksResponseData> callback) {
        super(callback);
    }

    @Override
    protected final void execute() {
        // The key is read when execute runs, not when the request object is built.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<MySubscribedPacksResponseData> callback1 = new Callback<MySubscribedPacksResponseData>() {
            @Override
            public final void onResponse(final Response<MySubscribedPacksResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // An error status is still delivered through deliverResponse.
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                if (isNetworkError(t)) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<MySubscribedPacksResponseData> call1 = ApiClient.getInstance().apiService.subscribedPacksRequest(userToken);
        call1.enqueue(callback1);
    }

}
