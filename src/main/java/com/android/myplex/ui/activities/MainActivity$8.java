package com.android.myplex.ui.activities;

import java.util.TimerTask;

/**
 * Timer task that resets the back press counting after its delay.
 */
final class MainActivity$8 extends TimerTask {
    final MainActivity activity;

    MainActivity$8(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        MainActivity.access$8100(this.activity);
        MainActivity.access$8200(this.activity);
        StringBuilder stringBuilder = new StringBuilder("timer reset back press count ");
        // Logged after the reset to show the count it left.
        stringBuilder.append(this.activity.backPressCount);
        String str = MainActivity.TAG;
    }
}
