/*
 * Static helpers for the screens. The only shared state is currentActivity, which setup and
 * initActivity set and showContentError prefers over the application context. showNotification
 * calls initialize every time, so on API 26 and later the channel exists before anything is posted
 * on it. Program reminders have two halves: updateReminder and getAlarmData keep titles in the
 * "reminders" preferences keyed by the program's startDate string, while scheduleReminder sets the
 * matching alarm. parseDate reads server times as UTC, while formatTime and getDateList use the
 * device's time zone.
 */
package com.android.myplex.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.obtevik.ApplicationController;
import com.obtevik.model.AlarmData;
import com.obtevik.model.CardData;
import com.obtevik.util.NetworkUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device helpers the screens share: permissions, device id and language, login state,
 * notifications, EPG dates and program reminders.
 */
public final class NotificationHelper {

    private static final String CHANNEL_ID = "app_notifications";
    private static final String REMINDERS = "reminders";
    /**
     * Only setup writes this; it keeps the last screen passed in until the next call.
     */
    private static Activity currentActivity;

    private NotificationHelper() {
    }

    /** The screen that error messages and launches go to. */
    public static void setup(Activity activity) {
        currentActivity = activity;
    }

    public static void initActivity(Activity activity) {
        setup(activity);
    }

    /** Creates the notification channel notifications are posted on. */
    public static void initialize() {
        // Before the application context exists this is null, and no channel is created.
        Context context = ApplicationController.getAppContext();
        if (context != null && Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not add a second one, so repeated
            // calls from showNotification are harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /** The runtime permissions the app asks for before login. */
    public static String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first permission not granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** True while a signed-in session runs in this process. */
    public static boolean isLoggedIn(Context context) {
        // The answer comes from the static flag in ApplicationController, not from stored session
        // data.
        return ApplicationController.isLoggedIn;
    }

    /** A new device registration makes an earlier stored login status stale. */
    public static boolean shouldResetLoginStatus() {
        // True whenever SessionManager holds any non-empty login status.
        return !TextUtils.isEmpty(SessionManager.getInstance().getLoginStatus());
    }

    public static String getCurrentDate() {
        // Uses the device's time zone; Locale.US keeps the digits ASCII whatever the device
        // language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** "operator,mac" of this device. */
    public static String getDeviceId(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getNetworkOperatorName();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // Newer Android versions may withhold the Wi-Fi MAC; when it is empty, ANDROID_ID is used
        // instead.
        String mac = info == null ? null : info.getMacAddress();
        if (TextUtils.isEmpty(mac)) {
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // With no telephony service or no operator name, the result starts with a bare comma.
        return (operator == null ? "" : operator) + "," + mac;
    }

    public static String getLanguage(Context context) {
        // Gives only the language code, such as "en", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isConnected(context);
    }

    public static void launchActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void showNotification(Context context, String title, String text, Intent intent) {
        initialize();
        // The request code comes from the current time, so each notification gets its own
        // PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the extras of
        // earlier pending notifications.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        android.app.Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= 26) {
            // The compat builder here is created without a channel, so on API 26 and later the
            // built notification is recovered into a platform builder just to set the channel id.
            notification = android.app.Notification.Builder.recoverBuilder(context, notification)
                    .setChannelId(CHANNEL_ID).build();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify((int) System.currentTimeMillis(), notification);
    }

    public static void showContentError() {
        // With no screen set, the toast uses the application context.
        Context context = currentActivity != null ? currentActivity : ApplicationController.getAppContext();
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.content_error), Toast.LENGTH_LONG).show();
        }
    }

    public static void playYoutubeVideo(Activity activity, String videoId) {
        try {
            // The vnd.youtube scheme opens the YouTube app. When nothing handles it,
            // ActivityNotFoundException falls back to the web page.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
    }

    /** Server time of a program, e.g. 2016-05-12T10:30:00Z; null when unreadable. */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // The 'Z' in the pattern is only a literal, so the zone is forced to UTC. Text with
        // another offset, such as +05:30, fails to parse and gives null.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatTime(Date date) {
        // Uses a 12-hour clock in the device zone, so 22:05 shows as "10:05 PM"; a null date gives
        // an empty string.
        return date == null ? "" : new SimpleDateFormat("hh:mm a", Locale.US).format(date);
    }

    /** The EPG days: "Today", then the next six as e.g. "Mon, 14th Dec". */
    public static ArrayList<String> getDateList() {
        ArrayList<String> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        dates.add("Today");
        for (int i = 1; i < 7; i++) {
            // The calendar moves forward one day per pass, so six passes plus "Today" give seven
            // entries, with month and year rollover handled by Calendar.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Day 1, 21 or 31 gives "st"; 2 or 22 gives "nd"; 3 or 23 gives "rd"; 11, 12, 13 and
            // all other days give "th".
            String suffix = (day % 10 == 1 && day != 11) ? "st" : (day % 10 == 2 && day != 12) ? "nd"
                    : (day % 10 == 3 && day != 13) ? "rd" : "th";
            // "dd" pads single digits, so the 3rd appears as "03rd".
            dates.add(new SimpleDateFormat("EEE, dd", Locale.US).format(calendar.getTime()) + suffix
                    + new SimpleDateFormat(" MMM", Locale.US).format(calendar.getTime()));
        }
        return dates;
    }

    private static SharedPreferences reminders() {
        return ApplicationController.getAppContext().getSharedPreferences(REMINDERS, Context.MODE_PRIVATE);
    }

    /** The reminder already set for the program's start time, or null. */
    public static AlarmData getAlarmData(CardData cardData) {
        // Two programs with the same startDate share one reminder slot. Only the title of the
        // AlarmData is filled in.
        String title = reminders().getString(cardData.startDate, null);
        if (title == null) {
            return null;
        }
        AlarmData data = new AlarmData();
        data.title = title;
        return data;
    }

    /** Stores (or with remove, deletes) the reminder for the program's start time. */
    public static void updateReminder(CardData cardData, boolean remove) {
        if (remove) {
            reminders().edit().remove(cardData.startDate).apply();
        } else {
            // Adding a reminder needs generalInfo; removing one does not.
            reminders().edit().putString(cardData.startDate, cardData.generalInfo.title).apply();
        }
    }

    /**
     * At the program's start the app opens on that program with the message as title. The alarm is
     * keyed by the start time, as the reminder is kept, so a replacing reminder takes its place.
     */
    public static void scheduleReminder(Context context, String title, String id, Date date, String message, String type) {
        if (date == null) {
            return;
        }
        Intent intent = new Intent(context, com.android.obtevik.download.ReminderClickListener.AlarmReceiver.class)
                .putExtra("_id", id).putExtra("title", title + " " + message).putExtra("content_type", type);
        // The request code is date.hashCode(), so a second reminder for the same start time
        // matches the first PendingIntent. FLAG_UPDATE_CURRENT then replaces its extras, and
        // AlarmManager.set replaces the earlier alarm. On newer Android versions, set lets the
        // system deliver the alarm somewhat late.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, date.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, date.getTime(), pendingIntent);
    }
}
