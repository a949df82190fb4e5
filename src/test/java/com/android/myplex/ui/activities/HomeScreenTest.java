/*
 * Starts MainActivity as it runs after login. A client key is registered with a local AppServer,
 * and four tabs are written into the session before each test. Tests then check the tab strip, the
 * home tab's carousel rows, the banner's paging, the drawer, the toolbar events, back handling,
 * view-all screens and the dialogs shown at start. Rows load asynchronously, so idleUntil polls
 * the main looper with short sleeps, and loadedHomeRows waits until the third home row holds real
 * cards. Each test calls start() itself, because some tests first change stored state such as the
 * offer flag, the saved version or the language.
 */
package com.android.myplex.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.myplex.events.AppSettings;
import com.android.myplex.events.UiEvent;
import com.android.myplex.ui.adapters.CardRowAdapter;
import com.android.myplex.ui.adapters.CarouselAdapter;
import com.android.myplex.ui.fragments.CarouselGridFragment;
import com.android.myplex.ui.fragments.CarouselInfoFragment;
import com.android.myplex.ui.fragments.RelatedVodFragment;
import com.android.myplex.ui.fragments.TabInfoFragment;
import com.android.obtevik.ui.activities.ActivityRelatedVODList;
import com.android.obtevik.ui.activities.ActivityViewAllCarousel;
import com.android.obtevik.ui.adapters.BannerSliderAdapter;
import com.android.obtevik.ui.fragments.MyTvAccountFragment;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.obtevik.api.ApiUrls;
import com.obtevik.model.CardData;
import com.obtevik.model.CarouselInfoData;
import com.obtevik.model.VersionData;
import com.obtevik.util.DeviceUtils;
import com.obtevik.util.SessionManager;
import com.obtevik.util.UpdateChecker;
import com.robi.aptvnew.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.time.Duration;
import java.util.concurrent.Callable;

import appserver.AppServer;
import autoscroll.AutoScrollViewPager;

