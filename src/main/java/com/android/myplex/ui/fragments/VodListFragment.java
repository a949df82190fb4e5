package com.android.myplex.ui.fragments;

/**
 * Screen for a list of videos. MainActivity's pushFragment gives it its own container; nothing in the app
 * makes one yet.
 */
public class VodListFragment extends BaseFragment {
}
