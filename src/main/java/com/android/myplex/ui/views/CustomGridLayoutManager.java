/*
 * A GridLayoutManager that works out its own size from its items so the grid can wrap its content.
 * onMeasure measures each item with its margins and decoration insets, groups the items into rows
 * (vertical) or columns (horizontal) of spanCount, and sums the groups. The total is then limited
 * by the parent's measure spec. A focus search that runs off the grid returns null.
 */
package com.android.myplex.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CustomGridLayoutManager extends GridLayoutManager {

	/**
	 * Scratch pair reused for every item: [0] is width and [1] is height, both including margins
	 * and decoration insets.
	 */
	private int[] cellSize = new int[2];

	public CustomGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);

	}

	// Measures every item so the grid can wrap its content.
	@Override
	public void onMeasure(RecyclerView.Recycler recycler,
			RecyclerView.State state, int widthSpec, int heightSpec) {

		int widthMode = View.MeasureSpec.getMode(widthSpec);
		int heightMode = View.MeasureSpec.getMode(heightSpec);
		int widthSize = View.MeasureSpec.getSize(widthSpec);
		int heightSize = View.MeasureSpec.getSize(heightSpec);

		int width = 0;
		int height = 0;
		int tempHeight = 0, tempWidth = 0;
		int spanCount = getSpanCount();
		// A view is fetched, measured and recycled for every position on each measure pass, so
		// cost grows with the item count.
		for (int i = 0; i < getItemCount(); i++) {

			final int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(i,
					View.MeasureSpec.UNSPECIFIED);
			final int itemHeightSpec = View.MeasureSpec.makeMeasureSpec(i,
					View.MeasureSpec.UNSPECIFIED);
			int[] measuredDimension = cellSize;
			View view = recycler.getViewForPosition(i);
			// If no view comes back, cellSize still holds the previous item's size, and that size
			// is used for this position.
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

				Rect itemDecor = new Rect();
				calculateItemDecorationsForChild(view, itemDecor);

				measuredDimension[0] += itemDecor.left;
				measuredDimension[0] += itemDecor.right;

				measuredDimension[1] = measuredDimension[1] + itemDecor.top;
				measuredDimension[1] = measuredDimension[1] + itemDecor.bottom;

				recycler.recycleView(view);
			}

			// Example for a vertical grid with spanCount 3 and items 100 wide and 40, 60 and 50
			// high: position 0 starts a row at (100, 40), 1 gives (200, 60) and 2 gives (300, 60);
			// the row then closes, adding 60 to height and setting width to 300.
			if (i % spanCount == 0) {
				tempWidth = measuredDimension[0];
				tempHeight = measuredDimension[1];
			} else {
				if (getOrientation() == RecyclerView.VERTICAL) {
					tempWidth += measuredDimension[0];
					tempHeight = Math.max(tempHeight, measuredDimension[1]);
				} else {
					tempWidth = Math.max(tempWidth, measuredDimension[0]);
					tempHeight += measuredDimension[1];
				}
			}

			// A group closes at its last span or at the final item, so a short last row or column
			// still counts.
			if (i % spanCount == spanCount - 1 || i == getItemCount() - 1) {
				if (getOrientation() == RecyclerView.VERTICAL) {
					width = Math.max(width, tempWidth);
					height += tempHeight;
				} else {
					width += tempWidth;
					height = Math.max(height, tempHeight);
				}
			}

		}

		// AT_MOST caps the content size at the parent's limit, EXACTLY and unknown modes take the
		// parent's size, and UNSPECIFIED keeps the content size.
		switch (widthMode) {
		case View.MeasureSpec.AT_MOST:
			width = Math.min(widthSize, width);
			break;
		case View.MeasureSpec.UNSPECIFIED:
			break;
		case View.MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		default:
			width = widthSize;
			break;
		}

		switch (heightMode) {
		case View.MeasureSpec.AT_MOST:
			height = Math.min(heightSize, height);
			break;
		case View.MeasureSpec.UNSPECIFIED:
			break;
		case View.MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		default:
			height = heightSize;
			break;
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Returning null reports that no view was found for a focus move past the edge of the grid.
	 */
	@Override
	public View onFocusSearchFailed(View focused, int direction,
			RecyclerView.Recycler recycler, RecyclerView.State state) {
		return null;
	}
}
