/*
 * Static view helpers: a press highlight for any view, a mapping from a density dpi value to its
 * resource-folder name, and the status bar height in pixels read from the platform dimension
 * resource.
 */
package com.android.obtevik.download;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public final class ViewUtils {
    private static int lastValue = -1;

    public static void setTouchHighlight(View view) {
        if (view != null) {
            // Returning false leaves the event unconsumed so click listeners still fire;
            // ACTION_DOWN paints the highlight, and every other action, including MOVE, resets to
            // transparent.
            view.setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(Color.parseColor("#54B5E9"));
                            break;
                        default:
                            v.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                    return false;
                }
            });

        }
    }

    public static String densityName(int dpi) {
        String rv;
        // Unlisted values fall to xhdpi, e.g. 480 gives "xhdpi" just like 320.
        switch (dpi) {
            case DisplayMetrics.DENSITY_HIGH:
                rv = "hdpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                rv = "mdpi";
                break;
            case DisplayMetrics.DENSITY_LOW:
                rv = "ldpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
            default:
                rv = "xhdpi";
                break;
        }
        return rv;
    }


   public static int getStatusBarHeight(Context context) {
        // falls back to 48 without a context; values above 100 are ignored
        int rv = 48;
        if (context != null) {
            int statusBarHeight = 0;
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // A missing resource leaves statusBarHeight 0, so the result is 0 rather than 48; a
            // height of 120 px fails the check below and 48 is kept.
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (statusBarHeight <= 100) {
                rv = statusBarHeight;
            }
        }

        return rv;


    }
}