/** The home screen as the app starts it after login, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenTest {
    /**
     * One server serves every test in the class; it is started in startServer and stopped in
     * stopServer.
     */
    private static AppServer server;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system choose a free port; getHost() then reports the actual host and
        // port.
        server = new AppServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void loggedInWithTabs() throws Exception {
        // The host is set before the register request, so both this request and the app's calls
        // reach the same server.
        ApiUrls.host = server.getHost();
        // The registration response is JSON with a clientKey field; the serial number only
        // identifies this device to the server.
        String clientKey = new ObjectMapper().readTree(new URL("http://" + server.getHost()
                + "/user/v2/device/register?serialNo=home-test")).get("clientKey").asText();
        // Called before SessionManager.preferences is used.
        SessionManager.getInstance();
        // The client key is saved in encrypted form, using the session's own encryption key.
        SessionManager.preferences.edit()
                .putString("pref_client_key", SessionManager.encrypt(clientKey, SessionManager.getEncryptionKey()))
                .putString("tab_order", "[{\"title\":\"Home\",\"name\":\"home\",\"_info\":\"true\"},"
                        + "{\"title\":\"Live TV\",\"name\":\"live\",\"_info\":\"true\"},"
                        + "{\"title\":\"Movies\",\"name\":\"movie\",\"_info\":\"true\"},"
                        + "{\"title\":\"Kids\",\"name\":\"kids\",\"_info\":\"false\"}]")
                .commit();
        SessionManager.setLoginStatus("success");
        // Nulled alongside the new tab_order, so the activity starts with the four tabs written
        // here.
        SessionManager.tabDetails = null;
    }

    @After
    public void englishAgain() {
        // One test switches the app to Arabic, so the default locale is set back to English after
        // every test.
        Locale.setDefault(Locale.ENGLISH);
    }

    private MainActivity start() {
        // Keeps the started activity in the field that homeRows() and drawerRow() read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        return activity;
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Drains the looper before each check, so work posted by the previous round is seen. It
        // gives up after 300 rounds, about 6 s of sleeps, with an AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    private RecyclerView homeRows() {
        // Only a CarouselInfoFragment whose fragment_type argument is "home" and which already has
        // a view counts. null means the home tab is not built yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CarouselInfoFragment && ((CarouselInfoFragment) f).getArguments()
                    .getString("fragment_type").equals("home") && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
            }
        }
        return null;
    }

    /** Waits until the home tab shows its rows with their cards loaded. */
    private RecyclerView loadedHomeRows() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView rows = homeRows();
                // The home tab shows three rows; until all three are in the adapter the rows are
                // not loaded.
                if (rows == null || rows.getAdapter().getItemCount() != 3) {
                    return false;
                }
                // A RecyclerView creates view holders only when laid out. 1080 by 4000 is tall
                // enough for all three rows, so position 2 has a holder.
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 4000);
                RecyclerView.ViewHolder small = rows.findViewHolderForAdapterPosition(2);
                if (small == null) {
                    return false;
                }
                CardRowAdapter cards = (CardRowAdapter) ((RecyclerView) small.itemView
                        .findViewById(R.id.recycler_view_movie)).getAdapter();
                // The row's card adapter drops its placeholder flag once real cards are bound.
                return !cards.placeholder;
            }
        });
        return homeRows();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void homeTabsShowTheSessionTabsWithTheirRowsOfCards() throws Exception {
        start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Four pages and four tab views, one per entry in tab_order, in the same order.
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(4, strip.getChildCount());
        assertEquals("Home", text(strip.getChildAt(0)));
        assertEquals("Kids", text(strip.getChildAt(3)));

        RecyclerView rows = loadedHomeRows();
        CarouselAdapter adapter = (CarouselAdapter) rows.getAdapter();
        assertEquals("Featured", adapter.carousels.get(0).title);
        assertEquals(31, adapter.getItemViewType(0));   // banner
        assertEquals(34, adapter.getItemViewType(1));   // big
        assertEquals(32, adapter.getItemViewType(2));   // small
        RecyclerView smallRow = (RecyclerView) rows.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.recycler_view_movie);
        // The third row, "Live Now", holds three cards.
        assertEquals(3, smallRow.getAdapter().getItemCount());
        assertEquals("Live Now", text(rows.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.textview_genre_title)));

        // A tap on a tab switches pages; a tab without "_info" shows the plain page.
        strip.getChildAt(3).performClick();
        // The page loads after the tap, so the wait is for a TabInfoFragment that has its view.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                    if (f instanceof TabInfoFragment && f.getView() != null) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Index 3 is "Kids", the fourth tab.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void bannerRowPagesByItself() throws Exception {
        start();
        RecyclerView rows = loadedHomeRows();
        final AutoScrollViewPager banner = (AutoScrollViewPager) rows.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.pager_ottapps);
        // The banner's adapter is set after the row binds, so it is polled for.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getAdapter() instanceof BannerSliderAdapter;
            }
        });
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(3, ((BannerSliderAdapter) banner.getAdapter()).cards.size());
        int first = banner.getCurrentItem();
        // Advancing the looper clock by 3.1 s moves the banner forward exactly one page, with no
        // touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(first + 1, banner.getCurrentItem());
    }

    @Test
    public void rowsRebindToTheirCarouselsNewCardsAndACardWithoutInfoPlays() throws Exception {
        start();
        // Builds a local adapter over five carousels, one per layout type, each with two empty
        // cards, and lays it out so every row is bound once.
        String[] layouts = {"banner", "horizontalListBigItem", "horizontalListMediumItem",
                "horizontalListSmallItem", "horizontalListSmallItem"};
        List<CarouselInfoData> carousels = new ArrayList<>();
        for (String layout : layouts) {
            CarouselInfoData carousel = new CarouselInfoData();
            carousel.layoutType = layout;
            carousel.listCarouselData = Arrays.asList(new CardData(), new CardData());
            carousels.add(carousel);
        }
        CarouselAdapter adapter = new CarouselAdapter(activity, carousels);
        adapter.groupType = "home";
        RecyclerView rows = new RecyclerView(activity);
        rows.setLayoutManager(new LinearLayoutManager(activity));
        rows.setAdapter(adapter);
        int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY);
        rows.measure(width, height);
        rows.layout(0, 0, 1080, 4000);

        // Newer cards (one without general info) arrive for the rows, and the last row moves up.
        CardData bare = new CardData();
        bare._id = "m1";
        for (int i = 0; i < 4; i++) {
            carousels.get(i).listCarouselData = Collections.singletonList(bare);
        }
        carousels.add(1, carousels.remove(4));
        // After the notify, the rows are measured and laid out again so every holder rebinds to
        // the carousel now at its position.
        adapter.notifyDataSetChanged();
        rows.measure(width, height);
        rows.layout(0, 0, 1080, 4000);
        // assertSame checks that each row's adapter holds the very list of its current carousel,
        // not a copy. Each card row also stores its own row index as position.
        assertSame(carousels.get(0).listCarouselData, ((BannerSliderAdapter) ((ViewPager) rows
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pager_ottapps)).getAdapter()).cards);
        for (int i = 1; i < layouts.length; i++) {
            RecyclerView row = (RecyclerView) rows.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.recycler_view_movie);
            assertSame(carousels.get(i).listCarouselData, ((CardRowAdapter) row.getAdapter()).cards);
            assertEquals(i, ((CardRowAdapter) row.getAdapter()).position);
        }
        ((RecyclerView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.recycler_view_movie))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.draggable_panel).getVisibility());
    }

    private View drawerRow(int position) {
        // The drawer is measured and laid out on every call, so the holder for the requested
        // position exists.
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.recycleviewDrawerList);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 600, 2000);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void drawerListsTabsThenAccountSettingsAboutAndActsOnThem() throws Exception {
        start();
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.recycleviewDrawerList);
        // Seven rows: the four tabs, then three fixed entries.
        assertEquals(7, drawer.getAdapter().getItemCount());
        String[] titles = {"Home", "Live TV", "Movies", "Kids", "My TV Account", "App Settings", "About"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(drawerRow(i).findViewById(R.id.drawer_item_title)));
        }

        // The drawer row for a tab switches the pager to that tab: row 2 selects page 2.
        drawerRow(2).performClick();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // Settings and About rows start SettingsActivity, and the fragment_type extra names the
        // page.
        drawerRow(5).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("App Settings", settings.getStringExtra("fragment_type"));
        drawerRow(6).performClick();
        assertEquals("About", shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_type"));

        // The account row puts MyTvAccountFragment into other_content instead of starting an
        // activity.
        drawerRow(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment account = activity.getSupportFragmentManager().findFragmentById(R.id.other_content);
        assertTrue(account instanceof MyTvAccountFragment);
    }

    @Test
    public void toolbarMenuSectionEventsAndBackPress() throws Exception {
        start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A UiEvent with true shows the search item but leaves the filter item hidden; one with
        // false hides search.
        AppSettings.getInstance().post(new UiEvent(true, 330));
        assertTrue(toolbar.getMenu().findItem(R.id.action_search).isVisible());
        assertTrue(!toolbar.getMenu().findItem(R.id.action_filter).isVisible());
        AppSettings.getInstance().post(new UiEvent(false, 335));
        assertTrue(!toolbar.getMenu().findItem(R.id.action_search).isVisible());

        // Back first closes a screen pushed over the tabs, then asks for a second press to exit.
        RecyclerView rows = loadedHomeRows();
        // "View all" on the big row pushes a screen into other_content.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_view_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment pushed = activity.getSupportFragmentManager().findFragmentById(R.id.other_content);
        assertTrue(pushed.isAdded());
        // The first back removes the pushed screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!pushed.isAdded());
        // With nothing pushed, back only shows the exit toast and the activity keeps running.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_exit_txt), ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());

        // the search item only expands the search box
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void viewAllOpensTheCarouselListAndACardOpensThePlayer() throws Exception {
        start();
        RecyclerView rows = loadedHomeRows();
        View bigRow = rows.findViewHolderForAdapterPosition(1).itemView;
        // The big row shows "View all". Its grid is titled "Latest Movies" and lists ten cards.
        assertEquals(View.VISIBLE, bigRow.findViewById(R.id.layout_view_all).getVisibility());
        bigRow.findViewById(R.id.layout_view_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment grid = activity.getSupportFragmentManager().findFragmentById(R.id.other_content);
        assertTrue(grid instanceof CarouselGridFragment);
        assertEquals("Latest Movies", text(grid.getView().findViewById(R.id.card_list_title)));
        assertEquals(10, ((RecyclerView) grid.getView().findViewById(R.id.card_list)).getAdapter().getItemCount());

        // A card of a row opens the player panel.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView smallRow = (RecyclerView) rows.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.recycler_view_movie);
        smallRow.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.draggable_panel).getVisibility());

        // The stand-alone view-all screen hosts the same list from its extras.
        CarouselInfoData carousel = ((CarouselAdapter) rows.getAdapter()).carousels.get(1);
        Intent intent = new Intent(activity, ActivityViewAllCarousel.class)
                .putExtra("carousel_data", carousel).putExtra("carousel_grid", true);
        ActivityViewAllCarousel viewAll = Robolectric.buildActivity(ActivityViewAllCarousel.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment hosted = viewAll.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(hosted instanceof CarouselGridFragment);
        // a card of it plays in MainActivity
        RecyclerView cards = (RecyclerView) hosted.getView().findViewById(R.id.card_list);
        // Laid out so that position 0 has a view holder to click.
        cards.layout(0, 0, 600, 2000);
        cards.findViewHolderForAdapterPosition(0).itemView.performClick();
        // From the stand-alone screen, a card starts MainActivity with the card's id in the "_id"
        // extra.
        Intent play = shadowOf(viewAll).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(carousel.listCarouselData.get(0)._id, play.getStringExtra("_id"));
        viewAll.onBackPressed();
        assertTrue(viewAll.isFinishing());
        // With from_view_carousel set, the related list activity hosts a RelatedVodFragment.
        Intent related = new Intent(activity, ActivityRelatedVODList.class)
                .putExtra("carousel_data", carousel).putExtra("from_view_carousel", true);
        ActivityRelatedVODList relatedList = Robolectric.buildActivity(ActivityRelatedVODList.class, related).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(relatedList.getSupportFragmentManager().findFragmentById(R.id.content) instanceof RelatedVodFragment);
    }

    /**
     * Searches the view tree depth first and returns true at the first TextView whose text
     * contains the given text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts dialogs, not matches: a dialog that shows the text in several views adds one. Every
     * dialog shown so far is included, not only open ones.
     */
    private static int dialogsShowing(String text) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (shows(d.getWindow().getDecorView(), text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startShowsTheOfferOnceTheUpdatePromptAndTheSavedLanguage() throws Exception {
        // Prepares three things for start: the offer popup is enabled, an optional version 99 with
        // a message is saved to a temporary file named by versionDataKey, and "Arabic" is stored
        // as the settings language.
        SessionManager.setOfferPopupEnabled(true);
        File saved = File.createTempFile("version", ".bin");
        saved.deleteOnExit();
        VersionData version = new VersionData();
        version.version = 99;
        version.type = "optional";
        version.message = "Version 99 is out";
        DeviceUtils.saveObject(version, saved.getPath());
        ApiUrls.versionDataKey = saved.getPath();
        // The last check time is reset to 0 before start, so this run checks the saved version.
        UpdateChecker.lastCheckTime = 0;
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("SettingScreenLanguageSelected", "Arabic").commit();

        start();
        // Only the first ten characters of the offer text are matched, so a dialog counts if it
        // contains that prefix.
        String offer = activity.getString(R.string.continue_text).substring(0, 10);
        assertEquals(1, dialogsShowing(offer));
        assertEquals(1, dialogsShowing("Version 99 is out"));
        // The saved language is applied at start, so the configuration's locale becomes "ar".
        assertEquals("ar", activity.getResources().getConfiguration().locale.getLanguage());

        // A second start leaves the count at one across all dialogs shown, so the offer is not
        // shown again.
        start();
        assertEquals(1, dialogsShowing(offer));
    }
}
