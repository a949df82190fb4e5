package com.obtevik.model;

import android.widget.ImageView;
import android.widget.TextView;

/** Row views of a card list item, kept in the row's tag. */
public class CardDataHolder {
    /**
     * Holds views, so it is not Serializable and lives only with its row.
     */
    public TextView mTitle;
    public ImageView mPreview;
    public CardData mDataObject;
}
