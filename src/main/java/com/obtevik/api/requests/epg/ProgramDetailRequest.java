package com.obtevik.api.requests.epg;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.Response2;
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
public final class ProgramDetailRequest extends CallbackHandler {
    private ProgramDetailParams params;

    public ProgramDetailRequest(final ProgramDetailParams params, final ResponseCallback callback) {
        super(callback);
        this.params = params;
    }

    @Override
    protected final void execute() {
        String userToken = SessionManager.getInstance().getClientKey();
        Callback<CardResponseData> callback1 = new Callback<CardResponseData>() {
            @Override
            public final void onResponse(final Response<CardResponseData> response, final Retrofit retrofit) {
                Response2 d1 = new Response2<>(response.body());
                if (response.body() != null) {
                    d1.message = response.body().message;
                }
                d1.success = response.isSuccess();
                deliverResponse(d1);
            }

            @Override
            public final void onFailure(final Throwable t) {
                t.printStackTrace();
                // -300 for host lookup or connection failures, -200 otherwise.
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

    public final static class ProgramDetailParams {
        String contentId;
        String level;

        /** level is the detail level asked for, e.g. "static". */
        public ProgramDetailParams(String contentId, String level) {
            this.contentId = contentId;
            this.level = level;
        }
    }
}
