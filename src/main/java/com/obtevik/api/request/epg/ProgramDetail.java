/*
 * Fetches the detail of one program on one channel for the current session. execute reads the
 * client key and enqueues programDetail with the channel id and program id from
 * ProgramDetailParams. The reply becomes an ApiResponse whose success follows the HTTP status and
 * whose message comes from the body when there is one. A transport failure goes to deliverFailure
 * with -300 for unknown host or refused connection and -200 for anything else.
 */
package com.obtevik.api.request.epg;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.CardResponseData;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class ProgramDetail extends CallbackHandler {

    private ProgramDetailParams params;

    public ProgramDetail(final ProgramDetailParams params, final ResponseCallback<CardResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read at execute time and sent ahead of the two ids.
        String userToken = SessionManager.getInstance().getClientKey();

        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // A missing body still leads to deliverResponse, just without a message.
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // Only these two exception types give -300.
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<CardResponseData> call1 = ApiClient.getInstance().apiService.programDetail(userToken,
                params.channelId, params.programId);

        call1.enqueue(callback1);
    }


    public final static class ProgramDetailParams {
        String channelId;
        String programId;

        /**
         * Both ids are stored as given and sent in the same order, channel first.
         */
        public ProgramDetailParams(String channelId, String programId) {
            this.channelId = channelId;
            this.programId = programId;
        }
    }
}
