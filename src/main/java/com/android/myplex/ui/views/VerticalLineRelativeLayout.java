/*
 * Paints a grey 2-pixel line below the first child of a RelativeLayout. Each constructor turns
 * drawing on and sets up the paint. The first time the cached rect is empty, onDraw stores the
 * child's global visible rect and an x offset, then reuses them on later draws; the line is
 * painted before super.onDraw draws the children.
 */
package com.android.myplex.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.robi.aptvnew.R;

public class VerticalLineRelativeLayout extends RelativeLayout {
    public VerticalLineRelativeLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default, so without this the line would never be painted.
        this.setWillNotDraw(false);
        initPaint();
    }

    public VerticalLineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
        initPaint();
    }

    public VerticalLineRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setWillNotDraw(false);
        initPaint();
    }

    private Paint linePaint = new Paint();
    int lineX;
    Rect childBounds = new Rect();
    private void initPaint() {
        linePaint.setColor(Color.parseColor("#b4b4b5"));
        linePaint.setStrokeWidth(2);
        linePaint.setStyle(Paint.Style.FILL);
    }

    // Draws a vertical line below the first child, centred on it.
    @Override
    protected void onDraw(Canvas canvas) {
        // Bounds are taken only while the rect is empty, so a child that later moves or resizes
        // keeps its first bounds; only width and height of the global rect are used, not its
        // screen position.
        if (childBounds.isEmpty()) {
            lineX = getPaddingLeft() + (int) getContext().getResources().getDimension(R.dimen.margin_gap_4);
            getChildAt(0).getGlobalVisibleRect(childBounds);
        }
        // Example: with lineX 16 and a child 40 wide and 40 high, the line runs at x 36 from y 40
        // down to the layout's height.
        canvas.drawLine(lineX + childBounds.width() / 2, childBounds.height(),
                lineX + childBounds.width() / 2, getHeight(),
                linePaint);
        super.onDraw(canvas);
    }
}
