/*
 * Applies one typeface from the app's assets to a span of text, caching loaded typefaces across
 * spans; measuring and drawing both set the same typeface and subpixel flag, so measured width
 * matches drawn text.
 */
package com.android.obtevik.download;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public final class FontSpan extends MetricAffectingSpan {

    /**
     * Holds at most 12 typefaces across all spans and evicts the least recently used one.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    private Typeface typeface;

    public FontSpan(Context context, String fontName) {
        typeface = typefaceCache.get(fontName);
        if (typeface == null) {
            // Resolves fontName under the assets fonts folder, e.g. "a.ttf" gives fonts/a.ttf, and
            // caches the result.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", fontName));
            typefaceCache.put(fontName, typeface);
        }
    }

    @Override
    public final void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
