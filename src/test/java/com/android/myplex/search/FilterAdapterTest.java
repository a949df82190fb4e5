/*
 * Tests the filter adapter on a plain ExpandableListView with two three-row groups, each starting
 * with an "All" row. tap() builds the group header, then clicks a freshly built child view, and
 * checked() reads the checked flag straight from the adapter's model. The change listener only
 * stores the map it receives, so applied stays null until applyFilters reports.
 */
package com.android.myplex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.obtevik.ui.adapters.FilterExpandableAdapter;
import com.obtevik.model.FilterData;
import com.obtevik.model.FilterItem;
import com.robi.aptvnew.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The filter popup's list: "All" rows, the clear icon and what it reports on apply. */
@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    private FilterExpandableAdapter adapter;
    private ExpandableListView list;
    /**
     * Set only by the listener, so it is null until applyFilters has run.
     */
    private HashMap<Integer, ArrayList<String>> applied;

    /**
     * Rows keep the order of the titles given, so child index 0 is always the "All" row in these
     * groups.
     */
    private static FilterData group(String title, String... items) {
        List<FilterItem> rows = new ArrayList<>();
        for (String t : items) {
            FilterItem item = new FilterItem();
            item.setTitle(t);
            rows.add(item);
        }
        return new FilterData(title, rows);
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new ExpandableListView(activity);
        adapter = new FilterExpandableAdapter(activity, new ArrayList<>(Arrays.asList(
                group("Genre", "All", "Drama", "Thriller"),
                group("Languages", "All", "English", "Bengali"))),
                new FilterExpandableAdapter.FilterChangeListener() {
                    @Override
                    public void onFilterChanged(HashMap<Integer, ArrayList<String>> settings) {
                        applied = settings;
                    }
                });
        list.setAdapter(adapter);
    }

    private void tap(int group, int child) {
        // The header is built before the child, as the list does when it shows an expanded group.
        // The returned child view is clicked at once, without being added to the list.
        adapter.getGroupView(group, true, null, list);
        adapter.getChildView(group, child, false, null, list).performClick();
    }

    private boolean checked(int group, int child) {
        return adapter.filterGroups.get(group).mFilterItemList.get(child).isChecked();
    }

    @Test
    public void allRowChecksAndClearsItsWholeGroup() {
        // Tapping "All" in group 1 checks all three of its rows and puts their titles, "All"
        // first, into selectedGroupOne. Group 0 is untouched.
        tap(1, 0);
        assertTrue(checked(1, 0) && checked(1, 1) && checked(1, 2));
        assertFalse(checked(0, 1));
        assertEquals(Arrays.asList("All", "English", "Bengali"), adapter.selectedGroupOne);
        // A second tap on "All" clears every row of the group and empties its selection list.
        tap(1, 0);
        assertFalse(checked(1, 0) || checked(1, 1) || checked(1, 2));
        assertTrue(adapter.selectedGroupOne.isEmpty());

        tap(0, 0);
        assertEquals(Arrays.asList("All", "Drama", "Thriller"), adapter.selectedGroupZero);
    }

    @Test
    public void clearIconUnchecksOnlyItsGroup() {
        // One row is checked in each group, so group 0's header shows the clear icon.
        tap(0, 1);
        tap(1, 2);
        View header = adapter.getGroupView(0, true, null, list);
        View clear = header.findViewById(R.id.thumbnail_filter_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The clear icon clears only group 0: Bengali in group 1 stays checked, and a rebuilt
        // header for group 0 hides the icon.
        clear.performClick();
        assertFalse(checked(0, 1));
        assertTrue(checked(1, 2));
        assertEquals(View.GONE, adapter.getGroupView(0, true, null, list)
                .findViewById(R.id.thumbnail_filter_clear).getVisibility());
    }

    @Test
    public void applyReportsCheckedTitlesPerGroup() {
        // Bengali is tapped twice, so it ends unchecked. applyFilters then reports one checked
        // title per group, keyed by group position: Thriller for 0 and English for 1.
        tap(0, 2);
        tap(1, 1);
        tap(1, 2);
        tap(1, 2);
        adapter.applyFilters();
        assertEquals(Arrays.asList("Thriller"), applied.get(0));
        assertEquals(Arrays.asList("English"), applied.get(1));
    }
}
