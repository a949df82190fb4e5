package com.obtevik.sdk;

/** Resource ids the data layer uses, taken from the app's R. */
public final class R {
    public static final class string {
        public static final int osname = com.robi.aptvnew.R.string.osname;
        public static final int profile = com.robi.aptvnew.R.string.profile;
    }
}
