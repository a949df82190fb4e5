// Stand-in for Mixpanel 4.8.0: the served SDK sends events to its servers on the internet, so
// this one keeps events, super and people properties on the device only (flush drops the queue).
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MixpanelAPI {
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    final String token;
    final JSONObject superProperties = new JSONObject();
    /** Events tracked since the last flush, each with the super properties merged in. */
    public final List<JSONObject> queue = new ArrayList<>();
    private final People people = new People();
    private String distinctId;

    private MixpanelAPI(String token) {
        this.token = token;
    }

    public static synchronized MixpanelAPI getInstance(Context context, String token) {
        MixpanelAPI api = instances.get(token);
        if (api == null) {
            api = new MixpanelAPI(token);
            instances.put(token, api);
        }
        return api;
    }

    public static Tweak<Integer> intTweak(String name, int defaultValue) {
        return new Tweak<>(name, defaultValue);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        try {
            JSONObject all = new JSONObject(superProperties.toString());
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    all.put(key, properties.get(key));
                }
            }
            all.put("distinct_id", distinctId);
            event.put("event", eventName);
            event.put("properties", all);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        queue.add(event);
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public synchronized void flush() {
        queue.clear();
    }

    public People getPeople() {
        return people;
    }

    public static class People {
        /** The people profile as set, incremented and unioned on this device. */
        public final JSONObject properties = new JSONObject();
        String distinctId;
        String pushSenderId;

        public void identify(String distinctId) {
            this.distinctId = distinctId;
        }

        public synchronized void set(String name, Object value) {
            try {
                properties.put(name, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public synchronized void increment(String name, double by) {
            set(name, properties.optDouble(name, 0) + by);
        }

        public synchronized void union(String name, JSONArray values) {
            JSONArray list = properties.optJSONArray(name);
            if (list == null) {
                list = new JSONArray();
            }
            for (int i = 0; i < values.length(); i++) {
                Object value = values.opt(i);
                boolean found = false;
                for (int j = 0; j < list.length() && !found; j++) {
                    found = value.equals(list.opt(j));
                }
                if (!found) {
                    list.put(value);
                }
            }
            set(name, list);
        }

        /** Experiments come from the Mixpanel servers; with none reachable every tweak keeps its default. */
        public void joinExperimentIfAvailable() {
        }

        public void initPushHandling(String senderId) {
            this.pushSenderId = senderId;
        }
    }
}
