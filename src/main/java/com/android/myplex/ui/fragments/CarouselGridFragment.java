package com.android.myplex.ui.fragments;

import android.os.Bundle;

import com.obtevik.model.CarouselInfoData;

/**
 * "View all" of a carousel: its cards in a grid (or a list when "carousel_grid" is not set).
 * Arguments: "carousel_data", "carousel_grid", "menu_group_type".
 */
public class CarouselGridFragment extends CardListFragment {

    public static CarouselGridFragment newInstance(Bundle args) {
        CarouselGridFragment fragment = new CarouselGridFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void bind(Bundle args) {
        // Without "carousel_data" nothing is shown.
        CarouselInfoData carousel = (CarouselInfoData) args.getSerializable("carousel_data");
        if (carousel != null) {
            // An absent "carousel_grid" reads false and gives a list.
            showCarousel(carousel, args.getString("menu_group_type"), args.getBoolean("carousel_grid"));
        }
    }
}
