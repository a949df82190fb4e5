/*
 * Mutable model of one ad: placement, creatives, tracking events, descriptive fields and the
 * wrapper chain. Its fields are read and written directly by other classes of the package, such as
 * AdChainLoader.
 */
package com.alritro.ads;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AdItem implements Trackable {

    @Override
    public final EventMap getEvents() {
        return events;
    }

    public enum Placement {
        UNKNOWN, INVENTORY, STANDARD_SPOT
    }

    public static final class Variant {
        public static final int VARIANT_NORMAL = 1,
                VARIANT_SPONSOR = 2;
        private static final int[] VALUES = {VARIANT_NORMAL, VARIANT_SPONSOR};

        /**
         * Returns a copy, so callers cannot alter the shared table.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected Variant() {
        }
    }

    public Placement placement;
    public List<Creative> creatives = new ArrayList<>();
    public float skipAfter = 4f;
    public boolean linear = false;
    public final EventMap events = new EventMap();
    /** Tracking modes of this ad, e.g. SERVER_SIDE_TRACKING; nothing sets one yet. */
    public final TrackingOptions trackingOptions = new TrackingOptions();
    /**
     * Starts false; AdChainLoader follows the chain of an ad whose flag is not set and sets it
     * once the chain is done.
     */
    public boolean completed;
    String
            id,
            adSystem,
            adTitle,
            description,
            advertiser,
            surveyUrl, customAdId, cid, customCid, gid, customGid;
    /**
     * Entries still to try, consumed from the front by AdChainLoader; the last entry is the
     * fallback used when time runs out or the chain is finished early.
     */
    List<AdItem> chain;
    AdSlot slot;
    /**
     * Null marks an inline ad; otherwise this is the wrapper URL to fetch next.
     */
    URL nextUrl = null;
    URL errorUrl = null;
    boolean
            skippable,
            valid,
            ready, allowLinearModeChange, exclusive, countdown, prefetch;
    public boolean thirdPartyResolved, loading;
    int variant;
    int priority;
    public float timeout;

    public static final class TrackingOptions {
        final java.util.Set<TrackingEvent> modes = new java.util.HashSet<>();

        public boolean has(TrackingEvent mode) {
            return modes.contains(mode);
        }
    }
}
