/*
 * Fetches a page of guide entries for a channel and date range, picking one of four service calls
 * from two flags. pastEpgEnabled adds a trailing "True" argument and switches to the past-guide
 * methods. circleEnabled switches to the circle variants, which also send imageSize and imageType.
 * Every variant sends the client key, channel, dates, page size, page index, time zone, genre and
 * language. A reply goes to deliverResponse as an ApiResponse, and a transport failure goes to
 * deliverFailure with -300 or -200.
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

public final class EpgList extends CallbackHandler {

    private EpgListParams params;

    public EpgList(final EpgListParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read when execute runs, so it reflects the session at that moment.
        String userToken = SessionManager.getInstance().getClientKey();

        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                // A null body still produces an ApiResponse, so deliverResponse is always reached on
                // an HTTP reply.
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
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    // Unknown host and refused connection map to -300; any other throwable maps to
                    // -200.
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        // Each of the four branches below assigns call1, so it is set before enqueue.
        Call<CardResponseData> call1 = null;
        // pastEpgEnabled true with circleEnabled true gives epgCircleListWithPastEPG, true with
        // false gives epgListWithPastEpg, false with true gives epgCircleList, and both false give
        // epgList.
        if (params.pastEpgEnabled) {
            if (params.circleEnabled) {
                // The past flag is sent as the string "True", not as a boolean.
                call1 = ApiClient.getInstance().apiService.epgCircleListWithPastEPG(userToken,
                        params.channelId, params.fromDate, params.toDate,
                        params.pageSize, params.pageIndex, params.timeZone,
                        params.genre, params.language, params.imageSize, params.imageType, "True");
            } else {
                // This variant leaves out imageSize and imageType even when they are set.
                call1 = ApiClient.getInstance().apiService.epgListWithPastEpg(userToken, params.channelId, params.fromDate, params.toDate,
                        params.pageSize, params.pageIndex, params.timeZone, params.genre, params.language, "True");
            }
        } else {
            if (params.circleEnabled) {
                // Same arguments as the past-guide circle call, without the trailing "True".
                call1 = ApiClient.getInstance().apiService.epgCircleList(userToken,
                        params.channelId, params.fromDate, params.toDate,
                        params.pageSize, params.pageIndex, params.timeZone,
                        params.genre, params.language, params.imageSize, params.imageType);
            } else {
                // Only the plain variant drops both image fields and the past flag.
                call1 = ApiClient.getInstance().apiService.epgList(userToken, params.channelId, params.fromDate, params.toDate,
                        params.pageSize, params.pageIndex, params.timeZone, params.genre, params.language);
            }
        }
        call1.enqueue(callback1);
    }


    public final static class EpgListParams {
        String channelId;
        String fromDate;
        String toDate;
        int pageSize;
        int pageIndex;
        String timeZone;
        String genre;
        String language;
        String imageSize;
        String imageType;
        boolean circleEnabled;
        boolean pastEpgEnabled;

        /**
         * pageSize is fixed at 10 and only pageIndex is chosen, so paging through more entries
         * needs a new EpgListParams per page. imageSize and imageType are stored even when
         * circleEnabled is false, but they are sent only by the circle calls.
         */
        public EpgListParams(String channelId, String fromDate, String toDate, int pageIndex, String timeZone, String genre,
                             String language, String imageSize, String imageType, boolean circleEnabled, boolean pastEpgEnabled) {
            this.channelId = channelId;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.pageSize = 10;
            this.pageIndex = pageIndex;
            this.timeZone = timeZone;
            this.genre = genre;
            this.language = language;
            this.imageSize = imageSize;
            this.imageType = imageType;
            this.circleEnabled = circleEnabled;
            this.pastEpgEnabled = pastEpgEnabled;
        }
    }
}
