/*
 * Plain holder of public references to a card's delete, favourite, progress, text, info and rent
 * views.
 */
package com.obtevik.model;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CardViewHolder {

	public ImageView mDelete;
	public ImageView mFavourite;
	public ProgressBar mFavouriteProgress;
	public TextView mText;
	public LinearLayout mInfo;
	public ImageView mRent;
	public ImageView mFavourite_Image;

}
