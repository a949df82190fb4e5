package com.android.myplex.ui.activities;

/**
 * Hides the panel first, then dismisses its draggable view.
 */
final class MainActivity$16 implements Runnable {
    final MainActivity activity;

    MainActivity$16(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.draggablePanel.setVisibility(8);
        this.activity.draggablePanel.draggableView.dismiss();
    }
}
