package com.android.myplex.ui.fragments;

/**
 * Screen for the details of one card. MainActivity's pushFragment gives it its own container; nothing in the app
 * makes one yet.
 */
public class DetailFragment extends BaseFragment {
}
