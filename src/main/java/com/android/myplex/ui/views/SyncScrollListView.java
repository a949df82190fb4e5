package com.android.myplex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ListView that fans its single platform scroll listener out to many listeners, so
 * ScrollSyncManager and callers can both observe scrolling.
 */
public class SyncScrollListView extends ListView implements ScrollSyncManager.ScrollSyncTarget
{
    public SyncScrollListView(Context context)
    {
        super(context);
        attachDispatcher();
    }

    public SyncScrollListView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        attachDispatcher();
    }

    public SyncScrollListView(Context context, AttributeSet attributeset, int i)
    {
        super(context, attributeset, i);
        attachDispatcher();
    }

    private void attachDispatcher()
    {
        // Only the dispatcher is installed on the platform. It calls super because the overridden
        // setter would just add to the list.
        super.setOnScrollListener(scrollDispatcher);
    }

    /**
     * Always null. Registered listeners are reached only through the dispatcher.
     */
    public AbsListView.OnScrollListener getScrollListener()
    {
        return null;
    }

    /**
     * Appends instead of replacing, so earlier listeners, including the sync manager's, keep
     * receiving events.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener onscrolllistener)
    {
        addScrollListener(onscrolllistener);
    }

    @Override
    public final void addScrollListener(AbsListView.OnScrollListener onscrolllistener)
    {
        listeners.add(onscrolllistener);
    }

    @Override
    public final void clearListeners()
    {
        // Removes all listeners, not only the sync manager's, while the dispatcher itself stays
        // attached.
        listeners.clear();
    }

    AbsListView.OnScrollListener scrollDispatcher;
    private List listeners;

        {
         listeners = new ArrayList(2);
           // Forwards scroll events to every registered listener.
           scrollDispatcher = new AbsListView.OnScrollListener(){

                @Override
                public final void onScroll(AbsListView abslistview, int i, int j, int k)
                {
                    for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
                    {
                        AbsListView.OnScrollListener onscrolllistener = (AbsListView.OnScrollListener)iterator.next();
                        onscrolllistener.onScroll(abslistview, i, j, k);
                    }

                }

                @Override
                public final void onScrollStateChanged(AbsListView abslistview, int i)
                {
                    for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
                    {
                        AbsListView.OnScrollListener onscrolllistener = (AbsListView.OnScrollListener)iterator.next();
                        onscrolllistener.onScrollStateChanged(abslistview, i);
                    }

                }


            };

        }
}
