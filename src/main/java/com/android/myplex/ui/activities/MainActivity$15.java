package com.android.myplex.ui.activities;

/**
 * Hides the panel first, then closes its draggable view.
 */
final class MainActivity$15 implements Runnable {
    final MainActivity activity;

    MainActivity$15(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.draggablePanel.setVisibility(8);
        this.activity.draggablePanel.draggableView.close();
    }
}
