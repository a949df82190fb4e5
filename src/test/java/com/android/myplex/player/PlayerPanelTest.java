/*
 * Drives the draggable player panel inside a bare AppCompatActivity. setUp wires the top and
 * bottom fragments, the drag listener and the view callback, then play() feeds a card through the
 * top fragment. Tests assert which stream the video view holds and what title the bottom panel
 * shows. The listener appends one letter per callback to told, and its c and d callbacks also
 * close the top fragment and hide the panel. Tests depend on CardTracker state set before play(),
 * and on draining the main looper after each step so posted work has run.
 */
package com.android.myplex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.myplex.data.CardTracker;
import com.android.myplex.ui.fragments.BottomPanelFragment;
import com.android.myplex.ui.fragments.TopPanelFragment;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.obtevik.model.CardData;
import com.obtevik.model.CardDataVideos;
import com.obtevik.model.CardDataVideosItem;
import com.robi.aptvnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

/** The player panel, wired and driven the way MainActivity does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerPanelTest {
    private DraggablePanel panel;
    private TopPanelFragment top;
    private BottomPanelFragment bottom;
    /**
     * Holds the callback letters in the order they fired, so one string comparison checks the
     * whole sequence of panel events.
     */
    private final StringBuilder told = new StringBuilder();

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        panel = new DraggablePanel(activity);
        panel.setId(R.id.draggable_panel);
        activity.setContentView(panel);
        // Only c and d hide the panel, so a panel reading GONE after a drag means one of those two
        // ran; a and b only record their letter.
        panel.setDraggableListener(new DraggableListener() {
            public void a() { told.append('a'); }
            public void b() { told.append('b'); }
            public void c() { told.append('c'); top.onCloseFragment(); panel.setVisibility(View.GONE); }
            public void d() { told.append('d'); top.onCloseFragment(); panel.setVisibility(View.GONE); }
        });
        bottom = BottomPanelFragment.newInstance();
        top = TopPanelFragment.newInstance();
        // The bottom fragment is reached through this field, and its view is where the asserted
        // title appears.
        top.bottomPanel = bottom;
        panel.setFragmentManager(activity.getSupportFragmentManager());
        panel.setTopFragment(top);
        panel.setBottomFragment(bottom);
        panel.setClickToMaximizeEnabled(true);
        // The width and scale factors set the size of the minimized player, which the side-swipe
        // distances in the drag test are chosen against: 100 keeps it, 300 closes it.
        panel.setScreenWidth(720);
        panel.setXScaleFactor(2f);
        panel.setYScaleFactor(2f);
        panel.initializeView();
        panel.setTopViewWidth(720);
        panel.setTopFragmentResize(true);
        // Starts hidden; play() makes it visible each time a card is played.
        panel.setVisibility(View.GONE);
        // The panel link and the view callback are both set before setupPlayer runs.
        top.draggablePanel = panel;
        panel.setDraggableViewCallbackListener(top.draggableViewCallback);
        top.setupPlayer();
        // Runs the fragment transactions and other posted work so that top.getView() and
        // bottom.getView() are non-null when tests use them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The title is always "Title of " plus the id. A null link leaves videos unset entirely, which
     * is how the tests model a programme or a card without its own stream.
     */
    private static CardData card(String id, String link) {
        CardData card = new CardData();
        card._id = id;
        card.generalInfo = new CardData.GeneralInfo();
        card.generalInfo.title = "Title of " + id;
        if (link != null) {
            card.videos = new CardDataVideos();
            card.videos.values = new ArrayList<>();
            CardDataVideosItem item = new CardDataVideosItem();
            item.link = link;
            card.videos.values.add(item);
        }
        return card;
    }

    /** A card is tapped: CardAdapter keeps it, MainActivity.playContent gives the bundle. */
    private void play(String id, String link) {
        // With a null link the caller has already put its own card into CardTracker, and replacing
        // it here would lose fields such as globalServiceId.
        if (link != null) {
            CardTracker.setCurrentCard(card(id, link));
        }
        // The same bundle is stored on the fragment and applied to it; auto_play true makes
        // prepareContent and startContent start playback straight away.
        Bundle bundle = new Bundle();
        bundle.putString("selected_card_id", id);
        bundle.putBoolean("auto_play", true);
        top.contentBundle = bundle;
        top.applyBundle(bundle);
        // Content is prepared before it is started.
        top.prepareContent();
        top.startContent();
        panel.setVisibility(View.VISIBLE);
        panel.a.a();
        // Drains the looper so the video view and title reflect this card before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowVideoView video() {
        // Looks the view up again on every call, so each assertion sees the view's current state
        // rather than one captured earlier.
        return shadowOf((VideoView) top.getView().findViewById(R.id.player_video_view));
    }

    @Test
    public void aNewCardReplacesThePlayingOneAndAProgrammePlaysItsChannel() {
        play("m7", "http://127.0.0.1/videos/m7/index.m3u8");
        // The video view holds exactly the card's link, and the bottom panel shows "Title of m7".
        assertEquals("http://127.0.0.1/videos/m7/index.m3u8", video().getVideoURIString());
        assertEquals("Title of m7", ((TextView) bottom.getView().findViewById(R.id.bottom_panel_title)).getText().toString());
        // another card replaces the first
        play("m8", "http://127.0.0.1/videos/m8/index.m3u8");
        assertEquals("http://127.0.0.1/videos/m8/index.m3u8", video().getVideoURIString());

        // a programme has no video of its own: its channel's stream plays, the programme is shown
        CardTracker.cacheCard(card("ch9", "http://127.0.0.1/videos/ch9/live.m3u8"));
        CardData programme = card("p9", null);
        programme.globalServiceId = "ch9";
        CardTracker.setCurrentCard(programme);
        play("p9", null);
        assertEquals("http://127.0.0.1/videos/ch9/live.m3u8", video().getVideoURIString());
        assertEquals("Title of p9", ((TextView) bottom.getView().findViewById(R.id.bottom_panel_title)).getText().toString());

        // a card without a video stops the one before it, which does not start again
        CardTracker.setCurrentCard(card("x1", null));
        play("x1", null);
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
    }

    private void drag(View view, float dx, float dy) {
        // One gesture is down, a move to the halfway point and up at the full offset, 10 ms apart.
        // With dx and dy both 0 all three events land at the same point, which the panel treats as
        // a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void draggingDownMinimizesTapMaximizesAndSwipingAMinimizedPlayerClosesToThatSide() {
        play("m2", "http://127.0.0.1/videos/m2/index.m3u8");
        View topView = (View) top.getView().getParent();
        // Dragging down 300 minimizes the panel; the following zero-length drag is a tap, which
        // maximizes it because click-to-maximize is on.
        drag(topView, 0, 300);
        assertTrue(panel.isMinimized());
        drag(topView, 0, 0);
        assertTrue(panel.isMaximized());
        drag(topView, 0, 300);
        drag(topView, 100, 0); // less than half the small player's width: stays
        assertTrue(panel.isMinimized());
        // A 300 swipe of the minimized player closes it to that side: the panel is hidden and the
        // stream is stopped.
        drag(topView, 300, 0);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(ShadowVideoView.STOP, video().getCurrentVideoState());
        // Six callbacks fired across the five gestures. The last is d, the callback that hid the
        // panel; c never ran.
        assertEquals("ababbd", told.toString());
    }
}
