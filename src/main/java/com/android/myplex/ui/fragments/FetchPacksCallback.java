package com.android.myplex.ui.fragments;

import com.android.myplex.ui.adapters.PacksAdapter;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.CardDataPackages;
import com.obtevik.model.MySubscribedPacksResponseData;
import com.obtevik.util.DialogUtils;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * Fills MyPacksFragment's adapter with the subscribed packs once they arrive.
 */
final class FetchPacksCallback implements ResponseCallback<MySubscribedPacksResponseData> {
    final MyPacksFragment fragment;

    /**
     * Instantiates a new Fetch packs callback.
     */
    FetchPacksCallback(MyPacksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ApiResponse<MySubscribedPacksResponseData> response) {

        if (response != null && response.data != null && response.data.results != null) {
            PacksAdapter packsAdapter = fragment.adapter;
            List<CardDataPackages> results = response.data.results;
            if (results != null) {
                // Clearing isLoading and swapping in the result list replaces the single null
                // placeholder. An empty list is also applied.
                packsAdapter.isLoading = false;
                packsAdapter.items = results;
                packsAdapter.notifyDataSetChanged();
            }
            // The adapter is re-attached after the swap so the list rebinds.
            fragment.recyclerView.setAdapter(fragment.adapter);
        } else {
            // A reply without results is handled as a failed request.
            onFailure(null, -200);
        }


    }

    @Override
    public void onFailure(Throwable t, int errorCode) {
        // The placeholder stops spinning and the error is shown.
        fragment.adapter.isLoading = false;
        fragment.adapter.notifyDataSetChanged();
        DialogUtils.showToast(fragment.activityContext.getString(errorCode == -300 ? R.string.network_error : R.string.content_error));
    }
}
