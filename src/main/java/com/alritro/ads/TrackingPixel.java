/*
 * Sends one request to a tracking URL after filling in its error code and cache-busting macros.
 * The constructor starts the load, and both callbacks ignore the outcome, so the response is never
 * read.
 */
package com.alritro.ads;

import com.alritro.ads.AsyncRequest.Callback;
import java.net.MalformedURLException;
import java.net.URL;

public final class TrackingPixel extends AdRequestManager {

    public TrackingPixel(URL base, InternalError.VastError error, EventDispatcher dispatcher) {
        super(dispatcher, AdReport.ReportCategory.TRACKER);
        final URL url = expandErrorCode(base, error);
        loadUrl(url, defaultTimeout, new Callback() {

            @Override
            public final void onSuccess(String xml) {
            }

            @Override
            public final void onError(AdError error) {
            }
        });
    }

    /**
     * Both the bracketed and the percent-encoded macro forms are replaced; if the result is not a
     * valid URL, the original URL is sent unchanged.
     */
    private static URL expandErrorCode(URL url, InternalError.VastError error) {
        String urlString = url.toString();
        urlString = urlString.replaceAll("\\[ERRORCODE\\]|%5BERRORCODE%5D", String.valueOf(error.code));
        urlString = urlString.replaceAll("\\[CACHEBUSTING\\]|%5BCACHEBUSTING%5D", VastUtils.randomCacheBuster());
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        }
        return url;
    }
}
