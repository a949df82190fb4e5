package com.android.myplex.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.myplex.data.CardTracker;
import com.android.myplex.download.NotificationHelper;
import com.github.pedrovgs.DraggableListener;
import com.github.pedrovgs.DraggablePanel;
import com.obtevik.model.CardData;
import com.robi.aptvnew.R;

import java.util.List;

/**
 * The player, the top fragment of the draggable panel. MainActivity gives it the content bundle
 * ({@link #applyBundle}), then {@link #prepareContent} finds the card by "selected_card_id" and
 * puts its video link into the platform VideoView, and {@link #startContent} starts it when the
 * bundle asks for "auto_play". The card is shown in the {@link #bottomPanel}.
 */
public class TopPanelFragment extends BaseFragment {

    public BottomPanelFragment bottomPanel;
    public DraggablePanel draggablePanel;
    public Bundle contentBundle;
    public Player player;
    private MediaController mediaController;
    private String cardId;
    private boolean autoPlay;
    /**
     * Set by startContent, so a video still starts when its link or its VideoView arrives after
     * the start was asked for. Each new bundle and resetPlayer clear it.
     */
    private boolean startRequested;

    /** Told by the panel when it is maximized, minimized or closed. */
    public DraggableListener draggableViewCallback = new DraggableListener() {
        @Override
        public void a() {
        }

        @Override
        public void b() {
            // minimized: the controls would cover the small player
            if (mediaController != null) {
                mediaController.hide();
            }
        }

        @Override
        public void c() {
        }

        @Override
        public void d() {
        }
    };

    public static TopPanelFragment newInstance() {
        return new TopPanelFragment();
    }

    /** The VideoView and what it plays; the VideoView comes when the fragment's view is made. */
    public final class Player {
        public boolean isPlayerActive;
        VideoView videoView;
        Uri videoUri;

        /**
         * A link set before the view existed is applied here, and it plays only if a start was
         * already requested.
         */
        void attach(VideoView view) {
            videoView = view;
            if (videoUri != null) {
                videoView.setVideoURI(videoUri);
                if (startRequested) {
                    play();
                }
            }
        }

        void setVideo(Uri uri) {
            videoUri = uri;
            if (videoView != null) {
                videoView.setVideoURI(uri);
            }
        }

        void play() {
            if (videoView != null && videoUri != null) {
                videoView.start();
                isPlayerActive = true;
            }
        }

        /** Reads whether the VideoView is playing. */
        public void refreshPlayerState() {
            // False while there is no VideoView.
            isPlayerActive = videoView != null && videoView.isPlaying();
        }

        public void stopPlayer() {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            isPlayerActive = false;
        }
    }

