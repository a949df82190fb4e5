/*
 * Builds ad breaks from a server response, then hands out the matching break, if any, before,
 * during and after content.
 */
package com.ads.session;

import com.alritro.ads.VastAd;

abstract interface AdScheduler
{
  public abstract void updateSchedule(VastAd response);

  public abstract AdBreak getPreContentBreak(PlaybackState state);

  public abstract AdBreak getPostContentBreak(PlaybackState state);

  public abstract AdBreak getPlaybackBreak(PlaybackState state);
}
