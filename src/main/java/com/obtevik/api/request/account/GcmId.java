/*
 * Sends the device's GcmId value together with app version, OS version and device id, using the
 * user token the caller passes in rather than one read from SessionManager. execute builds a
 * Retrofit callback that wraps a reply in an ApiResponse for deliverResponse and maps transport
 * failures to deliverFailure codes, then enqueues gcmIdRequest. The values from GcmIdParams are
 * sent exactly as given.
 */
package com.obtevik.api.request.account;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class GcmId extends CallbackHandler {

    private static final String TAG = GcmId.class.getSimpleName();
    private GcmIdParams params;

    public GcmId(final GcmIdParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                // A reply with no body still yields an ApiResponse, so the callback is reached on
                // every HTTP reply.
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if(response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success reflects only the HTTP status.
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
        // The argument order differs from the GcmIdParams constructor: the request sends deviceId,
        // appVersion, gcmId, osVersion, userToken, while the constructor takes appVersion first
        // and deviceId third.
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.gcmIdRequest(params.deviceId,
        params.appVersion,params.gcmId,
                params.osVersion, params.userToken);

        call1.enqueue(callback1);
    }




    public final static class GcmIdParams {
        String appVersion;
        String gcmId;
        String deviceId;
        String osVersion;
        String userToken;

        /**
         * Each argument is stored as given; null values are passed on to the request unchanged.
         */
        public GcmIdParams(String appVersion,String gcmId,String deviceId,String osVersion, String userToken)  {
            this.appVersion = appVersion;
            this.gcmId = gcmId;
            this.deviceId = deviceId;
            this.osVersion = osVersion;
            this.userToken = userToken;
        }
    }
}
