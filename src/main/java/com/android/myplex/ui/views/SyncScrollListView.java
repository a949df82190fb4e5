/*
 * A ListView that can have several scroll listeners at once, as ScrollSyncManager needs. Each
 * constructor installs one internal dispatcher as the real scroll listener. setOnScrollListener is
 * redirected to add to the dispatcher's list instead of replacing it, so the sync listener and any
 * caller's listener all get every onScroll and onScrollStateChanged. clearListeners empties that
 * list but leaves the dispatcher attached.
 */
package com.android.myplex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SyncScrollListView extends ListView implements ScrollSyncManager.ScrollSyncTarget
{
    public SyncScrollListView(Context context)
    {
        super(context);
        attachDispatcher();
    }

    public SyncScrollListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        attachDispatcher();
    }

    public SyncScrollListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        attachDispatcher();
    }

    private void attachDispatcher()
    {
        // Calls the superclass setter directly, since the overridden one would only add the
        // dispatcher to its own list; the instance initializer has already run, so
        // scrollDispatcher is set here.
        super.setOnScrollListener(scrollDispatcher);
    }

    public AbsListView.OnScrollListener getScrollListener()
    {
        return null;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener)
    {
        // Listeners accumulate: two different listeners both stay, and the same listener added
        // twice receives each event twice.
        addScrollListener(listener);
    }

    @Override
    public final void addScrollListener(AbsListView.OnScrollListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public final void clearListeners()
    {
        listeners.clear();
    }

    AbsListView.OnScrollListener scrollDispatcher;
    private List<AbsListView.OnScrollListener> listeners;

        {
         listeners = new ArrayList<>(2);
           // Forwards scroll events to every registered listener.
           scrollDispatcher = new AbsListView.OnScrollListener(){

                @Override
                public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Listeners are called in the order they were added.
                    for (Iterator<AbsListView.OnScrollListener> iterator = listeners.iterator(); iterator.hasNext();)
                    {
                        AbsListView.OnScrollListener listener = iterator.next();
                        listener.onScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                }

                @Override
                public final void onScrollStateChanged(AbsListView listView, int scrollState)
                {
                    for (Iterator<AbsListView.OnScrollListener> iterator = listeners.iterator(); iterator.hasNext();)
                    {
                        AbsListView.OnScrollListener listener = iterator.next();
                        listener.onScrollStateChanged(listView, scrollState);
                    }

                }


            };

        }
}
