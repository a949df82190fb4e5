/*
 * Registers this device for push messages. IntentService runs onHandleIntent on a worker thread,
 * so the blocking token lookup and the package lookup happen off the main thread. The token, app
 * version, Android release and SessionManager's device id and client key go into one GcmId request
 * queued through RequestManager. Only the callback writes anything back, and only on success.
 */
package com.android.myplex.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.iid.InstanceID;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.GcmId;
import com.obtevik.model.BaseResponseData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

/**
 * Gets this device's push token and sends it to the server with the GcmId request; once the
 * server has it, "sentTokenToServer" keeps login from starting this again.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A blocking network call, which is allowed on this worker thread.
        String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
        String appVersion = "";
        try {
            // If the lookup fails, the version is sent as an empty string.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        GcmId request = new GcmId(new GcmId.GcmIdParams(appVersion, token, SessionManager.getInstance().getDeviceId(),
                Build.VERSION.RELEASE, SessionManager.getInstance().getClientKey()), new ResponseCallback<BaseResponseData>() {
            @Override
            public void onResponse(ApiResponse<BaseResponseData> response) {
                // Failures and unsuccessful replies leave the flag unset, so registration can be
                // started again later.
                if (response != null && response.success) {
                    SessionManager.preferences.edit().putBoolean("sentTokenToServer", true).apply();
                }
            }

            @Override
            public void onFailure(Throwable error, int errorCode) {
            }
        });
        RequestManager.getInstance();
        RequestManager.addRequest(request);
    }
}
