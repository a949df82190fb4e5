/*
 * Wraps one ad that may need a third-party lookup and lets callers wait until it can be used.
 * currentRequest allows one lookup at a time. whenReady answers at once for a resolved ad with
 * nothing in flight, and otherwise queues the callback and makes sure a lookup runs. When the
 * lookup ends, with success or error, every queued callback gets this ad and the queue is emptied.
 */
package com.ads.session;

import com.alritro.ads.AdError;
import com.alritro.ads.AdItem;
import com.alritro.ads.AdRequestManager;
import com.alritro.ads.SessionRequest;

import java.util.ArrayList;
import java.util.Iterator;

final class PendingAdRequest {
  AdRequestManager currentRequest;
  public AdItem ad;
  ArrayList<AdReadyCallback> callbacks;
  private SessionRequest adRequester;

  public interface AdReadyCallback {
    void onAdReady(AdItem ad);
  }

  protected PendingAdRequest(AdItem ad, SessionRequest adRequester) {
    this.ad = ad;
    this.adRequester = adRequester;
    this.callbacks = new ArrayList<>();
  }

  protected final void whenReady(AdReadyCallback callback) {
    if (ad.thirdPartyResolved && currentRequest == null) {
      callback.onAdReady(ad);
      return;
    }
    this.callbacks.add(callback);
    requestThirdParty();
  }

  protected final void requestThirdParty() {
    if (!ad.thirdPartyResolved && currentRequest == null) {
      currentRequest = adRequester.requestThirdParty(this.ad,
        new SessionRequest.SessionCallback() {
          public final void onSuccess(AdItem ad) {
            currentRequest = null;
            Iterator<AdReadyCallback> iterator = callbacks.iterator();
            while (iterator.hasNext()) {
              // Callbacks get this wrapper's ad field, not the onSuccess parameter.
              iterator.next().onAdReady(PendingAdRequest.this.ad);
            }
            callbacks.clear();
          }

          public final void onError(AdError adError) {
            // The ad stays unresolved; the waiting callbacks still get it, so a break moves past it.
            onSuccess(PendingAdRequest.this.ad);
          }
        }
      );
    }
  }
}
