/*
 * Before each test, a local AppServer is started and the static ApiUrls.host is pointed at it. An
 * AppCompatActivity is built, and a device registration and then an MSISDN login are sent through
 * RequestManager, each awaited in turn. A one-slot reply array is shared by the request callback
 * and by CommentDialog's result listener. It is cleared before each action, and await pumps the
 * main looper until something lands in it. comment opens the dialog for a card, types text, clicks
 * one button and returns the listener's Boolean once the dialog has closed.
 */
package com.android.myplex.ui.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.obtevik.api.ApiUrls;
import com.obtevik.api.RequestManager;
import com.obtevik.api.ApiResponse;
import com.obtevik.api.ResponseCallback;
import com.obtevik.api.request.account.DeviceRegistration;
import com.obtevik.api.request.account.MsisdnLogin;
import com.obtevik.model.CardData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
    private AppServer server;
    private AppCompatActivity activity;
    /**
     * Holds whichever of an ApiResponse, a Throwable or a Boolean was stored last; an array lets
     * the anonymous callbacks write through a final reference.
     */
    private final Object[] reply = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = new AppServer(0).start();
        ApiUrls.host = server.getHost();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup(), which drives onCreate through onResume, so dialogs
        // later inflated from this activity use AppTheme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        ResponseCallback<Object> callback = new ResponseCallback<Object>() {
            @Override
            public void onResponse(ApiResponse<Object> response) {
                reply[0] = response;
            }

            @Override
            public void onFailure(Throwable ex, int requestCode) {
                reply[0] = ex;
            }
        };
        // Cleared before each request so await waits for that request's own reply; awaiting
        // registration before sending login keeps the two in order.
        reply[0] = null;
        RequestManager.addRequest(new DeviceRegistration(activity,
                new DeviceRegistration.DeviceRegistrationParams("serial-1", "8801711000001"), callback));
        await();
        reply[0] = null;
        RequestManager.addRequest(new MsisdnLogin(new MsisdnLogin.MsisdnLoginParams(null, null), callback));
        await();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs up to 300 rounds of posted main-looper work, each with a 20 ms sleep for network
     * threads, so about 6 s of sleeping in all. It fails the test if nothing arrived and returns
     * the raw value for the caller to cast.
     */
    private Object await() throws InterruptedException {
        for (int i = 0; i < 300 && reply[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    /** Opens the comment box on the card, types the text and presses the given button. */
    private Boolean comment(String cardId, String type, String text, int button) throws InterruptedException {
        CardData card = new CardData();
        card._id = cardId;
        card.generalInfo = new CardData.GeneralInfo();
        card.generalInfo.type = type;
        new CommentDialog(activity).showDialog(card, new CommentDialog.ResultListener() {
            @Override
            public void onResult(boolean success) {
                reply[0] = success;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cleared after the dialog is shown and just before the click, so the value awaited next
        // is the one stored after this click.
        reply[0] = null;
        ((EditText) dialog.findViewById(R.id.comment_input)).setText(text);
        dialog.findViewById(button).performClick();
        Boolean result = (Boolean) await();
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void submittedCommentIsKeptByTheServer() throws Exception {
        assertTrue(comment("ch1", "live", "Great match tonight", R.id.comment_submit));
        URL url = new URL("http://" + server.getHost() + "/content/v2/comments/ch1?clientKey="
                + SessionManager.getClientKey());
        try (InputStream in = url.openStream()) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // response body as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Great match tonight"));
        }
    }

    @Test
    public void commentWithoutResultListenerClosesOnAReplyWithoutData() throws Exception {
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 404 to every path
        bare.start();
        // Overrides the host for this test only; setUp's AppServer keeps running and is still
        // stopped in tearDown.
        ApiUrls.host = "127.0.0.1:" + bare.getAddress().getPort();
        CardData card = new CardData();
        card._id = "ch1";
        card.generalInfo = new CardData.GeneralInfo();
        card.generalInfo.type = "live";
        new CommentDialog(activity).showDialog(card, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.comment_submit).performClick();
        // With no listener there is nothing to await, so the loop polls the dialog itself, with
        // the same 300 × 20 ms limit.
        for (int i = 0; i < 300 && dialog.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        bare.stop(0);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rejectedOrCancelledCommentReportsFalse() throws Exception {
        assertFalse(comment("no-such-channel", "live", "Hello", R.id.comment_submit));
        // Each call shows a new dialog on the same activity, and getLatestDialog inside comment
        // picks the newest one.
        assertFalse(comment("ch1", "live", "Never mind", R.id.comment_cancel));
    }
}
