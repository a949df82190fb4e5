// Stand-in for Play services 8.4.0's ConnectionResult (see GoogleApiAvailability here): status codes.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
}
