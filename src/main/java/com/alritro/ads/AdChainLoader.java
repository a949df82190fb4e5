/*
 * Follows VAST wrapper chains until an inline ad is reached, then folds the result into the ad
 * that owns the chain. The session constructor picks every unfinished ad with a non-empty chain
 * and resolves them one after another through resolveFrom. The single-ad constructor calls
 * resolveChain directly. resolveChain hands the chain's first entry to resolveAd, which fetches
 * and parses each nextUrl in turn, merging wrapper tracking into each newer ad. On a failed hop
 * resolveChain drops that entry and retries with the next one, sharing one time budget measured
 * from the first call; the inherited cancelled flag and urls list are read throughout.
 */
package com.alritro.ads;

import com.alritro.ads.AsyncRequest.Callback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resolves wrapper chains: each hop's nextUrl is loaded until an ad with no nextUrl is reached,
 * all within the ad's timeout.
 */
public final class AdChainLoader extends AdRequestManager {

    /**
     * Result of walking one entry's wrapper URLs: the inline ad that was reached, or the item
     * whose events carry the failure tracking.
     */
    interface AdResultListener {
        void onAdLoaded (AdItem finalAd);
        void onAdError (AdItem finalAd, AdError error);
    }

    /**
     * Signals the end of resolveFrom's pass over a whole list of ads.
     */
    interface ChainCompletionListener {
        void onComplete ();
        void onError (AdError error);
    }

    public AdChainLoader(final VastAd sequence, final SessionRequest.ResultListener resultListener, EventDispatcher dispatcher) {
        super(dispatcher, AdReport.ReportCategory.AD);
        List<AdItem> chainedAds = new ArrayList<>();
        // Only ads that are not yet completed and still hold chain entries need work.
        for (AdItem ad : sequence.collectTrackers()) {
            if (!ad.completed && ad.chain != null && !ad.chain.isEmpty()) {
                chainedAds.add(ad);
            }
        }
        // With nothing to resolve, the session is reported at once, synchronously inside the
        // constructor.
        if (chainedAds.size() == 0) {
            resultListener.onSession(sequence);
            return;
        }

        // Ads are resolved strictly in order from index 0; the sequence is reported only after the
        // last one finishes.
        resolveFrom(chainedAds, 0, new ChainCompletionListener() {

            @Override
            public final void onComplete() {
                resultListener.onSession(sequence);
            }

            @Override
            public final void onError(AdError error) {
                resultListener.onError(error);
            }
        });
    }

    public AdChainLoader (final AdItem ad, final SessionRequest.SessionCallback callback, EventDispatcher dispatcher) {
        super(dispatcher, AdReport.ReportCategory.AD);
        // The ad's own timeout bounds the whole chain, with the clock starting now.
        resolveChain(ad, ad.timeout, System.nanoTime(), callback);
    }

    /**
     * Resolves chain.get(index), then recurses on index + 1 from the success callback, so only one
     * ad is in flight at a time. index must be within the list.
     */
    final void resolveFrom (final List<AdItem> chain, final int index, final ChainCompletionListener completion) {
        final AdItem ad = chain.get(index);
        resolveChain(ad, ad.timeout, System.nanoTime(), new SessionRequest.SessionCallback() {

            @Override
            public final void onSuccess(AdItem adObj) {
                if (index + 1 < chain.size()) {
                    resolveFrom(chain, index + 1, completion);
                } else {
                    completion.onComplete();
                }
            }

            @Override
            public final void onError(AdError error) {
                // After a failure, the ads not yet started fall straight back to their last chain
                // entry via finishChain, so each later ad still ends up completed before the error
                // is reported.
                int i = index + 1, size = chain.size();
                for (; i < size; i++) {
                    finishChain(chain.get(i));
                }
                completion.onError(error);
            }
        });
    }

