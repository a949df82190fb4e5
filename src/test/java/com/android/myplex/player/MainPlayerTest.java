/*
 * Runs MainActivity under Robolectric, with a user logged in against the ServerTestBase server,
 * and checks its DraggablePanel player, the saved panel state and the intents it handles. start
 * registers and logs in, loads the server properties, then builds and sets up the activity with
 * optional extras. Later deep links arrive through controller.newIntent. Asynchronous loading is
 * waited out with idleUntil, and player state is read from the shadow of the top fragment's
 * VideoView.
 */
package com.android.myplex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.myplex.ui.activities.MainActivity;
import com.android.myplex.ui.adapters.CardRowAdapter;
import com.android.myplex.ui.activities.ProgramGuideChannelActivity;
import com.github.pedrovgs.DraggablePanel;
import com.obtevik.api.ServerTestBase;
import com.obtevik.api.request.account.PropertiesRequest;
import com.obtevik.model.CardData;
import com.obtevik.model.PropertiesData;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** MainActivity's player panel, its saved state, and the notification / deep-link intents. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPlayerTest extends ServerTestBase {
    /**
     * Set by start; used to send later intents and to save the activity's state.
     */
    private ActivityController<MainActivity> controller;

    /** A logged-in user with the stand-in's tabs opens MainActivity with the given extras. */
    private MainActivity start(Intent extras) {
        registerAndLogin("1713333333");
        SessionManager.setLoginStatus("success");
        Result<PropertiesData> properties = new Result<PropertiesData>() { };
        // Properties are loaded before the activity is built, so it opens with the server's tabs.
        run(new PropertiesRequest(new PropertiesRequest.PropertiesParams(
                SessionManager.getInstance().getClientKey(), "en", "wifi", "op", "mac"), properties), properties);
        controller = Robolectric.buildActivity(MainActivity.class, intent(extras));
        // setup() takes the activity through create, start and resume and makes it visible.
        return controller.setup().get();
    }

    private static Intent intent(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Null extras give a plain launch intent.
        return extras == null ? intent : intent.putExtras(extras);
    }

    /**
     * Unlike AdRequestTest.await it does not fail on timeout; the assertions after each call do
     * that.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ShadowVideoView video(MainActivity main) {
        // The panel's video view lives in topFragment's view, so that fragment must have a view
        // when this is called.
        return shadowOf((VideoView) main.topFragment.getView().findViewById(R.id.player_video_view));
    }

    /** A shown row of real cards (not placeholders) in the home tab. */
    private static RecyclerView findRow(View view) {
        // Depth-first search for the first RecyclerView with a CardRowAdapter that is not in
        // placeholder mode and has at least one child laid out; returns null if none is shown yet.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof CardRowAdapter
                && !((CardRowAdapter) ((RecyclerView) view).getAdapter()).placeholder
                && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRow(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedCardPlaysInThePanelAndBackMinimizesKeepsStateThenCloses() throws Exception {
        final MainActivity main = start(null);
        DraggablePanel panel = (DraggablePanel) main.findViewById(R.id.draggable_panel);
        // The panel stays hidden until something plays.
        assertEquals(View.GONE, panel.getVisibility());
        // a tap on the first card of a home row
        final RecyclerView[] row = new RecyclerView[1];
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                row[0] = findRow(main.getWindow().getDecorView());
                return row[0] != null;
            }
        });
        // The card is read before the click so its video link can be compared with what the player
        // loads.
        CardData card = ((CardRowAdapter) row[0].getAdapter()).cards.get(0);
        row[0].getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(panel.isMaximized());
        assertEquals(card.videos.values.get(0).link, video(main).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(main).getCurrentVideoState());

        // The first back press only minimizes the panel.
        main.onBackPressed();
        assertTrue(panel.isMinimized());
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The minimized state is saved under the key draggable_panel_state.
        assertEquals(MainActivity.PanelState.MINIMIZED, saved.getSerializable("draggable_panel_state"));
        // A new activity set up from that bundle restores the panel; 60 ms of looper time lets the
        // restore's posted steps run.
        MainActivity restored = Robolectric.buildActivity(MainActivity.class, intent(null)).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        assertTrue(((DraggablePanel) restored.findViewById(R.id.draggable_panel)).isMinimized());

        // A second back press closes the panel: it is hidden, the video is stopped, the player is
        // inactive and no panel state is saved.
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(ShadowVideoView.STOP, video(main).getCurrentVideoState());
        assertFalse(main.topFragment.player.isPlayerActive);
        saved = new Bundle();
        controller.saveInstanceState(saved);
        assertNull(saved.getSerializable("draggable_panel_state"));
    }

    @Test
    public void idOfACatalogueCardOrProgrammeFetchesItsDetailsAndPlays() throws Exception {
        // Launch extras with an id and autoplay make the activity fetch the card's details and
        // start playing.
        final MainActivity main = start(new Intent().putExtra("_id", "m5").putExtra("action", "autoplay"));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.draggable_panel).getVisibility() == View.VISIBLE
                        && video(main).getVideoURIString() != null;
            }
        });
        assertTrue(video(main).getVideoURIString().endsWith("/videos/m5/index.m3u8"));
        assertEquals(ShadowVideoView.START, video(main).getCurrentVideoState());

        // a programme: its details by id, then its channel plays
        controller.newIntent(new Intent().putExtra("_id", "p3").putExtra("content_type", "program")
                .putExtra("action", "autoplay"));
        // A programme plays its channel's live stream, so the wait is for the ch2 URL rather than
        // the programme id.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return video(main).getVideoURIString().endsWith("/videos/ch2/live.m3u8");
            }
        });
        assertTrue(video(main).getVideoURIString().endsWith("/videos/ch2/live.m3u8"));
        assertEquals(ShadowVideoView.START, video(main).getCurrentVideoState());
    }

    @Test
    public void channelIdOpensTheChannelsGuideAndPageSelectsTheTab() throws Exception {
        final MainActivity main = start(new Intent().putExtra("channelId", "ch1"));
        // A channelId extra makes MainActivity start the guide activity, passing the channel id as
        // "_id".
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProgramGuideChannelActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals("ch1", guideIntent.getStringExtra("_id"));

        // today's guide: the stand-in moves its programmes to the current day
        ProgramGuideChannelActivity guide = Robolectric.buildActivity(ProgramGuideChannelActivity.class, guideIntent).setup().get();
        final ListView list = (ListView) guide.findViewById(R.id.program_guide_list);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        // Exactly two programmes are listed, in order, with the channel name in the header.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().endsWith("Morning News"));
        assertTrue(list.getAdapter().getItem(1).toString().endsWith("Evening News"));
        assertEquals("News 24", ((TextView) guide.findViewById(R.id.program_guide_header)).getText().toString());

        // A page extra of "movie" moves the view pager to tab index 4.
        controller.newIntent(new Intent().putExtra("page", "movie"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
