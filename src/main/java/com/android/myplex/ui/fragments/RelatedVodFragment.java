package com.android.myplex.ui.fragments;

import android.os.Bundle;

import com.obtevik.model.CardData;
import com.obtevik.model.CarouselInfoData;

import java.util.Collections;

/**
 * The VOD list of a carousel ("carousel_data", opened from a row's view all with
 * "from_view_carousel") or of a selected series / channel card ("selectedVODCardData", or the
 * card given by setCardData).
 */
public class RelatedVodFragment extends CardListFragment {

    public static RelatedVodFragment newInstance(Bundle args) {
        RelatedVodFragment fragment = new RelatedVodFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void bind(Bundle args) {
        CarouselInfoData carousel = (CarouselInfoData) args.getSerializable("carousel_data");
        // A "selectedVODCardData" key wins over the card from setCardData, even when the value it
        // holds is null.
        CardData card = args.containsKey("selectedVODCardData")
                ? (CardData) args.getSerializable("selectedVODCardData") : cardData;
        // When both are present, the carousel is shown only if the list came from a row's view
        // all. Otherwise the card is shown.
        if (carousel != null && (card == null || args.getBoolean("from_view_carousel"))) {
            showCarousel(carousel, "", false);
        } else if (card != null) {
            // The single card is listed alone, titled by its general info or left untitled.
            showCards(card.generalInfo != null ? card.generalInfo.title : null, Collections.singletonList(card));
        }
    }
}
