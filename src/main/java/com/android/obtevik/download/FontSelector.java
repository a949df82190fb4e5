/*
 * Picks a script-specific font for a TextView from the language tag of a card's first alternate
 * title, loading the matching TTF file from the app's assets. applyLanguageTypeface walks the card
 * data and compares the language, ignoring case, against constant names of Language. On a match it
 * sets a typeface obtained through loadTypeface, which falls back to Typeface.DEFAULT when loading
 * fails. The boolean result tells the caller whether a font was set on the view.
 */
package com.android.obtevik.download;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import com.obtevik.model.CardData;

public  final class FontSelector {


    /**
     * Returns false without touching the view when the card, its general info or the alternate
     * title list is null or empty, or when the first entry's language or title is null. Only index
     * 0 is read: language "Hindi" sets fonts/hindi.ttf and returns true, while "hi" or "english"
     * returns false.
     */
    public static boolean applyLanguageTypeface(Context context, CardData cardData, TextView textViewPartner) {
        boolean isFontChanged = false;
        if (cardData == null) return isFontChanged;
        if (cardData.generalInfo == null) return isFontChanged;
        if (cardData.generalInfo.altTitle == null ||
                cardData.generalInfo.altTitle.size() <= 0)
            return isFontChanged;
        String language = cardData.generalInfo.altTitle.get(0).language;
        String title = cardData.generalInfo.altTitle.get(0).title;
        if (language != null) {
            if (title != null) {
                if (Language.hindi.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/hindi.ttf"));
                    isFontChanged = true;
                } else if (Language.telugu.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/telugu.ttf"));
                    isFontChanged = true;
                } else if (Language.gujarati.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/gujarati.ttf"));
                    isFontChanged = true;
                } else if (Language.marathi.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/marathi.ttf"));
                    isFontChanged = true;
                } else if (Language.kannada.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/kannada.ttf"));
                    isFontChanged = true;
                } else if (Language.bengali.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/bengali.ttf"));
                    isFontChanged = true;
                } else if (Language.tamil.name().equalsIgnoreCase(language)) {
                    textViewPartner.setTypeface(loadTypeface(context.getAssets(), "fonts/tamil.ttf"));
                    isFontChanged = true;
                } else {
                    isFontChanged = false;
                }
            }
        }
        return isFontChanged;
    }


    /**
     * Any Throwable from Typeface.createFromAsset, such as a missing asset, is printed and
     * swallowed, so the caller still gets Typeface.DEFAULT and applyLanguageTypeface still reports
     * true.
     */
    private static Typeface loadTypeface(AssetManager assets, String filePath) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            typeface = Typeface.createFromAsset(assets, filePath);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Only the seven full Indic language names are matched above, through name(); the two-letter
     * codes and english never produce a font change.
     */
    public enum Language {
        te,
        ta,
        hi,
        gu,
        bn,
        mr,
        kn,
        en,
        bengali,
        english,
        gujarati,
        hindi,
        kannada,
        marathi,
        tamil,
        telugu
    }
}
