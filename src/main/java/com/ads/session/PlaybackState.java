/*
 * Values the scheduler tests conditions against: content position, time, and a reference timestamp
 * in milliseconds.
 */
package com.ads.session;

import java.util.Calendar;

final class PlaybackState
{
  float position;
  float time;
  long timestamp;

  protected PlaybackState()
  {
    Calendar instance = Calendar.getInstance();
    instance.add(Calendar.DATE, -100);
    this.timestamp = instance.getTimeInMillis();
  }
}
