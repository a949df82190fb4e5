/*
 * Turns one creative group into a queue of ads and plays them in order. prepareAds starts every
 * ad's third-party lookup ahead of time, while start and playNextAd both go to advance. advance
 * takes the head of the queue, waits for it to be ready, and either builds an AdPlayer for a
 * standard spot or tracks an error and moves on. The session field must be set before start,
 * because player progress and the end of the queue both reach the session through it.
 */
package com.ads.session;

import com.alritro.ads.Condition;
import com.alritro.ads.AdItem;
import com.alritro.ads.CreativeGroup;
import com.alritro.ads.EventTracker;
import com.alritro.ads.InternalError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AdBreak implements AdBreakListener {
  AdPlayer currentAd;
  ArrayList<PendingAdRequest> ads;
  List<Condition> triggers;
  AdBreakCallbacks session;
  EventTracker tracker;
  SessionFactory factory;

  public AdBreak(SessionFactory factory, CreativeGroup group) {
    this.factory = factory;
    this.tracker = factory.tracker;

    this.ads = new ArrayList();

    // Only the first slot's ad units are queued, and a group with no slots makes get(0) throw.
    List<AdItem> adsToRequest = Collections.unmodifiableList(Collections.unmodifiableList(group.slots).get(0).adUnits);
    for (AdItem ad : adsToRequest) {
      this.ads.add(new PendingAdRequest(ad, factory.pulseClient));
    }

    this.triggers = Collections.unmodifiableList(group.criteria);
  }

  public final void prepareAds() {
    for (PendingAdRequest ad : this.ads)
      ad.requestThirdParty();
  }

  public final void start()
  {
    advance();
  }

  private void advance()
  {
    if (this.ads.size() > 0) {
      PendingAdRequest adToPlay = this.ads.get(0);
      if (adToPlay != null) {
        // The ad is removed before waiting, so a nested advance from the callback sees the next
        // ad.
        this.ads.remove(0);
        adToPlay.whenReady(new PendingAdRequest.AdReadyCallback()
        {
          public final void onAdReady(AdItem ad) {
            if (AdItem.Placement.STANDARD_SPOT.equals(ad.placement)) {
              currentAd = new AdPlayer(factory, ad);
              currentAd.adBreakListener = AdBreak.this;
              // Reports progress at once with the ad's timeout, which forwards the player to
              // the session listener.
              currentAd.adBreakListener.onAdProgress(currentAd, currentAd.adResponse.timeout);
            } else {
              if (AdItem.Placement.INVENTORY.equals(ad.placement)) {
                tracker.trackError(InternalError.AD_NO_AD, ad);
              } else {
                tracker.trackError(InternalError.AD_TYPE_NOT_SUPPORTED, ad);
              }

              // Unplayable ads, and unresolved ones with no placement, are logged and skipped;
              // this recursion goes through the queue until one plays or the break ends.
              advance();
            }
          }
        });
      } else {
        session.onAdBreakEnd();
      }
    } else
      session.onAdBreakEnd();
  }

  public final void playNextAd()
  {
    advance();
  }

  /**
   * The time is not passed on; only the player goes to the session.
   */
  public final void onAdProgress(PlayerEvents callbacks, float currentTime)
  {
    session.forwardEvent(callbacks);
  }

  public final void onBreakFinished()
  {
    session.onAdBreakFailed();
  }
}
