/*
 * Shows the details of the card being played. bind runs both from onCreateView and from showCard,
 * and it returns early until the views and cardData both exist. So showCard may be called before
 * or after the view is made.
 */
package com.android.myplex.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom fragment of the draggable panel: the title, genres, languages and description of
 * the card the player above it plays.
 */
public class BottomPanelFragment extends BaseFragment {

    private TextView titleText;
    private TextView infoText;

    public static BottomPanelFragment newInstance() {
        return new BottomPanelFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_panel, container, false);
        titleText = (TextView) view.findViewById(R.id.bottom_panel_title);
        infoText = (TextView) view.findViewById(R.id.bottom_panel_info);
        // Shows a card that was set through showCard before the view existed.
        bind();
        return view;
    }

    /** Shows the given card (now, or when the view is made). */
    public void showCard(CardData card) {
        setCardData(card);
        bind();
    }

    private void bind() {
        // titleText is still null before onCreateView, so a card set then waits for that first
        // bind.
        if (titleText == null || cardData == null) {
            return;
        }
        titleText.setText(cardData.generalInfo != null ? cardData.generalInfo.title : null);
        List<String> info = new ArrayList<>();
        if (cardData.content != null && cardData.content.genre != null) {
            for (int i = 0; i < cardData.content.genre.size(); i++) {
                info.add(cardData.content.genre.get(i).name);
            }
        }
        if (cardData.content != null && cardData.content.language != null) {
            info.addAll(cardData.content.language);
        }
        String description = cardData.generalInfo != null ? cardData.generalInfo.description : null;
        // Genres [Drama], languages [Bengali] and description "X" give "Drama | Bengali" and then
        // "X" on the next line; with no genres or languages the first line is empty.
        infoText.setText(TextUtils.join(" | ", info) + (description != null ? "\n" + description : ""));
    }
}
