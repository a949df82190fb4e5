/*
 * Fetches the list of all packs for the current session. It needs no parameters beyond the
 * callback: execute reads the client key from SessionManager and enqueues allPacksRequest. A reply
 * goes to deliverResponse as an ApiResponse carrying the body's message. A transport failure goes
 * to deliverFailure with -300 for unknown host or refused connection and -200 otherwise.
 */
package com.obtevik.api.request.account;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.PackageData;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class PackageList extends CallbackHandler {


    public PackageList(final ResponseCallback<PackageData> callback) {
        super(callback);
    }

    @Override
    protected final void execute() {

        String userToken = SessionManager.getInstance().getClientKey();
        Callback<PackageData> callback1 = new Callback<PackageData>() {
            @Override
            public final void onResponse(final Response<PackageData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // A reply without a body is still delivered, only without a message.
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success comes from the HTTP status, not from the body.
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        // The same "no-cache" value is sent on every call, and no caller can change it.
        Call<PackageData> call1 = ApiClient.getInstance().apiService.allPacksRequest(userToken, "no-cache");

        call1.enqueue(callback1);
    }

}
