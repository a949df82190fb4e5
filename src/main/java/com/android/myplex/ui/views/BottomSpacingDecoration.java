/*
 * Adds a fixed gap under every RecyclerView item by setting only the bottom offset of each item's
 * rect; the other three sides are left untouched.
 */
package com.android.myplex.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Gap in pixels, applied under every item including the last.
	 */
	private final int spacing;

	public BottomSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView parent,
			RecyclerView.State state) {
		rect.bottom = spacing;
	}

}
