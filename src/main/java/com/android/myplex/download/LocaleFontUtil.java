/*
 * Decides whether the device can show a given language, and renders text in an asset font into a
 * bitmap. isLanguageAvailable capitalizes the name, then checks system font names or Java locale
 * display names depending on the API level. When "Hindi" is not among the locale names, it falls
 * back to matching the first two letters against the system asset locales. hasSystemFont scans
 * fixed font folders and reads each file's name through FontNameReader.
 */
package com.android.myplex.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;

import com.android.obtevik.download.FontNameReader;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class LocaleFontUtil {

    /**
     * Holds both two-letter codes and full names; isLanguageAvailable compares only the full names
     * gujarati, kannada, marathi and bengali.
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

    private static HashMap<String, Object> cache = new HashMap<String, Object>();

    public static boolean isLanguageAvailable(String language) {
        // The name must be non-null and non-empty; only the first letter is raised, so "hindi"
        // becomes "Hindi".
        String name = Character.toUpperCase(language.charAt(0)) + language.substring(1);
        // On API 15 and below, a matching system font is tried first, then a locale display name.
        if (Build.VERSION.SDK_INT <= 15) {
            if (hasSystemFont(name))
                return true;
            else if (hasLocale(name))
                return true;
        } else {
            // When some locale shows as "Hindi", Gujarati on API above 17 is judged by system
            // fonts, and every other name by locale display names.
            if (hasLocale("Hindi")) {
                if (Build.VERSION.SDK_INT > 17 && name.equalsIgnoreCase(Language.gujarati.name()))
                    return hasSystemFont(name);
                else
                    return hasLocale(name);
            } else {
                // Kannada, Marathi and Bengali are mapped to their codes, and any other name is
                // compared by its first two letters. For example, "Tamil" gives "ta", which
                // matches "ta_IN".
                String[] locales = Resources.getSystem().getAssets().getLocales();
                for (int i = 0; i < locales.length; i++) {
                    if (name.equalsIgnoreCase(Language.kannada.name())) {
                        name = "kn";
                    } else if (name.equalsIgnoreCase(Language.marathi.name())) {
                        name = "mr";
                    } else if (name.equalsIgnoreCase(Language.bengali.name())) {
                        name = "bn";
                    }
                    if (locales[i].substring(0, Math.min(locales[i].length(), 2)).
                            equalsIgnoreCase(name.substring(0, Math.min(name.length(), 2))))
                        return true;
                }
            }
        }

        return false;
    }



    private static boolean hasLocale(String language) {
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            // The match is a case-sensitive substring of the language name as shown in the default
            // locale, so "Hindi" matches only where that locale spells it that way.
            String name = locale.getDisplayLanguage(Locale.getDefault());
            if (name.contains(language)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSystemFont(String language) {
        // Folders that do not exist, or cannot be listed, are skipped.
        String[] systemFontLocations = {"/system/fonts", "/system/font", "/data/fonts"};
        boolean result = false;
        Map<String, String> sysFontsMap = new HashMap<String, String>();

        FontNameReader fontNameReader = new FontNameReader();
        for (int i = 0; i < systemFontLocations.length; i++) {
            String sLocation = systemFontLocations[i];
            File fontLocation = new File(sLocation);
            if (fontLocation.exists() == false)
                continue;
            File[] files = fontLocation.listFiles();
            if (files == null)
                continue;
            for (File file : files) {
                // Files whose name cannot be read are left out of the map.
                String fontname = fontNameReader.readFontName(file.getAbsolutePath());
                if (fontname != null)
                    sysFontsMap.put(file.getAbsolutePath(), fontname);
            }
        }

        // If no fonts were read, the map is empty and no font matches.
        Map<String, String> map =
                (sysFontsMap.isEmpty()) ? Collections.<String, String>emptyMap() : sysFontsMap;
        Set<Map.Entry<String, String>> set = map.entrySet();
        Iterator<Map.Entry<String, String>> i = set.iterator();
        while (i.hasNext()) {
            Map.Entry<String, String> me = i.next();
            // Case-sensitive substring test against each font's name; the first hit ends the scan.
            if (me.getValue().contains(language)) {
                result = true;
                break;
            }
        }
        return result;
    }


    public static Bitmap renderText(Context context, String text, String fontUri) {
        // get metrics and setup the text size
        Resources r = context.getResources();
        float size = 16;
        // Converts 16dp to pixels. At density 2 this gives 32 px, an integer margin of 32 / 9 = 3,
        // and a height of (int) (32 / 0.6) = 53.
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
        int margin = textSize / 9;
        Paint p = new Paint();
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontUri);
        p.setAntiAlias(true);
        p.setTypeface(tf);
        p.setColor(Color.WHITE);
        p.setTextSize(textSize);
        // The width adds four margins to the measured text width; drawing starts one margin in
        // from the left.
        int width = (int) (p.measureText(text) + margin * 4);
        int height = (int) (textSize / 0.6);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(image);
        // The baseline sits at y = textSize, which leaves the space below it for descenders within
        // the 1/0.6 height.
        canvas.drawText(text, margin, textSize, p);
        return image;
    }

}
