package com.android.myplex.ui.activities;

import android.os.Bundle;

import com.android.myplex.ApplicationController;
import com.android.myplex.analytics.AnalyticsTracker;
import com.android.myplex.data.FilterSettings;
import com.android.myplex.ui.adapters.FilterExpandableAdapter;
import com.android.myplex.ui.fragments.FragmentFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Turns checked filter positions from the expandable adapter into comma-joined genre and language
 * lists.
 */
final class MainActivity$11 implements FilterExpandableAdapter.FilterChangeListener {
    final MainActivity activity;

    MainActivity$11(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onFilterChanged(HashMap<Integer, ArrayList<String>> checkedFiltersPosition) {
        MainActivity activity = this.activity;
        // Start empty so a group with nothing checked joins to an empty list.
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        // Section 331 keeps genres at position 1 and languages at 0; other sections the other way round
        int i = activity.sectionType == 331 ? 1 : 0;
        int i2 = activity.sectionType == 331 ? 0 : 1;
        if (checkedFiltersPosition.containsKey(Integer.valueOf(i))) {
            arrayList = (ArrayList) checkedFiltersPosition.get(Integer.valueOf(i));
        }
        if (checkedFiltersPosition.containsKey(Integer.valueOf(i2))) {
            arrayList2 = (ArrayList) checkedFiltersPosition.get(Integer.valueOf(i2));
        }
        // The raw map is kept per section so the checked state can be restored separately for
        // each.
        if (activity.sectionType == 331) {
            activity.checkedFiltersFirst = checkedFiltersPosition;
        } else {
            activity.checkedFiltersSecond = checkedFiltersPosition;
        }
        // "All" as first entry means no filtering
        if (arrayList.size() > 0 && ((String) arrayList.get(0)).equals("All")) {
            arrayList = new ArrayList();
        }
        if (arrayList2.size() > 0 && ((String) arrayList2.get(0)).equals("All")) {
            arrayList2 = new ArrayList();
        }
        String join = MainActivity.joinList(arrayList, ",");
        String join2 = MainActivity.joinList(arrayList2, ",");
        // Section 331 opens a filter fragment with the lists instead of refiltering the home pager
        // in place.
        if (331 == activity.sectionType) {
            Bundle bundle = new Bundle();
            bundle.putString("filtered_languages", join2);
            bundle.putString("filtered_genres", join);
            bundle.putString("fragment_type", "fragment_filter");
            bundle.putString("menu_group_type", "movie");
            ((MainActivity) activity.context).pushFragment(FragmentFactory.newInstance(bundle));
            // Returning here leaves FilterSettings and analytics untouched for section 331.
            return;
        }
        FilterSettings.selectedGenres = join;
        FilterSettings.selectedLanguages = join2;
        // str stays null when both lists are empty, so no filters-applied event is sent.
        String str = null;
        if (!(join == null || join.equals(""))) {
            str = join;
        }
        if (!(join2 == null || join2.equals(""))) {
            if (str != null) {
                // With genres "Drama" and languages "Hindi", str becomes "Drama,Hindi".
                str = str + "," + join2;
            } else {
                str = join2;
            }
            // Filter selection is tracked only when at least one language is chosen.
            AnalyticsTracker.trackFilterSelection(join2, join);
            AnalyticsTracker.setUserProperty("settings language used", Boolean.valueOf(true));
        }
        if (str != null) {
            AnalyticsTracker.trackFiltersApplied(str);
        }
        ApplicationController.isMobileNetwork = true;
        ApplicationController.activityCount = 0;
        ApplicationController.startedActivities = 0;
        // Set the filter state before notifying the adapter so the pages it rebuilds see the new
        // selection.
        FilterSettings.filterState = 1;
        this.activity.homePagerAdapter.notifyDataSetChanged();
        this.activity.hideProgress();
        this.activity.toolbar.setVisibility(0);
    }
}
