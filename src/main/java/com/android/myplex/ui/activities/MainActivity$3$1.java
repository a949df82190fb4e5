package com.android.myplex.ui.activities;

import android.view.View;

/**
 * Replaces the SearchView submit button click: runs the search as a submit and hides the keyboard.
 */
final class MainActivity$3$1 implements View.OnClickListener {
    final MainActivity$3 parent;

    MainActivity$3$1(MainActivity$3 outer) {
        this.parent = outer;
    }

    public final void onClick(View v) {
        MainActivity.access$6600(this.parent.activity, true);
        String query = null;
        if (this.parent.activity.searchView != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.parent.activity.searchView.getQuery());
            query = stringBuilder.toString();
            MainActivity.access$5800(this.parent.activity, query, true);
        }
        // The keyboard is hidden only for a non-empty query, so an empty submit leaves it open.
        if (query != null && query.length() != 0) {
            this.parent.activity.hideKeyboard(this.parent.activity.searchView);
        }
    }
}
