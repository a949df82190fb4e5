package com.android.myplex.ui.fragments;

import android.os.Bundle;

import com.obtevik.model.CardData;

import java.util.Collections;

/**
 * A channel picked from the search results ("selectedChannelData"): its card, which plays on a
 * tap.
 */
public class ChannelFragment extends CardListFragment {

    public static ChannelFragment newInstance(Bundle args) {
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void bind(Bundle args) {
        CardData channel = (CardData) args.getSerializable("selectedChannelData");
        if (channel != null) {
            // A channel without generalInfo gets no title. The singleton list is only shown, never
            // changed.
            showCards(channel.generalInfo != null ? channel.generalInfo.title : null, Collections.singletonList(channel));
        }
    }
}
