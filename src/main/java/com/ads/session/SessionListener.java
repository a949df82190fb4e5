/*
 * What a session tells the app: load content, a break started, ad events, session end and errors.
 */
package com.ads.session;

public abstract interface SessionListener
{
  public abstract void onNeedContent();

  public abstract void onAdBreakStart();

  public abstract void onSessionEvent(PlayerEvents evt);

  public abstract void onSessionEnd();

  public abstract void onError();
}
