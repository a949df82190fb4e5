/*
 * Holds shared, mutable static connection settings and builds request URLs from them. Each builder
 * reads protocol and host when it is called, so assigning new values to those statics changes
 * every URL built afterwards. The two subscribe builders also take the client key from the
 * SessionManager singleton. getLogoUrl prefers a logo URL stored in the session over a fixed
 * default.
 */
package com.obtevik.api;

import android.os.Build;
import android.text.TextUtils;

import com.obtevik.util.SessionManager;

/**
 * Define Api Urls
 */
public final class ApiUrls {
    public static final CharSequence appName = "VIDEOAPP";
    public static String protocol = "http://";
    public static String host = "203.0.113.10";
    public static String authToken;
    public static String sessionId;
    public static String versionDataKey;
    public static String secondaryHost;

    public static String helpPath = "/debug/help";
    public static String tncPath = "/debug/tandc";
    public static String aboutPath = "/debug/about";

    public static String privacyPolicyPath = "/debug/privacypolicy";

    public static double downloadStartTime = 0;
    public static String downloadStartTimeKey = "download_start_time";

    /**
     * Comma-separated list of response fields requested for detail views; every entry of
     * summaryFields below also appears here.
     */
    public static String detailFields = "user/currentdata,images,generalInfo,contents,comments,reviews/user,_id,relatedMedia,packages,relatedCast,dynamicMeta,_lastModifiedAt,_expiresAt,matchInfo,globalServiceId,publishingHouse";

    /**
     * Fields to fetch in summary
     */
    public static String summaryFields = "user/currentdata,packages,publishingHouse,generalInfo";

    /**
     * Message for connection reset.
     */
    public static String connectionResetMessage = "recvfrom failed: ECONNRESET";

    /**
     * Only spaces are escaped, and only after concatenation, so a model "Model A" from maker "Acme
     * Co" yields deviceModel=Model%20A&deviceOem=Acme%20Co.
     */
    public static String buildDeviceInfo() {
        return ("deviceModel="
                + Build.MODEL + "&deviceOem="
                + Build.MANUFACTURER).replace(" ", "%20");
    }

    /**
     * Arguments are appended exactly as passed; StringBuilder.append turns a null argument into
     * the text "null".
     */
    public static String buildSubscribeUrl(String paymentChannel, String packageId, String contentId) {
        StringBuilder subscribeUrl = new StringBuilder(ApiUrls.protocol)
                .append(ApiUrls.host).append("/user/v2/billing/subscribe/")
                .append("?clientKey=").append(SessionManager.getInstance().getClientKey())
                .append("&paymentChannel=").append(paymentChannel)
                .append("&packageId=").append(packageId)
                .append("&contentId=").append(contentId);
        return subscribeUrl.toString();
    }

    /**
     * The help, terms and about URLs differ only in their path constant.
     */
    public static String buildHelpUrl() {
        return protocol + host + helpPath;
    }

    public static String buildTncUrl() {
        return protocol + host + tncPath;
    }

    public static String buildAboutUrl() {
        return protocol + host + aboutPath;
    }

    /**
     * Builds the URL in the same way as buildSubscribeUrl, but with partner and pack details
     * instead of a package id.
     */
    public static String buildPartnerSubscribeUrl(String partnerName,
                                                  String partnerContentId,
                                                  String packType,
                                                  String packPrice,
                                                  String contentTitle,
                                                  String imgUrl) {
        StringBuilder subscribeUrl = new StringBuilder(ApiUrls.protocol)
                .append(ApiUrls.host).append("/user/v2/billing/partner/subscribe/")
                .append("?clientKey=").append(SessionManager.getInstance().getClientKey())
                .append("&partnerName=").append(partnerName)
                .append("&partnerContentId=").append(partnerContentId)
                .append("&packType=").append(packType)
                .append("&packPrice=").append(packPrice)
                .append("&contentTitle=").append(contentTitle)
                .append("&imageUrl=").append(imgUrl);
        return subscribeUrl.toString();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so the default is kept in either case.
     */
    public static String getLogoUrl() {
        String logoUrl = "https://logos.example/ott/xhdpi_app_logo_android.png";
        if (!TextUtils.isEmpty(SessionManager.getInstance().getLogoUrl())) {
            logoUrl = SessionManager.getInstance().getLogoUrl();
        }
        return logoUrl;
    }
}
