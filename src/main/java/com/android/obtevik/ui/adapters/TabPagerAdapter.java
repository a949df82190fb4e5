/*
 * Builds the pages of a tabbed view pager from the tab details held by SessionManager. Titles are
 * copied once at construction and fix the page count, while getItem rereads the tab details to
 * choose the fragment for a position. Tabs whose _info reads "true" in any letter case get a
 * CarouselInfoFragment with the tab name as "fragment_type". All other tabs get a TabInfoFragment
 * with empty arguments.
 */
package com.android.obtevik.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;

import com.android.myplex.ui.fragments.CarouselInfoFragment;
import com.android.myplex.ui.fragments.TabInfoFragment;
import com.android.obtevik.download.FontSpan;
import com.obtevik.util.SessionManager;
import com.obtevik.model.tabDetailsData;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private String sourceId;
    private String sourceName;
    List<tabDetailsData> tabs;
    /**
     * Snapshot of the tab titles taken by loadTabs; getCount and getPageTitle use it, so the tab
     * details must still cover these positions when getItem rereads them.
     */
    private List<String> tabTitles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm, Context context, String sourceId, String sourceName) {
        super(fm);
        this.context = context;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        loadTabs();
    }

    private void loadTabs() {
        tabs = SessionManager.getInstance().getTabDetails();
        for (tabDetailsData tab : tabs) {
            tabTitles.add(tab.title);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        tabs = SessionManager.getInstance().getTabDetails();
        Fragment fragment = null;
        if (tabs.get(position)._info.equalsIgnoreCase("true")) {
            args.putString("fragment_type", tabs.get(position).name);
            fragment = Fragment
                    .instantiate(context, CarouselInfoFragment.class.getName(), args);
        } else {
            fragment = Fragment
                    .instantiate(context, TabInfoFragment.class.getName(), args);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = tabTitles.get(position);
        SpannableString string = new SpannableString(title);
        // The whole title is wrapped in a FontSpan that uses Roboto-Medium.
        string.setSpan(new FontSpan(context, "Roboto-Medium.ttf"), 0, string.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return string;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }
}
