/*
 * Keeps several lists at the same scroll position. One shared OnScrollListener is added to each
 * registered target. When a list's first visible item or its top offset changes, the listener
 * moves every other live target to the same position and offset. Targets are held through weak
 * references, so a collected view simply drops out of the loop, and the syncing flag stops moves
 * made by this class from starting a new round.
 */
package com.android.myplex.ui.views;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps the scroll position of registered lists in step with each other.
 */
public final class ScrollSyncManager
{
  public ScrollSyncManager()
  {
    this.enabled = true;
    this.listeners = new ArrayList<>(10);
    this.syncing = false;
    this.selectionCount = 1;
    this.scrollListener = new AbsListView.OnScrollListener()
    {
      // Last position and offset seen; an onScroll with both unchanged does nothing, which filters
      // repeated callbacks for the same state.
      int firstPosition = 0;
      int lastTop = 0;

      @Override
      public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
      {
        if (!ScrollSyncManager.this.syncing && listView != null && listView.getChildCount() > 0
            && (this.lastTop != listView.getChildAt(0).getTop() || firstVisibleItem != this.firstPosition))
        {
          // Set before the other lists are moved, so any onScroll that arrives meanwhile returns
          // at once instead of starting another round of syncing.
          ScrollSyncManager.this.syncing = true;
          int position = listView.getFirstVisiblePosition();
          this.firstPosition = position;
          this.lastTop = listView.getChildAt(0).getTop();
          for (WeakReference<ScrollSyncTarget> reference : ScrollSyncManager.this.listeners)
          {
            ScrollSyncTarget target = reference.get();
            if (target != null)
            {
              // Targets are cast to View and then ListView, so every registered target must be a
              // ListView.
              View view = (View) target;
              if (view != listView)
              {
                ((ListView) view).setSelectionFromTop(position, this.lastTop);
              }
            }
          }
          ScrollSyncManager.this.syncing = false;
        }
      }

      @Override
      public final void onScrollStateChanged(AbsListView listView, int scrollState)
      {
      }
    };
  }

  /**
   * Created eagerly; getInstance only builds a new one if this is null.
   */
  private static ScrollSyncManager instance = new ScrollSyncManager();
  private final boolean enabled;
  private ArrayList<WeakReference<ScrollSyncManager.ScrollSyncTarget>> listeners;
  private AbsListView.OnScrollListener scrollListener;
  private int selectionCount;
  private volatile boolean syncing;

  public static ScrollSyncManager getInstance()
  {
    if (instance == null)
      instance = new ScrollSyncManager();
    return instance;
  }

  /**
   * A target already registered as the same object is not added twice, and a null target is
   * ignored; a new target gets the shared listener.
   */
  public final void register(ScrollSyncTarget target)
  {
    boolean registered = false;
    for (WeakReference<ScrollSyncTarget> reference : this.listeners)
    {
      if (reference.get() == target)
      {
        registered = true;
        break;
      }
    }
    if (!registered && target != null)
    {
      this.listeners.add(new WeakReference<>(target));
      target.addScrollListener(this.scrollListener);
    }
  }

  /**
   * Removes the first matching reference and clears all of the target's scroll listeners, not only
   * the sync one; the loop stops right after the removal so the changed list is not iterated
   * further.
   */
  public final void unregister(ScrollSyncTarget target)
  {
    for (WeakReference<ScrollSyncTarget> reference : this.listeners)
    {
      if (reference.get() == target)
      {
        this.listeners.remove(reference);
        target.clearListeners();
        break;
      }
    }
  }

  public interface ScrollSyncTarget
  {
    void clearListeners();

    void addScrollListener(AbsListView.OnScrollListener listener);
  }
}
