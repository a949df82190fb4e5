package com.android.myplex.ui.activities;

import com.obtevik.api.Response2;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.UserProfileResponseData;
import com.obtevik.util.SessionManager;

/**
 * Stores the profile id from the user profile call in the session.
 */
final class MainActivity$12 implements ResponseCallback<UserProfileResponseData> {
    final MainActivity activity;

    MainActivity$12(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onResponse(Response2<UserProfileResponseData> response) {
        // A null response or body is ignored, as is any code other than 200.
        if (response == null || response.data == null) {
            String str = MainActivity.TAG;
        } else if (response.data.code == 200) {
            UserProfileResponseData data = response.data;
            // Every link down to the profile is checked because the id is read from it.
            if (data != null && data.result != null && data.result.profile != null) {
                this.activity.identifyUser();
                SessionManager.getInstance();
                SessionManager.setUserId(data.result.profile._id);
                StringBuilder stringBuilder2 = new StringBuilder("fetchUserId profile._id ");
                stringBuilder2.append(data.result.profile._id);
                String str2 = MainActivity.TAG;
            }
        }
    }

    /**
     * Failures are ignored; the stored user id stays as it was.
     */
    public final void onFailure(Throwable errorMsg, int errorCode) {
    }
}
