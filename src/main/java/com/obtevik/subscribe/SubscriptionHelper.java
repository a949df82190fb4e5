package com.obtevik.subscribe;

import android.content.Context;

import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.subscription.SubscriptionRequest;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.CardDataPackages;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;

/**
 * Subscribes the user to a pack through the server's billing request and reports the outcome to
 * the listener (set on the field, or the context when it is one), or shows the server's message
 * when there is none.
 */
public class SubscriptionHelper {
    private final Context context;
    private final byte mode;
    public SubscriptionListener listener;

    public interface SubscriptionListener {
        void onSubscriptionSuccess(String message, boolean success);

        void onSubscriptionFailed(String message, boolean success);
    }

    public SubscriptionHelper(Context context, byte mode) {
        this.context = context;
        this.mode = mode;
        // A context that implements the listener is picked up here; assigning the field later
        // replaces it.
        if (context instanceof SubscriptionListener) {
            listener = (SubscriptionListener) context;
        }
    }

    /** Sends the billing request for the pack; the subscription token goes as the product id. */
    public void subscribe(CardDataPackages pack, String token) {
        // The device id comes from prefs and is null until setDeviceId has run.
        SubscriptionRequest.SubscriptionParams params = new SubscriptionRequest.SubscriptionParams(token,
                pack.packageId, null, null, SessionManager.getInstance().getDeviceId());
        SubscriptionRequest request = new SubscriptionRequest(params, new ResponseCallback<BaseResponseData>() {
            @Override
            public void onResponse(ApiResponse<BaseResponseData> response) {
                // The listener is read when the reply arrives, so one set after subscribe still
                // gets the result.
                if (listener == null) {
                    // nobody listens: the user still sees the server's answer
                    if (response != null && response.data != null) {
                        DialogUtils.showToast(response.data.message);
                    }
                    return;
                }
                // Only codes 200 and 201 count as success. Any other code, or a reply without
                // data, goes to onSubscriptionFailed with the server's message or null.
                if (response != null && response.data != null
                        && (response.data.code == 200 || response.data.code == 201)) {
                    listener.onSubscriptionSuccess(response.data.message, true);
                } else {
                    listener.onSubscriptionFailed(response == null || response.data == null
                            ? null : response.data.message, false);
                }
            }

            @Override
            public void onFailure(Throwable ex, int requestCode) {
                if (listener != null) {
                    // The message is null when the throwable carries none. With no listener, a
                    // transport failure is not shown to the user.
                    listener.onSubscriptionFailed(ex.getMessage(), false);
                }
            }
        });
        RequestManager.addRequest(request);
    }
}
