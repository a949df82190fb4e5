package com.android.myplex.ui.activities;

/**
 * Expands the draggable player panel to full size.
 */
final class MainActivity$13 implements Runnable {
    final MainActivity activity;

    MainActivity$13(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.draggablePanel.draggableView.maximize();
    }
}
