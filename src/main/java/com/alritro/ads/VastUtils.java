/*
 * Small shared helpers: posting work to the Android main thread, random cache busters and
 * error-code macro expansion.
 */
package com.alritro.ads;

import android.os.Handler;
import android.os.Looper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

final class VastUtils {

    /**
     * Runs inline when already on the main thread; otherwise it posts r, so the call may return
     * before r runs.
     */
    static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(r);
        } else {
            r.run();
        }
    }

    static String randomCacheBuster() {
        return String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
    }

    /**
     * Replaces only the error-code macro; a malformed result keeps the original URL.
     */
    static URL applyErrorCode(URL url, InternalError.VastError error) {
        String urlString = url.toString();
        urlString = urlString.replaceAll("\\[ERRORCODE\\]|%5BERRORCODE%5D", String.valueOf(error.code));
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
        }
        return url;
    }
}
