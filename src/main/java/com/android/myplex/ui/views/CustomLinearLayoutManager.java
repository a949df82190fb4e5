/*
 * A LinearLayoutManager that computes its own size so a list can wrap its content. onMeasure
 * measures the view at position 0 once per item, adds that size along the scroll axis and takes
 * the cross-axis size from the first pass. Only an EXACTLY spec from the parent replaces the
 * result. Errors while fetching or measuring are printed and the loop goes on.
 */
package com.android.myplex.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    private static final String tag = CustomLinearLayoutManager.class.getSimpleName();
    /**
     * Scratch pair reused across passes: [0] is width and [1] is height including margins;
     * decoration insets are not added here, unlike in the grid manager.
     */
    private int[] cellSize = new int[2];
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    // Sizes the list from the measured first item, repeated for every position.
    @Override
    public void onMeasure(RecyclerView.Recycler recycler,
        RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;
        // Example, vertical list of 4 items whose first view measures 300 by 80 with margins:
        // height becomes 4 × 80 = 320 and width 300.
        for (int i = 0; i < getItemCount(); i++) {

            final int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(i,
                View.MeasureSpec.UNSPECIFIED);
            final int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(i,
                View.MeasureSpec.UNSPECIFIED);
            int[] measuredDimension = cellSize;
            // If fetching or measuring throws, cellSize keeps the values from the last successful
            // measure, possibly from an earlier onMeasure call, and those are still added for this
            // position.
            try {
                View view = recycler.getViewForPosition(0);
                if (view != null) {

                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view
                        .getLayoutParams();

                    final int childWidthSpec = ViewGroup.getChildMeasureSpec(itemWidthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                    final int childHeightSpec = ViewGroup.getChildMeasureSpec(itemHeightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                    view.measure(childWidthSpec, childHeightSpec);

                    measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin
                        + p.rightMargin;
                    measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin
                        + p.topMargin;

                    recycler.recycleView(view);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Along the scroll axis sizes add up; across it only position 0 sets the size.
            if (getOrientation() == RecyclerView.HORIZONTAL) {
                width += measuredDimension[0];
                if (i == 0) {
                    height = measuredDimension[1];
                }
            } else {
                height += measuredDimension[1];
                if (i == 0) {
                    width = measuredDimension[0];
                }
            }

        }

        // AT_MOST is not clamped here: only EXACTLY replaces the content size, so a wrapped list
        // can report more than its parent offered.
        switch (widthMode) {
            case View.MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            default:
                break;
        }

        switch (heightMode) {
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            default:
                break;
        }

        setMeasuredDimension(width, height);
    }

    /**
     * Returning null reports that no view was found for a focus move past the end of the list.
     */
    @Override
    public View onFocusSearchFailed(View focused, int direction,
                                    RecyclerView.Recycler recycler, RecyclerView.State state) {
        return null;
    }
}
