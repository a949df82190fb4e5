package com.alritro.ads;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The tracking URLs of one trackable, grouped by event. Own URLs go to a group's trackingUrls,
 * URLs taken over from other maps (wrappers along a chain) to its extraUrls. A group marks itself
 * fired (UrlGroup.fired) once its one-shot event has been sent.
 */
public final class EventMap {
    public final Map<TrackingKey, UrlGroup> map = new HashMap<>();
    /** Events the parser does not know, under their raw names */
    final Map<String, UrlGroup> custom = new HashMap<>();

    public final void add(TrackingEvent event, URL url, boolean own) {
        // Progress events get their own key; with no offset given they are reached at once.
        add(event == TrackingEvent.CREATIVE_PROGRESS ? new ProgressEvent(0, ProgressEvent.OffsetType.ABSOLUTE) : new TrackingKey(event), url, own);
    }

    public final void add(String customName, URL url, boolean own) {
        addTo(group(custom, customName), url, own);
    }

    final void add(TrackingKey key, URL url, boolean own) {
        addTo(group(map, key), url, own);
    }

    public final UrlGroup get(TrackingEvent event) {
        return map.get(new TrackingKey(event));
    }

    public final UrlGroup getUrlGroup(TrackingEvent event) {
        return get(event);
    }

    /** True once the event has been fired on this map */
    public final boolean contains(TrackingEvent event) {
        // A group that exists but has not fired yet still gives false.
        UrlGroup g = get(event);
        return g != null && g.fired;
    }

    /** Takes over all URLs of the other map as extra URLs */
    public final void merge(EventMap other) {
        // Both own and extra URLs of the other map go to extraUrls here, so this map's own URLs
        // stay separate.
        for (Map.Entry<TrackingKey, UrlGroup> e : other.map.entrySet()) {
            group(map, e.getKey()).extraUrls.addAll(e.getValue().allUrls());
        }
        for (Map.Entry<String, UrlGroup> e : other.custom.entrySet()) {
            group(custom, e.getKey()).extraUrls.addAll(e.getValue().allUrls());
        }
    }

    /** Copies the URLs of src's group {@code from} into this map's group {@code to} */
    public final void copyUrls(EventMap src, TrackingKey from, TrackingKey to) {
        UrlGroup g = src.map.get(from);
        if (g != null) {
            group(map, to).extraUrls.addAll(g.allUrls());
        }
    }

    public final void trackEvent(TrackingEvent event) {
        // Events other than errors pass INVALID_ERROR as their error value.
        fire(get(event), InternalError.VastError.INVALID_ERROR);
    }

    public final void trackError(InternalError.VastError error) {
        fire(get(TrackingEvent.ERROR), error);
    }

    private static void fire(UrlGroup g, InternalError.VastError error) {
        // Each group fires only once; later calls, even with another error, send nothing.
        if (g != null && !g.fired) {
            g.fired = true;
            for (URL u : g.allUrls()) {
                new TrackingPixel(u, error, null);
            }
        }
    }

    /**
     * Creates the group on first use, so adding under an unseen key always works.
     */
    private static <K> UrlGroup group(Map<K, UrlGroup> groups, K key) {
        UrlGroup g = groups.get(key);
        if (g == null) {
            g = new UrlGroup();
            groups.put(key, g);
        }
        return g;
    }

    private static void addTo(UrlGroup g, URL url, boolean own) {
        (own ? g.trackingUrls : g.extraUrls).add(url);
    }
}
