package com.alritro.ads;

import android.support.annotation.NonNull;

/**
 * Wraps a callback so the loading flag is cleared before the inner callback is called.
 */
public final class SessionRequest$1 implements SessionRequest.SessionCallback {
  final SessionRequest val$request;
  final SessionRequest.SessionCallback val$callback;
  final AdItem val$item;

  public SessionRequest$1(SessionRequest request, SessionRequest.SessionCallback callback,
                   final AdItem item) {
    this.val$request = request;
    this.val$callback = callback;
    this.val$item = item;
  }

  @Override
  public final void onSuccess(@NonNull AdItem result) {
    // On success, the flag is cleared on the delivered result, not on the stored item.
    result.loading = false;
    this.val$callback.onSuccess(result);
  }

  @Override
  public final void onError(@NonNull AdError error) {
    this.val$item.loading = false;
    this.val$callback.onError(error);
  }
}
