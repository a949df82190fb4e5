/*
 * Serializable download state: id, path, total size, completion flag, percentage and downloaded
 * byte count.
 */
package com.obtevik.model;

import java.io.Serializable;

/** State of one content download. */
public class CardDownloadData implements Serializable {
    public long mDownloadId;
    public String mDownloadPath;
    public double mDownloadTotalSize;
    public boolean mCompleted;
    public int mPercentage;
    public double mDownloadedBytes;
}
