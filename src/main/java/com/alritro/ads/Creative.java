/*
 * A creative tied to its AdItem, which exposes its own tracking EventMap through Trackable.
 */
package com.alritro.ads;

import android.support.annotation.NonNull;

public class Creative implements Trackable {
  String id;
  int sequence;

  public AdItem ad;

  public final EventMap tracking = new EventMap();

  @NonNull
  @Override
  public final EventMap getEvents() {
    return this.tracking;
  }
}
