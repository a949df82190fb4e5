/*
 * Adapter that binds search-result cards into rows of the searchresults layout, each with a
 * lower-cased title and a cover-poster thumbnail loaded by Picasso. The superclass and the items
 * field get the same list, and getView reads cards from items by position.
 */
package com.android.obtevik.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.obtevik.ApplicationController;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataHolder;
import com.obtevik.model.CardDataImagesItem;
import com.robi.aptvnew.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public final class SearchResultsAdapter extends ArrayAdapter<CardData> {
    private LayoutInflater inflater;
    private Context context;
    public List<CardData> items;

    public SearchResultsAdapter(Context ctx, List<CardData> objects) {
        super(ctx, android.R.layout.simple_list_item_1, android.R.id.text1, objects);
        context = ctx;
        inflater = LayoutInflater.from(context);
        items = objects;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CardDataHolder holder;
        CardData card;
        if (convertView == null) {
            // The row is inflated without a parent, so the layout params of the row's root are not
            // taken from the list.
            convertView = inflater.inflate(R.layout.searchresults, null);
        }
        card = items.get(position);
        // The row's view id is set to its position in the list.
        convertView.setId(position);
        holder = (CardDataHolder) convertView.getTag();
        if (holder == null) {
            holder = new CardDataHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);

            holder.mPreview = (ImageView) convertView.findViewById(R.id.thumbnailimage);

        }

        holder.mDataObject = card;
        if(card.generalInfo != null && card.generalInfo.title != null )
        {
            // The title is shown lower-cased; when it is missing the row is left blank.
            holder.mTitle.setText(card.generalInfo.title.toLowerCase());
        } else {
            holder.mTitle.setText("");
        }

        // The default thumbnail is set first, so a reused row doesn't keep an earlier card's image
        // when this card has no usable poster.
        holder.mPreview.setImageResource(R.drawable.epg_thumbnail_default);

        if (card.images != null) {
                // Looks for the first coverposter image with the mdpi profile, and that match ends
                // the search. It is loaded only when its link is set and isn't the no-image path;
                // otherwise the default stays.
                for (CardDataImagesItem image: card.images.values) {
                    if (image.type != null && image.type.equalsIgnoreCase("coverposter")) {
                        if(image.profile!= null) {
                            ApplicationController.getApplicationConfig();
                            if (image.profile.equalsIgnoreCase("mdpi")) {
                                if(image.link != null && image.link.compareTo("Images/NoImage.jpg")!= 0) {
                                    Picasso.with(context).load(image.link).error(R.drawable.epg_thumbnail_default).placeholder(R.drawable.epg_thumbnail_default).into(holder.mPreview);
                                }
                                break;
                            }
                        }
                    }
                }
        }
        return convertView;
    }


}
