/*
 * Posts either a comment or a review for a piece of content, chosen by the content type in
 * SendCommentParams. execute reads the client key, prepares a callback that wraps a reply in an
 * ApiResponse or maps a transport failure to -300 or -200, then picks one of two
 * sendCommentMessage overloads. A "comment" type, in any letter case, sends the message text. Any
 * other type sends the fixed word "review" with the rating and leaves the message out.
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

public final class SendComment extends CallbackHandler {

    private SendCommentParams params;

    public SendComment(final SendCommentParams params, final ResponseCallback<BaseResponseData> callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Read at execute time; the same key is passed twice in both requests below.
        String userToken = SessionManager.getInstance().getClientKey();

        Callback<BaseResponseData> callback1 = new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
                // A null body is still delivered as an ApiResponse with no message.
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
                // Unknown host and refused connection map to -300; any other throwable maps to
                // -200.
                if (t instanceof UnknownHostException || t instanceof ConnectException) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<BaseResponseData> call;
        // contentType must not be null, since equalsIgnoreCase is called on it; "Comment" and
        // "COMMENT" also take this branch.
        if (params.contentType.equalsIgnoreCase("comment")) {
            // The client key fills both the second and the last argument.
            call = ApiClient.getInstance().apiService.sendCommentMessage(params.contentId,
                    userToken, params.contentType, params.message, userToken);
        } else {
            // Example: contentType "movie" with rating 4 sends "review" and 4; params.message is
            // not sent.
            call = ApiClient.getInstance().apiService.sendCommentMessage(params.contentId,
                    userToken, params.contentType, "review", params.rating, userToken);

        }
        call.enqueue(callback1);
    }


    public final static class SendCommentParams {
        String contentId;
        String contentType;
        String message;
        int rating;

        /**
         * rating is not set by this constructor, so a review built with it carries 0.
         */
        public SendCommentParams(String contentId, String contentType,  String message) {
            this.contentId = contentId;
            this.contentType = contentType;
            this.message = message;
        }

        /**
         * Delegates to the three-argument constructor, then sets rating, so rating is the only
         * field this one adds.
         */
        public SendCommentParams(String contentId, String contentType,  String message, int rating) {
            this(contentId, contentType, message);
            this.rating = rating;
        }
    }
}
