package com.android.myplex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.robi.aptvnew.R;

/**
 * Page of a home tab that has no carousel information (its "_info" is not "true"): a plain
 * notice page.
 */
public class TabInfoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // False because the fragment manager attaches the returned view to the container itself.
        return inflater.inflate(R.layout.fragment_tab_info, container, false);
    }
}
