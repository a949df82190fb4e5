/*
 * Queues a card's video with the system DownloadManager and records it in the serialized download
 * list that CompleteReceiver reads later. startDownload reuses or drops any existing record for
 * the card and saves the start time used for analytics. It then deletes a leftover file at the
 * target path, enqueues the request when the network is up, and saves a CardDownloadData holding
 * the returned id and relative path. fileExists checks the same folder. The instance field mode is
 * set by CompleteReceiver and read by DownloadResultListener.
 */
package com.android.myplex.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.android.obtevik.ApplicationController;
import com.crashlytics.android.Crashlytics;
import com.obtevik.api.ApiUrls;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDownloadData;
import com.obtevik.model.CardDownloadedDataList;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.DialogUtils;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;

public final class DownloadUtil {

    /**
     * Int codes returned by startDownload, which returns only ALREADY_FILE_EXISTS or
     * NOT_AVAILABLE_IN_DOWNLOADS; ERROR is not among its results.
     */
    public static final class DownloadStatus {
        public static final int ALREADY_FILE_EXISTS = 1;
        public static final int NOT_AVAILABLE_IN_DOWNLOADS = 2;
        public static final int ERROR = 3;

        protected DownloadStatus() {

        }

        private static final int[] VALUES = {ALREADY_FILE_EXISTS,
                NOT_AVAILABLE_IN_DOWNLOADS,ERROR};

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared VALUES array.
            return VALUES.clone();
        }
    }

    /**
     * Relative to the public Downloads folder (the only kind DownloadManager writes to since
     * Android 10); the same string is used for the existence check, the
     * DownloadManager destination and the stored path, so changing it moves all three together.
     */
    public static  String downloadDirectory = "/.vodplayer/videos/";

    /**
     * Set by CompleteReceiver from the DownloadManager COLUMN_STATUS column and compared with
     * STATUS_SUCCESSFUL by DownloadResultListener.
     */
    public int mode = 0; // download status; 8 means the download completed
    /**
     * Returns ALREADY_FILE_EXISTS when a usable record for the card exists. It returns
     * NOT_AVAILABLE_IN_DOWNLOADS both when a download was queued and when it was not, so the
     * result alone does not tell those cases apart.
     */
    public static int startDownload(String downloadUrl, CardData detailedCardData,
                                    Context context) {
        long downloadStartTime = System.currentTimeMillis();
        long lDownloadedID = -1;
        String contentTitle = detailedCardData.generalInfo.title.toLowerCase();
        String guID = detailedCardData._id;
        CardDownloadedDataList localDownloadData=null;
        try{
            // If loading fails, the list stays null and a fresh list is created later, which
            // replaces the saved file on the next save.
            localDownloadData = (CardDownloadedDataList) DeviceUtils.
                    loadObject(ApplicationController.getApplicationConfig().downloadCardsPath);
        }catch (Exception e){
            e.printStackTrace();
        }

        boolean bShouldEvict = false;
        if (localDownloadData!=null && localDownloadData.mDownloadedList != null)
        {
            if(localDownloadData.mDownloadedList.containsKey(detailedCardData._id))
            {
                CardDownloadData downloadData = localDownloadData.
                        mDownloadedList.get(detailedCardData._id);
                // A record counts as stale when its total size is -1, or when it is marked
                // completed at 0 percent. A stale record is removed and the list is saved before
                // downloading again. For example, size 1000 with mCompleted false returns
                // ALREADY_FILE_EXISTS.
                if(downloadData != null && (downloadData.mDownloadTotalSize == -1 ||
                        (downloadData.mCompleted && downloadData.mPercentage == 0)))
                {
                    localDownloadData.mDownloadedList.remove(detailedCardData._id);
                    DeviceUtils.saveObject(localDownloadData,
                            ApplicationController.getApplicationConfig().downloadCardsPath);
                }
                else
                {
                    return DownloadStatus.ALREADY_FILE_EXISTS;
                }
            }
        }
        // The start time is saved only after the early ALREADY_FILE_EXISTS return, so an existing
        // download keeps its own start time.
        String downloadStartTimeStoreKey =
                detailedCardData.generalInfo._id + "_" + ApiUrls.downloadStartTimeKey;
        SessionManager.getInstance().saveDownloadStartTime(downloadStartTimeStoreKey,
                downloadStartTime);

        // The result of mkdirs is not checked; a failure shows up only when DownloadManager writes
        // the file.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + downloadDirectory);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        String fileName = guID + ".mp4";
        // A file with the card's name but no usable record is deleted before the new request
        // targets the same name.
        if (fileExists(fileName)) {
            bShouldEvict = true;
        }
        if (bShouldEvict)
        {
            try
            {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + downloadDirectory, guID + ".mp4");
                if(file.isFile())
                {
                    if(file.exists()) {
                        file.delete();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // With no network nothing is enqueued.
        if (NotificationHelper.isNetworkAvailable(context)) {
            try {
                final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                final Uri downloadUri = Uri.parse(downloadUrl);
                try {
                    // Roaming is allowed, the system notification stays visible while the download
                    // runs, and the destination is the same relative path that is saved below.
                    final DownloadManager.Request request = new DownloadManager.Request(downloadUri)
                            .setAllowedOverRoaming(true)
                            .setTitle(context.getString(R.string.app_name))
                            .setDescription(contentTitle)
                            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadDirectory + guID + ".mp4");
                    lDownloadedID = downloadManager.enqueue(request);
                } catch (Exception e) {
                    // An enqueue failure sets the id to 0, so the checks below treat it as not
                    // queued.
                    lDownloadedID = 0;
                    DialogUtils.showToast(context.getResources().getString(R.string.download_error_while_download));
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                }
                if (lDownloadedID > 0) {
                    DialogUtils.showToast(context.getResources().getString(R.string.download_started));
                } else {
                    DialogUtils.showToast(context.getResources().getString(R.string.download_error_network_failure));
                }
            } catch (IllegalArgumentException e) {
                // Catches an IllegalArgumentException raised outside the inner try, such as while
                // getting the service or parsing the URL.
                e.printStackTrace();
                DialogUtils.showToast(context.getResources().getString(R.string.download_error_invalid_link));
            }
        }
        // Nothing was queued: no record is saved, so a later try can queue the card.
        if (lDownloadedID <= 0) {
            return DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS;
        }
        // When nothing was loaded, a new list with an empty map is created so the put below has a
        // map to write to.
        if(localDownloadData == null) {
            localDownloadData = new CardDownloadedDataList();
            localDownloadData.mDownloadedList =  new HashMap<String, CardDownloadData>();
        }
        CardDownloadData cardDownloadData = new CardDownloadData();
        cardDownloadData.mDownloadId = lDownloadedID;
        cardDownloadData.mDownloadPath = downloadDirectory + guID + ".mp4";
        localDownloadData.mDownloadedList.put(detailedCardData._id, cardDownloadData);
        // The in-memory copy on ApplicationController is updated together with the file, so both
        // hold the new record.
        ApplicationController.downloadedCards = localDownloadData;
        DeviceUtils.saveObject(localDownloadData,
                ApplicationController.getApplicationConfig().downloadCardsPath);
        return DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS;
    }

    /**
     * Builds an absolute path under the same Downloads subfolder; any exception is logged and
     * reported as false.
     */
    public static boolean fileExists(String fileName) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + downloadDirectory, fileName).getAbsoluteFile();
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
