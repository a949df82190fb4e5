/*
 * Exercises DownloadUtil.startDownload, the completion broadcast that raises a notification, and
 * DownloadResultListener on Robolectric's DownloadManager shadow. Cards are read from the
 * AppServer catalogue file and set as CardTracker's current card before their download starts.
 * downloadAndFinish queues a download, sets a status on its shadow request, broadcasts
 * ACTION_DOWNLOAD_COMPLETE to the app and returns the single notification raised. Download records
 * are saved at the configured downloadCardsPath, and the duplicate test edits that file to make a
 * record stale.
 */
package com.android.myplex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.myplex.data.CardTracker;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.android.obtevik.ApplicationController;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDownloadData;
import com.obtevik.model.CardDownloadedDataList;
import com.obtevik.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private Application app;
    private DownloadManager downloadManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's DownloadManager is shadowed by Robolectric, so queued requests can be
        // inspected and given a status by hand.
        downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the shadow numbers downloads from 0, the system from 1
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.mp4")));
    }

    /** A card of the stand-in's catalogue, opened (kept by CardTracker) before its download starts. */
    private static CardData card(String id) throws IOException {
        // Unknown properties are ignored so that catalogue fields without a CardData counterpart
        // do not fail the mapping.
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Scans the catalogue's contents array and converts the first entry whose _id matches.
        for (JsonNode content : mapper.readTree(new File(AppServer.DEFAULT_CATALOGUE)).get("contents")) {
            if (id.equals(content.get("_id").asText())) {
                CardData card = mapper.treeToValue(content, CardData.class);
                // Set as the current card, as if the user had opened it before downloading.
                CardTracker.setCurrentCard(card);
                return card;
            }
        }
        // An id missing from the catalogue fails the test, with the id as its message.
        throw new AssertionError(id);
    }

    /** Queues the card's download, lets the DownloadManager finish it with the status, returns the notification. */
    private Notification downloadAndFinish(CardData card, int status) {
        // This must be the card's first download, so startDownload queues it and reports
        // NOT_AVAILABLE_IN_DOWNLOADS.
        assertEquals(DownloadUtil.DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS,
                DownloadUtil.startDownload("http://127.0.0.1/" + card._id + ".mp4", card, app));
        ShadowDownloadManager shadow = shadowOf(downloadManager);
        // The newest request's id is getRequestCount() - 1 because the shadow numbers from 0: with
        // setUp's request at 0, the first download is 1.
        long id = shadow.getRequestCount() - 1;
        // The status has to be set before the broadcast, because the receiver reads it when it
        // handles the completion.
        shadowOf(shadow.getRequest(id)).setStatus(status);
        // setPackage limits delivery to this app's receivers, and EXTRA_DOWNLOAD_ID ties the
        // broadcast to the request just queued.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver and the work it posts on the main looper before notifications are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> notifications = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification is expected per finished download.
        assertEquals(1, notifications.size());
        return notifications.get(0);
    }

    @Test
    public void queuedDownloadRaisesCompleteNotificationWithAutoplay() throws IOException {
        Notification notification = downloadAndFinish(card("m1"), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(app.getString(com.robi.aptvnew.R.string.download_started), ShadowToast.getTextOfLatestToast());
        // Id 1 is this card's request, since setUp's enqueue took id 0.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(1);
        assertEquals("http://127.0.0.1/m1.mp4", shadowOf(request).getUri().toString());
        // The file is placed under /.vodplayer/videos/ and named after the card id.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/.vodplayer/videos/m1.mp4"));
        assertTrue(shadowOf(notification).getContentText().toString()
                .startsWith(app.getString(com.robi.aptvnew.R.string.notification_download_complete)));
        // The notification's tap intent carries the card id, the autoplay action and the catalogue
        // title.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("m1", intent.getStringExtra("_id"));
        assertEquals("autoplay", intent.getStringExtra("action"));
        assertEquals("Desert Road", intent.getStringExtra("title"));
    }

    @Test
    public void failedDownloadRaisesFailedNotificationWithoutAutoplay() throws IOException {
        Notification notification = downloadAndFinish(card("m1"), DownloadManager.STATUS_FAILED);
        assertTrue(shadowOf(notification).getContentText().toString()
                .startsWith(app.getString(com.robi.aptvnew.R.string.notification_download_failed)));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("Desert Road", intent.getStringExtra("title"));
        // A failed download still names the title but has no action extra, so a tap does not
        // autoplay.
        assertFalse(intent.hasExtra("action"));
    }

    @Test
    public void completedDownloadOfCardWithoutTypeRaisesCompleteNotification() throws IOException {
        CardData card = card("m1");
        // A card whose general info has no type still gets the complete notification.
        card.generalInfo.type = null;
        Notification notification = downloadAndFinish(card, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(shadowOf(notification).getContentText().toString()
                .startsWith(app.getString(com.robi.aptvnew.R.string.notification_download_complete)));
        // the same card as the server's answer
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cleared so that the next count measures only what the listener itself raises.
        notifications.cancelAll();
        DownloadUtil done = new DownloadUtil();
        // With mode set to STATUS_SUCCESSFUL, an online result carrying the card makes the
        // listener raise one notification.
        done.mode = DownloadManager.STATUS_SUCCESSFUL;
        new DownloadResultListener(done, "m1", app, new CardDownloadData()).onOnlineResults(Collections.singletonList(card));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void languageCheckWithoutReadableSystemFontsReportsUnavailable() {
        // Under Robolectric no system font files can be read, so the language is reported as
        // unavailable.
        assertFalse(LocaleFontUtil.isLanguageAvailable("gujarati"));
    }

    @Test
    public void existingDownloadIsNotQueuedAgainUnlessItsRecordIsStale() throws IOException {
        CardData card = card("m1");
        String url = "http://127.0.0.1/m1.mp4";
        assertEquals(DownloadUtil.DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS, DownloadUtil.startDownload(url, card, app));
        // The saved record makes a second call return ALREADY_FILE_EXISTS without queuing, so the
        // count is 2: setUp's request plus one download.
        assertEquals(DownloadUtil.DownloadStatus.ALREADY_FILE_EXISTS, DownloadUtil.startDownload(url, card, app));
        assertEquals(2, shadowOf(downloadManager).getRequestCount());

        String path = ApplicationController.getApplicationConfig().downloadCardsPath;
        CardDownloadedDataList list = (CardDownloadedDataList) DeviceUtils.loadObject(path);
        // A total size of -1 marks the record stale, and the next start queues the download again,
        // for a count of 3.
        list.mDownloadedList.get("m1").mDownloadTotalSize = -1;
        DeviceUtils.saveObject(list, path);
        assertEquals(DownloadUtil.DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS, DownloadUtil.startDownload(url, card, app));
        assertEquals(3, shadowOf(downloadManager).getRequestCount());

        // a link that can't be queued saves no record, so the right link for the card queues
        CardData other = card("m2");
        // The result of this call is not checked; the count of 4 after the next call shows that
        // this one queued nothing.
        DownloadUtil.startDownload("ftp://127.0.0.1/m2.mp4", other, app);
        assertEquals(DownloadUtil.DownloadStatus.NOT_AVAILABLE_IN_DOWNLOADS, DownloadUtil.startDownload("http://127.0.0.1/m2.mp4", other, app));
        assertEquals(4, shadowOf(downloadManager).getRequestCount());
    }
}
