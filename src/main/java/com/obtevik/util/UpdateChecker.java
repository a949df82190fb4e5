package com.obtevik.util;

import android.content.Context;
import android.content.Intent;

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

    /**
     * Offers the announced version once a day when it is newer than the app: a "force" update
     * only has an update button, any other type can be put off.
     */
    public void start() {
        checkStartTime = System.currentTimeMillis();
        if (versionData == null || checkStartTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        int currentVersion = 0;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (versionData.version <= currentVersion || (callback != null && !callback.canShowUpdate())) {
            return;
        }
        lastCheckTime = checkStartTime;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if ("force".equalsIgnoreCase(versionData.type)) {
            DialogUtils.showMessageDialog(context, versionData.message, "Update", "Update",
                    new UpdateMessageCallback(this, intent));
        } else {
            DialogUtils.showChoiceDialog(context, versionData.message, "Update", "Later", "Update",
                    new UpdateConfirmCallback(this, intent));
        }
    }

    public interface UpdateCallback {
        // whether the update prompt may be shown now
        boolean canShowUpdate();
    }
}
