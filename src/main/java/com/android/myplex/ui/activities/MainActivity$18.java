package com.android.myplex.ui.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Any touch resets the draggable panel.
 */
public final class MainActivity$18 implements View.OnTouchListener {
    final MainActivity activity;

    public MainActivity$18(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        this.activity.resetDraggablePanel();
        // Returning true consumes the event, so the touched view gets no further touch handling.
        return true;
    }
}
