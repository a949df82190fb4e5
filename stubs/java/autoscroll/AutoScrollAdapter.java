// Stand-in for the not-served autoscroll library: a PagerAdapter whose pages are plain views
// made by instantiateView; mapPosition turns a pager position into the position handed to
// instantiateView (identity here; an infinite adapter maps its endless positions onto its items).
// Written from the app's calls; only the members it uses.
package autoscroll;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class AutoScrollAdapter extends PagerAdapter {

    public int mapPosition(int position) {
        return position;
    }

    public abstract View instantiateView(int position, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = instantiateView(mapPosition(position), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }
}
