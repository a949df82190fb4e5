/*
 * Applies a server properties response to app-wide state: when the response reports SUCCESS it
 * copies the settings into the SessionManager singleton, saves update details to a file with
 * DeviceUtils.saveObject, stores the tab order in the session preferences as JSON, and fills the
 * static AppProperties.networkProfiles map. Most settings are applied only when present, so a
 * missing value keeps the earlier one, but the tab details, the network profiles and two flags are
 * written on every successful response. A failed request changes nothing.
 */
package com.obtevik.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.model.PropertiesData;
import com.obtevik.model.VersionData;

public final class PropertiesCallback implements ResponseCallback<PropertiesData> {
    final AppProperties appProperties;

    public PropertiesCallback(final AppProperties appProperties) {
        this.appProperties = appProperties;
    }

    @Override
    final public void onResponse(ApiResponse<PropertiesData> response) {
        // Nothing happens unless the response and its data exist and status equals "SUCCESS"
        // ignoring case; any other status leaves every setting untouched.
        if (response != null && response.data !=null) {
            if (response.data.status.equalsIgnoreCase("SUCCESS")) {
                // This URL and the other text settings further down are stored only when
                // non-empty, so a blank value never replaces a stored one.
                if (!TextUtils.isEmpty(response.data.properties.vodafoneMusicUrl)) {
                    SessionManager.getInstance().setMusicUrl(response.data.properties.vodafoneMusicUrl);
                }
                // Version details are saved only when all four parts are present: a nonzero
                // version and a non-empty link, type and message; otherwise the earlier saved file
                // stays as it was. UpdateChecker compares this version with the installed version
                // code and treats type "force" as a prompt that cannot be put off.
                if (response.data.properties.version != 0 &&
                        !TextUtils.isEmpty(response.data.properties.link) &&
                        !TextUtils.isEmpty(response.data.properties.type) &&
                        !TextUtils.isEmpty(response.data.properties.message)) {
                    // A fresh VersionData is built each time, so the file holds only the latest
                    // announced version.
                    VersionData versionData = new VersionData();
                    versionData.version = response.data.properties.version;
                    versionData.link = response.data.properties.link;
                    versionData.type = response.data.properties.type;
                    versionData.message = response.data.properties.message;
                    // The file path is ApiUrls.versionDataKey, so it must be set before this response
                    // arrives or the write fails and is only logged.
                    DeviceUtils.saveObject(versionData,ApiUrls.versionDataKey);
                }
                /**
                 * Persist tab data
                 */
                SessionManager sessionManager = SessionManager.getInstance();
                // Tab details are replaced on every success, even by null, and mirrored as JSON
                // under "tab_order" so they outlive the process; apply writes in the background,
                // and Gson turns a null value into the text "null".
                sessionManager.tabDetails = response.data.properties.tabdetails;
                Gson gson = new Gson();
                String json = gson.toJson(sessionManager.tabDetails);
                sessionManager.preferences.edit().putString("tab_order", json).apply();

                // Each profile follows the same pattern: an empty or missing value becomes null,
                // and both the map and the session are overwritten, so a profile dropped by the
                // server clears the old one. The keys match the strings DeviceUtils.getNetworkType
                // returns, so the current network type looks up its profile directly.
                String value = null;
                if (!TextUtils.isEmpty(response.data.properties.profile_2G))
                    value = response.data.properties.profile_2G;
                AppProperties.networkProfiles.put("2G", value);
                SessionManager.getInstance().setProfile2G(value);

                value = null;
                if (!TextUtils.isEmpty(response.data.properties.profile_3G))
                    value = response.data.properties.profile_3G;

                AppProperties.networkProfiles.put("3G", value);
                SessionManager.getInstance().setProfile3G(value);

                value = null;
                if (!TextUtils.isEmpty(response.data.properties.profile_4G))
                    value = response.data.properties.profile_4G;

                AppProperties.networkProfiles.put("4G", value);
                SessionManager.getInstance().setProfile4G(value);

                value = null;
                if (!TextUtils.isEmpty(response.data.properties.profile_WIFI))
                    value = response.data.properties.profile_WIFI;

                AppProperties.networkProfiles.put("wifi", value);
                SessionManager.getInstance().setProfileWifi(value);

                // Unlike most flags, this one is set on every success: only a non-empty "true" in
                // any case enables it, and a missing value disables it.
                SessionManager.getInstance().setHungamaSdkEnabled(!TextUtils.isEmpty(response.data.properties.enableHungamaSDK) && "true".equalsIgnoreCase(response.data.properties.enableHungamaSDK));

                // Zero or negative counts are ignored and keep the earlier value; the same holds
                // for the past-day count and the OTP detection time below.
                if (response.data.properties.maxDisplayCountTimeshiftHelp > 0) {
                    SessionManager.getInstance().setMaxDisplayCountTimeshiftHelp(response.data.properties.maxDisplayCountTimeshiftHelp);
                }
                // LOW, MEDIUM and HIGH map to 1, 2 and 3 ignoring case; for example "medium"
                // stores 2, while an unknown word such as "urgent" keeps the previous priority.
                if(!TextUtils.isEmpty(response.data.properties.mixpanelEventPriority)) {
                    if("LOW".equalsIgnoreCase(response.data.properties.mixpanelEventPriority)) {
                        /**
                         * Low priority Mixpanel Event Tracker
                         */
                        SessionManager.getInstance().setMixpanelEventPriority(1);
                    }else if ("MEDIUM".equalsIgnoreCase(response.data.properties.mixpanelEventPriority)){
                        /**
                         * Medium priority Mixpanel Event Tracker
                         */
                        SessionManager.getInstance().setMixpanelEventPriority(2);
                    }else if ("HIGH".equalsIgnoreCase(response.data.properties.mixpanelEventPriority)){
                        /**
                         * High priority Mixpanel Event Tracker
                         */
                        SessionManager.getInstance().setMixpanelEventPriority(3);
                    }
                }
                // The boolean settings from here on arrive as strings: an empty or missing value
                // keeps the earlier setting, "true" in any case enables it, and any other text,
                // such as "yes" or "1", disables it.
                if(!TextUtils.isEmpty(response.data.properties.enableMyPacksScreen)){
                    SessionManager.getInstance().setMyPacksScreenEnabled("true".equalsIgnoreCase(response.data.properties.enableMyPacksScreen));
                }

                if(!TextUtils.isEmpty(response.data.properties.enableHungamaLogo)){
                    SessionManager.getInstance().setHungamaLogoEnabled("true".equalsIgnoreCase(response.data.properties.enableHungamaLogo));
                }
                if(!TextUtils.isEmpty(response.data.properties.enableDittoChannelLogoOnEpg)){
                    SessionManager.getInstance().setDittoChannelLogoOnEpgEnabled("true".equalsIgnoreCase(response.data.properties.enableDittoChannelLogoOnEpg));
                }
                if(!TextUtils.isEmpty(response.data.properties.enableHungamaRentTag)){
                    SessionManager.getInstance().setHungamaRentTagEnabled("true".equalsIgnoreCase(response.data.properties.enableHungamaRentTag));
                }
                if(!TextUtils.isEmpty(response.data.properties.dittoChannelLogoImageUrl)){
                    SessionManager.getInstance().setDittoChannelLogoImageUrl(response.data.properties.dittoChannelLogoImageUrl);
                }
                if(!TextUtils.isEmpty(response.data.properties.enablePastEpg)){
                    SessionManager.getInstance().setPastEpgEnabled("true".equalsIgnoreCase(response.data.properties.enablePastEpg));
                }
                if(response.data.properties.noOfPastEpgDays > 0){
                    SessionManager.getInstance().setNoOfPastEpgDays(response.data.properties.noOfPastEpgDays);
                }
                if(!TextUtils.isEmpty(response.data.properties.messageFailedToFetchOfferPacks)){
                    SessionManager.getInstance().setMessageFailedToFetchOfferPacks(response.data.properties.messageFailedToFetchOfferPacks);
                }
                if(!TextUtils.isEmpty(response.data.properties.liveHLSParamSkipLiveWindow)){
                    SessionManager.getInstance().setLiveHlsParamSkipLiveWindow(response.data.properties.liveHLSParamSkipLiveWindow);
                }


                if(!TextUtils.isEmpty(response.data.properties.hooqBgsectionColor)){
                    SessionManager.getInstance().setHooqBgSectionColor(response.data.properties.hooqBgsectionColor);
                }
                if(!TextUtils.isEmpty(response.data.properties.hooqLogoImageUrl)){
                    SessionManager.getInstance().setHooqLogoImageUrl(response.data.properties.hooqLogoImageUrl);
                }

                if(!TextUtils.isEmpty(response.data.properties.enabledAdSONYLIV)){
                    SessionManager.getInstance().setSonyLivAdEnabled("true".equalsIgnoreCase(response.data.properties.enabledAdSONYLIV));
                }

                if(!TextUtils.isEmpty(response.data.properties.enabledAdVAST3)){
                    SessionManager.getInstance().setVast3AdEnabled("true".equalsIgnoreCase(response.data.properties.enabledAdVAST3));
                }

                if(!TextUtils.isEmpty(response.data.properties.adProviderTagOOYALA)){
                    SessionManager.getInstance().setOoyalaAdProviderTag(response.data.properties.adProviderTagOOYALA);
                }

                if(!TextUtils.isEmpty(response.data.properties.adProviderTagVAST3)){
                    SessionManager.getInstance().setVast3AdProviderTag(response.data.properties.adProviderTagVAST3);
                }
                if(!TextUtils.isEmpty(response.data.properties.enableMusicTab)){
                    SessionManager.getInstance().setMusicTabEnabled("true".equalsIgnoreCase(response.data.properties.enableMusicTab));
                }
                if(!TextUtils.isEmpty(response.data.properties.allowWiFiNetworkForPayment)){
                    SessionManager.getInstance().setWifiAllowedForPayment("true".equalsIgnoreCase(response.data.properties.allowWiFiNetworkForPayment));
                }
                if(!TextUtils.isEmpty(response.data.properties.manualOTPallow)){
                    SessionManager.getInstance().setManualOtpAllowed("true".equalsIgnoreCase(response.data.properties.manualOTPallow));
                }
                if(!TextUtils.isEmpty(response.data.properties.OfferPopup)){
                    SessionManager.getInstance().setOfferPopupEnabled("true".equalsIgnoreCase(response.data.properties.OfferPopup));
                }
                if(response.data.properties.OTPDetectionTime >0){
                    SessionManager.getInstance().setOtpDetectionTime(response.data.properties.OTPDetectionTime);
                }
                // Set on every success without an emptiness check: equalsIgnoreCase returns false
                // for null, so a missing value turns this option off.
                SessionManager.getInstance().setSkipButtonOnOtpEnabled("true".equalsIgnoreCase(response.data.properties.enableSkipButtonOnOTP));
            }

        }

    }

    /**
     * Failures are ignored, so the settings from the last successful response, if any, stay in
     * effect.
     */
    @Override
    public void onFailure(Throwable t, int errorCode) {
    }
}
