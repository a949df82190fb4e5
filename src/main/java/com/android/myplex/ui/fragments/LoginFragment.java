/*
 * Runs the login screen. When a number is stored and the user is logged in, it closes the host;
 * otherwise it registers the device when no client key is stored, or reuses the stored key. A new
 * registration passes its login config to handleLoginConfig. A stored key either waits two seconds
 * and opens the main screen, or logs in by number, or shows the number-entry screen. Each login
 * reply ends in the main activity, a fetch of the number from the SIM and a retry, the
 * number-entry fragment, or an error dialog that finishes the host. The steps share the
 * SessionManager singleton, the static msisdn field and the static ApiUrls.secondaryHost path.
 */
package com.android.myplex.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.obtevik.ApplicationController;
import com.android.obtevik.analytics.ActionTracker;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.download.FragmentFactory;
import com.android.myplex.download.NotificationHelper;
import com.android.myplex.gcm.RegistrationIntentService;
import com.android.myplex.ui.activities.MainActivity;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.DeviceRegistration;
import com.obtevik.api.request.account.MsisdnLogin;
import com.obtevik.api.request.account.PropertiesRequest;
import com.obtevik.model.AppLoginConfigData;
import com.obtevik.model.BaseResponseData;
import com.obtevik.model.DeviceRegData;
import com.obtevik.model.MsisdnData;
import com.obtevik.util.AppProperties;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.MsisdnFetcher;
import com.obtevik.util.NetworkUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This fragment is to handle the login flow
 * 1. Register the device if it has no client key yet
 * 2. Try to login with the msisdn without user activity
 * 3. If the number is not available show the mobile number screen to the user
 */
public class LoginFragment extends BaseFragment {
    final static String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set in onActivityCreated and read by every callback and helper below, so none of them may
     * run before that method has run.
     */
    Context activityContext;

    /**
     * Static, so it outlives this instance. loginWithMsisdn writes it on each call, null included,
     * and showExistingUserScreen reads it to fill in the number on the next fragment.
     */
    public static String msisdn;
    private MsisdnLogin loginRequest;
    private DeviceRegistration deviceRegRequest;
    private ProgressBar loadingProgressBar;

