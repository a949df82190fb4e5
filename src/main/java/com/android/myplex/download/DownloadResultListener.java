/*
 * Turns the end of a DownloadManager download into a user notification. CompleteReceiver takes the
 * finished download id and finds the matching card in the saved download list. It copies the
 * DownloadManager status into a fresh DownloadUtil's mode, then asks CardTracker for the card's
 * details with a listener built from that card id, context and saved record. Both result
 * callbacks, online and offline, run the same steps: pick the matching card, build an intent that
 * opens MainActivity, remove the cached file for non-VOD, non-rental content on success, add
 * analytics and autoplay extras for VOD, and show the complete or failed notification. The mode is
 * set before the listener is built, because both callbacks read it.
 */
package com.android.myplex.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.obtevik.ApplicationController;
import com.android.obtevik.analytics.AnalyticsTracker;
import com.android.myplex.data.CardTracker;
import com.android.myplex.ui.activities.MainActivity;
import com.obtevik.api.ApiUrls;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataPurchaseItem;
import com.obtevik.model.CardDownloadData;
import com.obtevik.model.CardDownloadedDataList;
import com.obtevik.util.CachedFileManager;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DownloadResultListener implements CardTracker.ResultListener {
    /**
     * Set once in the constructor. downloadUtil carries only the DownloadManager status in its
     * mode, and downloadData supplies the saved relative path and the total size.
     */
    final Context context;
    final String cardId;
    final CardDownloadData downloadData;
    final DownloadUtil downloadUtil;

    public DownloadResultListener(DownloadUtil downloadUtil, String cardId, Context context,
                                  CardDownloadData downloadData) {
        this.downloadUtil = downloadUtil;
        this.cardId = cardId;
        this.context = context;
        this.downloadData = downloadData;
    }

    /**
     * Declared in the manifest for DownloadManager.ACTION_DOWNLOAD_COMPLETE: sets the mode of a
     * DownloadUtil to the DownloadManager status of the finished download of the local list and
     * looks its card up, so the listener raises the complete or failed notification.
     */
    public static final class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // startDownload saves only records whose id is above zero, so the default of -1
            // matches none of the records it writes.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Reads the same serialized list that DownloadUtil.startDownload saves under
            // downloadCardsPath; a missing file or list ends the broadcast with no notification.
            CardDownloadedDataList localDownloadData = (CardDownloadedDataList) DeviceUtils.
                    loadObject(ApplicationController.getApplicationConfig().downloadCardsPath);
            if (localDownloadData == null || localDownloadData.mDownloadedList == null) {
                return;
            }
            // The loop does not stop at the first match, so every record holding this id starts
            // its own card lookup.
            for (Map.Entry<String, CardDownloadData> entry : localDownloadData.mDownloadedList.entrySet()) {
                if (entry.getValue().mDownloadId == downloadId) {
                    // A new DownloadUtil is made for each match, and its mode stays 0 when the
                    // cursor has no row. Because 0 is not STATUS_SUCCESSFUL, that case leads to
                    // the failure notification.
                    DownloadUtil downloadUtil = new DownloadUtil();
                    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    if (cursor.moveToFirst()) {
                        // COLUMN_STATUS holds DownloadManager constants such as STATUS_SUCCESSFUL
                        // (8) or STATUS_FAILED (16).
                        downloadUtil.mode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    }
                    // The cursor is closed whether or not a row was found, before the asynchronous
                    // card lookup starts.
                    cursor.close();
                    // The listener gets the map key as its cardId, so it can pick this card out of
                    // the results, and the saved record, so it can reach the file path and size.
                    new CardTracker().fetchCardDetails(entry.getKey(), false,
                            new DownloadResultListener(downloadUtil, entry.getKey(), context, entry.getValue()));
                }
            }
        }
    }


    /**
     * The last item whose _id equals cardId, ignoring case, wins. A null or empty list, or no
     * match, shows no notification.
     */
    @Override
    public final void onOnlineResults(List<CardData> dataList) {
        CardData data = null;
        if (dataList != null && !dataList.isEmpty()) {
            for (CardData item:dataList) {
                if(item._id.equalsIgnoreCase(cardId)) {
                    data = item;
                }
            }
            if(data != null) {
                String title = data.generalInfo.title;
                // Intent opened from the notification
                Intent notificationIntent = new Intent(context, MainActivity.class);
                // NEW_TASK is needed to start an activity from a non-activity context such as a
                // receiver, and CLEAR_TASK drops the existing task so MainActivity starts fresh.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("title", title);
                // STATUS_SUCCESSFUL marks a completed download, as set in the download mode; any
                // other value leads to the failure notification.
                if (DownloadManager.STATUS_SUCCESSFUL == downloadUtil.mode) {
                    // for non-VOD content remove the cached file, unless it is a rental
                    if(data.generalInfo == null || data.generalInfo.type == null ||
                            data.generalInfo.type == null || !data.generalInfo.type.equalsIgnoreCase("vod")) {
                        // For non-VOD cards the file is kept only when the first purchase entry
                        // has type "Rental", ignoring case. For example, type "movie" with a first
                        // purchase of "rental" keeps the file, while "movie" with no purchases
                        // removes it.
                        if (data != null && data.currentUserData != null && data.currentUserData.purchase != null && !data.currentUserData.purchase.isEmpty()) {
                            CardDataPurchaseItem item = data.currentUserData.purchase.get(0);
                            if (item.type != null && item.type.equalsIgnoreCase("Rental")) {
                                // do nothing.
                            } else {
                                final String path = "file://" + downloadData.mDownloadPath;
                                CachedFileManager cachedFileManager = new CachedFileManager(context);
                                cachedFileManager.setMode(CachedFileManager.Mode.FILE);
                                // A checkStatus result of zero skips removeFile; any other value
                                // removes the path.
                                if(cachedFileManager.checkStatus(path) != 0)
                                    cachedFileManager.removeFile(path);
                            }
                        } else {
                            final String path = "file://" + downloadData.mDownloadPath;
                            CachedFileManager cachedFileManager = new CachedFileManager(context);
                            cachedFileManager.setMode(CachedFileManager.Mode.FILE);
                            if(cachedFileManager.checkStatus(path) != 0)
                                cachedFileManager.removeFile(path);
                        }
                    }
                    // The key "<generalInfo._id>_" + downloadStartTimeKey is built the same way
                    // startDownload builds it when it saves the start time.
                    if (data.generalInfo.type != null && data.generalInfo.type.equalsIgnoreCase("vod")) {
                        String downloadStartTimeStoreKey =
                                data.generalInfo._id + "_" + ApiUrls.downloadStartTimeKey;
                        long downloadStartTime = SessionManager.getInstance().
                                getDownloadStartTime(downloadStartTimeStoreKey);
                        // Elapsed time since the saved start time; e.g. 150000 ms gives 2 minutes.
                        long elapsedMillis = System.currentTimeMillis() - downloadStartTime;
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
                        // Only VOD notifications carry the card id and the "autoplay" action;
                        // other cards open MainActivity with just the title extra.
                        notificationIntent.putExtra("_id", cardId);
                        notificationIntent.putExtra("action", "autoplay");
                        // "NA" is sent to analytics when the card has no publishingHouse.
                        String publisher = "NA";
                        if (data != null && data.publishingHouse != null) {
                            publisher = data.publishingHouse.publishingHouseName;
                        }
                        // The size is sent as its decimal string, so 52428800 becomes "52428800".
                        AnalyticsTracker.trackVideoDownloaded(data.generalInfo.title, data._id,
                                (downloadData.mDownloadTotalSize + ""),
                                (String.valueOf(minutes)), publisher);
                    }
                    // The notification text is the localized complete string, a space, then the
                    // title.
                    NotificationHelper.showNotification(context, title,
                            context.getString(R.string.notification_download_complete) + " " + title,
                            notificationIntent);
                } else {
                    // This runs for any mode other than STATUS_SUCCESSFUL, including 0 when
                    // DownloadManager returned no row.
                    NotificationHelper.showNotification(context, title,
                            context.getString(R.string.notification_download_failed) + " " + title,
                            notificationIntent);
                }
            }

        }
    }
    /**
     * Repeats onOnlineResults step for step, so a change to one should be made in the other as
     * well.
     */
    @Override
    public final void onOfflineResults(List<CardData> dataList) {
        CardData data = null;
        if (dataList != null && !dataList.isEmpty()) {
            for (CardData item:dataList) {
                if(item._id.equalsIgnoreCase(cardId)) {
                    data = item;
                }
            }
            if(data != null) {
                String title = data.generalInfo.title;
                // Intent opened from the notification
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                notificationIntent.putExtra("title", title);
                if (DownloadManager.STATUS_SUCCESSFUL == downloadUtil.mode) {
                    // for non-VOD content remove the cached file, unless it is a rental
                    if(data.generalInfo == null || data.generalInfo.type == null ||
                            data.generalInfo.type == null || !data.generalInfo.type.equalsIgnoreCase("vod")) {
                        if (data != null && data.currentUserData != null && data.currentUserData.purchase != null && !data.currentUserData.purchase.isEmpty()) {
                            CardDataPurchaseItem item = data.currentUserData.purchase.get(0);
                            if (item.type != null && item.type.equalsIgnoreCase("Rental")) {
                                // do nothing.
                            } else {
                                final String path = "file://" + downloadData.mDownloadPath;
                                CachedFileManager cachedFileManager = new CachedFileManager(context);
                                cachedFileManager.setMode(CachedFileManager.Mode.FILE);
                                if(cachedFileManager.checkStatus(path) != 0)
                                    cachedFileManager.removeFile(path);
                            }
                        } else {
                            final String path = "file://" + downloadData.mDownloadPath;
                            CachedFileManager cachedFileManager = new CachedFileManager(context);
                            cachedFileManager.setMode(CachedFileManager.Mode.FILE);
                            if(cachedFileManager.checkStatus(path) != 0)
                                cachedFileManager.removeFile(path);
                        }
                    }
                    if (data.generalInfo.type != null && data.generalInfo.type.equalsIgnoreCase("vod")) {
                        String downloadStartTimeStoreKey =
                                data.generalInfo._id + "_" + ApiUrls.downloadStartTimeKey;
                        long downloadStartTime = SessionManager.getInstance().
                                getDownloadStartTime(downloadStartTimeStoreKey);
                        // Minutes are truncated, so 150000 ms gives 2.
                        long elapsedMillis = System.currentTimeMillis() - downloadStartTime;
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(elapsedMillis);
                        notificationIntent.putExtra("_id", cardId);
                        notificationIntent.putExtra("action", "autoplay");
                        String publisher = "NA";
                        if (data != null && data.publishingHouse != null) {
                            publisher = data.publishingHouse.publishingHouseName;
                        }
                        AnalyticsTracker.trackVideoDownloaded(data.generalInfo.title, data._id,
                                (downloadData.mDownloadTotalSize + ""),
                                (String.valueOf(minutes)), publisher);
                    }
                    NotificationHelper.showNotification(context, title,
                            context.getString(R.string.notification_download_complete) + " " + title,
                            notificationIntent);
                } else {
                    NotificationHelper.showNotification(context, title,
                            context.getString(R.string.notification_download_failed) + " " + title,
                            notificationIntent);
                }
            }

        }
    }

    /**
     * Errors from the card lookup show no notification, so the outcome of that download is not
     * reported.
     */
    @Override
    public final void onError(Throwable t, int result) {

    }
}
