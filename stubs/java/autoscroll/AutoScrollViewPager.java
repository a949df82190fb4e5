// Stand-in for the not-served autoscroll library: a ViewPager that moves to the next page by
// itself every `interval` ms once startAutoScroll is called (wrapping to the first page at the
// end), pausing while the user touches it. Written from the app's calls; only the members it uses.
package autoscroll;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean autoScroll;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!autoScroll || adapter == null || adapter.getCount() <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        autoScroll = true;
        removeCallbacks(scrollStep);
        postDelayed(scrollStep, interval);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The user's swipe pauses paging; it resumes when the finger is lifted.
        if (autoScroll) {
            int action = ev.getActionMasked();
            removeCallbacks(scrollStep);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                postDelayed(scrollStep, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScroll) {
            removeCallbacks(scrollStep);
            postDelayed(scrollStep, interval);
        }
    }
}
