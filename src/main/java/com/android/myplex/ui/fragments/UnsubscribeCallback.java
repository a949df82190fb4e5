/*
 * Handles the reply to the unsubscribe request sent from MyPacksFragment, closing its progress
 * dialog first whatever the outcome.
 */
package com.android.myplex.ui.fragments;

import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.DialogUtils;
import com.robi.aptvnew.R;

final class UnsubscribeCallback implements ResponseCallback<BaseResponseData> {
    final MyPacksFragment fragment;

    /**
     * Instantiates a new unsubscribe callback.
     */
    UnsubscribeCallback(MyPacksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(ApiResponse<BaseResponseData> response) {
        fragment.dismissProgressDialog();
        // With a null response or body only the dialog closes and no message is shown.
        if (response != null && response.data != null) {
            // Both 200 and 201 count as success; a back press on the host activity then leaves the
            // screen.
            if (response.data.code == 200 || response.data.code == 201) {
                DialogUtils.showToast(fragment.activityContext.getString(R.string.pack_unsub_txt));
                fragment.getActivity().onBackPressed();
            } else {
                // The server message is appended right after the failure text with no separator.
                DialogUtils.showToast(fragment.activityContext.getString(R.string.pack_unsub_failed_txt) + response.data.message);
            }
        }
    }

    @Override
    public void onFailure(Throwable t, int errorCode) {
        // Failures close the dialog but show no toast.
        fragment.dismissProgressDialog();
    }
}
