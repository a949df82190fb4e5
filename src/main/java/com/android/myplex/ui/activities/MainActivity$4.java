package com.android.myplex.ui.activities;

import android.view.View;

/**
 * Click handler that refocuses the search view and reruns the current query as a non-submit
 * search.
 */
final class MainActivity$4 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$4(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onClick(View v) {
        String str = MainActivity.TAG;
        MainActivity.access$6600(this.activity, true);
        if (this.activity.searchView != null) {
            this.activity.searchView.requestFocus();
            CharSequence query = this.activity.searchView.getQuery();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(query);
            // The false flag marks this as a live search rather than a submit.
            MainActivity.access$5800(this.activity, stringBuilder.toString(), false);
        }
    }
}
