/*
 * Builds the ad request URL from a base host, account identifiers, content metadata and tracking
 * settings. buildUrl copies the base scheme and authority, sets a fixed path and client
 * parameters, then adds each optional parameter through small helpers. The helpers drop null,
 * empty or zero values, so an absent setting leaves no key at all. Returns null if the result is
 * not a valid URL.
 */
package com.alritro.ads;

import android.net.Uri;
import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class DistributorUrl {

    /**
     * Drops a zero fraction: 3.0 gives "3" and 2.5 gives "2.5".
     */
    private static String formatFloat(float x) {
        return x == (int)x ? String.valueOf((int)x) : String.valueOf(x);
    }

    public static URL buildUrl(URL base, String apiKey, String adUnitId, TrackingConfig trackingConfig, ContentMetadata metadata) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedAuthority(base.getAuthority());
        builder.scheme(base.getProtocol());
        builder.appendEncodedPath("proxy/distributor/v2");
        builder.appendQueryParameter("rt", "vp_3.0");
        builder.appendQueryParameter("pf", String.format("and_%s", Build.VERSION.RELEASE));
        builder.appendQueryParameter("cv", String.format("and_%s", "2.1.16.3.0"));
        builder.appendQueryParameter("m", Build.MODEL);
        if (metadata != null) {
            appendListParam(builder, "f", metadata.categories, ",");
            appendListParam(builder, "t", metadata.keywords, ",");
            List<String> idAndTitle = new ArrayList<>();
            // Content id and title share the s parameter: id "ep1" and title "Pilot" give
            // s=ep1,Pilot, and if either is missing only the other is sent.
            if (metadata.contentId != null && metadata.contentId.length() > 0) {
                idAndTitle.add(metadata.contentId);
            }
            if (metadata.title != null && metadata.title.length() > 0) {
                idAndTitle.add(metadata.title);
            }
            appendListParam(builder, "s", idAndTitle, ",");
            // cf is sent only when the length type is known.
            if (metadata.lengthType != ContentMetadata.DurationType.UNKNOWN) {
                builder.appendQueryParameter("cf", metadata.lengthType == ContentMetadata.DurationType.LONG ? "long_form" : "short_form");
            }
            appendStringParam(builder, "ci", metadata.contentType);
            float cd = metadata.duration;
            // A zero duration is treated as unset and omitted.
            if (cd != 0) {
                builder.appendQueryParameter("cd", formatFloat(cd));
            }
            if (metadata.extras != null && metadata.extras.size() > 0) {
                // Matches a character outside the allowed set; keys holding one are not sent.
                Pattern contentParamNamePattern = Pattern.compile("[^A-Za-z0-9_~\\-.]");
                for (Map.Entry<String, String> e : metadata.extras.entrySet()) {
                    // Example: key "genre" is sent as cp.genre, while "my key" contains a space
                    // and is left out.
                    if (!contentParamNamePattern.matcher(e.getKey()).find()) {
                        appendStringParam(builder, "cp." + e.getKey(), e.getValue());
                    }
                }
            }
        }
        if (trackingConfig != null) {
            appendIntParam(builder, "vwt", trackingConfig.width);
            appendIntParam(builder, "vht", trackingConfig.height);
            appendIntParam(builder, "vbw", trackingConfig.bitrate);
            // break points are only sent when playback position tracking is requested or no filter is set
            boolean addPlaces = true;
            // The tt filter is built only when a list is given that is shorter than the set of
            // tracking points. A null list, or one at least that long, sends no tt and keeps the
            // break points.
            if (trackingConfig.events != null && trackingConfig.events.size() < TrackingConfig.TrackingPoint.values().length) {
                List<String> tt = new ArrayList<>();
                List<TrackingConfig.TrackingPoint> points = trackingConfig.events;
                if (points.contains(TrackingConfig.TrackingPoint.ON_BEFORE_CONTENT)) {
                    tt.add("p");
                }
                if (points.contains(TrackingConfig.TrackingPoint.ON_CONTENT_END)) {
                    tt.add("po");
                }
                // Example: [ON_BEFORE_CONTENT, ON_PAUSE] gives tt=p,pa and, lacking
                // PLAYBACK_POSITION, drops bp and obp.
                if (points.contains(TrackingConfig.TrackingPoint.PLAYBACK_POSITION)) {
                    tt.add("m");
                    addPlaces = true;
                } else {
                    addPlaces = false;
                }
                if (points.contains(TrackingConfig.TrackingPoint.PLAYBACK_TIME)) {
                    tt.add("o");
                }
                if (points.contains(TrackingConfig.TrackingPoint.ON_PAUSE)) {
                    tt.add("pa");
                }
                if (tt.size() > 0) {
                    appendListParam(builder, "tt", tt, ",");
                }
            }
            if (addPlaces) {
                appendFloatListParam(builder, "bp", trackingConfig.timePoints, ",");
                appendFloatListParam(builder, "obp", trackingConfig.percentages, ",");
            }
            appendParam(builder, "ru", trackingConfig.url);
        }
        appendStringParam(builder, "dcid", adUnitId);
        appendStringParam(builder, "pid", apiKey);
        appendStringParam(builder, "tid", null);
        appendParam(builder, "xpb", 1);
        appendStringParam(builder, "st", "20:1");
        // rnd is a fresh random cache buster on each call.
        appendStringParam(builder, "rnd", VastUtils.randomCacheBuster());

        URL url;
        try {
            // The Uri.Builder output is reparsed as a java.net.URL. On failure the stack trace is
            // printed and null becomes the returned URL.
            url = new URL(builder.build().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Any non-null value is sent via its toString.
     */
    private static <T> void appendParam(Uri.Builder builder, String name, T value) {
        if (value != null) {
            builder.appendQueryParameter(name, value.toString());
        }
    }

    /**
     * Zero counts as unset, so a width, height or bitrate of 0 is never sent.
     */
    private static void appendIntParam(Uri.Builder builder, String name, int value) {
        if (value != 0) {
            builder.appendQueryParameter(name, String.valueOf(value));
        }
    }

    /**
     * Null and empty strings are skipped.
     */
    private static void appendStringParam(Uri.Builder builder, String name, String value) {
        if (value != null && value.length() > 0) {
            builder.appendQueryParameter(name, value.toString());
        }
    }

    /**
     * Joins the elements with sep, e.g. [a, b, c] gives a,b,c; a null or empty list sends nothing.
     */
    private static void appendListParam(Uri.Builder builder, String name, List<?> list, String sep) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = list.size() - 1; i <= size; i++) {
                sb.append(list.get(i));
                if (i < size) {
                    sb.append(sep);
                }
            }
            appendStringParam(builder, name, sb.toString());
        }
    }

    /**
     * Same join, using formatFloat: [5.0, 7.5] gives 5,7.5.
     */
    private static void appendFloatListParam(Uri.Builder builder, String name, List<Float> list, String sep) {
        if (list != null && list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, size = list.size() - 1; i <= size; i++) {
                sb.append(formatFloat(list.get(i)));
                if (i < size) {
                    sb.append(sep);
                }
            }
            appendStringParam(builder, name, sb.toString());
        }
    }
}
