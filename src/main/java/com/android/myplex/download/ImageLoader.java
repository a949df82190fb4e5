package com.android.myplex.download;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * The app's one image loader: loads card images into views through Picasso. pause() and
 * resume() hold back and restart the loads while a list is being scrolled.
 */
public final class ImageLoader {
    /**
     * One tag for every load, so pause and resume act on all card images at once.
     */
    private static final Object TAG = "card_images";
    private static ImageLoader instance;
    private final Context context;

    private ImageLoader(Context context) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is used; contexts passed later are ignored.
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void load(String url, ImageView imageView, int placeholder) {
        Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).tag(TAG).into(imageView);
    }

    public void pause() {
        Picasso.with(context).pauseTag(TAG);
    }

    public void resume() {
        Picasso.with(context).resumeTag(TAG);
    }
}