    /**
     * limit is the total seconds allowed for this ad and started is the nanoTime when that budget
     * began; both pass unchanged into retries, so the whole chain shares them. The chain must not
     * be empty.
     */
    final void resolveChain(final AdItem ad, final float limit, final long started, final SessionRequest.SessionCallback callback) {
        // The first remaining entry is the one tried, because entries are removed from the front
        // as they succeed or fail. Example of the hop budget: with limit 8 and 3 s elapsed, an
        // entry whose timeout is 10 gets min(5, 10) = 5 s.
        final AdItem next = ad.chain.get(0);
        // A hop gets the smaller of the time left for the whole ad and its own timeout.
        resolveAd(next, Math.min(remainingTime(limit, started), next.timeout), System.nanoTime(), new AdResultListener() {

            @Override
            public final void onAdLoaded(AdItem finalAd) {
                // The entry is consumed first. The inline ad's tracking and creatives are then
                // folded into the owner, with its duration, click-through, id and sequence
                // overwriting the owner's; the top-level fields come from the chain entry itself,
                // not from the inline ad.
                ad.chain.remove(0);
                mergeAds(finalAd, ad, true);
                copyAdFields(next, ad);
                // Setting completed keeps the session constructor from picking this ad again.
                ad.completed = ad.thirdPartyResolved = true;
                // For an inventory placement the impression is tracked here, at resolution time.
                if (ad.placement == AdItem.Placement.INVENTORY) {
                    ad.events.trackEvent(TrackingEvent.AD_IMPRESSION);
                }
                callback.onSuccess(ad);
            }

            @Override
            public final void onAdError(AdItem invalidVideo, AdError error) {
                ad.chain.remove(0);
                // The failed hop was the last entry: there is nothing left to fall back to.
                if (ad.chain.isEmpty()) {
                    callback.onError(error);
                    return;
                }
                // Time left is recomputed from the original start, so the retry below does not get
                // a fresh budget.
                final float remaining = remainingTime(limit, started);
                // when cancelled or out of time, fall back directly to the last ad of the chain
                if (cancelled || remaining <= .01) {
                    // Clearing the sublist up to size - 1 leaves only the final entry, e.g. [C, D,
                    // E] becomes [E]; 10 ms or less counts as out of time.
                    ad.chain.subList(0, ad.chain.size() - 1).clear();
                }
                final AdItem nextAd = ad.chain.get(0);
                // The failed item's ERROR tracking URLs are emptied before its events are copied,
                // so those URLs are not carried over. copyUrls is then called into the next entry
                // with ERROR as both keys, and also with ERROR and AD_IMPRESSION when that entry
                // is not an inventory placement.
                UrlGroup invalidVideoError = invalidVideo.events.getUrlGroup(TrackingEvent.ERROR);
                if (invalidVideoError != null) {
                    invalidVideoError.trackingUrls.clear();
                }
                nextAd.events.copyUrls(invalidVideo.events, new TrackingKey(TrackingEvent.ERROR), new TrackingKey(TrackingEvent.ERROR));
                if (nextAd.placement != AdItem.Placement.INVENTORY) {
                    nextAd.events.copyUrls(invalidVideo.events, new TrackingKey(TrackingEvent.ERROR), new TrackingKey(TrackingEvent.AD_IMPRESSION));
                }
                // Retries with the same limit and start; a success that arrives after cancellation
                // is turned into the original error.
                resolveChain(ad, limit, started, new SessionRequest.SessionCallback() {

                    @Override
                    public final void onSuccess(AdItem adObj) {
                        if (cancelled) {
                            callback.onError(error);
                        } else {
                            callback.onSuccess(adObj);
                        }
                    }

                    @Override
                    public final void onError(AdError error) {
                        callback.onError(error);
                    }
                });
            }
        });
    }

    final void resolveAd(final AdItem ad, final float limit, final long started, final AdResultListener resultListener) {
        // A null nextUrl marks an inline ad, which ends the walk at once, synchronously.
        if (ad.nextUrl == null) {
            resultListener.onAdLoaded(ad);
        } else {
            // urls collects each wrapper URL this loader requests and is attached to the reports
            // dispatched below.
            if (urls == null) {
                urls = new ArrayList<>();
            }
            urls.add(ad.nextUrl);
            // Each request's timeout is whatever remains of limit since started, so nested wrapper
            // requests draw on one shared budget.
            loadUrl(ad.nextUrl, remainingTime(limit, started), new Callback() {

                @Override
                public final void onSuccess(String xml) {
                    AdItem nextAd;
                    try {
                        nextAd = new AdXmlParser().parse(xml);
                    } catch (AdException error) {
                        // A response that does not parse is reported against the wrapper ad, whose
                        // events get the XML parsing error.
                        listener.dispatch(new AdReport(AdReport.ReportCategory.AD, AdReport.ReportCode.INVALID_RESPONSE, error.error, urls));
                        ad.events.trackError(InternalError.VastError.XML_PARSING_ERROR);
                        resultListener.onAdError(ad, error.error);
                        return;
                    }

                    // An inventory placement in the response means no ad: the wrapper's tracking
                    // is merged into it first, so the no-response error is tracked on the combined
                    // events.
                    if (nextAd.placement == AdItem.Placement.INVENTORY) {
                        nextAd.events.merge(ad.events);
                        nextAd.events.trackError(InternalError.VastError.NO_VAST_RESPONSE_ERROR);
                        AdError error = new AdError(AdError.ErrorSource.CORE, AdError.ErrorType.MISSING_DATA, "No ads in VAST response.");
                        listener.dispatch(new AdReport(AdReport.ReportCategory.AD, AdReport.ReportCode.NO_AD_RESPONSE, error, urls));
                        resultListener.onAdError(nextAd, error);
                    } else {
                        // The wrapper's tracking and media files are added to the parsed ad
                        // without overwriting its own fields. The parsed ad's own nextUrl is then
                        // followed with the same limit and start.
                        mergeAds(ad, nextAd, false);
                        resolveAd(nextAd, limit, started, resultListener);
                    }
                }

                @Override
                public final void onError(AdError error) {
                    // Cancellation gives UNDEFINED_ERROR, a request timeout gives
                    // WRAPPER_TIMEOUT_ERROR, and anything else gives WRAPPER_ERROR.
                    InternalError.VastError errorCode = InternalError.VastError.WRAPPER_ERROR;
                    if (cancelled) {
                        errorCode = InternalError.VastError.UNDEFINED_ERROR;
                    } else if (error.code == AdError.ErrorCode.TIMEOUT && error.source.equals(AdError.ErrorSource.REQUEST)) {
                        errorCode = InternalError.VastError.WRAPPER_TIMEOUT_ERROR;
                    }
                    ad.events.trackError(errorCode);
                    resultListener.onAdError(ad, error);
                }
            });
        }
    }

