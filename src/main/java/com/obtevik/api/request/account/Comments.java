/*
 * Fetches one page of comments for a piece of content and hands the outcome back through
 * CallbackHandler. execute reads the client key from SessionManager, builds a Retrofit callback,
 * then enqueues commentsRequest with the values from CommentsParams. A reply is wrapped in an
 * ApiResponse and passed to deliverResponse; a transport failure goes to deliverFailure with a
 * numeric code. CommentsParams fixes the page size at 20 and leaves only the page index to the
 * caller.
 */
package com.obtevik.api.request.account;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.CardDataCommentsItem;
import com.obtevik.model.ValuesResponse;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class Comments extends CallbackHandler  {

    private CommentsParams params;

    public Comments(final CommentsParams params, final ResponseCallback<ValuesResponse<CardDataCommentsItem>> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // The key is read when execute runs, not when the request object is built, so a key stored
        // between the two is the one that gets sent.
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<ValuesResponse<CardDataCommentsItem>> callback1 = new Callback<ValuesResponse<CardDataCommentsItem>>() {
         @Override
            public final void onResponse(final Response<ValuesResponse<CardDataCommentsItem>> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                // A reply can arrive with no body, so the message is copied only when one exists
                // and otherwise stays unset.
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success follows the HTTP status alone, not any field of the body.
                apiResponse.success = response.isSuccess();
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // Unknown host and refused connection map to -300; every other throwable maps to
                // -200.
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<ValuesResponse<CardDataCommentsItem>> call1 = ApiClient.getInstance().apiService.commentsRequest(params.contentId,params.contentType,userToken,
                params.pageSize,params.pageIndex);

        call1.enqueue(callback1);
    }

    public final static class CommentsParams {
        String contentId;
        String contentType;
        int pageSize;
        int pageIndex;

        /**
         * Example: new CommentsParams("42", "video", 3) sends contentId "42", contentType "video",
         * pageSize 20 and pageIndex 3.
         */
        public CommentsParams(String contentId, String contentType, int pageIndex) {
            this.contentId = contentId;
            this.contentType = contentType;
            this.pageSize = 20;
            this.pageIndex = pageIndex;
        }
    }
}
