/*
 * Keeps the user's session, keys and app settings in one private SharedPreferences file behind
 * static getters and setters. Stored values are reached through prefs(), which calls getInstance()
 * first. So the file is opened on first use and reopened when AppContext returns a different
 * context, and that rebuild also drops the cached tab list and operator choice. Writes go through
 * apply(). A session token needs two stored pieces to line up: a login status of "success" and a
 * client key that decrypts with the per-install key from getEncryptionKey().
 */
package com.obtevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obtevik.api.AppContext;
import com.obtevik.model.tabDetailsData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user's session and app settings, kept in SharedPreferences. Members are static, so they can
 * be called on the class or on getInstance().
 */
public final class SessionManager {
    /**
     * All values live in this one private file; renaming it orphans everything stored before.
     */
    private static final String PREFS_NAME = "session_prefs";
    /**
     * The singleton and the context it was built from; getInstance compares that context by
     * identity.
     */
    private static SessionManager instance;
    private static Context context;
    /**
     * Replaced each time the singleton is rebuilt; the helpers below read it through prefs().
     */
    public static SharedPreferences preferences;
    /**
     * Parsed copy of "tab_order", filled by the first getTabDetails call and cleared on rebuild.
     * Nothing in this class writes "tab_order", so the copy is not refreshed once built.
     */
    public static List<tabDetailsData> tabDetails;
    /**
     * In-memory operator choice that overrides the stored one; it is cleared on rebuild and never
     * saved.
     */
    public static String selectedOperator;

    private SessionManager() {
    }

    /**
     * Builds a new singleton when none exists or when AppContext returns a context other than the
     * held one, opening the preferences from it and dropping both caches. If AppContext returns
     * null while an instance exists, the old one is kept. Synchronized so that concurrent first
     * calls build only one instance.
     */
    public static synchronized SessionManager getInstance() {
        Context appContext = AppContext.getContext();
        if (instance == null || (appContext != null && appContext != context)) {
            instance = new SessionManager();
            context = appContext;
            preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            tabDetails = null;
            selectedOperator = null;
        }
        return instance;
    }

    /**
     * Same as getInstance.
     */
    public static SessionManager init() {
        return getInstance();
    }

    /**
     * Calling getInstance first ensures preferences is open and belongs to the current context.
     */
    private static SharedPreferences prefs() {
        getInstance();
        return preferences;
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    private static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Generic read for flags that have no getter of their own.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    // ---- device, keys and tokens ----

    /** Key string the client key is encrypted with; made once per install. */
    public static String getEncryptionKey() {
        // The first call makes a random UUID string and stores it, and later calls return that
        // same string. If the stored key is lost, a new one is made, and getClientKey can no
        // longer decrypt the stored client key and returns null.
        String key = prefs().getString("encryption_key", null);
        if (key == null) {
            key = UUID.randomUUID().toString();
            putString("encryption_key", key);
        }
        return key;
    }

    /** Encrypts data with key; an empty string when encryption fails. */
    public static String encrypt(String data, String key) {
        try {
            // CryptoUtils takes the key first and the data second, the reverse of this method's
            // parameters.
            return CryptoUtils.encrypt(key, data);
        } catch (Exception e) {
            return "";
        }
    }

    /** The client key stored (encrypted) by device registration, or null. */
    public static String getClientKey() {
        String stored = prefs().getString("pref_client_key", null);
        // A missing or empty value returns null without decrypting, and a failed decryption also
        // returns null, so callers can't tell the two apart.
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            return CryptoUtils.decrypt(getEncryptionKey(), stored);
        } catch (Exception e) {
            return null;
        }
    }

