package com.obtevik.util;

import android.content.Context;

import com.obtevik.model.VersionData;

public class UpdateChecker {
    private static String TAG = UpdateChecker.class.getSimpleName();
    /**
     * Context used to start the update intent.
     */
    public Context context;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static long CHECK_INTERVAL = 1 * 24 * 60 * 60 * 1000; // in ms

    public UpdateCallback callback;
    public VersionData versionData;
    public long checkStartTime;
    /**
     * Static so the last check time is shared by all checkers in the process.
     */
    public static long lastCheckTime;

    public UpdateChecker(Context context, VersionData versionData, UpdateCallback callback) {
        this.callback = callback;
        this.versionData = versionData;
        this.context = context;
    }

    public interface UpdateCallback {
        // whether the update prompt may be shown now
        boolean canShowUpdate();
    }
}
