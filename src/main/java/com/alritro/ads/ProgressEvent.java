/*
 * Tracking key for CREATIVE_PROGRESS, told apart by offset value and offset type, ABSOLUTE or
 * PERCENT.
 */
package com.alritro.ads;

public final class ProgressEvent extends TrackingKey {

    public static final class OffsetType {
        public static final int ABSOLUTE = 1,
                PERCENT = 2;
        private static final int[] VALUES = {ABSOLUTE, PERCENT};

        protected OffsetType() {
        }
    }

    public int type;

    public float value;

    ProgressEvent (float value, int type) {
        super(TrackingEvent.CREATIVE_PROGRESS);
        this.type = type;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        ProgressEvent other = (ProgressEvent) obj;
        if (type != other.type) return false;
        if (value != other.value) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Non-absolute offsets negate the hash, so 5 absolute and 5 percent hash differently while
        // equal keys still hash alike.
        return Float.floatToIntBits(value) * (type == OffsetType.ABSOLUTE ? 1 : -1);
    }
}
