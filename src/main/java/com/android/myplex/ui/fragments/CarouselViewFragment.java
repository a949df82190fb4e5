package com.android.myplex.ui.fragments;

/**
 * Screen for all the cards of one carousel. MainActivity's pushFragment gives it its own container; nothing in the app
 * makes one yet.
 */
public class CarouselViewFragment extends BaseFragment {
}
