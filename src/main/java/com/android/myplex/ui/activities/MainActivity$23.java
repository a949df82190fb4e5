package com.android.myplex.ui.activities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.robi.aptvnew.R;

/**
 * Drawer toggle that hides the soft keyboard whenever the drawer opens or closes.
 */
final class MainActivity$23 extends ActionBarDrawerToggle {
    final MainActivity activity;

    MainActivity$23(MainActivity mainActivity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The app name string serves as both the open and close accessibility description.
        super(hostActivity, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        this.activity = mainActivity;
    }

    /**
     * Without a focused view there is no window token, so the keyboard is left as is.
     */
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        View focus = this.activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard so it does not cover the opened drawer.
     */
    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        View focus = this.activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
