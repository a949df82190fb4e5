/*
 * Submits a subscription for a product, package or channel, with an optional coupon code. execute
 * reads both the client key and the stored device id from SessionManager, then enqueues
 * subscriptionRequest. The reply becomes an ApiResponse for deliverResponse, and a transport
 * failure goes to deliverFailure. Two device ids are sent: the one from the session and the one
 * supplied in SubscriptionParams.
 */
package com.obtevik.api.subscription;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class SubscriptionRequest extends CallbackHandler {

    private SubscriptionParams params;

    public SubscriptionRequest(final SubscriptionParams params, final ResponseCallback<BaseResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Both session values are read when execute runs, not when the request object is built.
        String userToken = SessionManager.getInstance().getClientKey();
        String deviceId = SessionManager.getInstance().getDeviceId();
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                // A null body still yields an ApiResponse, so the callback always gets a result on
                // any HTTP reply, error statuses included.
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // Unknown host and refused connection map to -300; any other throwable maps to
                // -200.
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        // productId, packageId and channelId each appear twice, in the same order both times,
        // followed by the coupon code, the session device id and then the caller's device id.
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.subscriptionRequest(userToken, params.productId, params.packageId, params.channelId, params.productId, params.packageId, params.channelId, params.couponCode, deviceId, params.deviceId);

        call1.enqueue(callback1);
    }


    public final static class SubscriptionParams {
        String productId;
        String packageId;
        String channelId;
        String couponCode;
        String deviceId;

        /**
         * Each value is stored as given; nulls are passed on to the request unchanged.
         */
        public SubscriptionParams(String productId, String packageId, String channelId, String couponCode, String deviceId) {
            this.productId = productId;
            this.packageId = packageId;
            this.channelId = channelId;
            this.couponCode = couponCode;
            this.deviceId = deviceId;
        }
    }
}
