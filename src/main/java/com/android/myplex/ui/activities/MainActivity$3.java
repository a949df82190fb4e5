package com.android.myplex.ui.activities;

import android.support.v7.widget.SearchView;
import android.widget.ImageView;

import com.robi.aptvnew.R;

import java.lang.reflect.Field;

/**
 * Focuses the search view and restyles its submit button.
 */
final class MainActivity$3 implements Runnable {
    final MainActivity activity;

    MainActivity$3(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void run() {
        this.activity.searchView.setFocusable(true);
        this.activity.searchView.requestFocus();
        this.activity.searchView.setSubmitButtonEnabled(true);
        // Sets the IME action to search.
        this.activity.searchView.setImeOptions(3);
        try {
            // The submit button is private in SearchView; reach it by reflection to restyle it
            Field declaredField = SearchView.class.getDeclaredField("mGoButton");
            declaredField.setAccessible(true);
            ImageView imageView = (ImageView) declaredField.get(this.activity.searchView);
            imageView.setPadding(16, 0, 16, 0);
            imageView.setImageResource(R.drawable.search_icon);
            imageView.setOnClickListener(new MainActivity$3$1(this));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
    }
}
