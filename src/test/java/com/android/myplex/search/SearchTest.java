/*
 * Starts MainActivity after logging in with a single "Videos" tab, then searches through the
 * toolbar's SearchView against the server set up by ServerTestBase. It checks the result list and
 * its paging, the no-results text, back handling and the genre filter popup. Results arrive from
 * background requests, so idle() alternates draining the main looper with short sleeps. Waits poll
 * in bounded loops instead of a fixed delay. submit() first posts a UiEvent for a section so that
 * the search item is visible, then expands the box and submits the query.
 */
package com.android.myplex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.myplex.data.FilterSettings;
import com.android.myplex.events.AppSettings;
import com.android.myplex.events.UiEvent;
import com.android.myplex.ui.activities.MainActivity;
import com.android.obtevik.ui.adapters.FilterExpandableAdapter;
import com.obtevik.api.ApiUrls;
import com.obtevik.api.ServerTestBase;
import com.obtevik.util.SessionManager;
import com.robi.aptvnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search from the toolbar and the genre/language filter, against the app-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest extends ServerTestBase {
    private MainActivity main;

    @Before
    public void openHome() {
        registerAndLogin("1799999999");
        // Only one tab is written, and tabDetails is nulled next to it, so the home screen is
        // built from this tab order.
        SessionManager.preferences.edit().putString("tab_order",
                "[{\"title\":\"Videos\",\"name\":\"videos\",\"_info\":\"false\"}]").commit();
        SessionManager.tabDetails = null;
        SessionManager.setLoginStatus("success");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Five rounds of idling, about 100 ms plus queued work, for the home screen to settle
        // before a test starts searching.
        idle(5);
    }

    private static void idle(int rounds) {
        // Each round drains the main looper, then sleeps 20 ms so background threads can post
        // their results for the next round.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Idles until the list holds the count (rows without the footer) or about 5 s pass. */
    private static void waitForRows(ListView list, int rows) {
        // The adapter's count includes the footer row. Waiting for 10 rows therefore ends when
        // getCount() returns 11, or when the 250 rounds run out.
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() - 1 != rows); i++) {
            idle(1);
        }
    }

    /** Opens a tab of the section, types the query into the toolbar's search box and presses search. */
    private void submit(int sectionType, String query) {
        // The event makes the search menu item visible; the assertion below fails if it does not.
        AppSettings.getInstance().post(new UiEvent(true, sectionType));
        idle(2);
        // The user taps the toolbar's search icon, which expands the search box.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(item.isVisible());
        MenuItemCompat.expandActionView(item);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        // setIconified(false) opens the text field, and passing true to setQuery submits the query
        // as if search were pressed.
        searchView.setIconified(false);
        searchView.setQuery(query, true);
        idle(2);
    }

    @Test
    public void submittedSearchShowsResultsAndPagesByTen() {
        submit(333, "film");
        ListView list = (ListView) main.findViewById(R.id.suggestionlist);
        assertNotNull(list);
        waitForRows(list, 10);
        // The first page is ten rows plus the footer, and the first row is titled "desert road".
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("desert road", ((android.widget.TextView) list.getAdapter()
                .getView(0, null, list).findViewById(R.id.title)).getText().toString());

        // a page whose request fails is asked for again on the next scroll to the end
        String host = ApiUrls.host;
        // Pointing the host at port 1 on the loopback address makes the next page request fail.
        // Scrolling to row 10 triggers that request, and 25 rounds give it time to fail.
        ApiUrls.host = "127.0.0.1:1";
        list.setSelection(10);
        idle(25);
        // With the host restored, the same scroll asks for the page again and four more rows
        // arrive: 14 rows and 15 with the footer.
        ApiUrls.host = host;
        list.setSelection(10);
        idle(3);
        waitForRows(list, 14);
        assertEquals(15, list.getAdapter().getCount());

        // Four results were fewer than ten: scrolling to the end again asks for nothing more.
        list.setSelection(14);
        // Twenty rounds of idling leave the count at 15, showing that no further page request
        // added rows.
        idle(20);
        assertEquals(15, list.getAdapter().getCount());
    }

    @Test
    public void unknownWordShowsNoResultsText() {
        submit(330, "qwertyuiop");
        View noResults = main.findViewById(R.id.no_search_res_txt);
        // Polls for up to 250 rounds until the empty-result text shows.
        for (int i = 0; i < 250 && noResults.getVisibility() != View.VISIBLE; i++) {
            idle(1);
        }
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // When the text is shown, the result list is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.suggestionlist).getVisibility());

        // Back closes the search box and removes the results.
        main.onBackPressed();
        idle(2);
        // A null lookup means the results view has left the hierarchy, not merely been hidden.
        assertNull(main.findViewById(R.id.no_search_res_txt));
    }

    @Test
    public void searchShowsTheFilterItemWhosePopupAppliesCheckedGenreOnClose() {
        submit(333, "film");
        MenuItem filter = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter);
        assertTrue(filter.isVisible());
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        PopupWindow popup = null;
        for (int i = 0; i < 250 && (popup = shadowOf(main.getApplication()).getLatestPopupWindow()) == null; i++) {
            idle(1);
        }
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        android.widget.ExpandableListView list = (android.widget.ExpandableListView)
                popup.getContentView().findViewById(R.id.filter_list);
        FilterExpandableAdapter adapter = (FilterExpandableAdapter) list.getExpandableListAdapter();
        // The first group is the genre group, titled from the app's string resource.
        assertEquals(main.getString(R.string.genre_txt), adapter.filterGroups.get(0).title);
        // Builds the header, then clicks the first child of the genre group, and keeps that
        // child's title for comparison.
        adapter.getGroupView(0, true, null, list);
        adapter.getChildView(0, 0, false, null, list).performClick();
        String genre = adapter.getChildTitle(0, 0);
        // Dismissing the popup is what applies the selection: selectedGenres then holds the
        // clicked title and filterState is 1.
        popup.dismiss();
        idle(2);
        assertEquals(genre, FilterSettings.selectedGenres);
        assertEquals(1, FilterSettings.filterState);
    }
}
