/*
 * Runs one page of a catalogue search for the session's client key. SearchRequestParams fixes the
 * page size at 10 and carries query, filter, level and page number, which execute passes with the
 * key to searchRequest in that order. The reply is wrapped in an ApiResponse with the body's
 * message and the HTTP success flag and delivered; a failed call is delivered with -300 or -200,
 * depending on isNetworkError.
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
 * Searches the catalogue for a query and filter, one page of 10 at a time.
 */
public final class SearchRequest extends CallbackHandler {
    private SearchRequestParams params;

    public SearchRequest(final SearchRequestParams params, final ResponseCallback<CardResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                // The body can be null, as on an error reply, so message is copied only when a
                // body is present.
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
                if (isNetworkError(t)) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<CardResponseData> call1 = ApiClient.getInstance().apiService.searchRequest(userToken, params.query, params.filter, params.level, params.pageSize, params.pageNumber);
        call1.enqueue(callback1);
    }

    public final static class SearchRequestParams {
        String query;
        String filter;
        String level;
        int pageSize;
        int pageNumber;

        /** Pages hold 10 results; pageNumber counts from 1. */
        public SearchRequestParams(String query, String filter, String level, int pageNumber) {
            this.query = query;
            this.filter = filter;
            this.level = level;
            // The page size is set here, not taken from the caller, so every search sent through
            // this class asks for pages of 10.
            this.pageSize = 10;
            this.pageNumber = pageNumber;
        }
    }
}
