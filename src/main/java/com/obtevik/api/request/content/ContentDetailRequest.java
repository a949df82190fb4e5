/*
 * Fetches one content's details using the session's client key, the content id and the detail
 * level. execute enqueues the call; a reply is wrapped in an ApiResponse whose message comes from
 * the body when there is one and whose success follows the HTTP status, then delivered. A failure
 * is delivered with code -300 when isNetworkError accepts it and -200 otherwise.
 */
package com.obtevik.api.request.content;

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

/**
 * Fetches the full details of one content by its id.
 */
public final class ContentDetailRequest extends CallbackHandler {
    private ContentDetailParams params;

    public ContentDetailRequest(final ContentDetailParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // The client key is read once, when execute runs, so a key changed afterwards does not
        // affect this call.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // A non-2xx reply still goes through deliverResponse, only marked unsuccessful;
                // deliverFailure is kept for calls that got no reply.
                apiResponse.success = response.isSuccess();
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
        Call<CardResponseData> call1 = ApiClient.getInstance().apiService.contentDetail(userToken, params.contentId, params.level);
        call1.enqueue(callback1);
    }

    public final static class ContentDetailParams {
        String contentId;
        String level;

        /** level is the detail level asked for, e.g. "static". */
        public ContentDetailParams(String contentId, String level) {
            this.contentId = contentId;
            this.level = level;
        }
    }
}
