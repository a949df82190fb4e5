/*
 * Loads the menu rows of a group and page, and the cards of a named carousel page, each cached as
 * "name_page" in a static map shared by every instance. Each fetch first passes any cached list to
 * onCacheResults, then always sends the request. A usable reply replaces the cache entry and goes
 * to onOnlineResults; a bad status goes to onOnlineError with the HTTP code, and a failed call
 * goes there with -300 or -200. Each map is guarded by synchronizing on the map itself.
 */
package com.obtevik.model;

import android.content.Context;

import com.obtevik.api.ApiClient;
import com.obtevik.api.CallbackHandler;
import com.obtevik.util.SessionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Loads the menu rows of a tab group and the cards of one carousel. Results are kept in memory:
 * a cached list is handed to onCacheResults first, then the server's list to onOnlineResults.
 */
public class MenuDataModel {
    private static final Map<String, List<CarouselInfoData>> menuCache = new HashMap<String, List<CarouselInfoData>>();
    private static final Map<String, List<CardData>> carouselCache = new HashMap<String, List<CardData>>();

    public interface MenuDataModelCallback {
        void onCacheResults(List<CarouselInfoData> results);

        void onOnlineResults(List<CarouselInfoData> results);

        void onOnlineError(Throwable error, int errorCode);
    }

    public interface CarouselContentListCallback {
        void onCacheResults(List<CardData> results);

        void onOnlineResults(List<CardData> results);

        void onOnlineError(Throwable error, int errorCode);
    }

    /** Stores a carousel's cards under "name_page", as fetchCarouseldata does. */
    public static void setSelectedMoviesCarouselList(String key, List<CardData> list) {
        synchronized (carouselCache) {
            carouselCache.put(key, list);
        }
    }

    public void fetchMenuList(String group, int page, final MenuDataModelCallback callback) {
        // A group of "home" and page 2 gives the key "home_2"; the reply callback writes under the
        // same final key it was read with.
        final String key = group + "_" + page;
        List<CarouselInfoData> cached;
        synchronized (menuCache) {
            cached = menuCache.get(key);
        }
        // A cache hit does not skip the request, so a caller can get onCacheResults and then
        // onOnlineResults for the same key.
        if (cached != null) {
            callback.onCacheResults(cached);
        }
        String clientKey = SessionManager.getInstance().getClientKey();
        ApiClient.getInstance().apiService.menuListRequest(clientKey, group, page).enqueue(new Callback<CarouselInfoResponseData>() {
            @Override
            public void onResponse(Response<CarouselInfoResponseData> response, Retrofit retrofit) {
                // A reply counts only when the status is 2xx and both body and results are
                // present; otherwise the old cache entry is kept and the HTTP code is reported.
                if (response.isSuccess() && response.body() != null && response.body().results != null) {
                    synchronized (menuCache) {
                        menuCache.put(key, response.body().results);
                    }
                    callback.onOnlineResults(response.body().results);
                } else {
                    callback.onOnlineError(new IOException("HTTP " + response.code()), response.code());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onOnlineError(t, CallbackHandler.isNetworkError(t) ? -300 : -200);
            }
        });
    }

    public void fetchCarouseldata(Context context, String name, int page, int pageSize, boolean useCache,
                                  final CarouselContentListCallback callback) {
        final String key = name + "_" + page;
        List<CardData> cached;
        synchronized (carouselCache) {
            cached = carouselCache.get(key);
        }
        // Unlike fetchMenuList, cached cards are passed on only when useCache is true; the request
        // and the cache write happen either way.
        if (useCache && cached != null) {
            callback.onCacheResults(cached);
        }
        String clientKey = SessionManager.getInstance().getClientKey();
        ApiClient.getInstance().apiService.carouselRequest(clientKey, name, page, pageSize).enqueue(new Callback<CardResponseData>() {
            @Override
            public void onResponse(Response<CardResponseData> response, Retrofit retrofit) {
                if (response.isSuccess() && response.body() != null) {
                    // The reply is stored through the public setter under the same key, so a later
                    // call with useCache set hands this list over first.
                    setSelectedMoviesCarouselList(key, response.body().results);
                    callback.onOnlineResults(response.body().results);
                } else {
                    callback.onOnlineError(new IOException("HTTP " + response.code()), response.code());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onOnlineError(t, CallbackHandler.isNetworkError(t) ? -300 : -200);
            }
        });
    }
}
