package com.android.myplex.ui.activities;

import android.support.v7.widget.SearchView;

/**
 * Typing runs live searches; submit runs a full search and hides the keyboard.
 */
final class MainActivity$6 implements SearchView.OnQueryTextListener {
    final MainActivity activity;

    MainActivity$6(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final boolean onQueryTextSubmit(String query) {
        String str = MainActivity.TAG;
        // Falls back to the submitted text when the search view is gone.
        String text = query;
        if (this.activity.searchView != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.activity.searchView.getQuery());
            text = stringBuilder.toString();
            MainActivity.access$5800(this.activity, text, true);
        }
        if (text != null && text.length() != 0) {
            this.activity.hideKeyboard(this.activity.searchView);
        }
        // Returning true marks the submit as handled, so SearchView does not start its default
        // search action.
        return true;
    }

    public final boolean onQueryTextChange(String newText) {
        MainActivity.access$5800(this.activity, newText, false);
        return false;
    }
}
