/*
 * Static parsing helpers: a clock-time to seconds converter, and org.json getters that turn any
 * JSONException into an AdException carrying the caller's message. Also maps tracking event names
 * to TrackingEvent values.
 */
package com.alritro.ads;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ParseUtils {

    /**
     * Reads the colon-separated parts from the end as seconds, minutes and hours: "1:02:03.5"
     * gives 3.5 + 2*60 + 1*3600 = 3723.5, and "90" gives 90. Parts beyond the third from the end
     * are ignored. Null, or any part that is not a number, gives NaN. Minutes and hours must be
     * whole numbers, so "1.5:00" gives NaN because Integer.parseInt throws.
     */
    static float parseSeconds(String timeString) {
        if (timeString == null) return Float.NaN;
        String[] parts = timeString.split(":");
        if (parts == null || parts.length == 0) return Float.NaN;
        float seconds = 0;
        int minutes = 0;
        int hours = 0;
        try {
            // The isNaN checks only skip a part spelled NaN, leaving that field at 0; other
            // non-numeric text throws and ends in NaN.
            if (parts.length > 0 && !Float.isNaN(Float.parseFloat(parts[parts.length - 1]))) {
                seconds = Float.parseFloat(parts[parts.length - 1]);
            }
            if (parts.length >= 2 && !Float.isNaN(Float.parseFloat(parts[parts.length - 2]))) {
                minutes = Integer.parseInt(parts[parts.length - 2]);
            }
            if (parts.length >= 3 && !Float.isNaN(Float.parseFloat(parts[parts.length - 3]))) {
                hours = Integer.parseInt(parts[parts.length - 3]);
            }
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
        return hours * 60 * 60 + (minutes * 60 + seconds);
    }

    /**
     * Returns the named value, or throws an AdException with INVALID_ARGUMENT and fallback as its
     * message; fallback is never returned as a default value. The other getters below follow the
     * same rule for ints, arrays, objects and array indexes.
     */
    static String getString (JSONObject parent, String name, String fallback) throws AdException {
        try {
            return parent.getString(name);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    static String getStringAt (JSONArray parent, int index, String fallback) throws AdException {
        try {
            return parent.getString(index);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    static int getInt (JSONObject parent, String name, String fallback) throws AdException {
        try {
            return parent.getInt(name);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    static JSONArray getJsonArray (JSONObject parent, String name, String fallback) throws AdException {
        try {
            return parent.getJSONArray(name);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    static JSONObject getJsonObject (JSONObject parent, String name, String fallback) throws AdException {
        try {
            return parent.getJSONObject(name);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    static JSONObject getJsonObjectAt (JSONArray parent, int index, String fallback) throws AdException {
        try {
            return parent.getJSONObject(index);
        } catch (JSONException e) {
        }
        throw new AdException(AdError.ErrorType.INVALID_ARGUMENT, fallback);
    }

    /**
     * Four names are matched exactly first, including the numeric codes 10 and 100. The event
     * names after them ignore case, so "FirstQuartile" still maps to CREATIVE_FIRST_QUARTILE.
     * eventName must not be null.
     */
    static TrackingEvent toEventType(String eventName) {
        if (eventName.equals("contentStart")) {
            return TrackingEvent.SESSION_CONTENT_START;
        } else if (eventName.equals("slotStart")) {
            return TrackingEvent.SLOT_START;
        } else if (eventName.equals("10")) {
            return TrackingEvent.CREATIVE_INTERACTION;
        } else if (eventName.equals("100")) {
            return TrackingEvent.CREATIVE_TIME_SPENT;
        }
        TrackingEvent result;
        if (eventName.compareToIgnoreCase("creativeView") == 0) {
            result = TrackingEvent.CREATIVE_VIEW;
        } else if (eventName.compareToIgnoreCase("start") == 0) {
            result = TrackingEvent.CREATIVE_START;
        } else if (eventName.compareToIgnoreCase("firstQuartile") == 0) {
            result = TrackingEvent.CREATIVE_FIRST_QUARTILE;
        } else if (eventName.compareToIgnoreCase("midpoint") == 0) {
            result = TrackingEvent.CREATIVE_MID_POINT;
        } else if (eventName.compareToIgnoreCase("thirdQuartile") == 0) {
            result = TrackingEvent.CREATIVE_THIRD_QUARTILE;
        } else if (eventName.compareToIgnoreCase("complete") == 0) {
            result = TrackingEvent.CREATIVE_COMPLETE;
        } else if (eventName.compareToIgnoreCase("progress") == 0) {
            result = TrackingEvent.CREATIVE_PROGRESS;
        } else if (eventName.compareToIgnoreCase("mute") == 0) {
            result = TrackingEvent.CREATIVE_MUTE;
        } else if (eventName.compareToIgnoreCase("unmute") ==  0) {
            result = TrackingEvent.CREATIVE_UNMUTE;
        } else if (eventName.compareToIgnoreCase("pause") == 0) {
            result = TrackingEvent.CREATIVE_PAUSE;
        } else if (eventName.compareToIgnoreCase("rewind") == 0) {
            result = TrackingEvent.CREATIVE_REWIND;
        } else if (eventName.compareToIgnoreCase("resume") == 0) {
            result = TrackingEvent.CREATIVE_RESUME;
        } else if (eventName.compareToIgnoreCase("fullscreen") == 0) {
            result = TrackingEvent.CREATIVE_FULLSCREEN;
        } else if (eventName.compareToIgnoreCase("exitFullscreen") == 0) {
            result = TrackingEvent.CREATIVE_EXIT_FULLSCREEN;
        } else if (eventName.compareToIgnoreCase("expand") == 0) {
            result = TrackingEvent.CREATIVE_EXPAND;
        } else if (eventName.compareToIgnoreCase("collapse") == 0) {
            result = TrackingEvent.CREATIVE_COLLAPSE;
        } else if (eventName.compareToIgnoreCase("acceptInvitation") == 0) {
            result = TrackingEvent.CREATIVE_ACCEPT_INVITATION;
        } else if (eventName.compareToIgnoreCase("acceptInvitationLinear") == 0) {
            // The Linear variant folds into the same value as the plain name; closeLinear below
            // does the same.
            result = TrackingEvent.CREATIVE_ACCEPT_INVITATION;
        } else if (eventName.compareToIgnoreCase("close") == 0) {
            result = TrackingEvent.CREATIVE_CLOSE;
        } else if (eventName.compareToIgnoreCase("closeLinear") == 0) {
            result = TrackingEvent.CREATIVE_CLOSE;
        } else if (eventName.compareToIgnoreCase("skip") == 0) {
            result = TrackingEvent.CREATIVE_SKIP;
        } else {
            // Any unmatched name becomes CUSTOM.
            result = TrackingEvent.CUSTOM;
        }
        return result;
    }
}
