package com.android.myplex.ui.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard whenever the watched view gains or loses focus.
 */
final class MainActivity$7 implements View.OnFocusChangeListener {
    final MainActivity activity;

    MainActivity$7(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (v != null) {
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
