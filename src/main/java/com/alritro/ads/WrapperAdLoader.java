/*
 * Requests an ad session from the distributor URL, parses the JSON reply and hands the parsed ads
 * to AdChainLoader. That loader reports the session to resultListener once the wrapper chains are
 * resolved. Request and parse failures go to resultListener directly, and parse failures are also
 * dispatched as an INVALID_RESPONSE report.
 */
package com.alritro.ads;

import com.alritro.ads.AsyncRequest.Callback;
import java.net.URL;

final class WrapperAdLoader extends AdRequestManager {

    /**
     * Set only after the session parses; abort uses it to decide what to cancel.
     */
    AdChainLoader chain;

    WrapperAdLoader(URL base, String adUnitId, String apiKey, ContentMetadata metadata, TrackingConfig trackingConfig, final SessionRequest.ResultListener resultListener, EventDispatcher dispatcher) {
        this(DistributorUrl.buildUrl(base, apiKey, adUnitId, trackingConfig, metadata), resultListener, dispatcher);
    }

    private WrapperAdLoader(URL url, final SessionRequest.ResultListener resultListener, EventDispatcher dispatcher) {
        super(dispatcher, AdReport.ReportCategory.SESSION);
        loadUrl(url, defaultTimeout, new Callback() {

            @Override
            public final void onSuccess(String json) {
                VastAd session;
                try {
                    session = new SessionParser().parse(json);
                } catch (AdException e) {
                    listener.dispatch(new AdReport(AdReport.ReportCategory.SESSION, AdReport.ReportCode.INVALID_RESPONSE, e.error));
                    resultListener.onError(e.error);
                    return;
                }
                chain = new AdChainLoader(session, resultListener, listener);
            }

            @Override
            public final void onError (AdError error) {
                resultListener.onError(error);
            }
        });
    }

    @Override
    public final void abort(AdError error) {
        // Once the chain loader exists, its listener field is cleared before it is aborted; before
        // that point, this loader's own session request is aborted.
        if (chain != null) {
            chain.listener = null;
            chain.abort(error);
        } else {
            super.abort(error);
        }
    }
}
