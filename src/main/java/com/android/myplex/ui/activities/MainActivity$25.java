package com.android.myplex.ui.activities;

import com.obtevik.util.DeviceUtils;
import com.obtevik.util.UpdateChecker;

/**
 * Blocks the update prompt while content waiting for subscription is pending.
 */
final class MainActivity$25 implements UpdateChecker.UpdateCallback {
    final MainActivity activity;

    MainActivity$25(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean canShowUpdate() {
        // Update can be shown only when no card is waiting to be subscribed.
        return DeviceUtils.getCardExplorerData().cardDataToSubscribe == null;
    }
}
