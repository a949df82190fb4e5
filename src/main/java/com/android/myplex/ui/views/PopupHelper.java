package com.android.myplex.ui.views;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Helper class for the popup
 */
public final class PopupHelper
{
    /**
     * Null if construction failed. show() then throws, while dismiss() and isShowing() check for
     * null.
     */
    public PopupWindow popupWindow;

    public PopupHelper(View paramView)
    {

        try {
            // -1 is MATCH_PARENT for both width and height. The final true makes the popup
            // focusable.
            this.popupWindow = new PopupWindow(paramView, -1, -1, true);
            this.popupWindow.setOutsideTouchable(false);
            this.popupWindow.setFocusable(true);
            // A background drawable is set so the popup handles back-key dismissal.
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final void show(View paramView, PopupWindow.OnDismissListener paramOnDismissListener)
    {
        this.popupWindow.setOnDismissListener(paramOnDismissListener);
        // Shows as drop-down and then at the centre. The second call runs after the window is
        // already showing.
        this.popupWindow.showAsDropDown(paramView, 0, 0);
        this.popupWindow.showAtLocation(paramView, Gravity.CENTER, 0, 0);
    }

    public final void dismiss()
    {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
        }
    }

    public final boolean isShowing()
    {
        boolean b ;
        if (this.popupWindow != null) {
            b = this.popupWindow.isShowing();
        }else {
            b = false;
        }

        return b;
    }
}
