/*
 * Jackson model of the properties reply, with tab details, network profile values and many feature
 * settings. Most settings arrive as strings, so flags are not parsed into booleans here. The int
 * fields such as version and noOfPastEpgDays read 0 when the reply leaves them out, and fields not
 * declared here are ignored.
 */
package com.obtevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/** App settings the properties request returns, as PropertiesCallback reads them. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertiesRes implements Serializable {
    public String vodafoneMusicUrl;
    public int version;
    public String link;
    public String type;
    public String message;
    /**
     * tabdetails is null when the reply has no tab list.
     */
    public List<tabDetailsData> tabdetails;
    public String profile_2G;
    public String profile_3G;
    public String profile_4G;
    public String profile_WIFI;
    public String enableHungamaSDK;
    public int maxDisplayCountTimeshiftHelp;
    public String mixpanelEventPriority;
    public String enableMyPacksScreen;
    public String enableHungamaLogo;
    public String enableDittoChannelLogoOnEpg;
    public String enableHungamaRentTag;
    public String dittoChannelLogoImageUrl;
    public String enablePastEpg;
    public int noOfPastEpgDays;
    public String messageFailedToFetchOfferPacks;
    public String liveHLSParamSkipLiveWindow;
    public String hooqBgsectionColor;
    public String hooqLogoImageUrl;
    public String enabledAdSONYLIV;
    public String enabledAdVAST3;
    public String adProviderTagOOYALA;
    public String adProviderTagVAST3;
    public String enableMusicTab;
    public String allowWiFiNetworkForPayment;
    public String manualOTPallow;
    public String OfferPopup;
    public int OTPDetectionTime;
    public String enableSkipButtonOnOTP;
}
