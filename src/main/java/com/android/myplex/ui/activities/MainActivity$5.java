package com.android.myplex.ui.activities;

import android.support.v7.widget.SearchView;

/**
 * On close, the search is collapsed before the flag is cleared.
 */
final class MainActivity$5 implements SearchView.OnCloseListener {
    final MainActivity activity;

    MainActivity$5(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onClose() {
        String str = MainActivity.TAG;
        this.activity.collapseSearch();
        MainActivity.access$6600(this.activity, false);
        // Returning false lets SearchView carry out its own close handling as well.
        return false;
    }
}
