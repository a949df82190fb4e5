/*
 * Fetches the filter terms of one section with the session's client key. execute enqueues the
 * call; the reply body goes into an ApiResponse, with the body's message copied when the body is
 * present and success set from the HTTP status, and is delivered to the callback. A call that
 * fails is delivered as -300 when isNetworkError accepts it and -200 otherwise.
 */
package com.obtevik.api.request.content;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.GenreFilterData;
import com.obtevik.util.SessionManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fetches the genre and language filter terms of one section.
 */
public final class GenreFilterRequest extends CallbackHandler {
    private GenreFilterParams params;

    public GenreFilterRequest(final GenreFilterParams params, final ResponseCallback<GenreFilterData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<GenreFilterData> callback1 = new Callback<GenreFilterData>() {
            @Override
            public final void onResponse(final Response<GenreFilterData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // An HTTP error reply still reaches the callback through deliverResponse, only
                // with success false, so callers must check that flag.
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
        // params.section is sent to the server exactly as the caller gave it.
        Call<GenreFilterData> call1 = ApiClient.getInstance().apiService.genreFilterRequest(userToken, params.section);
        call1.enqueue(callback1);
    }

    public final static class GenreFilterParams {
        String section;

        /** section is "live" or "movie". */
        public GenreFilterParams(String section) {
            this.section = section;
        }
    }
}
