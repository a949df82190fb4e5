/*
 * Fetches campaign data for a user through the shared API client and hands the result to the
 * callback held by CallbackHandler. A CampaignParams instance gathers the query values, including
 * a session auth token captured when the params are built. execute passes these values in order to
 * apiService.campaignInfo and enqueues the call asynchronously. A completed HTTP exchange becomes
 * an ApiResponse passed to deliverResponse, while a transport failure goes to deliverFailure with
 * a numeric code.
 */
package com.obtevik.api.account;

import com.obtevik.api.ApiResponse;
import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class CampaignInfoRequest extends CallbackHandler {

    private static final String TAG = CampaignInfoRequest.class.getSimpleName();

    private CampaignParams params;


    public CampaignInfoRequest(CampaignParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // Arguments are positional, so their order must match the campaignInfo signature; channel,
        // region and platform come before deviceId and appVersion here, which is not the order the
        // CampaignParams constructor takes them in.
        Call<BaseResponseData> call =
                ApiClient.getInstance().apiService.campaignInfo(params.userId, params.channel,
                        params.region, params.platform, params.deviceId,
                        params.appVersion, params.pageSize, params.pageNumber, params.sortOrder, params.filter,
                        params.startDate,params.endDate, params.format,params.authToken);
        call.enqueue(new Callback<BaseResponseData>() {
            @Override
            public void onResponse(final Response<BaseResponseData> response, Retrofit retrofit) {
                // Runs for any HTTP reply, including error statuses, where body() can be null; the
                // message copy is guarded for that, and success comes from the status code through
                // isSuccess rather than from the body.
                ApiResponse<BaseResponseData> apiResponse = new ApiResponse<>(response.body());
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
                    // For example, a DNS lookup failure (UnknownHostException) or a refused
                    // connection (ConnectException) yields -300, while every other Throwable falls
                    // through to -200.
                    deliverFailure(t, -300);
                }
                else {
                    deliverFailure(t, -200);
                }
            }
        });
    }

    /**
     * Plain holder of query values in package-private fields; every value is carried as a String,
     * so numbers such as page size or page number must already be formatted as text by the caller.
     */
    public static final class CampaignParams {
        String userId;
        String deviceId;
        String appVersion;
        String channel;
        String region;
        String platform;
        String pageSize;
        String pageNumber;
        String sortOrder;
        String filter;
        String startDate;
        String endDate;
        String format;
        String authToken;

        public CampaignParams(String userId, String deviceId, String appVersion,
                              String channel, String region, String platform,
                              String pageSize, String pageNumber,
                              String sortOrder, String filter,
                              String startDate, String endDate, String format) {
            this.userId = userId;
            this.deviceId = deviceId;
            this.appVersion = appVersion;
            this.channel = channel;
            this.region = region;
            this.platform = platform;
            this.pageSize = pageSize;
            this.pageNumber = pageNumber;
            this.sortOrder = sortOrder;
            this.filter = filter;
            this.startDate = startDate;
            this.endDate = endDate;
            this.format = format;
            // The token is read from SessionManager when the params are constructed, not when
            // execute runs, so params built before a login or token change carry the older token.
            this.authToken = SessionManager.getInstance().getAuthToken();
        }
    }

}
