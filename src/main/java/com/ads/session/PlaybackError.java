/*
 * Failure kinds an ad player reports through PlayerEvents.onAdError.
 */
package com.ads.session;

public enum PlaybackError
{
  REQUEST_FAILED, REQUEST_TIMED_OUT, NO_SUPPORTED_MEDIA_FILE, COULD_NOT_PLAY;
}