    /**
     * Folds from into to. Events are always merged, and creatives are paired by index; every
     * creative must be a LinearAd. When merge is true, the paired creative's duration,
     * click-through, id and sequence are also overwritten.
     */
    static void mergeAds (final AdItem from, final AdItem to, final boolean merge) {
        if (from == to) {
            return;
        }
        to.events.merge(from.events);
        // An inventory target takes only the events.
        if (to.placement == AdItem.Placement.INVENTORY) {
            return;
        }
        for (int i = 0, s = Collections.unmodifiableList(from.creatives).size(); i < s; i++) {
            LinearAd la = (LinearAd)Collections.unmodifiableList(from.creatives).get(i);
            // Example: if from has 3 creatives and to has 1, creative 0 is merged, while creatives
            // 1 and 2 are moved over and re-pointed at to.
            if (i >= Collections.unmodifiableList(to.creatives).size()) {
                la.ad = to;
                to.creatives.add(la);
            } else {
                LinearAd tla = (LinearAd)Collections.unmodifiableList(to.creatives).get(i);
                tla.tracking.merge(la.tracking);
                tla.mediaFiles.addAll(la.mediaFiles);
                if (merge) {
                    tla.duration = la.duration;
                    tla.clickThrough = la.clickThrough;
                    tla.id = la.id;
                    tla.sequence = la.sequence;
                }
            }
        }
    }

    /**
     * Copies the top-level ad fields and the per-creative skip and size fields. to must have at
     * least as many creatives as from, or the index lookup throws.
     */
    static void copyAdFields(final AdItem from, final AdItem to) {
        to.id = from.id;
        to.placement = from.placement;
        to.priority = from.priority;
        to.adSystem = from.adSystem;
        to.adTitle = from.adTitle;
        to.description = from.description;
        to.advertiser = from.advertiser;
        to.surveyUrl = from.surveyUrl;
        to.valid = from.valid;
        to.skippable = from.skippable;
        to.ready = from.ready;
        for (int i = 0, s = from.creatives.size(); i < s; i++) {
            LinearAd fc = (LinearAd)Collections.unmodifiableList(from.creatives).get(i);
            LinearAd tc = (LinearAd)Collections.unmodifiableList(to.creatives).get(i);
            tc.skipPolicy = fc.skipPolicy;
            tc.durationMillis = fc.durationMillis;
            tc.height = fc.height;
            tc.width = fc.width;
            tc.skippable = fc.skippable;
        }
    }

    /**
     * Ends a chain without any network access. If the last entry is inline (no nextUrl) it is
     * merged and copied in; otherwise the ad keeps its current fields. Either way the chain is
     * emptied and the ad is marked completed. The chain must not be empty.
     */
    static void finishChain(AdItem ad) {
        AdItem source = ad.chain.get(ad.chain.size() - 1);
        ad.chain.clear();

        if (source != null && source.nextUrl == null) {
            mergeAds(source, ad, true);
            copyAdFields(source, ad);
        }
        ad.completed = true;
    }

    static float remainingTime(float timeout, long time) {
        // Converts nanoseconds to seconds. Example: timeout 5 with 2.5 s elapsed returns 2.5, and
        // any time past the timeout returns 0 rather than a negative value.
        float elapsed = (System.nanoTime() - time) / 1000000000.0f;
        return Math.max(0f, timeout - elapsed);
    }
}
