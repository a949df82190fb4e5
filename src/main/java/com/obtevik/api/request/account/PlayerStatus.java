/*
 * Reports a player event for the current session: a status string, a content id and a playback
 * position. execute reads the client key, then enqueues eventsPlayerStatusUpdateRequest with a
 * fixed "no-cache" value. A reply goes to deliverResponse, and a transport failure goes to
 * deliverFailure with -300 for unknown host or refused connection and -200 for anything else.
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

public class PlayerStatus extends CallbackHandler {
    private static final String TAG = PlayerStatus.class.getSimpleName();
    private PlayerStatusParams params;

    public PlayerStatus(final PlayerStatusParams params, final ResponseCallback<BaseResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read when execute runs, so the key stored at that moment is the one sent.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {

                // Delivers an ApiResponse whatever the body is; the message is copied only when the
                // body exists.
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success depends only on the HTTP status; a reply with an error status is
                // delivered, not routed to deliverFailure.
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();

                // Only these two exception types count as -300; timeouts and other errors fall to
                // -200.
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        // The request order is client key, contentId, status, position, then "no-cache", which
        // differs from the constructor order.
        Call<BaseResponseData> call1 = ApiClient.getInstance().apiService.eventsPlayerStatusUpdateRequest(userToken,
                params.contentId, params.status, params.position, "no-cache");

        call1.enqueue(callback1);
    }


    public final static class PlayerStatusParams {
        /**
         * status is public, so a caller holding the params can change it before execute runs.
         */
        public String status;
        String contentId;
        int position;

        /**
         * Example: new PlayerStatusParams(12000, "pause", "c7") sends "c7", "pause", 12000.
         */
        public PlayerStatusParams(int currentPosition, String status, String contentId) {
            this.position = currentPosition;
            this.status = status;
            this.contentId = contentId;
        }
    }
}
