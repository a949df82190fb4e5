/*
 * Sends an unsubscribe request for one pack with the session's client key. PackRequestParams has
 * two constructors: one takes a numeric user id and leaves paySource null, the other takes a pay
 * source and leaves the user id at 0. execute sends the user id as a string only when it is
 * non-zero. Replies and failures are delivered as in the other requests: an ApiResponse with the
 * HTTP success flag, or -300 or -200.
 */
package com.obtevik.api.subscription;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Unsubscribes the user from one pack; the reply code is 200 or 201 on success.
 */
public final class PackRequest extends CallbackHandler {
    private PackRequestParams params;

    public PackRequest(final PackRequestParams params, final ResponseCallback<BaseResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                apiResponse.success = response.isSuccess();
                // The caller's callback gets the reply even when the HTTP status is not a success,
                // so it must check apiResponse.success.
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
        // A user id of 0 means none was given, so null is sent in its place; an id of 42 would be
        // sent as "42".
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.unsubscribeRequest(userToken, params.packageId, params.userId == 0 ? null : String.valueOf(params.userId), params.paySource);
        call1.enqueue(callback1);
    }

    public final static class PackRequestParams {
        String packageId;
        int userId;
        String paySource;

        public PackRequestParams(String packageId, int userId) {
            this.packageId = packageId;
            this.userId = userId;
        }

        public PackRequestParams(String packageId, String paySource) {
            this.packageId = packageId;
            this.paySource = paySource;
        }
    }
}
