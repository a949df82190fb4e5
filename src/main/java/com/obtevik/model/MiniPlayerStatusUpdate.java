/*
 * Extends PlayerStatusUpdate with mini player callbacks for closing, completion with an ended
 * flag, and start.
 */
package com.obtevik.model;

public interface MiniPlayerStatusUpdate extends PlayerStatusUpdate {
    public void onClosePlayer();
    public void onCompleted(boolean isEnded);
    public void onPlayerStarted(boolean isPlayerStarted);
}
