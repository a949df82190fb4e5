/*
 * Reports a Mou period, given as two long values, for a user and session. execute reads the client
 * key from SessionManager, builds a callback that turns a reply into an ApiResponse or a transport
 * failure into a code, and enqueues mouUpdateRequest. mouStart and mouEnd are sent as passed, and
 * nothing here checks their order.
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

public final class MouUpdate extends CallbackHandler {

    private MouUpdateParams params;

    public MouUpdate(final MouUpdateParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read at execute time, so the key current when the request runs is the one sent.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // Without a body the message stays unset, but the response is still delivered.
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
        // The request order is client key, userId, mouStart, mouEnd, sessionId, which matches the
        // constructor order after the key.
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.mouUpdateRequest(userToken,
                params.userId,params.mouStart,params.mouEnd,
                params.sessionId);

        call1.enqueue(callback1);
    }

    final public static class MouUpdateParams {
        String userId;
        long mouStart;
        long mouEnd;
        String sessionId;

        /**
         * Example: new MouUpdateParams("u1", 1000L, 5000L, "s1") sends "u1", 1000, 5000 and "s1"
         * after the client key.
         */
        public MouUpdateParams(String userId, long mouStart,long mouEnd,String sessionId) {
            this.userId = userId;
            this.mouStart = mouStart;
            this.mouEnd = mouEnd;
            this.sessionId = sessionId;
        }
    }
}
