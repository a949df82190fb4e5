/*
 * Reports named user actions as analytics events under the one category "action", and reads the
 * device's user agent and IP address. Every named method funnels through trackAction(action,
 * label), which passes category, action, label and a fixed value to AnalyticsTracker.sendEvent, so
 * how events are sent changes in one place. No state is kept.
 */
package com.android.obtevik.analytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * User actions (sign-up, what was played or browsed) reported as Google Analytics "action"
 * events through AnalyticsTracker, plus the device's user agent and IP address.
 */
public final class ActionTracker {

    private ActionTracker() {
    }

    public static void trackAction(String action) {
        // Unlabelled actions pass a null label.
        trackAction(action, null);
    }

    public static void trackAction(String action, String label) {
        AnalyticsTracker.sendEvent("action", action, label, 1L);
    }

    public static void onDeviceRegistered() {
        trackAction("device registered");
    }

    public static void onSignUpSuccess() {
        trackAction("sign up success");
    }

    public static void trackSearch(String query) {
        // The query text becomes the label, so each distinct search shows as its own label.
        trackAction("search", query);
    }

    public static void trackNotificationOpened() {
        trackAction("notification opened");
    }

    public static void trackAboutApp() {
        trackAction("about app");
    }

    public static void trackTermsAndConditions() {
        trackAction("terms and conditions");
    }

    public static void trackFaq() {
        trackAction("faq");
    }

    public static void trackYoutubePlayed() {
        trackAction("youtube played");
    }

    public static void trackTvShowPlayed() {
        trackAction("tv show played");
    }

    public static void trackVideoPlayed() {
        trackAction("video played");
    }

    public static void trackLiveTvPlayed() {
        trackAction("live tv played");
    }

    public static void trackMoviePlayed() {
        trackAction("movie played");
    }

    public static void trackTimeshiftUsed() {
        trackAction("timeshift used");
    }

    public static String getUserAgent() {
        // Null when the "http.agent" property is not set.
        return System.getProperty("http.agent");
    }

    /** The device's first IPv4 address that is not loopback, or null. */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Four address bytes mean IPv4 (IPv6 has 16); the first match in enumeration
                    // order wins.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a SocketException, falls through to the null return.
            e.printStackTrace();
        }
        return null;
    }
}
