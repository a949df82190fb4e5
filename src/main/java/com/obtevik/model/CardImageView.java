/*
 * ImageView subclass that carries a public image URL and card id with the view and shows a bitmap
 * handed to it, keeping its current image otherwise.
 */
package com.obtevik.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CardImageView extends ImageView {
	public	String   		mImageUrl;
	public	int				mCardId;
	
	public void setDownloadedBitmap(Bitmap bitmap){
		// A null bitmap is ignored, so the view keeps whatever image it already shows.
		if(bitmap != null){
			setImageBitmap(bitmap);
		}
	}
	
	
	public CardImageView(Context context, AttributeSet attrs, int defStyle) {
	
		super(context, attrs, defStyle);
		
	}

	public CardImageView(Context context, AttributeSet attrs) {
	
		super(context, attrs);
	}

	public CardImageView(Context context) {
	
		super(context);

	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
	}
	
	
}
