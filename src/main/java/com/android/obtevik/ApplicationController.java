/*
 * Android Application subclass that sets up app-wide services when the process starts and keeps
 * shared state in static fields read across the app. onCreate turns on logging-only StrictMode for
 * the staging package. After super.onCreate, it stores the application context, starts crash
 * reporting, Google Analytics, Mixpanel, LeakCanary and Calligraphy fonts, and fills API settings
 * and storage paths from resources. The static getters lazily build DeviceConfig,
 * ApplicationConfig and a launch intent; the ones that read appContext only work after onCreate
 * has stored it. Facebook setup runs only when its resource flag is on.
 */
package com.android.obtevik;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.AppContext;
import com.obtevik.model.ApplicationConfig;
import com.obtevik.model.CardDownloadedDataList;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ApplicationController extends Application {

    private static final String TAG = ApplicationController.class
            .getSimpleName();

    public static int activityCount = 0;
    public static int startedActivities = 0;


    public static boolean isLoggedIn = false;

    public static boolean isOnline = false;
    public static boolean isMobileNetwork = false;
    public static AppEventsLogger facebookLogger;
    public static boolean isTablet = false;
    public static boolean isFirstRun = true;
    public static boolean useOnlyVodafoneNetwork = false;
    public static boolean isNotificationsEnabled = true;
    public static int sessionCount = 0;
    public static int launchCount = 0;
    public static boolean isStagingBuild = false;
    public static int defaultDatePosition = 0;
    public static int savedTabIndex = 0;
    public static int savedPageIndex = 0;
    private static DeviceConfig deviceConfig;

    /** Screen size of this device, in pixels. */
    public static class DeviceConfig {
        public int screenWidth;
    }

    /**
     * The width is read on the first call and cached, so a later rotation does not update it.
     * Calling this before onCreate throws NullPointerException because appContext is still null.
     */
    public static DeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            deviceConfig = new DeviceConfig();
            deviceConfig.screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        }
        return deviceConfig;
    }

    public static CardDownloadedDataList downloadedCards;

    public static boolean useCleverTapAnalytics;

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Instance map filled by getTracker; only APP_TRACKER is ever requested here.
     */
    Map<TrackerName, Tracker> trackers = new HashMap<ApplicationController.TrackerName, Tracker>();
    private static ApplicationConfig applicationConfig;
    private static Context appContext;

    //mixpanel
    private static MixpanelAPI mixpanel;
    private static Tracker defaultTracker;
    private static Intent hooqLaunchIntent;
    private static AppsFlyerLib appsFlyer;

    public static MixpanelAPI getMixpanel() {
        return mixpanel;
    }
    @Override
    public void onCreate() {
        try {
            // Loading AsyncTask here runs its static initialization on the thread calling
            // onCreate, which is the main thread. Any failure is swallowed.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        String packageName = getPackageName();
        // Staging is detected only by a case-insensitive match of the package name. The StrictMode
        // policies below only log violations.
        isStagingBuild = !packageName.isEmpty() && packageName.equalsIgnoreCase("com.obtevik.vodafonestaging");
        if(isStagingBuild) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }
        super.onCreate();
        // Must be stored before the Mixpanel setup and the file paths below, which read
        // appContext.
        appContext = getApplicationContext();
        if(getResources().getBoolean(R.bool.crashlytics_enable))
            Fabric.with(this, new Crashlytics());
        defaultTracker = getTracker(TrackerName.APP_TRACKER, this);
        mixpanel = MixpanelAPI.getInstance(appContext, appContext.getResources().getString(R.string.com_mixpanel_api_key));
        AppContext.init(this);
        LeakCanary.install(this);
        MultiDex.install(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Medium.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // The domain and the network restriction come from resource values.
        ApiUrls.host = getString(R.string.config_domain_name);
        useOnlyVodafoneNetwork = getResources().getBoolean(R.bool.is_use_only_vodafone_mnetwork);
        SessionManager.getInstance();
        isTablet = SessionManager.isTablet();
        // Both files live in the app's private files directory; ApiUrls.sessionId is given a file
        // path.
        ApiUrls.sessionId = appContext.getFilesDir()+ "/versionData.bin";
        getApplicationConfig().downloadCardsPath = appContext.getFilesDir() + "/downloadlist.bin";

        // When the flag is off, facebookLogger stays null and getFacebookLogger returns null.
        if(getResources().getBoolean(R.bool.facebook_enable)) {
            FacebookSdk.setApplicationId(appContext.getString(R.string.facebook_app_id));
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
            facebookLogger =  AppEventsLogger.newLogger(this);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Created on first use without needing a context, so it can be called before onCreate.
     */
    public static ApplicationConfig getApplicationConfig() {
        if(applicationConfig==null) {
            applicationConfig = new ApplicationConfig();
        }
        return applicationConfig;
    }

    /**
     * Caches one Tracker per TrackerName, so repeated calls return the same object. Each new
     * tracker is built from R.xml.tracker with a 30-second local dispatch period, and every call
     * sets the analytics logger to verbose.
     */
    synchronized private Tracker getTracker(TrackerName trackerId, Context context) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

            Tracker t = analytics.newTracker(R.xml.tracker);
            analytics.setLocalDispatchPeriod(30);
            trackers.put(trackerId, t);
        }
        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        return trackers.get(trackerId);
    }

    public static Tracker getDefaultTracker(){
        return defaultTracker;
    }

    public static AppEventsLogger getFacebookLogger(){
        return facebookLogger;
    }

    /**
     * Resolves the launch intent of another installed package; the package manager returns null
     * when that package is absent. Because null is not cached, the lookup repeats on each call
     * until it succeeds.
     */
    public static Intent getHooqLaunchIntent(){
        if (hooqLaunchIntent == null) {
            hooqLaunchIntent = getAppContext().getPackageManager().getLaunchIntentForPackage("tv.hooq.android");
        }
        return hooqLaunchIntent;
    }

    public static AppsFlyerLib getAppsFlyer(){
        return appsFlyer;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate runs, makes classes in secondary dex files
        // loadable during onCreate.
        MultiDex.install(base);
    }
}
