/*
 * How an ad player reports back to its break; AdBreak implements it.
 */
package com.ads.session;

abstract interface AdBreakListener
{
  public abstract void playNextAd();

  public abstract void onAdProgress(PlayerEvents callbacks, float time);

  public abstract void onBreakFinished();
}
