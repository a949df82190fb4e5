/*
 * Sends the properties request with the five values of PropertiesParams and hands the reply to the
 * caller. execute copies the client key, language and network type into an AppProperties, then
 * enqueues the Retrofit call. On a reply it wraps the body in an ApiResponse, lets
 * PropertiesCallback act on it with those settings, then delivers it; on a failure it delivers a
 * negative error code instead.
 */
package com.obtevik.api.request.account;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.PropertiesData;
import com.obtevik.util.AppProperties;
import com.obtevik.util.PropertiesCallback;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Fetches the app properties (tabs, network profiles, feature flags) for this client. The reply
 * is applied through PropertiesCallback before it reaches the caller's callback.
 */
public final class PropertiesRequest extends CallbackHandler {

    private PropertiesParams params;

    public PropertiesRequest(final PropertiesParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        // The AppProperties is filled before the call is sent so the reply callback can give
        // PropertiesCallback the same settings this request used.
        final AppProperties appProperties = new AppProperties();
        appProperties.clientKey = params.clientKey;
        appProperties.language = params.language;
        appProperties.networkType = params.networkType;
        Callback<PropertiesData> callback1 = new Callback<PropertiesData>() {
            @Override
            public final void onResponse(final Response<PropertiesData> response, final Retrofit retrofit) {
                ApiResponse<PropertiesData> apiResponse = new ApiResponse<>(response.body());
                if (response.body() != null) {
                    apiResponse.message = response.body().message;
                }
                // success follows the HTTP status alone; a 2xx reply whose body is null still
                // counts as success, with message left unset.
                apiResponse.success = response.isSuccess();
                // PropertiesCallback runs before deliverResponse, so whatever it does with the
                // reply is finished by the time the caller's callback sees it.
                new PropertiesCallback(appProperties).onResponse(apiResponse);
                deliverResponse(apiResponse);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // A failure that isNetworkError accepts is reported with code -300; any other
                // failure is reported with -200.
                if (isNetworkError(t)) {
                    deliverFailure(t, -300);
                } else {
                    deliverFailure(t, -200);
                }
            }
        };
        Call<PropertiesData> call1 = ApiClient.getInstance().apiService.propertiesRequest(params.clientKey,
                params.language, params.networkType, params.operatorName, params.macId);
        call1.enqueue(callback1);
    }

    public final static class PropertiesParams {
        String clientKey;
        String language;
        String networkType;
        String operatorName;
        String macId;

        public PropertiesParams(String clientKey, String language, String networkType,
                                String operatorName, String macId) {
            this.clientKey = clientKey;
            this.language = language;
            this.networkType = networkType;
            this.operatorName = operatorName;
            this.macId = macId;
        }
    }
}
