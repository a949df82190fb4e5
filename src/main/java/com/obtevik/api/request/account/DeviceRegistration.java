/*
 * Registers this device with the backend and keeps the session data it returns. execute measures
 * the activity's display, picks a device id, and calls registerDevice with OS name, OS release,
 * manufacturer, model, resolution, profile and device code, adding the user token only when
 * DeviceRegistrationParams carries one. A reply with clientKey, deviceId and expiresAt all present
 * has its client key encrypted into the preferences and its device id and expiry saved through
 * SessionManager before the ApiResponse is delivered. Transport failures go to deliverFailure. The
 * activity must still have a window when execute runs, since its display is queried.
 */
package com.obtevik.api.request.account;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obtevik.api.AppContext;
import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.DeviceRegData;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.net.ConnectException;
import java.net.UnknownHostException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public final class DeviceRegistration extends CallbackHandler {
    /**
     * Used only to read display metrics and as the argument to DeviceUtils.getDeviceId.
     */
    private Activity activity;
    private DeviceRegistrationParams params;


    public DeviceRegistration(Activity activity, DeviceRegistrationParams params, final ResponseCallback callback) {
        super(callback);
        this.activity = activity;
        this.params = params;
    }

    @Override
    protected final void execute() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the empty DisplayMetrics in place, so width and height are read from it
        // afterwards.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        String heightString = String.valueOf(height);
        String widthString = String.valueOf(width);

        // Width comes first: a screen 1080 wide and 1920 high gives "1080x1920".
        String displayResolution = widthString + "x" + heightString;

        String deviceId = DeviceUtils.getDeviceId(activity);
        // When DeviceUtils yields no id, the serial from Build is sent instead.
        if (deviceId == null) {
            deviceId = Build.SERIAL;
        }


        Call<DeviceRegData> call;
        // The two registerDevice overloads differ only in the leading user token; the one-argument
        // params constructor leaves the token null and so selects the token-less call.
        if (params.userToken == null) {
            call = ApiClient.getInstance().apiService.registerDevice(deviceId,
                    AppContext.getContext().getString(R.string.osname),
                    Build.VERSION.RELEASE, Build.MANUFACTURER,
                    Build.MODEL, displayResolution, AppContext.getContext().getString(R.string.profile), params.deviceCode);
        } else {
            call = ApiClient.getInstance().apiService.registerDevice(params.userToken, deviceId,
                    AppContext.getContext().getString(R.string.osname),
                    Build.VERSION.RELEASE, Build.MANUFACTURER,
                    Build.MODEL, displayResolution, AppContext.getContext().getString(R.string.profile), params.deviceCode);
        }

        call.enqueue(new Callback<DeviceRegData>() {
            @Override
            public final void onResponse(final Response<DeviceRegData> response, final Retrofit retrofit) {
                ApiResponse apiResponse = new ApiResponse<>(response.body());
                apiResponse.success = response.isSuccess();
                // Session data is written only when all three fields are present; a partial body
                // leaves stored values as they were, yet the response is still delivered, with no
                // message and with success taken from the HTTP status.
                if(response.body() != null && response.body().clientKey != null && response.body().deviceId !=null && response.body().expiresAt !=null) {
                    apiResponse.message = response.body().message;
                    SessionManager.getInstance();
                    String clientKey = response.body().clientKey;
                    // The client key is stored encrypted in the preferences
                    String encryptionKey = SessionManager.getEncryptionKey();
                    String encryptedClientKey = SessionManager.encrypt(clientKey,
                            TextUtils.isEmpty(encryptionKey) ? SessionManager.getEncryptionKey() : encryptionKey);
                    // An empty encryption result is not written, so any previously stored client
                    // key stays.
                    if (!TextUtils.isEmpty(encryptedClientKey)) {
                        SessionManager.preferences.edit().putString("pref_client_key", encryptedClientKey).apply();
                    }
                    SessionManager.getInstance();
                    SessionManager.setDeviceId(response.body().deviceId);
                    SessionManager.getInstance();
                    SessionManager.setExpiresAt(response.body().expiresAt);
                }
                // apply updates the in-memory preferences at once, so a read of pref_client_key
                // from these preferences inside the delivered callback already sees the new value.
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

    /**
     * deviceCode is sent with every registration; userToken is null unless the two-argument
     * constructor is used.
     */
    public final static class DeviceRegistrationParams {
        String deviceCode;
        String userToken;

        public DeviceRegistrationParams(String deviceCode) {
            this.deviceCode = deviceCode;
        }
        public DeviceRegistrationParams(String deviceCode, String userToken) {
            this.deviceCode = deviceCode;
            this.userToken = userToken;
        }
    }
}
