package com.alritro.ads;

/**
 * Equal keys need the same class and event, so a ProgressEvent never equals a plain key of the
 * same event.
 */
public class TrackingKey {
    public final TrackingEvent key;

    TrackingKey (TrackingEvent key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        TrackingKey other = (TrackingKey) obj;
        if (key != other.key) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
