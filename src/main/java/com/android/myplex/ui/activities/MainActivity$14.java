package com.android.myplex.ui.activities;

/**
 * Shrinks the draggable player panel to its minimized state.
 */
final class MainActivity$14 implements Runnable {
    final MainActivity activity;

    MainActivity$14(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.draggablePanel.draggableView.minimize();
    }
}
