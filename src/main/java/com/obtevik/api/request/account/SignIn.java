/*
 * Signs in for the current session with msisdn, password, pin and device id. execute reads the
 * client key and builds a callback that wraps a reply in an ApiResponse. Host and connection
 * failures map to -300 and others to -200. It then enqueues signInWithMsisdnRequest with a fixed
 * "no-cache" value.
 */
package com.obtevik.api.request.account;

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

public class SignIn extends CallbackHandler {

    private static final String TAG = SignIn.class.getSimpleName();
    private SignInParams params;

    public SignIn(final SignInParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read when execute runs and sent as the second argument of the request.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // A missing body leaves the message unset; the response is delivered either way.
                if(response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success follows the HTTP status only.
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
        // Only the request that carries pin and device id is enqueued
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.signInWithMsisdnRequest(params.msisdn, userToken,params.password,"no-cache");
        call1 = ApiClient.getInstance().apiService.signInWithMsisdnRequest(params.msisdn, userToken,params.password,
                params.pin,params.deviceId,"no-cache");
        call1.enqueue(callback1);
    }


    public final static class SignInParams {
        String msisdn;
        String pin;
        String password;
        String deviceId;

        /**
         * The constructor takes msisdn, deviceId, pin, password, while the request sends msisdn,
         * client key, password, pin, deviceId.
         */
        public SignInParams(String msisdn, String deviceId, String pin, String password) {
            this.msisdn = msisdn;
            this.deviceId = deviceId;
            this.pin = pin;
            this.password = password;
        }
    }
}
