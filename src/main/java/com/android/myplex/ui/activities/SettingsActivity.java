package com.android.myplex.ui.activities;

import android.os.Bundle;

import com.android.myplex.ui.fragments.AboutFragment;
import com.android.myplex.ui.fragments.BaseFragment;
import com.android.myplex.ui.fragments.SettingsFragment;
import com.robi.aptvnew.R;

/**
 * Hosts About (extra fragment_type = menu_about) or App Settings (any other value).
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        BaseFragment fragment;
        // The extra is compared with the menu_about string of the current locale. A missing or
        // different extra opens App Settings.
        if (getString(R.string.menu_about).equals(getIntent().getStringExtra("fragment_type"))) {
            fragment = new AboutFragment();
        } else {
            fragment = new SettingsFragment();
        }
        // Both fragments build no view unless hostActivity is set before the commit.
        fragment.hostActivity = this;
        fragment.setContext(this);
        // This runs on every create, recreation included, so a restored fragment is replaced by a
        // new one that has hostActivity set.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_content, fragment).commit();
    }
}
