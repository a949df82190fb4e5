/*
 * Logs in by msisdn through one of three requests chosen from MsisdnLoginParams, sending the
 * session's client key and the profile string resource each time. A null msisdn sends only key and
 * profile. Otherwise an empty maisonToken selects msisdnLogInRequest with the msisdn, and a
 * non-empty one selects maisonRetrievalLoginRequest. A reply is wrapped in an ApiResponse for
 * deliverResponse; transport failures go to deliverFailure with -300 or -200.
 */
package com.obtevik.api.request.account;

import com.obtevik.api.ApiClient;
import com.obtevik.api.AppContext;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class MsisdnLogin extends CallbackHandler {
    private static final String TAG = MsisdnLogin.class.getSimpleName();
    private MsisdnLoginParams params;

    public MsisdnLogin(final MsisdnLoginParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        String userToken = SessionManager.getInstance().getClientKey();
        Call<BaseResponseData> call;
        // msisdn is checked first, so when it is null maisonToken is never looked at.
        if (params.msisdn == null) {
            call = ApiClient.getInstance().apiService.msisdnLogInRequest(userToken, AppContext.getContext().getString(R.string.profile));
        } else if (params.maisonToken.isEmpty()) {
            // The msisdn fills two argument positions of this overload, before and after the
            // client key.
            call = ApiClient.getInstance().apiService.msisdnLogInRequest(params.msisdn, userToken, params.msisdn, AppContext.getContext().getString(R.string.profile));
        } else {
            // Example: msisdn "880100" with maisonToken "abc" sends "abc", "880100", the client
            // key and the profile string.
            call = ApiClient.getInstance().apiService.maisonRetrievalLoginRequest(params.maisonToken, params.msisdn, userToken, AppContext.getContext().getString(R.string.profile));
        }

        call.enqueue(new Callback<BaseResponseData>() {
            @Override
            public final void onResponse(final Response<BaseResponseData> response, final Retrofit retrofit) {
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
        });
    }


    public final static class MsisdnLoginParams {
        String msisdn;
        String maisonToken;

        public MsisdnLoginParams(String msisdn, String maisonToken) {
            this.msisdn = msisdn;
            this.maisonToken = maisonToken;
        }
    }
}
