/*
 * Requests the current user's profile with the session auth token and reports the outcome through
 * the callback given to CallbackHandler. execute reads the token, enqueues the asynchronous call,
 * and turns a reply into an ApiResponse or a transport error into a failure code.
 */
package com.obtevik.api.account;

import com.obtevik.api.ApiResponse;
import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.UserProfileResponseData;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserProfileRequest extends CallbackHandler {

    private static final String TAG = UserProfileRequest.class.getSimpleName();
    public UserProfileRequest(ResponseCallback<UserProfileResponseData> callback) {
        super(callback);
    }


    @Override
    protected final void execute() {
            // The token is read each time execute runs, so a changed session token is picked up
            // without building a new request object.
            String authTokenStr = SessionManager.getInstance().getAuthToken();
            Call<UserProfileResponseData> call = ApiClient.getInstance().apiService.userProfileRequest(authTokenStr);
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(final Response<UserProfileResponseData> response, Retrofit retrofit) {
                    // An HTTP error status still lands here, possibly with a null body; success
                    // comes from the status code, and message is copied only when a body was
                    // parsed.
                    ApiResponse<UserProfileResponseData> apiResponse = new ApiResponse<>(response.body());
                    if (response.body() != null) {
                        apiResponse.message = response.body().message;
                    }
                    apiResponse.success = response.isSuccess();
                    deliverResponse(apiResponse);
                }

                @Override
                public void onFailure(final Throwable t) {
                    t.printStackTrace();
                    // -300 for an unreachable network, -200 for any other failure
                    if(t instanceof UnknownHostException || t instanceof ConnectException) {
                        deliverFailure(t, -300);
                    }
                    else {
                        deliverFailure(t, -200);
                    }
                }
            });
        }
}
