/*
 * Fetches the program guide of one channel between two dates in a given time zone. execute reads
 * the client key and enqueues channelEPG with the dates and zone passed through as strings. It
 * delivers the reply as an ApiResponse or a transport failure as a code. ChannelEpgParams asks for
 * page 1 with a page size of 150, and this class never requests any other page.
 */
package com.obtevik.api.request.epg;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.CardResponseData;
import com.obtevik.util.SessionManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class ChannelEpg extends CallbackHandler {

    private ChannelEpgParams params;

    public ChannelEpg(final ChannelEpgParams params, final ResponseCallback<CardResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read at execute time and sent as the first argument of channelEPG.
        String userToken = SessionManager.getInstance().getClientKey();

        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // A reply without a body is still delivered, only with no message.
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // A true result from isNetworkError gives -300; any other throwable gives -200.
                if (isNetworkError(t)) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        // The dates and time zone go out unchanged, so their format is whatever the caller
        // supplied.
        Call<CardResponseData> call1 = ApiClient.getInstance().apiService.channelEPG(userToken, params.channelId,
                params.fromDate,
                params.toDate,
                params.timeZone, params.pageSize,
                params.pageIndex);

        call1.enqueue(callback1);
    }


    public final static class ChannelEpgParams {
        String channelId;
        String fromDate;
        String toDate;
        String timeZone;
        int pageSize;
        int pageIndex;

        public ChannelEpgParams(String channelId, String fromDate, String toDate, String timeZone) {
            this.channelId = channelId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.timeZone = timeZone;
            // Fixed values: one request covers at most page 1 at 150 items per page.
            this.pageSize = 150;
            this.pageIndex = 1;
        }
    }
}
