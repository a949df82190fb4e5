/*
 * Holds the URLs for one tracking event in two lists, which allUrls combines.
 */
package com.alritro.ads;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class UrlGroup {

    UrlGroup () {
    }

    ArrayList<URL> trackingUrls = new ArrayList<>();

    ArrayList<URL> extraUrls = new ArrayList<>();

    public boolean fired = false;

    /**
     * Returns a new list with the tracking URLs first, then the extra URLs; changing it leaves the
     * group untouched.
     */
    public final List<URL> allUrls () {
        ArrayList<URL> all = (ArrayList<URL>)trackingUrls.clone();
        all.addAll(extraUrls);
        return all;
    }
}
