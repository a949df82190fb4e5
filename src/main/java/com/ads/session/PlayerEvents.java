/*
 * Handle for one playing ad that the session passes to its listener; it exposes the ad's URL and
 * media files and takes the player's playback reports.
 */
package com.ads.session;

import com.alritro.ads.MediaFile;

import java.net.URL;
import java.util.List;

public abstract interface PlayerEvents
{
  public abstract URL getUrl();

  public abstract List<MediaFile> getMediaFiles();

  public abstract void onAdPause();

  public abstract void onAdResume();

  public abstract void onAdStart();

  public abstract void onAdProgress(float time);

  public abstract void onAdComplete();

  public abstract void onAdClickThrough();

  public abstract void onAdError(PlaybackError error);
}