    /**
     * Only assigned on a 200/201 login success when the facebook_enable flag is on.
     */
    private AppEventsLogger eventLogger;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.card_loading_progres_bar);
        // MULTIPLY tints the spinner's indeterminate drawable with the highlight colour.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.red_highlight_color), PorterDuff.Mode.MULTIPLY);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        activityContext = getActivity();
        // A stored non-empty number plus a logged-in state finishes the host at once, so no
        // request is sent.
        if ((SessionManager.getInstance().getMsisdn() != null) && !"".equals(SessionManager.getInstance().getMsisdn()) &&
                (NotificationHelper.isLoggedIn(getActivity()))) {
            getActivity().finish();
            return;
        }
        // Set before any request is built, so every request below runs with the operator name from
        // resources.
        SessionManager.getInstance().setOperatorName(activityContext.getString(R.string.operator_name));
        // Without READ_PHONE_STATE only the toast at the bottom runs: no registration, no login,
        // and the screen stays as it is.
        if (NotificationHelper.hasPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            String clientKey = SessionManager.getInstance().getClientKey();
            SessionManager.getInstance().getUserId();
            // First time user is trying to login on this device, register the device.
            if (clientKey == null) {
                DeviceRegistration.DeviceRegistrationParams params = null;
                // The hardcoded-number flag picks the constructor that also carries the number
                // from the current_msisdn string.
                if (activityContext.getResources().getBoolean(R.bool.is_hardcoded_msisdn)) {
                    params = new DeviceRegistration.DeviceRegistrationParams("ExampleVendorAndroid",
                            activityContext.getString(R.string.current_msisdn));
                } else {
                    params = new DeviceRegistration.DeviceRegistrationParams("ExampleVendorAndroid");
                }
                deviceRegRequest = new DeviceRegistration(getActivity(),
                        params, new ResponseCallback<DeviceRegData>() {
                    @Override
                    public void onResponse(ApiResponse<DeviceRegData> response) {
                        // A null response or null payload shows the generic auth-failed dialog.
                        if (response != null && response.data != null) {
                            final DeviceRegData result = response.data;
                            Map<String, String> analyticsMap = new HashMap<String, String>();
                            analyticsMap.put(AnalyticsTracker.DEVICE_ID, result
                                    .deviceId);
                            analyticsMap.put(AnalyticsTracker.DEVICE_DESCRIPTION, activityContext.getString(R.string.osname));
                            // A status other than SUCCESS (case is ignored) shows "Code: <code>
                            // Msg: <message>" in the dialog; for example, code 5 with message
                            // "bad" gives "Code: 5 Msg: bad".
                            if (!result.status.equalsIgnoreCase("SUCCESS")) {
                                StringBuilder errorStr = new StringBuilder();
                                errorStr.append("Code: ");
                                errorStr.append(response.data.code);
                                errorStr.append(" Msg: ");
                                errorStr.append(response.data.message);
                                showLoginError(errorStr.toString());
                                analyticsMap.put("reason for failure", result
                                        .message);
                                analyticsMap.put(AnalyticsTracker.ERROR_CODE, String.valueOf
                                        (result.code));
                                AnalyticsTracker.trackIfLevelAllowed(3,
                                        AnalyticsTracker.DEVICE_REGISTRATION_FAILED, analyticsMap);
                            } else if (result.status.equalsIgnoreCase("SUCCESS")) {
                                // Clearing the status to "" makes the stored-key branch on a later
                                // start go through login again, because only "success" skips it.
                                if (NotificationHelper.shouldResetLoginStatus()) {
                                    SessionManager.getInstance().setLoginStatus("");
                                }
                                // The new client key starts push registration and the properties
                                // request first; handleLoginConfig then picks the login step from
                                // the server's config.
                                registerDevice(result.clientKey);
                                AnalyticsTracker.trackIfLevelAllowed(3,
                                        AnalyticsTracker.DEVICE_REGISTRATION_SUCCESS, analyticsMap);
                                ActionTracker.onDeviceRegistered();
                                handleLoginConfig(result.appLoginConfig);
                            }

                        } else {
                            showLoginError(null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, int errorCode) {
                        // network error
                        if (errorCode == -300) {
                            showLoginError(activityContext.getString(R.string.network_error));
                        } else {
                            showLoginError(null);
                        }

                    }
                });
                RequestManager.getInstance();
                // The request is queued through the static addRequest; its result comes back in
                // the callback above.
                RequestManager.addRequest(deviceRegRequest);
            } else {
                // The stored key path: status is read first, then push and properties registration
                // run again with the stored key.
                String loginStatus = SessionManager.getInstance().getLoginStatus();
                registerDevice(clientKey);

                // Set lazily to a file in the app's files directory. handleLoginConfig uses the
                // same default path when it saves the number.
                if (ApiUrls.secondaryHost == null) {
                    ApiUrls.secondaryHost = activityContext.getFilesDir() + "/msisdn.bin";
                }
                AnalyticsTracker.trackScreenView("splash");
                NotificationHelper.initialize();
                // "success" is only written by a 200/201 login reply. The 2000 ms delay keeps the
                // splash visible, and navigateToMain does nothing if the fragment has lost its
                // activity by then.
                if ((loginStatus != null) && (loginStatus.equalsIgnoreCase("success"))) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            navigateToMain();
                        }
                    }, 2000);

                } else {
                    // This local shadows the static field. Only with the hardcoded flag is the
                    // stored number reused, with an empty token; otherwise the user types the
                    // number.
                    String msisdn = SessionManager.getInstance().getMsisdn();
                    if (activityContext.getResources().getBoolean(R.bool.is_hardcoded_msisdn)) {
                        loginWithMsisdn(msisdn, "", false);
                    } else {
                        showExistingUserScreen();
                    }
                }
            }
        } else {
            // Only a toast is shown; the user must grant the permission and open the screen again.
            Toast.makeText(getActivity(), getResources().getString(R.string.permission_warning_text), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Logs in with the given msisdn.
     */
    final void loginWithMsisdn(final String msisdn, String token, final boolean isSimBasedLogin) {
        // Qualified because the parameter shadows the static field; a null argument also clears
        // it.
        LoginFragment.msisdn = msisdn;
        // Callers pass "" as the token, except the SIM retry, which passes the fetched IMSI.
        MsisdnLogin.MsisdnLoginParams params = new MsisdnLogin.MsisdnLoginParams(msisdn, token);

        loginRequest = new MsisdnLogin(params, new ResponseCallback<BaseResponseData>() {
            @Override
            public void onResponse(ApiResponse<BaseResponseData> response) {

                if (response != null && response.data != null) {
                    Map<String, String> analyticsMap = new HashMap<String, String>();
                    analyticsMap.put(AnalyticsTracker.ACCOUNT_TYPE,
                            SessionManager.getInstance().getOperator());
                    // The user id is only added when it is neither null nor empty.
                    if(!TextUtils.isEmpty(response.data.userid)) {
                        analyticsMap.put(AnalyticsTracker.USER_ID,
                                response.data.userid);
                    }
                    analyticsMap.put("reason for failure", response.data
                            .status);
                    // SUCCESS and ERR_NO_MSISDN are handled here, case ignored. Any other status
                    // goes to the else branch: failure analytics and a dialog with the server's
                    // message.
                    if ("SUCCESS".equalsIgnoreCase(response.data.status) ||
                            "ERR_NO_MSISDN".equalsIgnoreCase(response.data.status)) {


                        // SUCCESS with code 216: a SIM-based retry stops here, so it can't start
                        // another fetch. A normal attempt on mobile data fetches the number from
                        // the SIM, and on Wi-Fi it opens the number-entry screen. Code 216 matches
                        // neither check below, so nothing else runs.
                        if ("SUCCESS".equalsIgnoreCase(response.data.status) && response
                                .data.code == 216) {
                            if (isSimBasedLogin) {
                                if (activityContext.getResources().getBoolean(R.bool
                                        .is_use_only_vodafone_mnetwork)) {
                                    // If the only-mobile-network flag is off, a failed SIM retry
                                    // leaves the screen as it is.
                                    showExistingUserScreen();
                                }
                                return;
                            } else {

                                if (!NetworkUtils.isWifiConnected(activityContext)) {
                                    final MsisdnFetcher msisdnFetcher = new MsisdnFetcher(activityContext);
                                    msisdnFetcher.showErrors = false;
                                    msisdnFetcher.fetch(new MsisdnFetcher.MsisdnCallback() {
                                        @Override
                                        public void onMsisdnData(MsisdnData data) {
                                            // The callback reference is dropped once the data
                                            // arrives.
                                            msisdnFetcher.callback  = null;
                                            // No number from the SIM ends the flow here: the
                                            // number-entry screen opens only when the
                                            // only-mobile-network flag is set.
                                            if (data == null || data.msisdn == null) {
                                                if (activityContext.getResources().getBoolean(R
                                                        .bool.is_use_only_vodafone_mnetwork)) {
                                                    showExistingUserScreen();
                                                }
                                                return;
                                            }
                                            // Retries with the IMSI as token and isSimBasedLogin
                                            // true, so a second 216 reply returns early instead of
                                            // looping.
                                            loginWithMsisdn(data.msisdn, data.imsi, true);
                                        }
                                    });
                                } else {
                                    showExistingUserScreen();
                                }
                            }
                        }
                        // ERR_NO_MSISDN only leads somewhere with code 410; any other code with
                        // that status does nothing.
                        if ("ERR_NO_MSISDN".equalsIgnoreCase(response.data.status) &&
                                response
                                        .data.code == 410) {
                            showExistingUserScreen();
                        } else if (response.data.status.equalsIgnoreCase("SUCCESS") && ((response
                                .data.code == 200) || (response.data.code == 201))) {
                            SessionManager.getInstance().setLoginStatus("success");
                            // This is the parameter, so a login started with null keeps whatever
                            // number the session already holds.
                            if (msisdn != null) {
                                SessionManager.getInstance().setMsisdn(msisdn);
                            }

                            ActionTracker.onSignUpSuccess();
                            if (activityContext.getResources().getBoolean(R.bool.facebook_enable)) {
                                eventLogger = ApplicationController.getFacebookLogger();
                                eventLogger.logEvent("Mobile No Found in Header");
                            }
                            try {
                                // parseInt throws on an empty or non-numeric user id. The catch
                                // then skips setCountry too, but navigation still goes ahead.
                                SessionManager.getInstance().setUserId(Integer.parseInt(response.data.userid));
                                SessionManager.getInstance().setCountry(response.data.country);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            analyticsMap.put(
                                    AnalyticsTracker.JOINED_ON, NotificationHelper.getCurrentDate());

                            AnalyticsTracker.trackIfLevelAllowed(3,
                                    AnalyticsTracker.SIGN_UP_SUCCESS, analyticsMap);

                            // Runs after the analytics event, so the event is logged before the
                            // host activity finishes.
                            navigateToMain();
                        }

                    } else {
                        // Same key as put above; this rewrites it with the same status before the
                        // failure-only fields are added.
                        analyticsMap.put("reason for failure", response.data
                                .status);
                        analyticsMap.put(AnalyticsTracker.SIGN_UP_OPTION, SessionManager
                                .getInstance().getOperator());
                        analyticsMap.put(AnalyticsTracker.ERROR_CODE, String.valueOf
                                (response.data.code));
                        AnalyticsTracker.trackIfLevelAllowed(3,
                                AnalyticsTracker.SIGN_UP_FAILED, analyticsMap);
                        showLoginError(response.data.message);
                    }

                } else {
                    showLoginError(null);
                }
            }

            @Override
            public void onFailure(Throwable error, int errCode) {
                // network error
                if (errCode == -300) {
                    showLoginError(activityContext.getString(R.string.network_error));
                } else {
                    showLoginError(null);
                }
            }

        });

        RequestManager.getInstance();
        // Queued the same way as the registration request; the callbacks above do the rest.
        RequestManager.addRequest(loginRequest);
    }

    /**
     * Finishing after startActivity removes the login screen from the back stack. Nothing happens
     * if the fragment is already detached.
     */
    private void navigateToMain() {
        if (getActivity() != null) {
            final Intent intent = new Intent(activityContext, MainActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * A null msisdn falls back to the generic auth failure message. Confirming the dialog
     * finishes the host activity, if still attached, which ends the login flow.
     */
    private void showLoginError(String msg) {
        if (msg == null) {
            msg = activityContext.getResources().getString(R.string.dev_auth_failed_message);
        }

        DialogUtils.showMessageDialog(activityContext, msg, "", activityContext.getResources()
                .getString(R.string.feedbackokbutton), new DialogUtils.MessageCallback() {
            @Override
            public void onSelected(String id) {
                // getActivity() is null if the fragment was detached before the dialog was
                // confirmed; there is no host left to finish then.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

    }

    /**
     * Reads the static number, which may be null, and swaps this fragment for the factory
     * fragment, with the number field marked for existing users. With no hostActivity nothing is
     * swapped, but the staging flag is still cleared.
     */
    final void showExistingUserScreen() {
        String number = msisdn;
        if (hostActivity != null) {
            hostActivity.removeFragment(this);
            final Bundle bundle = new Bundle();
            bundle.putString("msisdn", number);
            bundle.putBoolean("is_existing_user_to_disable_mobile_number", true);
            BaseFragment fragment = FragmentFactory.create(bundle);
            this.hostActivity.pushFragment(fragment);
        }
        // Runs on every call, even when no fragment was pushed.
        ApplicationController.isStagingBuild = false;
    }

    @Override
    public final boolean isNavigable() {
        // Only delegates to BaseFragment; final stops subclasses from changing it.
        return super.isNavigable();
    }

    /**
     * Starts the push registration if needed and requests the network profiles when none are loaded.
     */
    private void registerDevice(String clientKey) {
        // When offline nothing is done: no push registration and no properties request.
        if (NetworkUtils.isNetworkAvailable(activityContext)) {
            if (activityContext != null) {

                // Once the flag is true the registration service is not started again.
                boolean sentToken = SessionManager.getInstance().getBoolean("sentTokenToServer", false);

                GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

                int retCode = availability.isGooglePlayServicesAvailable(activityContext);
                boolean playServicesAvailable = true;

                // Any result other than SUCCESS blocks push registration. A resolvable error shows
                // the Play services dialog with request code 9000; any other error finishes the
                // host. The properties request below is queued either way.
                if (retCode != ConnectionResult.SUCCESS) {
                    playServicesAvailable = false;
                    if (availability.isUserResolvableError(retCode)) {
                        Dialog errorDialog = availability.getErrorDialog((Activity) activityContext, retCode, 9000);
                        errorDialog.show();
                    } else {
                        ((Activity) activityContext).finish();
                    }

                }
                if (playServicesAvailable && !sentToken) {

                    Intent intent = new Intent(activityContext, RegistrationIntentService.class);
                    activityContext.startService(intent);

                }
            }

            RequestManager.getInstance();
            // The instance fields are filled in for this request only; the check below reads the
            // static networkProfiles list.
            final AppProperties appProperties = new AppProperties();
            String networkType = DeviceUtils.getNetworkType(activityContext);
            String deviceId = NotificationHelper.getDeviceId(activityContext);
            String language = NotificationHelper.getLanguage(activityContext);
            appProperties.context = activityContext;
            appProperties.clientKey = clientKey;
            appProperties.networkType = networkType;
            appProperties.deviceId = deviceId;
            appProperties.language = language;

            // Sent only while no profiles are loaded, so calls made after profiles are present
            // send nothing.
            if (AppProperties.networkProfiles.isEmpty()) {
                String operatorName = "";
                String macId = "";
                if (!TextUtils.isEmpty(appProperties.deviceId)) {

                    // The device id is split at commas: "op,aa:bb" gives operatorName "op" and
                    // macId "aa:bb". An empty id leaves both as "".
                    String[] deviceDetails = appProperties.deviceId.split(",");
                    operatorName = deviceDetails[0];
                    macId = deviceDetails[1];
                }
                PropertiesRequest.PropertiesParams params = new PropertiesRequest.PropertiesParams(appProperties.clientKey,
                        appProperties.language, appProperties.networkType,
                        operatorName, macId);
                // Both callbacks are empty, so neither the result nor a failure of this request
                // changes the screen.
                PropertiesRequest request = new PropertiesRequest(params, new ResponseCallback<BaseResponseData>() {
                    @Override
                    public void onResponse(ApiResponse<BaseResponseData> response) {
                    }

                    @Override
                    public void onFailure(Throwable error, int errCode) {
                    }
                }) ;

                RequestManager.getInstance();
                RequestManager.addRequest(request);
            }
        }
    }

    /**
     * This method is to do the default login if login type is configured
     */
    private void handleLoginConfig(AppLoginConfigData appLoginConfig) {
        // Only type "auto" with medium "msisdn" (case ignored) starts an automatic login.
        // Otherwise only the hardcoded flag leads to a login; without it the screen stays as it
        // is.
        if ((appLoginConfig != null)
                && (appLoginConfig.type != null)
                && (appLoginConfig.medium != null)
                && appLoginConfig.type.equalsIgnoreCase("auto")
                && appLoginConfig.medium.equalsIgnoreCase("msisdn")) {
            if (appLoginConfig.msisdn != null) {
                // The config's number is stored in the session and saved as MsisdnData to the
                // secondaryHost file before any login starts.
                SessionManager.getInstance().setMsisdn(appLoginConfig.msisdn);
                MsisdnData msisdnData = new MsisdnData();
                if (SessionManager.getInstance().getOperator() == null) {
                    // A null operator is saved as "" so the saved object never holds null there.
                    msisdnData.operator = "";
                } else {
                    msisdnData.operator = SessionManager.getInstance().getOperator().toString();
                }
                msisdnData.msisdn = appLoginConfig.msisdn;
                if (ApiUrls.secondaryHost == null) {
                    ApiUrls.secondaryHost = activityContext.getFilesDir() + "/msisdn.bin";
                }
                DeviceUtils.saveObject(msisdnData, ApiUrls.secondaryHost);
                // Login runs on mobile data or when the number is hardcoded. Only the hardcoded
                // case sends the config number; mobile data sends null. On Wi-Fi without the flag
                // the user enters the number.
                if (!NetworkUtils.isWifiConnected(activityContext) || activityContext.getResources().getBoolean(R
                        .bool.is_hardcoded_msisdn)) {
                    if (activityContext.getResources().getBoolean(R.bool.is_hardcoded_msisdn)) {
                        loginWithMsisdn(appLoginConfig.msisdn, "", false);
                    } else {
                        loginWithMsisdn(null, "", false);
                    }
                } else {
                    showExistingUserScreen();
                }
            } else {
                // A config with no number still tries a login, with a null number and an empty
                // token.
                loginWithMsisdn(null, "", false);
            }
        } else if (activityContext.getResources().getBoolean(R.bool.is_hardcoded_msisdn)) {
            // Outside auto login, the hardcoded flag logs in with the number from the
            // current_msisdn string.
            loginWithMsisdn(activityContext.getResources().getString(R.string.current_msisdn), "", false);
        }
    }

}
