package com.android.myplex.ui.activities;

import com.obtevik.api.Response2;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.GenreFilterData;

/**
 * Handles the genre filter response; progress is cleared only on empty data or failure.
 */
final class MainActivity$9 implements ResponseCallback<GenreFilterData> {
    final MainActivity activity;

    MainActivity$9(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onResponse(Response2<GenreFilterData> response) {
        // Both a missing body and missing results are treated as nothing to show.
        if (response.data == null || response.data.results == null) {
            this.activity.hideProgress();
            this.activity.toolbar.setVisibility(0);
            return;
        }
        try {
            // Exceptions while handling the data are only printed, so progress may stay visible.
            MainActivity.access$5000(this.activity, response.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onFailure(Throwable errorMsg, int errorCode) {
        this.activity.hideProgress();
        this.activity.toolbar.setVisibility(0);
    }
}
