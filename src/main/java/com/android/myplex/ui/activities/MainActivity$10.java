package com.android.myplex.ui.activities;

/**
 * Runnable whose run does nothing; posting it has no effect.
 */
final class MainActivity$10 implements Runnable {
    final MainActivity activity;

    MainActivity$10(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
    }
}
