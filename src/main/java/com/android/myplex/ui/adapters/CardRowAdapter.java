/*
 * Binds a list of CardData to fixed-size card views in one horizontal row; subclasses only pass
 * the size dimensions and the preferred image type. onCreateViewHolder sizes each card's image
 * from those dimensions. onBindViewHolder fills the title, loads the image chosen by imageLink
 * through ImageLoader, and wires the click. cards, placeholder and position are public, so owners
 * that change them must notify the adapter themselves.
 */
package com.android.myplex.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.myplex.common.CardItemClickListener;
import com.android.myplex.download.ImageLoader;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataImagesItem;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * A horizontal row of cards (image and title) of one carousel; the small, medium and big rows
 * differ in card size and in the image type they prefer. Placeholder cards show the default
 * image until the row's cards arrive.
 */
public abstract class CardRowAdapter extends RecyclerView.Adapter<CardRowAdapter.CardHolder> {
    final Context context;
    public List<CardData> cards;
    /**
     * While true, every title is blank, every image is the default and clicks are ignored.
     */
    public boolean placeholder;
    public CardItemClickListener clickListener;
    /** Position of the row's carousel, reported as carouselPosition on clicks. */
    public int position = -1;
    private final int widthDimen;
    private final int heightDimen;
    private final String imageType;

    CardRowAdapter(Context context, List<CardData> cards, boolean placeholder,
                   int widthDimen, int heightDimen, String imageType) {
        this.context = context;
        this.cards = cards;
        this.placeholder = placeholder;
        this.widthDimen = widthDimen;
        this.heightDimen = heightDimen;
        this.imageType = imageType;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_card, parent, false);
        // The size is set only when a holder is created; recycled holders keep it, so every card
        // in a row has the same size.
        ViewGroup.LayoutParams imageParams = view.findViewById(R.id.card_image).getLayoutParams();
        imageParams.width = context.getResources().getDimensionPixelSize(widthDimen);
        imageParams.height = context.getResources().getDimensionPixelSize(heightDimen);
        return new CardHolder(view);
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        // Never reached when cards is null, because getItemCount then returns 0.
        final CardData card = cards.get(position);
        holder.title.setText(placeholder || card.generalInfo == null || card.generalInfo.title == null
                ? "" : card.generalInfo.title);
        // Placeholder cards skip imageLink, so they always show the default thumbnail.
        String url = placeholder ? null : imageLink(card);
        if (url == null) {
            holder.image.setImageResource(R.drawable.tv_guide_thumbnail_default);
        } else {
            ImageLoader.getInstance(context).load(url, holder.image, R.drawable.tv_guide_thumbnail_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && !placeholder) {
                    // Reads the holder's adapter position at click time, not the bound position,
                    // so the index stays current after items move.
                    clickListener.onClick(v, holder.getAdapterPosition(), CardRowAdapter.this.position, card);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    /** The mdpi image of the preferred type, else the first image with a link. */
    private String imageLink(CardData card) {
        if (card.images == null || card.images.values == null) {
            return null;
        }
        String fallback = null;
        for (CardDataImagesItem image : card.images.values) {
            // The "Images/NoImage.jpg" link is skipped like a missing link, so it can never be
            // chosen, not even as the fallback.
            if (image.link == null || "Images/NoImage.jpg".equals(image.link)) {
                continue;
            }
            // The first mdpi image of the preferred type wins at once. For images
            // [coverposter/hdpi A, banner/mdpi B], a big row returns B and a medium row returns A
            // as the fallback.
            if (imageType.equalsIgnoreCase(image.type) && "mdpi".equalsIgnoreCase(image.profile)) {
                return image.link;
            }
            if (fallback == null) {
                fallback = image.link;
            }
        }
        return fallback;
    }

    public static final class CardHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CardHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.card_image);
            title = (TextView) view.findViewById(R.id.card_title);
        }
    }
}
