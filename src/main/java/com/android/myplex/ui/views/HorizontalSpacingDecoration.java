/*
 * Adds the same gap to the left and right of every RecyclerView item, so adjacent items end up two
 * gaps apart; the top and bottom offsets are not set.
 */
package com.android.myplex.ui.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
	private final int spacing;

	public HorizontalSpacingDecoration(int spacing) {
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect rect, View view, RecyclerView parent,
			RecyclerView.State state) {
		rect.left = spacing;
		rect.right = spacing;
	}

}
