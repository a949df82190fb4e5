package com.android.myplex.data;

/**
 * Genre and language filter chosen in MainActivity's filter popup; MainActivity resets the
 * defaults on exit.
 */
public final class FilterSettings {
    /**
     * Static, so the chosen filter lasts until reset or until the process ends.
     */
    public static String selectedGenres = "";
    public static String selectedLanguages = "";
    /** 1 once a filter has been applied. */
    public static int filterState = 0;
    public static int defaultMode = 1;
    public static String defaultGenre = "";
    public static String defaultLanguage = "";
}
