/*
 * Map key for tracking URLs, equal by event; equals requires the exact same class, so a
 * ProgressEvent never equals a plain TrackingKey with the same event.
 */
package com.alritro.ads;

public class TrackingKey {
    public final TrackingEvent event;

    TrackingKey (TrackingEvent event) {
        this.event = event;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TrackingKey other = (TrackingKey) obj;
        if (event != other.event) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return event.hashCode();
    }
}
