package com.ads.session;

/**
 * tell session content playing related message
 * implement by Manager session
 */
public abstract interface Session
{
  /**
   * Must be called once; a second call reports an error through the listener.
   */
  public abstract void start(SessionListener listener);

  public abstract void end();

  public abstract void onContentStart();

  public abstract void onPlaybackProgress(float time);

  public abstract void onContentEnd();
}