    public static SecretKey getSecretKey() {
        // Stored as Base64 without line breaks; the raw bytes become an AES key spec. Null until
        // setSecretKey has run.
        String encoded = prefs().getString("secret_key", null);
        if (encoded == null) {
            return null;
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    public static void setSecretKey(SecretKey secretKey) {
        // Uses NO_WRAP so getSecretKey decodes with the same flag.
        putString("secret_key", Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP));
    }

    public static void setDeviceId(String deviceId) {
        putString("device_id", deviceId);
    }

    public static String getDeviceId() {
        // Null until setDeviceId has stored one.
        return prefs().getString("device_id", null);
    }

    public static void setExpiresAt(String expiresAt) {
        putString("expires_at", expiresAt);
    }

    /** The session token: the client key once login has succeeded, else null. */
    public static String getSessionToken() {
        // The match ignores case, so "SUCCESS" counts too; a null or any other status gives null.
        return "success".equalsIgnoreCase(getLoginStatus()) ? getClientKey() : null;
    }

    public static String getAuthToken() {
        // Same value as the session token.
        return getSessionToken();
    }

    public static String getSubscriptionToken() {
        return prefs().getString("subscription_token", null);
    }

    public static void setSubscriptionToken(String token) {
        putString("subscription_token", token);
    }

    public static String getDefaultSubscriptionToken() {
        // Returns the client key, not the value setSubscriptionToken stores.
        return getClientKey();
    }

    // ---- user ----

    public static String getLoginStatus() {
        return prefs().getString("login_status", null);
    }

    public static void setLoginStatus(String status) {
        putString("login_status", status);
    }

    public static int getUserId() {
        // 0 when no user id has been stored.
        return prefs().getInt("user_id", 0);
    }

    public static void setUserId(int userId) {
        putInt("user_id", userId);
    }

    public static String getDistinctId() {
        return prefs().getString("distinct_id", null);
    }

    public static void setDistinctId(String distinctId) {
        putString("distinct_id", distinctId);
    }

    public static String getMsisdn() {
        return prefs().getString("msisdn", null);
    }

    public static void setMsisdn(String msisdn) {
        putString("msisdn", msisdn);
    }

    /** The number setMsisdn stored, less a leading country code 880. */
    public static String getMobileNumber() {
        String msisdn = getMsisdn();
        // Example: "880123" becomes "123", while "0123" and null come back unchanged.
        return msisdn != null && msisdn.startsWith("880") ? msisdn.substring(3) : msisdn;
    }

    public static String getOperator() {
        return prefs().getString("operator_name", null);
    }

    public static void setOperatorName(String operatorName) {
        putString("operator_name", operatorName);
    }

    public static String getSubscribedOperator() {
        // An in-memory selection takes precedence over the stored "operator_subscribed_selection".
        if (selectedOperator != null) {
            return selectedOperator;
        }
        return prefs().getString("operator_subscribed_selection", null);
    }

    public static Set<String> getOperatorList() {
        // Null when no list is stored; nothing in this class writes it.
        return prefs().getStringSet("operator_list", null);
    }

    public static void setCountry(String country) {
        putString("country", country);
    }

    public static String getEmail() {
        return prefs().getString("email", null);
    }

    public static String getProfileName() {
        return prefs().getString("profile_name", null);
    }

    public static void saveProfileName(String name) {
        putString("profile_name", name);
    }

    public static String getProfileImagePath() {
        return prefs().getString("profile_image_path", null);
    }

    public static void saveProfileImagePath(String path) {
        putString("profile_image_path", path);
    }

    public static String getConsentUrl() {
        return prefs().getString("consent_url", null);
    }

    public static String getLogoUrl() {
        return prefs().getString("logo_url", null);
    }

    // ---- tabs and screens ----

    /** Tab details from the last properties reply (stored as JSON under "tab_order"). */
    public static List<tabDetailsData> getTabDetails() {
        if (tabDetails == null) {
            // Gson needs the TypeToken to build tabDetailsData elements rather than generic maps.
            String json = prefs().getString("tab_order", null);
            // With no JSON stored the cache stays null, so the next call checks the preferences
            // again.
            if (json != null) {
                tabDetails = new Gson().fromJson(json, new TypeToken<List<tabDetailsData>>() {
                }.getType());
            }
        }
        return tabDetails;
    }

    public static void setDefaultPageIndex(int index) {
        putInt("default_page_index", index);
    }

    public static boolean hasSelectedDatePosition() {
        // contains() tells an unset position apart from a stored 0, which getSelectedDatePosition
        // cannot.
        return prefs().contains("selected_date_position");
    }

    public static int getSelectedDatePosition() {
        return prefs().getInt("selected_date_position", 0);
    }

    /** The logging switch; ApplicationController reads it back as its isTablet flag. */
    public static void setLogEnabled(boolean enabled) {
        putBoolean("log_enabled", enabled);
    }

    public static boolean isTablet() {
        return prefs().getBoolean("log_enabled", false);
    }

    public static boolean isOfferEnabled() {
        return prefs().getBoolean("offer_popup_enabled", false);
    }

    public static boolean isOfferDialogShown() {
        return prefs().getBoolean("offer_dialog_shown", false);
    }

    /**
     * Nothing in this class clears the flag, so once set the dialog stays marked as shown.
     */
    public static void setOfferDialogShown() {
        putBoolean("offer_dialog_shown", true);
    }

    // ---- player and settings ----

    public static String getQuality() {
        // Defaults to "Auto" when no quality is stored.
        return prefs().getString("quality", "Auto");
    }

    public static void setQuality(String quality) {
        putString("quality", quality);
    }

    public static void setNotificationEnabled(boolean enabled) {
        putBoolean("notification_enabled", enabled);
    }

    public static void setAutoPlayEnabled(boolean enabled) {
        putBoolean("auto_play_enabled", enabled);
    }

    public static boolean isCustomPlayerPreferred() {
        return prefs().getBoolean("custom_player_preferred", false);
    }

    public static boolean isCustomPlayerEnabled() {
        return prefs().getBoolean("custom_player_enabled", false);
    }

    public static void saveDownloadStartTime(String key, long time) {
        // The caller picks the key, so each download can keep its own time; getDownloadStartTime
        // returns 0 for an unknown key.
        prefs().edit().putLong(key, time).apply();
    }

    public static long getDownloadStartTime(String key) {
        return prefs().getLong(key, 0);
    }

    /** Mixpanel priority (1 low, 2 medium, 3 high); events below it are not tracked. */
    public static void setMixpanelEventPriority(int priority) {
        putInt("mixpanel_event_priority", priority);
    }

    public static int getMixpanelTrackLevel() {
        // With nothing stored the level is 1, the lowest.
        return prefs().getInt("mixpanel_event_priority", 1);
    }

    // ---- server properties (written by PropertiesCallback) ----

    public static void setMusicUrl(String v) { putString("music_url", v); }
    /**
     * Each setter in this block writes a single key under its own name; apart from the offer popup
     * flag, none of them is read back in this class.
     */
    public static void setProfile2G(String v) { putString("profile_2g", v); }
    public static void setProfile3G(String v) { putString("profile_3g", v); }
    public static void setProfile4G(String v) { putString("profile_4g", v); }
    public static void setProfileWifi(String v) { putString("profile_wifi", v); }
    public static void setHungamaSdkEnabled(boolean v) { putBoolean("hungama_sdk_enabled", v); }
    public static void setMaxDisplayCountTimeshiftHelp(int v) { putInt("max_display_count_timeshift_help", v); }
    public static void setMyPacksScreenEnabled(boolean v) { putBoolean("my_packs_screen_enabled", v); }
    public static void setHungamaLogoEnabled(boolean v) { putBoolean("hungama_logo_enabled", v); }
    public static void setDittoChannelLogoOnEpgEnabled(boolean v) { putBoolean("ditto_channel_logo_on_epg", v); }
    public static void setHungamaRentTagEnabled(boolean v) { putBoolean("hungama_rent_tag_enabled", v); }
    public static void setDittoChannelLogoImageUrl(String v) { putString("ditto_channel_logo_image_url", v); }
    public static void setPastEpgEnabled(boolean v) { putBoolean("past_epg_enabled", v); }
    public static void setNoOfPastEpgDays(int v) { putInt("no_of_past_epg_days", v); }
    public static void setMessageFailedToFetchOfferPacks(String v) { putString("message_failed_offer_packs", v); }
    public static void setLiveHlsParamSkipLiveWindow(String v) { putString("live_hls_skip_live_window", v); }
    public static void setHooqBgSectionColor(String v) { putString("hooq_bg_section_color", v); }
    public static void setHooqLogoImageUrl(String v) { putString("hooq_logo_image_url", v); }
    public static void setSonyLivAdEnabled(boolean v) { putBoolean("sonyliv_ad_enabled", v); }
    public static void setVast3AdEnabled(boolean v) { putBoolean("vast3_ad_enabled", v); }
    public static void setOoyalaAdProviderTag(String v) { putString("ooyala_ad_provider_tag", v); }
    public static void setVast3AdProviderTag(String v) { putString("vast3_ad_provider_tag", v); }
    public static void setMusicTabEnabled(boolean v) { putBoolean("music_tab_enabled", v); }
    public static void setWifiAllowedForPayment(boolean v) { putBoolean("wifi_allowed_for_payment", v); }
    public static void setManualOtpAllowed(boolean v) { putBoolean("manual_otp_allowed", v); }
    /** The "OfferPopup" property; read back by isOfferEnabled. */
    public static void setOfferPopupEnabled(boolean v) { putBoolean("offer_popup_enabled", v); }
    public static void setOtpDetectionTime(int v) { putInt("otp_detection_time", v); }
    public static void setSkipButtonOnOtpEnabled(boolean v) { putBoolean("skip_button_on_otp", v); }
}