    /** Makes the player; the VideoView joins it when the view is created. */
    public void setupPlayer() {
        if (player == null) {
            player = new Player();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_panel, container, false);
        VideoView videoView = (VideoView) view.findViewById(R.id.player_video_view);
        mediaController = new MediaController(getActivity());
        videoView.setMediaController(mediaController);
        setupPlayer();
        player.attach(videoView);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null) {
            player.stopPlayer();
            // Dropped so that links set before the next onCreateView are only kept, then handed
            // over in attach.
            player.videoView = null;
        }
    }

    public void applyBundle(Bundle bundle) {
        contentBundle = bundle;
        cardId = bundle.getString("selected_card_id");
        autoPlay = bundle.getBoolean("auto_play", false);
        // A new bundle never plays until startContent is called for it.
        startRequested = false;
        // Cleared so the next card shown counts as the first and reaches the bottom panel.
        setCardData(null);
    }

    /** Finds the bundle's card (kept or fetched) and gives its video link to the player. */
    public void prepareContent() {
        setupPlayer();
        // Stops the previous content and forgets its link, so a view created meanwhile does not
        // reload it.
        player.stopPlayer();
        player.videoUri = null;
        if (cardId == null) {
            NotificationHelper.showContentError();
            return;
        }
        load(cardId);
    }

    private void load(String id) {
        // This is the bundle's id at call time, not id. A channel fetched for a programme is still
        // matched against the programme's card id, and it is dropped if a new bundle has come
        // since.
        final String requestedId = cardId;
        new CardTracker().fetchCardDetails(id, false, new CardTracker.ResultListener() {
            @Override
            public void onCachedResults(List<CardData> cardDataList) {
                // Cached and online results are handled alike. When both come, showCard runs
                // twice, and the second run leaves the card data and the bottom panel alone.
                onOnlineResults(cardDataList);
            }

            @Override
            public void onOnlineResults(List<CardData> cardDataList) {
                // a later card may have been asked for while this one was on its way
                if (!requestedId.equals(cardId)) {
                    return;
                }
                if (cardDataList == null || cardDataList.isEmpty()) {
                    NotificationHelper.showContentError();
                    return;
                }
                // Only the first card of the result is used.
                showCard(cardDataList.get(0));
            }

            @Override
            public void onOnlineError(Throwable ex, int requestCode) {
                if (requestedId.equals(cardId)) {
                    NotificationHelper.showContentError();
                }
            }
        });
    }

    private void showCard(CardData card) {
        boolean first = cardData == null;
        if (first) {
            setCardData(card);
            if (bottomPanel != null) {
                bottomPanel.showCard(card);
            }
        }
        String link = null;
        if (card.videos != null && card.videos.values != null) {
            // Stops at the first non-null link. A YouTube entry met before one ends the search.
            for (int i = 0; i < card.videos.values.size() && link == null; i++) {
                if ("youtube".equalsIgnoreCase(card.videos.values.get(i).type)) {
                    // a YouTube id, not a stream: the YouTube player takes it
                    if (autoPlay && getActivity() != null) {
                        // Without auto play, the YouTube entry is left unplayed and no error is
                        // shown.
                        NotificationHelper.playYoutubeVideo(getActivity(), card.videos.values.get(i).link);
                    }
                    return;
                }
                link = card.videos.values.get(i).link;
            }
        }
        // Applies only to the first card, and only when the channel id differs from its own. The
        // channel card that comes back is not the first, so it is never followed again.
        if (link == null && first && card.globalServiceId != null && !card.globalServiceId.equals(card._id)) {
            // a programme has no video of its own: it plays on its channel
            load(card.globalServiceId);
            return;
        }
        if (link == null) {
            NotificationHelper.showContentError();
            return;
        }
        // player exists here, since this is only reached through prepareContent, which calls
        // setupPlayer.
        player.setVideo(Uri.parse(link));
        if (startRequested) {
            player.play();
        }
    }

    /** Starts the prepared video if the bundle asked for auto play (now, or once it is found). */
    public void startContent() {
        // Without auto play this clears any earlier request. play() does nothing until a link is
        // set; showCard or attach starts it then.
        startRequested = autoPlay;
        if (startRequested && player != null) {
            player.play();
        }
    }

    /** The panel was closed: stop playing. */
    public void onCloseFragment() {
        if (player != null) {
            player.stopPlayer();
        }
    }

    /** Forgets the content, so nothing is resumed until a new bundle comes. */
    public void resetPlayer() {
        // Playback is not stopped and the VideoView is kept. Only what would be replayed is
        // forgotten.
        contentBundle = null;
        cardId = null;
        setCardData(null);
        startRequested = false;
        if (player != null) {
            player.videoUri = null;
        }
    }

    /**
     * Back on a visible panel: a maximized player minimizes, a minimized one closes. Returns
     * whether the back press was used.
     */
    public boolean onBackClicked() {
        // The press is not used when the panel is missing or hidden.
        if (draggablePanel == null || draggablePanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (draggablePanel.isMaximized()) {
            draggablePanel.minimize();
            return true;
        }
        if (draggablePanel.isMinimized()) {
            draggablePanel.closeToLeft();
            return true;
        }
        // A panel that is neither maximized nor minimized leaves the press unused.
        return false;
    }
}
