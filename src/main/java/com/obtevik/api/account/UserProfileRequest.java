package com.obtevik.api.account;

import com.obtevik.api.Response2;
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
            String authTokenStr = SessionManager.getInstance().getAuthToken();
            Call<UserProfileResponseData> call = ApiClient.getInstance().apiService.userProfileRequest(authTokenStr);
            call.enqueue(new Callback<UserProfileResponseData>() {
                @Override
                public void onResponse(final Response<UserProfileResponseData> response, Retrofit retrofit) {
                    Response2<UserProfileResponseData> response2 = new Response2<>(response.body());
                    if (response.body() != null) {
                        response2.message = response.body().message;
                    }
                    response2.success = response.isSuccess();
                    deliverResponse(response2);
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
