/*
 * Wraps a full-screen, focusable PopupWindow around a content view. The constructor builds and
 * configures the window. show attaches a dismiss listener and displays the window centred over the
 * anchor's window, while dismiss and isShowing cope with a window that was never created.
 */
package com.android.myplex.ui.views;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Helper class for the popup
 */
public final class PopupHelper
{
    /**
     * Stays null if building the window threw; dismiss and isShowing check for that, and show
     * requires it to be non-null.
     */
    public PopupWindow popupWindow;

    public PopupHelper(View contentView)
    {

        try {
            // The final true makes the popup focusable.
            this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.setFocusable(true);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final void show(View anchor, PopupWindow.OnDismissListener onDismissListener)
    {
        // The listener is attached before the window appears, so it is in place for any later
        // dismissal.
        this.popupWindow.setOnDismissListener(onDismissListener);
        this.popupWindow.showAsDropDown(anchor, 0, 0);
        this.popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public final void dismiss()
    {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public final boolean isShowing()
    {
        return this.popupWindow != null && this.popupWindow.isShowing();
    }
}
