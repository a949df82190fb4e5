/*
 * How an ad break reports back to its session; ManagedSession implements it.
 */
package com.ads.session;

abstract interface AdBreakCallbacks
{
  public abstract void forwardEvent(PlayerEvents evt);

  public abstract void onAdBreakEnd();

  public abstract void onAdBreakFailed();
}
